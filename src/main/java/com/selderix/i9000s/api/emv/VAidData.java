/*
 * Holds one AID's contactless parameters as hex text and serialises them into one hex TLV string
 * through the public formTLVFormat(). The private two-argument overload encodes a single
 * tag-length-value item. The public one calls it for each field in a fixed order, wraps the list
 * in a 7F00 template, puts 9F06 in front of that and wraps both in 7F30, then prefixes DF36.
 * Nothing is cached, so setter changes show up on the next call. Four fields start null and are
 * emitted only after they are set.
 */
package com.selderix.i9000s.api.emv;

public class VAidData {

    /**
     * All values are hex text, two characters per byte, which is how the encoder derives each
     * length.
     */
    private String strTransType_DF36 = "00";//交易类型：消费
    private String strApplicationIdentifier_9F06 = "A000000003";
    private String strTerminalTransactionQualifiers_9F66 = "36004000";
    /**
     * The three limits are 12 hex characters (6 bytes); their setters keep the old value when
     * given any other length.
     */
    private String strTransactionLimit_9F92810D = "000000100000";//交易限额
    private String strFloorLimit_9F92810F = "000000008000";//最低限额
    private String strCvmRequiredLimit_9F92810E = "000000010000";//无CVM交易限额
    private String strLimitSwitch_9F92810A = "FE00";
    private String strEmvTerminalFloorLimit_9F1B = "00002710";
    private String strKernelToUse_9F928101 = "01";// 内核模式
    private String strProRestrictionDisable_9F928102 = "00";// 关闭产品限制
    private String strAppSelIndicator_DF01 = "00";
    private String strKernelID_DF02 = "03";
    private String strTerminalType_9F35 = "22";
    /**
     * The null-initialised fields here are optional. formTLVFormat skips a null field entirely
     * instead of emitting an empty item.
     */
    private String strDefaultTDOL_DF8502 = null;
    private String strDefaultDDOL_DF8501 = "9F3704";
    private String strTerminalCapabilities_9F33 = null;
    private String strProgramID_DF5A = null;// program ID
    private String strTerminalCountryCode_9F1A = null;//terminal countrycode

    /**
     * Encodes one item as tag, then length, then value, all as hex text.
     */
    private String formTLVFormat(String strValue, String strTag) {
        // An empty value becomes tag plus 00. A null value throws at isEmpty, which is why the
        // optional fields are null-checked before this call.
        if (strValue.isEmpty()) {
            return strTag + "00";
        } else {
            // The length is half the character count, in lowercase hex. For example, A000000003
            // has 10 characters, so 5 bytes, giving "5"; it is padded to "05", producing
            // 9F0605A000000003. An odd character count is rounded down.
            String strLen = Integer.toHexString(strValue.length() / 2);
            // Pads single-digit lengths to two digits. Values of 256 bytes or more yield three
            // length digits.
            if (strLen.length() < 2) {
                strLen = "0" + strLen;
            }
            return strTag + strLen + strValue;
        }
    }

    public VAidData() {
    }


    public String getStrTransType_DF36() {
        return strTransType_DF36;
    }

    public void setStrTransType_DF36(String strTransType_DF36) {
        this.strTransType_DF36 = strTransType_DF36;

    }

    public String getStrApplicationIdentifier_9F06() {
        return strApplicationIdentifier_9F06;
    }

    public void setStrApplicationIdentifier_9F06(String strApplicationIdentifier_9F06) {
        this.strApplicationIdentifier_9F06 = strApplicationIdentifier_9F06;
    }

    public String getStrTerminalTransactionQualifiers_9F66() {
        return strTerminalTransactionQualifiers_9F66;
    }

    public void setStrTerminalTransactionQualifiers_9F66(String strTerminalTransactionQualifiers_9F66) {
        this.strTerminalTransactionQualifiers_9F66 = strTerminalTransactionQualifiers_9F66;
    }

    public String getStrTransactionLimit_9F92810D() {
        return strTransactionLimit_9F92810D;
    }

    public void setStrTransactionLimit_9F92810D(String strTransactionLimit_9F92810D) {
        // A value that is not exactly 12 characters is silently ignored and the previous value is
        // kept; a null argument throws at length().
        if (strTransactionLimit_9F92810D.length() != 12) {
            return;
        }
        this.strTransactionLimit_9F92810D = strTransactionLimit_9F92810D;
    }

    public String getStrFloorLimit_9F92810F() {
        return strFloorLimit_9F92810F;
    }

