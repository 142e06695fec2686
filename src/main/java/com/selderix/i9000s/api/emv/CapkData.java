/*
 * Holds the four elements 9F06, DF33, DF34 and DF35 as hex strings and encodes them as one 7F11
 * TLV block. The defaults form one complete record, and each setter replaces a single element. The
 * private helper chooses a short or long length form for each element, which a long DF34 value
 * needs.
 */
package com.selderix.i9000s.api.emv;

public class CapkData {

    private String strRid_9F06 = "A000000004";
    private String strIndex_DF33 = "FA";
    private String strMode_DF34 = "A90FCD55AA2D5D9963E35ED0F440177699832F49C6BAB15CDAE5794BE93F934D4462D5D12762E48C38BA83D8445DEAA74195A301A102B2F114EADA0D180EE5E7A5C73E0C4E11F67A43DDAB5D55683B1474CC0627F44B8D3088A492FFAADAD4F42422D0E7013536C3C49AD3D0FAE96459B0F6B1B6056538A3D6D44640F94467B108867DEC40FAAECD740C00E2B7A8852D";
    private String strExp_DF35 = "03";

    /**
     * An empty value gives the tag plus "00". Under 16 bytes the length is "0" plus one digit, and
     * from 16 to 127 bytes it is two hex digits as they are. From 128 to 255 bytes it is "81" plus
     * two digits, so 176 bytes gives "81B0". Above 255 bytes it is "820" plus three digits, so 300
     * bytes gives "82012C".
     */
    private String formTLVFormat(String str, String tag) {
        String lenHex, strTlv;
        if (str.isEmpty()) {
            return tag + "00";
        }
        else
        {
            lenHex = Integer.toHexString(str.length()/2);
            if(lenHex.length() < 2)
                lenHex = "0" + lenHex;
            else if((str.length()/2 >= 128) && (str.length()/2 <= 255))
                lenHex = "81" + lenHex;
            else if(str.length()/2 > 255)
                lenHex = "820" + lenHex;

            strTlv = tag + lenHex + str;
            return strTlv;
        }
    }

    public String getStrRid_9F06() {
        return strRid_9F06;
    }

    public void setStrRid_9F06(String strRid_9F06) {
        this.strRid_9F06 = strRid_9F06;
    }

    public String getStrIndex_DF33() {
        return strIndex_DF33;
    }

    public void setStrIndex_DF33(String strIndex_DF33) {
        this.strIndex_DF33 = strIndex_DF33;
    }

    public String getStrMode_DF34() {
        return strMode_DF34;
    }

    public void setStrMode_DF34(String strMode_DF34) {
        this.strMode_DF34 = strMode_DF34;
    }

    public String getStrExp_DF35() {
        return strExp_DF35;
    }

    public void setStrExp_DF35(String strExp_DF35) {
        this.strExp_DF35 = strExp_DF35;
    }

    public String formTLVFormat() {
        String tlvData = "";
        tlvData += formTLVFormat(strRid_9F06, "9F06");
        tlvData += formTLVFormat(strIndex_DF33, "DF33");
        tlvData += formTLVFormat(strMode_DF34, "DF34");
        tlvData += formTLVFormat(strExp_DF35, "DF35");

        // The 7F11 wrapper always uses a long-form length: 81 for up to 255 bytes, and 820 plus
        // three hex digits above that. It does so even when the content would fit in one byte.
        if(tlvData.length()/2 > 255)
            tlvData = "7F11820" + Integer.toHexString(tlvData.length()/2) + tlvData;
        else
            tlvData = "7F1181" + Integer.toHexString(tlvData.length()/2) + tlvData;

        return tlvData;
    }
}
