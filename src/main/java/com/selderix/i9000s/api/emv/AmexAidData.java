/*
 * Holds one contactless AID configuration as hex strings, keyed by tag, and turns it into one
 * nested TLV hex string. Each field starts with a default, and its setter can replace it. Fields
 * left null are optional and are left out of the output. The public formTLVFormat walks the fields
 * in a fixed order and encodes each with the private helper. It wraps the result in a 7F00 block,
 * wraps that in a 7F30 block, and puts the DF36 element in front. Every value must be an
 * even-length hex string, because each length is taken as half the character count.
 */
package com.selderix.i9000s.api.emv;

public class AmexAidData {
    private String strTransType_DF36 = "00";
    private String strApplicationIdentifier_9F06 = "A000000025";
    private String strTerminalTransactionQualifiers_9F6E = "58000000";
    private String strContactlessReaderCapabilities_9F6D = "C8";
    private String strTransactionLimit_9F92810D = "000000015000";
    private String strFloorLimit_9F92810F = "000000010000";
    private String strCvmRequiredLimit_9F92810E = "000000005000";
    private String strLimitSwitch_9F92810A = "FE00";
    private String strEmvTerminalFloorLimit_9F1B = "00004E20";
    private String strStrApplicationVersion_9F09 = "0001";
    /**
     * Null here, and in the 9F40, 9F33, 3F01, DF8502 and DF8501 fields, means the tag is skipped
     * entirely. An empty string would instead be emitted as the tag followed by length 00.
     */
    private String strTerminalCountryCode_9F1A = null;   //optional value
    private String strTerminalActionCodesOnLine_DF8122 = "0000000000";
    private String strTerminalActionCodesDenial_DF8121 = "0000000000";
    private String strTerminalActionCodesDefault_DF8120 = "0000000000";
    private String StrAmexRandom_9F928102 = "38";
    private String strAdditionalTerminalCapabilities_9F40 = null;    //optional value
    private String strTerminalCapabilities_9F33 = null;           //optional value
    private String strAppSelIndicator_DF01 = "00";
    private String strTerminalType_9F35 = "22";
    private String strDRLDefault_3F01 = null;   //optional value
    /**
     * Unlike the other optional fields, this value is appended as is, with no tag or length added,
     * so it must already be a complete TLV element.
     */
    private String strDRLNormal_3F02 = null;     //optional value
    private String strDefaultTDOL_DF8502 = null;    //optional value
    private String strDefaultDDOL_DF8501 = null;    //optional value
    private String strKernelID_DF02 = "04";

    /**
     * Builds one tag + length + value element, where the length is the value's byte count written
     * in hex. For "A000000025" with tag "9F06", 10 chars give 5 bytes, "5" becomes "05", and the
     * result is "9F0605A000000025". An empty value yields the tag plus "00". A null value throws
     * NullPointerException at isEmpty, which is why the caller checks the optional fields before
     * calling.
     */
    private String formTLVFormat(String str, String tag) {
        String lenHex, strTlv;
        if (str.isEmpty()) {
            return tag + "00";
        }

        lenHex = Integer.toHexString(str.length() / 2);
        // A length under 16 bytes gives a single hex digit, so 2 bytes becomes "2" and then "02".
        if (lenHex.length() < 2) {
            lenHex = "0" + lenHex;
        }

        strTlv = tag + lenHex + str;
        return strTlv;
    }

    public String getStrTransType_DF36() {
        return strTransType_DF36;
    }

    public void setStrTransType_DF36(String strTransType_DF36) {
        this.strTransType_DF36 = strTransType_DF36;
    }

    public String getStrTerminalCapabilities_9F33() {
        return strTerminalCapabilities_9F33;
    }

    public void setStrTerminalCapabilities_9F33(String strTerminalCapabilities_9F33) {
        this.strTerminalCapabilities_9F33 = strTerminalCapabilities_9F33;
    }

    public String getStrAdditionalTerminalCapabilities_9F40() {
        return strAdditionalTerminalCapabilities_9F40;
    }

    public void setStrAdditionalTerminalCapabilities_9F40(String strAdditionalTerminalCapabilities_9F40) {
        this.strAdditionalTerminalCapabilities_9F40 = strAdditionalTerminalCapabilities_9F40;
    }

