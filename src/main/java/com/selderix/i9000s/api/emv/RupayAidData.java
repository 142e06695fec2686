/*
 * Holds a second application's terminal parameters as hex strings with defaults and serialises
 * them in the same way. The public formTLVFormat() passes each field and its tag to the private
 * two-argument helper and joins the items. It then wraps them in a 7F00 container, then in a 7F30
 * container, and puts a DF36 item in front. DF44, 9F1A and 9F33 start as null and are appended at
 * the end of the item list only after a setter gives them a value. Container headers here have
 * three length forms, so bodies above 255 bytes get a longer header.
 */
package com.selderix.i9000s.api.emv;

public class RupayAidData {
    /**
     * Becomes the DF36 item placed ahead of the 7F30 container, outside both container lengths.
     */
    private String strTransType_DF36 = "00";
    private String strApplicationIdentifier_9F06 = "A0000005241010";
    private String strStrApplicationVersion_9F09 = "0002";
    private String strTerminalActionCodesOnLine_DF8122 = "0000000000";
    private String strTerminalActionCodesDenial_DF8121 = "0000000000";
    private String strTerminalActionCodesDefault_DF8120 = "0000000000";
    private String StrThresholdValue_DF810A = "000000002000";
    private String StrTargetPercentage_DF810B = "00";
    private String StrMaxTargetPercentage_DF810C = "05";
    /**
     * Null by default, so 9F1A is left out until a setter assigns a value; 9F33 on the next line
     * is handled the same way.
     */
    private String strTerminalCountryCode_9F1A = null;
    private String strTerminalCapabilities_9F33 = null;
    private String strAdditionalTerminalCapabilities_9F40 = "FFC0F0A001";
    /**
     * Null by default, so no DF44 item is emitted; when set, it is the first of the three optional
     * items appended after DF02.
     */
    private String strServiceFormatData_DF44 = null;
    private String strAdditionalTerminalCapabilitiesExtension_DF3A = "0040000000";
    private String strDefaultTDOL_DF8102 = "9F0802";
    private String strTransactionLimit_9F92810D = "000000015000";
    private String strEmvTerminalFloorLimit_9F1B = "00000000";
    private String strCvmRequiredLimit_9F92810E = "000000005000";
    private String strAppSelIndicator_DF01 = "00";
    private String strKernelID_DF02 = "0D";
    /**
     * Works like the encoder in the other parameter class: the value length str.length()/2 is
     * written as at least two lowercase hex digits. For example, ("9F0802", "DF8102") gives 3
     * bytes and the result "DF8102039F0802". An empty value returns tag + "00", and a null value
     * throws NullPointerException.
     */
    private String formTLVFormat(String str, String TLV){
        String ret = "";
        if (str.isEmpty()) {
            ret += TLV + "00";
            return  ret;
        }
        String str_len = Integer.toHexString(str.length() / 2);
        if(str_len.length() < 2)
            str_len = "0" + str_len;
        ret += TLV;
        ret += str_len;
        ret += str;
        return  ret;
    }
    /**
     * The items go in the order of the calls below. Here DF01 and DF02 are not last, because the
     * optional DF44, 9F1A and 9F33 follow them when they are set.
     */
    public String formTLVFormat(){
        String str = "";
        str += formTLVFormat(strApplicationIdentifier_9F06, "9F06");
        str += formTLVFormat(strStrApplicationVersion_9F09, "9F09");
        str += formTLVFormat(strTerminalActionCodesOnLine_DF8122, "DF8122");
        str += formTLVFormat(strTerminalActionCodesDenial_DF8121, "DF8121");
        str += formTLVFormat(strTerminalActionCodesDefault_DF8120, "DF8120");
        str += formTLVFormat(strTransactionLimit_9F92810D, "9F92810D");
        str += formTLVFormat(strCvmRequiredLimit_9F92810E, "9F92810E");
        str += formTLVFormat(strEmvTerminalFloorLimit_9F1B, "9F1B");
        str += formTLVFormat(StrThresholdValue_DF810A, "DF810A");
        str += formTLVFormat(StrTargetPercentage_DF810B, "DF810B");
        str += formTLVFormat(StrMaxTargetPercentage_DF810C, "DF810C");
        str += formTLVFormat(strAdditionalTerminalCapabilities_9F40, "9F40");
        str += formTLVFormat(strAdditionalTerminalCapabilitiesExtension_DF3A, "DF3A");
        str += formTLVFormat(strDefaultTDOL_DF8102, "DF8102");
        str += formTLVFormat(strAppSelIndicator_DF01, "DF01");
        str += formTLVFormat(strKernelID_DF02, "DF02");
        // The null checks are needed because the helper calls isEmpty() on its value, so a null
        // field would throw instead of being skipped.
        if(strServiceFormatData_DF44 != null) {
            str += formTLVFormat(strServiceFormatData_DF44, "DF44");
        }
        if(strTerminalCountryCode_9F1A != null) {
            str += formTLVFormat(strTerminalCountryCode_9F1A, "9F1A");
        }
        if(strTerminalCapabilities_9F33 != null) {
            str += formTLVFormat(strTerminalCapabilities_9F33, "9F33");
        }


        // n is the body length in bytes. Up to 127 bytes, 100 gives "7F0064". From 128 to 255, 200
        // gives "7F0081C8". Above that, 300 gives hex "12C" after "7F00820", so the header is
        // "7F0082012C"; the literal "0" pads three-digit lengths (256 to 4095 bytes) to four
        // digits.
        String top_str = "";
        if(str.length()/2 <= 127) {
            top_str += "7F00";
            top_str += Integer.toHexString(str.length()/2).toUpperCase();
            top_str += str;
        }else if(str.length()/2 <= 255) {
            top_str += "7F0081";
            top_str += Integer.toHexString(str.length()/2).toUpperCase();
            top_str += str;
        }else {
            top_str += "7F00820";
            top_str += Integer.toHexString(str.length()/2).toUpperCase();
            top_str += str;
        }

        // Applies the same thresholds around the 7F00 container, whose header adds 3, 4 or 5
        // bytes. A 125-byte body makes top_str 128 bytes, so the header here becomes "7F308180".
        str = "";
        if(top_str.length()/2 <= 127) {
            str += "7F30";
            str += Integer.toHexString(top_str.length()/2).toUpperCase();
            str += top_str;
        }else if(top_str.length()/2 <= 255){
            str += "7F3081";
            str += Integer.toHexString(top_str.length()/2).toUpperCase();
            str += top_str;
        }else {
            str += "7F30820";
            str += Integer.toHexString(top_str.length() / 2).toUpperCase();
            str += top_str;
        }
        // DF36 is prepended after both containers are complete, so it never enters their lengths.
        top_str = "";
        top_str += formTLVFormat(strTransType_DF36, "DF36");
        top_str += str;
        return top_str;
    }
    public String getStrTransType_DF36() {
        return strTransType_DF36;
    }
    /**
     * Only the leading DF36 item depends on this value.
     */
    public void setStrTransType_DF36(String strTransType_DF36) {
        this.strTransType_DF36 = strTransType_DF36;
    }

