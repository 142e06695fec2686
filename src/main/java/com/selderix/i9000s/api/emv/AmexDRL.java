/*
 * Holds one DRL entry, an index plus three limit values as hex strings, and encodes it as TLV. The
 * isDefault flag picks the tag set. Default entries use 9F92811D/E/F and are returned unwrapped.
 * Other entries use 9F92812D/E/F, and the whole result, index included, is wrapped in a 3F02
 * element. This matches AmexAidData, which wraps its 3F01 value itself but appends its 3F02 value
 * as is.
 */
package com.selderix.i9000s.api.emv;

public class AmexDRL {
    String index="00";
    Boolean isDefault=false;
    String TransLimit="000000000000";
    String CVMLimit="000000000000";
    String FloorLimit="000000000000";

    /**
     * Encodes tag + length + value, where the length is the hex character count halved and padded
     * to two digits. For example, "000000000000" under "9F92811D" gives "9F92811D06000000000000".
     */
    private String formTLVFormat(String str, String tag) {
        String lenHex, strTlv;
        if (str.isEmpty()) {
            return tag + "00";
        } else {

            lenHex = Integer.toHexString(str.length() / 2);
            if (lenHex.length() < 2) {
                lenHex = "0" + lenHex;
            }

            strTlv = tag + lenHex + str;
            return strTlv;
        }
    }

    public void setCVMLimit(String cvmLimit) {
        CVMLimit = cvmLimit;
    }

    public String getIndex() {
        return index;
    }

    public void setDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public Boolean getDefault() {
        return isDefault;
    }

    public String getTransLimit() {
        return TransLimit;
    }

    public void setFloorLimit(String floorLimit) {
        FloorLimit = floorLimit;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setTransLimit(String transLimit) {
        TransLimit = transLimit;
    }

    public String getCVMLimit() {
        return CVMLimit;
    }

    public String getFloorLimit() {
        return FloorLimit;
    }


    public String formTLVFormat() {
        String tlvData = "";
        tlvData += formTLVFormat(index, "DF07");

        // getDefault returns a Boolean that is unboxed here, so setDefault(null) makes this line
        // throw NullPointerException.
        if (getDefault()) {
            tlvData += formTLVFormat(TransLimit,"9F92811D");   //default DRL
            tlvData += formTLVFormat(CVMLimit,"9F92811E");
            tlvData += formTLVFormat(FloorLimit,"9F92811F");
        }
        else
        {
            tlvData += formTLVFormat(TransLimit,"9F92812D");  //Normal DRL
            tlvData += formTLVFormat(CVMLimit,"9F92812E");
            tlvData += formTLVFormat(FloorLimit,"9F92812F");
            // The 3F02 length covers the index element and all three limits. With the defaults,
            // "DF070100" is 4 bytes and each limit element is 11 bytes, for 37 bytes in all, so
            // the output starts "3F0225".
            tlvData = formTLVFormat(tlvData, "3F02");
        }

        return tlvData;
    }

}
