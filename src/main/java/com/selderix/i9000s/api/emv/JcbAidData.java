/*
 * Holds one set of contactless application parameters as hex strings and serializes them into a
 * single TLV hex string. Every field keeps two hex characters per byte. The public formTLVFormat()
 * passes each field with its tag to the private two-argument helper, which builds one
 * tag-length-value entry. The entries go into a 7F00 template, that template goes into a 7F30
 * template, and a DF36 entry is placed in front of both. Fields that start as null appear in the
 * output only after a setter gives them a value.
 */
package com.selderix.i9000s.api.emv;

public class JcbAidData {

  /**
   * Values are written exactly as stored, with no check that they are valid hex. DF36 is the one
   * entry written outside the 7F00/7F30 templates.
   */
  private String strTransType_DF36 = "00";
  private String strApplicationIdentifier_9F06 = "A000000065";
  private String strConfigurationCombinationOptions_9F92810B = "7B00";
  private String strStaticTerminalInterchangeProfile_9F92810C = "708000";
  private String strTransactionLimit_9F92810D = "000000015000";
  private String strFloorLimit_9F92810F = "000000010000";
  private String strCvmRequiredLimit_9F92810E = "000000005000";
  private String strEmvTerminalFloorLimit_9F1B = "00004E20";
  private String strStrApplicationVersion_9F09 = "0001";
  private String strTerminalActionCodesOnLine_DF8122 = "0000000000";
  private String strTerminalActionCodesDenial_DF8121 = "0000000000";
  private String strTerminalActionCodesDefault_DF8120 = "0000000000";
  private String StrThresholdValue_DF810A = "000000002000";
  private String StrTargetPercentage_DF810B = "00";
  private String StrMaxTargetPercentage_DF810C = "00";
  private String StrAcquirerIdentifier_9F01 = "000000000010";
  /**
   * The null-initialized fields here and in the lines below are optional. formTLVFormat() skips
   * each one while it is null.
   */
  private String StrMerchantCategoryCode_9F15 = null;
  private String strTerminalCountryCode_9F1A = null;
  private String StrMerchantNameAndLocation_9F4E = null;
  private String StrRemovalTimeout_9F928121 = "1000";
  private String strAppSelIndicator_DF01 = "00";
  private String strKernelID_DF02 = "05";
  private String strTerminalCapabilities_9F33 = null;
  private String strTerminalType_9F35 = null;
  private String strDefaultTDOL_DF8502 = null;
  private String strDefaultDDOL_DF8501 = null;

  /**
   * Builds one entry as tag + one-byte length + data. The length is the data's character count
   * halved, so "A000000065" with tag "9F06" gives "9F0605A000000065". A null specifiedData throws
   * NullPointerException at isEmpty().
   */
  private String formTLVFormat(String specifiedData, String tag) {
    String strLenth = null;
    String strLenth1 = null;

    // An empty value still produces an entry, with length "00" and no data bytes.
    if (specifiedData.isEmpty()) {
      return tag + "00";
    }
    // Integer division counts whole bytes. The hex digits come out lowercase.
    strLenth = Integer.toHexString(specifiedData.length() / 2);
    // Pads a one-digit length to two characters, so 5 bytes becomes "05".
    if (strLenth.length() < 2) {
      strLenth1 = "0" + strLenth;
    } else {
      strLenth1 = strLenth;
    }

    return tag + strLenth1 + specifiedData;
  }

  public String getStrTransType_DF36() {
    return strTransType_DF36;
  }

  public void setStrTransType_DF36(String strTType) {
    strTransType_DF36 = strTType;
  }

  public String getStrApplicationIdentifier_9F06() {
    return strApplicationIdentifier_9F06;
  }

  public void setStrApplicationIdentifier_9F06(String strApplicationIdentifier) {
    strApplicationIdentifier_9F06 = strApplicationIdentifier;
  }

  public String getStrConfigurationCombinationOptions_9F92810B() {
    return strConfigurationCombinationOptions_9F92810B;
  }

  public void setStrConfigurationCombinationOptions_9F92810B(
      String strCfmCombinationOptions) {
    strConfigurationCombinationOptions_9F92810B = strCfmCombinationOptions;
  }

  public String getStaticTerminalInterchangeProfile_9F92810C() {
    return strStaticTerminalInterchangeProfile_9F92810C;
  }

  public void SetStaticTerminalInterchangeProfile_9F92810C(
      String strStaticTerminalInterchangeProfile) {
    strStaticTerminalInterchangeProfile_9F92810C = strStaticTerminalInterchangeProfile;
  }

  public String getStrTransactionLimit_9F92810D() {
    return strTransactionLimit_9F92810D;
  }

  public void setStrTransactionLimit_9F92810D(String strTransactionLimit) {
    strTransactionLimit_9F92810D = strTransactionLimit;
  }

  public String getStrFloorLimit_9F92810F() {
    return strFloorLimit_9F92810F;
  }

  public void setStrFloorLimit_9F92810F(String strFloorLimit) {
    strFloorLimit_9F92810F = strFloorLimit;
  }