    public String getStrApplicationIdentifier_9F06() {
        return strApplicationIdentifier_9F06;
    }

    public void setStrApplicationIdentifier_9F06(String strApplicationIdentifier_9F06) {
        this.strApplicationIdentifier_9F06 = strApplicationIdentifier_9F06;
    }

    public String getStrStrApplicationVersion_9F09() {
        return strStrApplicationVersion_9F09;
    }

    public void setStrStrApplicationVersion_9F09(String strStrApplicationVersion_9F09) {
        this.strStrApplicationVersion_9F09 = strStrApplicationVersion_9F09;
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

    public String getStrTerminalCountryCode_9F1A() {
        return strTerminalCountryCode_9F1A;
    }

    public void setStrTerminalCountryCode_9F1A(String strTerminalCountryCode_9F1A) {
        this.strTerminalCountryCode_9F1A = strTerminalCountryCode_9F1A;
    }

    public String getStrTerminalCapabilities_9F33() {
        return strTerminalCapabilities_9F33;
    }

    /**
     * A non-null value appends 9F33 as the last item inside 7F00, and null removes it again.
     */
    public void setStrTerminalCapabilities_9F33(String strTerminalCapabilities_9F33) {
        this.strTerminalCapabilities_9F33 = strTerminalCapabilities_9F33;
    }

    public String getStrAdditionalTerminalCapabilities_9F40() {
        return strAdditionalTerminalCapabilities_9F40;
    }

    public void setStrAdditionalTerminalCapabilities_9F40(String strAdditionalTerminalCapabilities_9F40) {
        this.strAdditionalTerminalCapabilities_9F40 = strAdditionalTerminalCapabilities_9F40;
    }

    public String getStrServiceFormatData_DF44() {
        return strServiceFormatData_DF44;
    }

    /**
     * A non-null value adds DF44 right after DF02, and null removes it; an empty string still
     * emits "DF4400".
     */
    public void setStrServiceFormatData_DF44(String strServiceFormatData_DF44) {
        this.strServiceFormatData_DF44 = strServiceFormatData_DF44;
    }

    public String getStrAdditionalTerminalCapabilitiesExtension_DF3A() {
        return strAdditionalTerminalCapabilitiesExtension_DF3A;
    }

    public void setStrAdditionalTerminalCapabilitiesExtension_DF3A(String strAdditionalTerminalCapabilitiesExtension_DF3A) {
        this.strAdditionalTerminalCapabilitiesExtension_DF3A = strAdditionalTerminalCapabilitiesExtension_DF3A;
    }

    public String getStrTransactionLimit_9F92810D() {
        return strTransactionLimit_9F92810D;
    }

    public void setStrTransactionLimit_9F92810D(String strTransactionLimit_9F92810D) {
        this.strTransactionLimit_9F92810D = strTransactionLimit_9F92810D;
    }

    public String getStrEmvTerminalFloorLimit_9F1B() {
        return strEmvTerminalFloorLimit_9F1B;
    }

    public void setStrEmvTerminalFloorLimit_9F1B(String strEmvTerminalFloorLimit_9F1B) {
        this.strEmvTerminalFloorLimit_9F1B = strEmvTerminalFloorLimit_9F1B;
    }

    public String getStrCvmRequiredLimit_9F92810E() {
        return strCvmRequiredLimit_9F92810E;
    }

    public void setStrCvmRequiredLimit_9F92810E(String strCvmRequiredLimit_9F92810E) {
        this.strCvmRequiredLimit_9F92810E = strCvmRequiredLimit_9F92810E;
    }

    public String getStrAppSelIndicator_DF01() {
        return strAppSelIndicator_DF01;
    }

    public void setStrAppSelIndicator_DF01(String strAppSelIndicator_DF01) {
        this.strAppSelIndicator_DF01 = strAppSelIndicator_DF01;
    }

    public String getStrKernelID_DF02() {
        return strKernelID_DF02;
    }

    /**
     * DF02 is emitted on every call, whatever value is set here.
     */
    public void setStrKernelID_DF02(String strKernelID_DF02) {
        this.strKernelID_DF02 = strKernelID_DF02;
    }

    public String getStrThresholdValue_DF810A() {
        return StrThresholdValue_DF810A;
    }

    public void setStrThresholdValue_DF810A(String strThresholdValue_DF810A) {
        StrThresholdValue_DF810A = strThresholdValue_DF810A;
    }

    public String getStrTargetPercentage_DF810B() {
        return StrTargetPercentage_DF810B;
    }

    public void setStrTargetPercentage_DF810B(String strTargetPercentage_DF810B) {
        StrTargetPercentage_DF810B = strTargetPercentage_DF810B;
    }

    public String getStrMaxTargetPercentage_DF810C() {
        return StrMaxTargetPercentage_DF810C;
    }

    public void setStrMaxTargetPercentage_DF810C(String strMaxTargetPercentage_DF810C) {
        StrMaxTargetPercentage_DF810C = strMaxTargetPercentage_DF810C;
    }

    public String getStrDefaultTDOL_DF8102() {
        return strDefaultTDOL_DF8102;
    }

    /**
     * The value is written verbatim as the DF8102 item, with a length of value.length()/2, so it
     * must consist of whole hex bytes.
     */
    public void setStrDefaultTDOL_DF8102(String strDefaultTDOL_DF8102) {
        this.strDefaultTDOL_DF8102 = strDefaultTDOL_DF8102;
    }
}