    public String getStrApplicationIdentifier_9F06() {
        return strApplicationIdentifier_9F06;
    }

    public void setStrApplicationIdentifier_9F06(String strApplicationIdentifier_9F06) {
        this.strApplicationIdentifier_9F06 = strApplicationIdentifier_9F06;
    }

    public String getTerminalTransactionQualifiers_9F6E() {
        return strTerminalTransactionQualifiers_9F6E;
    }

    public void setTerminalTransactionQualifiers_9F6E(String strTerminalTransactionQualifiers_9F6E) {
        this.strTerminalTransactionQualifiers_9F6E = strTerminalTransactionQualifiers_9F6E;
    }

    public String getStrTransactionLimit_9F92810D() {
        return strTransactionLimit_9F92810D;
    }

    public void setStrTransactionLimit_9F92810D(String strTransactionLimit_9F92810D) {
        this.strTransactionLimit_9F92810D = strTransactionLimit_9F92810D;
    }

    public String getStrFloorLimit_9F92810F() {
        return strFloorLimit_9F92810F;
    }

    public void setStrFloorLimit_9F92810F(String strFloorLimit_9F92810F) {
        this.strFloorLimit_9F92810F = strFloorLimit_9F92810F;
    }

    public String getStrCvmRequiredLimit_9F92810E() {
        return strCvmRequiredLimit_9F92810E;
    }

    public void setStrCvmRequiredLimit_9F92810E(String strCvmRequiredLimit_9F92810E) {
        this.strCvmRequiredLimit_9F92810E = strCvmRequiredLimit_9F92810E;
    }

    public String getStrLimitSwitch_9F92810A() {
        return strLimitSwitch_9F92810A;
    }

    public void setStrLimitSwitch_9F92810A(String strLimitSwitch_9F92810A) {
        this.strLimitSwitch_9F92810A = strLimitSwitch_9F92810A;
    }

    public String getStrApplicationVersion_9F09() {
        return strStrApplicationVersion_9F09;
    }

    public void setStrApplicationVersion_9F09(String strStrApplicationVersion_9F09) {
        this.strStrApplicationVersion_9F09 = strStrApplicationVersion_9F09;
    }

    public String getStrEmvTerminalFloorLimit_9F1B() {
        return strEmvTerminalFloorLimit_9F1B;
    }

    public void setStrEmvTerminalFloorLimit_9F1B(String strEmvTerminalFloorLimit_9F1B) {
        this.strEmvTerminalFloorLimit_9F1B = strEmvTerminalFloorLimit_9F1B;
    }

    public String getStrTerminalActionCodesOnLine_DF8122() {
        return strTerminalActionCodesOnLine_DF8122;
    }

    public void setStrTerminalActionCodesOnLine_DF8122(String strTerminalActionCodesOnLine_DF8122) {
        this.strTerminalActionCodesOnLine_DF8122 = strTerminalActionCodesOnLine_DF8122;
    }

    public String getStrTerminalActionCodesDenial_DF8121() {
        return strTerminalActionCodesDenial_DF8121;
    }

    public void setStrTerminalActionCodesDenial_DF8121(String strTerminalActionCodesDenial_DF8121) {
        this.strTerminalActionCodesDenial_DF8121 = strTerminalActionCodesDenial_DF8121;
    }

    public String getStrTerminalActionCodesDefault_DF8120() {
        return strTerminalActionCodesDefault_DF8120;
    }

    public void setStrTerminalActionCodesDefault_DF8120(String strTerminalActionCodesDefault_DF8120) {
        this.strTerminalActionCodesDefault_DF8120 = strTerminalActionCodesDefault_DF8120;
    }

    public String getStrAmexRandom_9F928102() {
        return StrAmexRandom_9F928102;
    }

    public void SetStrAmexRandom_9F928102(String strAmexRandom_9F928102) {
        StrAmexRandom_9F928102 = strAmexRandom_9F928102;
    }