  public String getStrCvmRequiredLimit_9F92810E() {
    return strCvmRequiredLimit_9F92810E;
  }

  public void setStrCvmRequiredLimit_9F92810E(String strCvmRequiredLimit) {
    strCvmRequiredLimit_9F92810E = strCvmRequiredLimit;
  }

  public String getStrApplicationVersion_9F09() {
    return strStrApplicationVersion_9F09;
  }

  public void setStrApplicationVersion_9F09(String strApplicationVersion) {
    strStrApplicationVersion_9F09 = strApplicationVersion;
  }

  public String getStrEmvTerminalFloorLimit_9F1B() {
    return strEmvTerminalFloorLimit_9F1B;
  }

  public void setStrEmvTerminalFloorLimit_9F1B(String strTFloorLimit) {
    strEmvTerminalFloorLimit_9F1B = strTFloorLimit;
  }

  public String getStrTerminalActionCodesOnLine_DF8122() {
    return strTerminalActionCodesOnLine_DF8122;
  }

  public void setStrTerminalActionCodesOnLine_DF8122(String strTOnLine) {
    strTerminalActionCodesOnLine_DF8122 = strTOnLine;
  }

  public String getStrTerminalActionCodesDenial_DF8121() {
    return strTerminalActionCodesDenial_DF8121;
  }

  public void setStrTerminalActionCodesDenial_DF8121(String strTDenial) {
    strTerminalActionCodesDenial_DF8121 = strTDenial;
  }

  public String getStrTerminalActionCodesDefault_DF8120() {
    return strTerminalActionCodesDefault_DF8120;
  }

  public void setStrTerminalActionCodesDefault_DF8120(String strTDefalt) {
    strTerminalActionCodesDefault_DF8120 = strTDefalt;
  }

  public String getStrThresholdValue_DF810A() {
    return StrThresholdValue_DF810A;
  }

  public void SetStrThresholdValue_DF810A(String strThreshold) {
    StrThresholdValue_DF810A = strThreshold;
  }

  public String getStrTargetPercentage_DF810B() {
    return StrTargetPercentage_DF810B;
  }

  public void SetStrTargetPercentage_DF810B(String strTarget) {
    StrTargetPercentage_DF810B = strTarget;
  }

  public String getStrMaxTargetPercentage_DF810C() {
    return StrMaxTargetPercentage_DF810C;
  }

  public void SetStrMaxTargetPercentage_DF810C(String strMaxTarget) {
    StrMaxTargetPercentage_DF810C = strMaxTarget;
  }

  public String getStrAcquirerIdentifier_9F01() {
    return StrAcquirerIdentifier_9F01;
  }

  public void SetStrAcquirerIdentifier_9F01(String strAcquirer) {
    StrAcquirerIdentifier_9F01 = strAcquirer;
  }

  public String getStrMerchantCategoryCode9F15() {
    return StrMerchantCategoryCode_9F15;
  }

  public void SetStrMerchantCategoryCode9F15(String strMerCate) {
    StrMerchantCategoryCode_9F15 = strMerCate;
  }

  public String getStrMerchantNameAndLocation9F4E() {
    return StrMerchantNameAndLocation_9F4E;
  }

  public void SetStrMerchantNameAndLocation9F4E(String strMerNam) {
    StrMerchantNameAndLocation_9F4E = strMerNam;
  }

  public String getStrRemovalTimeout_9F928121() {
    return StrRemovalTimeout_9F928121;
  }

  public void SetStrRemovalTimeout_9F928121(String strRemTimeout) {
    StrRemovalTimeout_9F928121 = strRemTimeout;
  }

  @Override
  public String toString() {
    return "";
  }