    public void setStrFloorLimit_9F92810F(String strFloorLimit_9F92810F) {
        if (strFloorLimit_9F92810F.length() != 12) {
            return;
        }
        this.strFloorLimit_9F92810F = strFloorLimit_9F92810F;
    }

    public String getStrCvmRequiredLimit_9F92810E() {
        return strCvmRequiredLimit_9F92810E;
    }

    public void setStrCvmRequiredLimit_9F92810E(String strCvmRequiredLimit_9F92810E) {
        if (strCvmRequiredLimit_9F92810E.length() != 12) {
            return;
        }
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

    public String getStrKernelToUse_9F928101() {
        return strKernelToUse_9F928101;
    }

    public void setStrKernelToUse_9F928101(String strKernelToUse_9F928101) {
        this.strKernelToUse_9F928101 = strKernelToUse_9F928101;
    }

    /**
     * Prints only the first nine fields, under the label AidData. The kernel ID, the DOLs,
     * capabilities, program ID and the other later fields do not appear.
     */
    @Override
    public String toString() {
        return "AidData{" +
                "strTransType_DF36='" + strTransType_DF36 + '\'' +
                ", strApplicationIdentifier_9F06='" + strApplicationIdentifier_9F06 + '\'' +
                ", strTerminalTransactionQualifiers_9F66='" + strTerminalTransactionQualifiers_9F66 + '\'' +
                ", strTransactionLimit_9F92810D='" + strTransactionLimit_9F92810D + '\'' +
                ", strFloorLimit_9F92810F='" + strFloorLimit_9F92810F + '\'' +
                ", strCvmRequiredLimit_9F92810E='" + strCvmRequiredLimit_9F92810E + '\'' +
                ", strLimitSwitch_9F92810A='" + strLimitSwitch_9F92810A + '\'' +
                ", strEmvTerminalFloorLimit_9F1B='" + strEmvTerminalFloorLimit_9F1B + '\'' +
                ", strKernelToUse_9F928101='" + strKernelToUse_9F928101 + '\'' +
                '}';
    }

    /**
     * With all defaults the inner list is 85 bytes, so 7F00 gets length 55. 9F06 adds 8 bytes,
     * giving 96 bytes inside 7F30 (length 60). DF36 in front brings the total to 103 bytes.
     */
    public String formTLVFormat() {
        String result = "";
        String result9f06 = "";
        String result9f66 = "";
        String resultTransactionLimit = "";
        String resultFloorLimit = "";
        String resultCvmLimit = "";
        String resultLimitSwitch = "";
        String result9F1B = "";
        String resultKernToUse = "";
        String resultProDisable = "";
        String resAppSel = "";
        String resKernelId = "";
        String resTermType = "";
        String resTDOL = "";
        String resDDOL = "";
        String resultCap = "";
        String resultTermCounCode = "";
        String resultProID = "";

        String result7f00 = "";
        String result7f30 = "";

        // 9F06 放在 7F00 模板之外、7F30 模板之内
        result9f06 = formTLVFormat(strApplicationIdentifier_9F06, "9F06");
        result9f66 = formTLVFormat(strTerminalTransactionQualifiers_9F66, "9F66");
        // Each item is appended right after it is built, so the order of these calls is the order
        // of tags in the output.
        result += result9f66;
        resultTransactionLimit = formTLVFormat(strTransactionLimit_9F92810D, "9F92810D");//交易限额
        result += resultTransactionLimit;
        resultFloorLimit = formTLVFormat(strFloorLimit_9F92810F, "9F92810F");//最低限额
        result += resultFloorLimit;
        resultCvmLimit = formTLVFormat(strCvmRequiredLimit_9F92810E, "9F92810E");//无CVM交易限额
        result += resultCvmLimit;
        resultLimitSwitch = formTLVFormat(strLimitSwitch_9F92810A, "9F92810A");
        result += resultLimitSwitch;
        result9F1B = formTLVFormat(strEmvTerminalFloorLimit_9F1B, "9F1B");
        result += result9F1B;

        resultKernToUse = formTLVFormat(strKernelToUse_9F928101, "9F928101");// 内核模式
        result += resultKernToUse;
        resultProDisable = formTLVFormat(strProRestrictionDisable_9F928102, "9F928102");// 关闭产品限制
        result += resultProDisable;

        resAppSel = formTLVFormat(strAppSelIndicator_DF01, "DF01");
        result += resAppSel;
        resKernelId = formTLVFormat(strKernelID_DF02, "DF02");
        result += resKernelId;
        resTermType = formTLVFormat(strTerminalType_9F35, "9F35");
        result += resTermType;
        // DDOL is emitted unconditionally, so setting it to null makes this call throw.
        resDDOL = formTLVFormat(strDefaultDDOL_DF8501, "DF8501");
        result += resDDOL;

        // The four optional items go last, in this order, and only when non-null. An empty string
        // still produces its tag with length 00.
        if (strTerminalCapabilities_9F33 != null) {
            resultCap = formTLVFormat(strTerminalCapabilities_9F33, "9F33");
            result += resultCap;
        }
        if (strTerminalCountryCode_9F1A != null) {
            resultTermCounCode = formTLVFormat(strTerminalCountryCode_9F1A, "9F1A");
            result += resultTermCounCode;
        }
        if (strDefaultTDOL_DF8502 != null) {
            resTDOL = formTLVFormat(strDefaultTDOL_DF8502, "DF8502");
            result += resTDOL;
        }

        if (strProgramID_DF5A != null) {
            resultProID = formTLVFormat(strProgramID_DF5A, "DF5A");
            result += resultProID;
        }

        // Up to 127 bytes, the length byte follows the tag directly; longer content gets 81 before
        // a one-byte length. toHexString writes the length uppercase and unpadded, so a length
        // below 16 becomes a single digit.
        if (result.length() / 2 <= 127) {
            result7f00 = "7F00" + Integer.toHexString((result.length() / 2)).toUpperCase() + result;
        } else {
            result7f00 = "7F0081" + Integer.toHexString((result.length() / 2)).toUpperCase() + result;
        }

        result = result9f06 + result7f00;

        // Same length rule as for 7F00, here measured over 9F06 plus the whole 7F00 template.
        if (result.length() / 2 <= 127) {
            result7f30 = "7F30" + Integer.toHexString((result.length() / 2)).toUpperCase() + result;
        } else {
            result7f30 = "7F3081" + Integer.toHexString((result.length() / 2)).toUpperCase() + result;
        }

        result = result7f30;

        // DF36 sits before and outside 7F30, so it is not counted in any template length.
        String strResult = formTLVFormat(strTransType_DF36, "DF36");

        strResult += result;
        return strResult;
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

    /**
     * Setting null drops DF8502 from the output again. Any non-null value, even an empty one, is
     * emitted.
     */
    public void setStrDefaultTDOL_DF8502(String strDefaultTDOL_DF8502) {
        this.strDefaultTDOL_DF8502 = strDefaultTDOL_DF8502;
    }

    public String getStrDefaultDDOL_DF8501() {
        return strDefaultDDOL_DF8501;
    }

    /**
     * Must stay non-null: formTLVFormat emits DDOL unconditionally and cannot encode null.
     */
    public void setStrDefaultDDOL_DF8501(String strDefaultDDOL_DF8501) {
        this.strDefaultDDOL_DF8501 = strDefaultDDOL_DF8501;
    }

    public String getStrProgramID_DF5A() {
        return strProgramID_DF5A;
    }

    public void setStrProgramID_DF5A(String strProgramID_DF5A) {
        this.strProgramID_DF5A = strProgramID_DF5A;
    }

    public String getStrKernelID_DF02() {
        return strKernelID_DF02;
    }

    public void setStrKernelID_DF02(String strKernelID_DF02) {
        this.strKernelID_DF02 = strKernelID_DF02;
    }

    public String getStrProRestrictionDisable_9F928102() {
        return strProRestrictionDisable_9F928102;
    }

    public void setStrProRestrictionDisable_9F928102(String strProRestrictionDisable_9F928102) {
        this.strProRestrictionDisable_9F928102 = strProRestrictionDisable_9F928102;
    }

    public String getStrTerminalCountryCode_9F1A() {
        return strTerminalCountryCode_9F1A;
    }

    /**
     * Setting null removes 9F1A from the output of formTLVFormat; a non-null value is placed after
     * 9F33 and before DF8502.
     */
    public void setStrTerminalCountryCode_9F1A(String strTerminalCountryCode_9F1A) {
        this.strTerminalCountryCode_9F1A = strTerminalCountryCode_9F1A;
    }

    public String getStrTerminalCapabilities_9F33() {
        return strTerminalCapabilities_9F33;
    }

    public void setStrTerminalCapabilities_9F33(String strTerminalCapabilities_9F33) {
        this.strTerminalCapabilities_9F33 = strTerminalCapabilities_9F33;
    }
}