    @Override
    public String toString() {
        return "AidData{" +
                "strTransType_DF36='" + "" + '\'' +
                ", strApplicationIdentifier_9F06='" + strApplicationIdentifier_9F06 + '\'' +
                ", strTerminalTransactionQualifiers_9F66='" + "" + '\'' +
                ", strTransactionLimit_9F92810D='" + strTransactionLimit_9F92810D + '\'' +
                ", strFloorLimit_9F92810F='" + strFloorLimit_9F92810F + '\'' +
                ", strCvmRequiredLimit_9F92810E='" + strCvmRequiredLimit_9F92810E + '\'' +
                ", strLimitSwitch_9F92810A='" + strLimitSwitch_9F92810A + '\'' +
                ", strEmvTerminalFloorLimit_9F1B='" + strEmvTerminalFloorLimit_9F1B + '\'' +
                ", strKernelToUse_9F928101='" + "" + '\'' +
                '}';
    }

    /**
     * The result is the DF36 element, then the 7F30 header, then the 7F00 header, then the field
     * elements. Required fields always appear, even when empty, while the null-checked ones appear
     * only when set. With the default DF36 value the string starts with "DF360100".
     */
    public String formTLVFormat() {
        String tlvData = "";
        // Required fields go straight to the helper, so setting any of them to null makes this
        // method throw.
        tlvData += formTLVFormat(strApplicationIdentifier_9F06, "9F06");
        tlvData += formTLVFormat(strTerminalTransactionQualifiers_9F6E, "9F6E");
        tlvData += formTLVFormat(strContactlessReaderCapabilities_9F6D, "9F6D");
        tlvData += formTLVFormat(strTransactionLimit_9F92810D, "9F92810D");
        tlvData += formTLVFormat(strFloorLimit_9F92810F, "9F92810F");
        tlvData += formTLVFormat(strCvmRequiredLimit_9F92810E, "9F92810E");
        tlvData += formTLVFormat(strLimitSwitch_9F92810A, "9F92810A");
        tlvData += formTLVFormat(strEmvTerminalFloorLimit_9F1B, "9F1B");
        tlvData += formTLVFormat(strStrApplicationVersion_9F09, "9F09");
        tlvData += formTLVFormat(strTerminalActionCodesOnLine_DF8122, "DF8122");
        tlvData += formTLVFormat(strTerminalActionCodesDenial_DF8121, "DF8121");
        tlvData += formTLVFormat(strTerminalActionCodesDefault_DF8120, "DF8120");
        tlvData += formTLVFormat(StrAmexRandom_9F928102, "9F928102");
        if (strTerminalCountryCode_9F1A != null)
            tlvData += formTLVFormat(strTerminalCountryCode_9F1A, "9F1A"); //optional
        if (strAdditionalTerminalCapabilities_9F40 != null)
            tlvData += formTLVFormat(strAdditionalTerminalCapabilities_9F40, "9F40");
        if (strTerminalCapabilities_9F33 != null)
            tlvData += formTLVFormat(strTerminalCapabilities_9F33, "9F33");
        tlvData += formTLVFormat(strAppSelIndicator_DF01, "DF01");
        tlvData += formTLVFormat(strKernelID_DF02, "DF02");

        tlvData += formTLVFormat(strTerminalType_9F35, "9F35");
        if (strDefaultDDOL_DF8501 != null)
            tlvData += formTLVFormat(strDefaultDDOL_DF8501, "DF8501"); //optional
        if (strDefaultTDOL_DF8502 != null)
            tlvData += formTLVFormat(strDefaultTDOL_DF8502, "DF8502"); //optional
        if (strDRLDefault_3F01 != null)
            tlvData += formTLVFormat(strDRLDefault_3F01, "3F01"); //optional
        // A value from AmexDRL.formTLVFormat for a non-default entry already starts with the 3F02
        // tag and its length, which is why it is not passed through the helper.
        if (strDRLNormal_3F02 != null)
            tlvData += strDRLNormal_3F02;

        //structure layout need to add tag and length
        String strTagLen = "";

        // The 7F00 header encodes the byte length of all elements built so far. Up to 127 bytes it
        // uses one byte, from 128 to 255 it uses 81 plus one byte, and above that 82 plus two
        // bytes. For 200 bytes the header is "7F0081C8".
        if ((tlvData.length() / 2 <= 127))   //one byte len expression
        {
            strTagLen = "7F00";
            String strLen = Integer.toHexString(tlvData.length() / 2).toUpperCase();
            strTagLen += strLen;
        } else if ((tlvData.length() / 2 > 127) && (tlvData.length() / 2 <= 255)) {
            strTagLen = "7F0081";
            String strLen = Integer.toHexString(tlvData.length() / 2).toUpperCase();
            strTagLen += strLen;
        } else {
            // Above 255 bytes the hex length has three digits, and the "0" in "820" pads it to two
            // bytes. For 419 bytes this gives "1A3" and the header "7F008201A3", and it holds up
            // to 4095 bytes.
            strTagLen = "7F00820";
            String strLen = Integer.toHexString(tlvData.length() / 2).toUpperCase();
            strTagLen += strLen;
        }

        // The 7F30 length counts the 7F00 header as well as its contents, so it can only be
        // computed after that header is added. In the 200-byte example, the 4-byte "7F0081C8"
        // brings the total to 204 bytes and the outer header to "7F3081CC".
        String temp = strTagLen + tlvData;
        String strRidTag = "";
        if ((temp.length() / 2 <= 127))   //one byte len expression
        {
            strRidTag = "7F30";
            String strLen = Integer.toHexString(temp.length() / 2).toUpperCase();
            strRidTag += strLen;
        } else if ((temp.length() / 2 > 127) && (temp.length() / 2 <= 255)) {
            strRidTag = "7F3081";
            String strLen = Integer.toHexString(temp.length() / 2).toUpperCase();
            strRidTag += strLen;
        } else {
            strRidTag = "7F30820";
            String strLen = Integer.toHexString(temp.length() / 2).toUpperCase();
            strRidTag += strLen;
        }
        temp = strRidTag + temp;

        String result = "";
        // DF36 goes in front of the 7F30 block and is counted in neither of the two lengths.
        result = formTLVFormat(strTransType_DF36, "DF36");
        result += temp;
        return result;
    }