  /**
   * Serializes all fields in a fixed tag order. The order of these appends is the order of the
   * entries in the output. Every field written without a null check must be non-null, or the
   * helper throws.
   */
  public String formTLVFormat() {
    String strSpData = "";
    String strData = "";
    String strTlv = "";

    // Each call adds one entry to the accumulated hex string.
    strTlv = strTlv + formTLVFormat(strApplicationIdentifier_9F06, "9F06");
    strTlv =
        strTlv + formTLVFormat(strConfigurationCombinationOptions_9F92810B, "9F92810B");
    strTlv =
        strTlv
            + formTLVFormat(strStaticTerminalInterchangeProfile_9F92810C, "9F92810C");
    strTlv = strTlv + formTLVFormat(strTransactionLimit_9F92810D, "9F92810D");
    strTlv = strTlv + formTLVFormat(strFloorLimit_9F92810F, "9F92810F");
    strTlv = strTlv + formTLVFormat(strCvmRequiredLimit_9F92810E, "9F92810E");
    strTlv = strTlv + formTLVFormat(strEmvTerminalFloorLimit_9F1B, "9F1B");
    strTlv = strTlv + formTLVFormat(strStrApplicationVersion_9F09, "9F09");
    strTlv = strTlv + formTLVFormat(strTerminalActionCodesOnLine_DF8122, "DF8122");
    strTlv = strTlv + formTLVFormat(strTerminalActionCodesDenial_DF8121, "DF8121");
    strTlv = strTlv + formTLVFormat(strTerminalActionCodesDefault_DF8120, "DF8120");
    strTlv = strTlv + formTLVFormat(StrThresholdValue_DF810A, "DF810A");
    strTlv = strTlv + formTLVFormat(StrTargetPercentage_DF810B, "DF810B");
    strTlv = strTlv + formTLVFormat(StrMaxTargetPercentage_DF810C, "DF810C");
    strTlv = strTlv + formTLVFormat(StrAcquirerIdentifier_9F01, "9F01");

    // 9F15 and 9F4E sit between 9F01 and 9F928121, and only when set.
    if (StrMerchantCategoryCode_9F15 != null) {
      strTlv = strTlv + formTLVFormat(StrMerchantCategoryCode_9F15, "9F15");
    }
    if (StrMerchantNameAndLocation_9F4E != null) {
      strTlv = strTlv + formTLVFormat(StrMerchantNameAndLocation_9F4E, "9F4E");
    }

    // With the defaults, the always-written entries total 139 bytes, and this accumulated string
    // is what the templates below wrap.
    strTlv = strTlv + formTLVFormat(StrRemovalTimeout_9F928121, "9F928121");
    strTlv = strTlv + formTLVFormat(strAppSelIndicator_DF01, "DF01");
    strTlv = strTlv + formTLVFormat(strKernelID_DF02, "DF02");

    // 9F33, 9F1A and 9F35 are appended in this order, not in the order the fields are declared.
    if (strTerminalCapabilities_9F33 != null) {
      strTlv = strTlv + formTLVFormat(strTerminalCapabilities_9F33, "9F33");
    }
    if (strTerminalCountryCode_9F1A != null) {
      strTlv = strTlv + formTLVFormat(strTerminalCountryCode_9F1A, "9F1A");
    }
    if (strTerminalType_9F35 != null) {
      strTlv = strTlv + formTLVFormat(strTerminalType_9F35, "9F35");
    }

    // DDOL (DF8501) is written before TDOL (DF8502) when both are set.
    if (strDefaultDDOL_DF8501 != null) {
      strTlv = strTlv + formTLVFormat(strDefaultDDOL_DF8501, "DF8501");
    }
    if (strDefaultTDOL_DF8502 != null) {
      strTlv = strTlv + formTLVFormat(strDefaultTDOL_DF8502, "DF8502");
    }

    // Wrap the entries in a 7F00 template, then the result in a 7F30 template
    if (strTlv.length() / 2 <= 255) {
      // A length up to 255 bytes uses the 81 form with one length byte. With the defaults, 139
      // bytes becomes "7F00818B".
      strTlv = "7F0081" + Integer.toHexString(strTlv.length() / 2).toUpperCase() + strTlv;
    } else {
      // Longer content uses the 82 form. The padding "0" plus three hex digits makes two length
      // bytes, so 300 bytes becomes "7F0082012C".
      strTlv =
          "7F00820" + Integer.toHexString(strTlv.length() / 2).toUpperCase() + strTlv;
    }

    strTlv = strSpData + strTlv;

    if (strTlv.length() / 2 <= 255) {
      // The outer template counts the 7F00 header as well. With the defaults, 139 + 4 = 143 bytes
      // becomes "7F30818F".
      strTlv = "7F3081" + Integer.toHexString(strTlv.length() / 2).toUpperCase() + strTlv;
    } else {
      strTlv =
          "7F30820" + Integer.toHexString(strTlv.length() / 2).toUpperCase() + strTlv;
    }

    // The transaction type is encoded last but placed first. The default "00" gives "DF360100".
    strData = formTLVFormat(strTransType_DF36, "DF36");

    // With the defaults, the result starts "DF3601007F30818F7F00818B9F0605A000000065".
    strTlv = strData + strTlv;
    return strTlv;
  }

  public String getStrAppSelIndicator_DF01() {
    return strAppSelIndicator_DF01;
  }

  /**
   * DF01 is always written, so passing null here makes formTLVFormat() throw.
   */
  public void setStrAppSelIndicator_DF01(String strAppSelIndicator_DF01) {
    this.strAppSelIndicator_DF01 = strAppSelIndicator_DF01;
  }

  public String getStrTerminalType_9F35() {
    return strTerminalType_9F35;
  }

  /**
   * Passing null removes 9F35 from the output.
   */
  public void setStrTerminalType_9F35(String strTerminalType_9F35) {
    this.strTerminalType_9F35 = strTerminalType_9F35;
  }

  public String getStrDefaultTDOL_DF8502() {
    return strDefaultTDOL_DF8502;
  }

  /**
   * Passing null removes DF8502 from the output.
   */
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

  /**
   * DF02 is always written, so it must not be set to null.
   */
  public void setStrKernelID_DF02(String strKernelID_DF02) {
    this.strKernelID_DF02 = strKernelID_DF02;
  }

  public String getStrTerminalCountryCode_9F1A() {
    return strTerminalCountryCode_9F1A;
  }

  /**
   * Passing null removes 9F1A from the output.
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
