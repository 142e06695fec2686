/*
 * Holds one contactless application's terminal parameters as hex strings with defaults, and turns
 * them into a single hex string. Callers adjust fields through the setters and then call the
 * public formTLVFormat(). That method passes each field and its tag to the private
 * formTLVFormat(String, String) helper and joins the resulting tag-length-value items in a fixed
 * order. It wraps the joined items in a 7F00 container, wraps that in a 7F30 container, and puts a
 * DF36 item in front. Nothing is cached, so the output reflects the field values at the moment of
 * the call, and a setter called afterwards needs a new call.
 */
package com.selderix.i9000s.api.emv;

/**
 * Every instance starts with its own copy of the defaults below, and the setters replace values
 * verbatim without checking format or length.
 */
public class PureAidData {
    /**
     * Written outside both containers, as the leading DF36 item of the public formTLVFormat()
     * output, so it is not counted in either container length.
     */
    private String strTransType_DF36 = "00";
    private String strApplicationIdentifier_9F06 = "D9999999991010";
    private String strContactlessApplicationCapabilities = "36006043F9";
    /**
     * Each amount string is 12 characters, which the helper reports as 6 bytes; the class never
     * parses or compares these amounts.
     */
    private String strTransactionLimit_9F92810D = "000000015000";
    private String strFloorLimit_9F92810F = "000000010000";
    private String strCvmRequiredLimit_9F92810E = "000000005000";
    private String strLimitSwitch_9F92810A = "FE00";
    private String strEmvTerminalFloorLimit_9F1B = "00001770";
    private String strStrApplicationVersion_9F09 = "0001";
    private String strTerminalActionCodesOnLine_DF8122 = "0000000000";
    private String strTerminalActionCodesDenial_DF8121 = "0000000000";
    private String strTerminalActionCodesDefault_DF8120 = "0000000000";
    private String strContactlessImplementationOptions = "D7";
    private String StrThresholdValue_DF810A = "000000002000";
    private String StrTargetPercentage_DF810B = "00";
    /**
     * Null by default, and formTLVFormat() adds the 9F33 item only when the field is non-null,
     * because the helper would throw NullPointerException at isEmpty() on null; the 9F1A field
     * below follows the same rule.
     */
    private String strTerminalCapabilities_9F33 = null;
    private String strTerminalCountryCode_9F1A = null;
    private String StrMaxTargetPercentage_DF810C = "00";
    private String strMandatoryTagObjectList = "8C57";
    /**
     * A concatenated tag list stored as one value: its 80 characters give 40 bytes, so it is
     * written as "9F928140" + "28" followed by the list itself.
     */
    private String strAdditionalTagObjectList = "9F029F039F26829F369F279F109F1A955F2A9A9C9F379F35579F34845F345AC79F339F739F779F45";
    private String strAuthenticationTransactionDataTagObjectList = "82959F7784";
    private String strDefaultDDOL_DF8501 = "9F3704";
    private String strTransactionTypeValueforAAT = "90";

    /**
     * DF01 and DF02 are always appended, as the last two items inside the 7F00 container.
     */
    private String strAppSelIndicator_DF01 = "00";
    private String strKernelID_DF02 = "2D";
    /**
     * Returns tag + one-byte length + value, where the length is str.length()/2. For example,
     * ("0001", "9F09") gives 2 bytes, padded to "02", and the result is "9F09020001". An empty
     * value returns tag + "00", and a null value throws NullPointerException. Values must be whole
     * hex bytes: an odd length such as "123" is rounded down to a length of 01.
     */
    private String formTLVFormat(String str, String TLV){
        String ret = "";
        if (str.isEmpty()) {
            ret += TLV + "00";
            return  ret;
        }
        // Integer.toHexString produces lowercase digits with no padding, so 5 bytes gives "5",
        // which becomes "05" on the next line, and 26 bytes gives "1a" unchanged.
        String str_len = Integer.toHexString(str.length() / 2);
        if(str_len.length() < 2)
            str_len = "0" + str_len;
        ret += TLV;
        ret += str_len;
        ret += str;
        return  ret;
    }

    public String getStrApplicationIdentifier_9F06() {
        return strApplicationIdentifier_9F06;
    }