    public String getStrAppSelIndicator_DF01() {
        return strAppSelIndicator_DF01;
    }

    public void setStrAppSelIndicator_DF01(String strAppSelIndicator_DF01) {
        this.strAppSelIndicator_DF01 = strAppSelIndicator_DF01;
    }

    public String getStrTerminalType_9F35() {
        return strTerminalType_9F35;
    }

    public void setStrTerminalType_9F35(String strTerminalType_9F35) {
        this.strTerminalType_9F35 = strTerminalType_9F35;
    }

    public String getStrDefaultTDOL_DF8502() {
        return strDefaultTDOL_DF8502;
    }

    public void setStrDefaultTDOL_DF8502(String strDefaultTDOL_DF8502) {
        this.strDefaultTDOL_DF8502 = strDefaultTDOL_DF8502;
    }

    public String getStrDefaultDDOL_DF8501() {
        return strDefaultDDOL_DF8501;
    }

    public void setStrDefaultDDOL_DF8501(String strDefaultDDOL_DF8501) {
        this.strDefaultDDOL_DF8501 = strDefaultDDOL_DF8501;
    }

    public String getStrKernelID_DF02() {
        return strKernelID_DF02;
    }

    public void setStrKernelID_DF02(String strKernelID_DF02) {
        this.strKernelID_DF02 = strKernelID_DF02;
    }

    public String getStrDRLDefault_3F01() {
        return strDRLDefault_3F01;
    }

    public void setStrDRLDefault_3F01(String strDRLDefault_3F01) {
        this.strDRLDefault_3F01 = strDRLDefault_3F01;
    }

    public String getStrDRLNormal_3F02() {
        return strDRLNormal_3F02;
    }

    public void setStrDRLNormal_3F02(String strDRLNormal_3F02) {
        this.strDRLNormal_3F02 = strDRLNormal_3F02;
    }

    public String getStrContactlessReaderCapabilities_9F6D() {
        return strContactlessReaderCapabilities_9F6D;
    }

    public void setStrContactlessReaderCapabilities_9F6D(String strContactlessReaderCapabilities_9F6D) {
        this.strContactlessReaderCapabilities_9F6D = strContactlessReaderCapabilities_9F6D;
    }

    public String getStrTerminalCountryCode_9F1A() {
        return strTerminalCountryCode_9F1A;
    }

    public void setStrTerminalCountryCode_9F1A(String strTerminalCountryCode_9F1A) {
        this.strTerminalCountryCode_9F1A = strTerminalCountryCode_9F1A;
    }
}