    public void setStrApplicationIdentifier_9F06(String strApplicationIdentifier_9F06) {
        this.strApplicationIdentifier_9F06 = strApplicationIdentifier_9F06;
    }

    public String getStrContactlessApplicationCapabilities() {
        return strContactlessApplicationCapabilities;
    }

    public void setStrContactlessApplicationCapabilities(String strContactlessApplicationCapabilities) {
        this.strContactlessApplicationCapabilities = strContactlessApplicationCapabilities;
    }

    public String getStrTransactionLimit_9F92810D() {
        return strTransactionLimit_9F92810D;
    }

    /**
     * The value is stored verbatim and later written with length value.length()/2, so the caller
     * must supply whole hex bytes.
     */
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

    public String getStrEmvTerminalFloorLimit_9F1B() {
        return strEmvTerminalFloorLimit_9F1B;
    }

    public void setStrEmvTerminalFloorLimit_9F1B(String strEmvTerminalFloorLimit_9F1B) {
        this.strEmvTerminalFloorLimit_9F1B = strEmvTerminalFloorLimit_9F1B;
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

    public String getStrContactlessImplementationOptions() {
        return strContactlessImplementationOptions;
    }

    public void setStrContactlessImplementationOptions(String strContactlessImplementationOptions) {
        this.strContactlessImplementationOptions = strContactlessImplementationOptions;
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
    public String getStrMandatoryTagObjectList() {
        return strMandatoryTagObjectList;
    }

    public void setStrMandatoryTagObjectList(String strMandatoryTagObjectList) {
        this.strMandatoryTagObjectList = strMandatoryTagObjectList;
    }

    public String getStrAdditionalTagObjectList() {
        return strAdditionalTagObjectList;
    }

    public void setStrAdditionalTagObjectList(String strAdditionalTagObjectList) {
        this.strAdditionalTagObjectList = strAdditionalTagObjectList;
    }

    public String getStrAuthenticationTransactionDataTagObjectList() {
        return strAuthenticationTransactionDataTagObjectList;
    }

    public void setStrAuthenticationTransactionDataTagObjectList(String strAuthenticationTransactionDataTagObjectList) {
        this.strAuthenticationTransactionDataTagObjectList = strAuthenticationTransactionDataTagObjectList;
    }

    public String getStrDefaultDDOL_DF8501() {
        return strDefaultDDOL_DF8501;
    }

    public void setStrDefaultDDOL_DF8501(String strDefaultDDOL_DF8501) {
        this.strDefaultDDOL_DF8501 = strDefaultDDOL_DF8501;
    }

    public String getStrTransactionTypeValueforAAT() {
        return strTransactionTypeValueforAAT;
    }

    public void setStrTransactionTypeValueforAAT(String strTransactionTypeValueforAAT) {
        this.strTransactionTypeValueforAAT = strTransactionTypeValueforAAT;
    }
    public String getStrTransType_DF36() {
        return strTransType_DF36;
    }
    public void setStrTransType_DF36(String strTransType_DF36) {
        this.strTransType_DF36 = strTransType_DF36;
    }
    /**
     * Builds the whole output from the current fields. The items go in the order of the calls
     * below, and 9F33 and 9F1A are inserted after 9F09 only when they have been set to non-null
     * values.
     */
    public String formTLVFormat(){
        String str = "";
        str += formTLVFormat(strApplicationIdentifier_9F06, "9F06");
        str += formTLVFormat(strAdditionalTagObjectList, "9F928140");
        str += formTLVFormat(strAuthenticationTransactionDataTagObjectList, "9F928142");
        str += formTLVFormat(strContactlessApplicationCapabilities, "9F928121");
        str += formTLVFormat(strContactlessImplementationOptions, "9F928122");
        str += formTLVFormat(strDefaultDDOL_DF8501, "DF8501");
        str += formTLVFormat(strTerminalActionCodesOnLine_DF8122, "DF8122");
        str += formTLVFormat(strTerminalActionCodesDenial_DF8121, "DF8121");
        str += formTLVFormat(strTerminalActionCodesDefault_DF8120, "DF8120");
        str += formTLVFormat(strTransactionLimit_9F92810D, "9F92810D");
        str += formTLVFormat(strFloorLimit_9F92810F, "9F92810F");
        str += formTLVFormat(strCvmRequiredLimit_9F92810E, "9F92810E");
        str += formTLVFormat(strLimitSwitch_9F92810A, "9F92810A");
        str += formTLVFormat(strEmvTerminalFloorLimit_9F1B, "9F1B");
        str += formTLVFormat(strStrApplicationVersion_9F09, "9F09");
        if(strTerminalCapabilities_9F33 != null) {
            str += formTLVFormat(strTerminalCapabilities_9F33, "9F33");
        }
        if(strTerminalCountryCode_9F1A != null) {
            str += formTLVFormat(strTerminalCountryCode_9F1A, "9F1A");
        }
        str += formTLVFormat(strMandatoryTagObjectList, "9F928141");
        str += formTLVFormat(StrThresholdValue_DF810A, "DF810A");
        str += formTLVFormat(StrTargetPercentage_DF810B, "DF810B");
        str += formTLVFormat(StrMaxTargetPercentage_DF810C, "DF810C");
        str += formTLVFormat(strTransactionTypeValueforAAT, "9F928129");
        str += formTLVFormat(strAppSelIndicator_DF01, "DF01");
        str += formTLVFormat(strKernelID_DF02, "DF02");

        // n is the body length in bytes, at two hex characters per byte. Up to 127 bytes the
        // header is "7F00" followed by hex(n), so 120 bytes gives "7F0078". Above 127, "81" is
        // inserted, so 200 bytes gives "7F0081C8". Unlike the helper's length, the length digits
        // here are upper-cased.
        String top_str = "";
        if(str.length()/2 <= 127) {
            top_str += "7F00";
            top_str += Integer.toHexString(str.length()/2).toUpperCase();
            top_str += str;
        }else {
            top_str += "7F0081";
            top_str += Integer.toHexString(str.length()/2).toUpperCase();
            top_str += str;
        }

        // Applies the same rule around the 7F00 container, whose 3-byte header is now counted. A
        // 120-byte body makes top_str 123 bytes, giving "7F307B". A 126-byte body makes it 129
        // bytes, so the header switches to "7F3081" + "81".
        str = "";
        if(top_str.length()/2 <= 127) {
            str += "7F30";
            str += Integer.toHexString(top_str.length()/2).toUpperCase();
            str += top_str;
        }else{
            str += "7F3081";
            str += Integer.toHexString(top_str.length()/2).toUpperCase();
            str += top_str;
        }
        // DF36 goes in front of the 7F30 container rather than inside it, so changing the
        // transaction type never alters either container length.
        top_str = "";
        top_str += formTLVFormat(strTransType_DF36, "DF36");
        top_str += str;
        return top_str;
    }
    public String getStrKernelID_DF02() {
        return strKernelID_DF02;
    }

    /**
     * Any string is accepted, and DF02 is emitted on every call regardless of its value.
     */
    public void setStrKernelID_DF02(String strKernelID_DF02) {
        this.strKernelID_DF02 = strKernelID_DF02;
    }

    public String getStrAppSelIndicator_DF01() {
        return strAppSelIndicator_DF01;
    }

    public void setStrAppSelIndicator_DF01(String strAppSelIndicator_DF01) {
        this.strAppSelIndicator_DF01 = strAppSelIndicator_DF01;
    }

    public String getStrTerminalCountryCode_9F1A() {
        return strTerminalCountryCode_9F1A;
    }

    /**
     * Setting a value makes the next formTLVFormat() include 9F1A right after 9F33, and setting
     * null drops the item again. An empty string instead emits "9F1A00".
     */
    public void setStrTerminalCountryCode_9F1A(String strTerminalCountryCode_9F1A) {
        this.strTerminalCountryCode_9F1A = strTerminalCountryCode_9F1A;
    }

    public String getStrTerminalCapabilities_9F33() {
        return strTerminalCapabilities_9F33;
    }

    /**
     * Passing null removes 9F33 from the next output, while an empty string still emits "9F3300".
     */
    public void setStrTerminalCapabilities_9F33(String strTerminalCapabilities_9F33) {
        this.strTerminalCapabilities_9F33 = strTerminalCapabilities_9F33;
    }
}
