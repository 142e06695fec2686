/*
 * Holds the terminal-side parameters for one contactless application entry as hex strings named by
 * their EMV tags, and turns them into a nested TLV hex string. Setters change fields, and the
 * public formTLVFormat() reads whatever values are current at call time. It builds each
 * tag-length-value item through the private helper, wraps the items in a 7F00 template, wraps that
 * in a 7F30 template, and puts a DF36 item in front. The merchant, capability, country and DOL
 * fields are skipped while null. The other emitted fields are written on every call and must not
 * be null, because the helper calls isEmpty on them.
 */
package com.selderix.i9000s.api.emv;

public class DiscoverAidData {
	private String strTransType_DF36 = "00";
	private String strApplicationIdentifier_9F06 = "A000000152";
	private String strZeroAmountCheckFlag = "00";
	private String strZeroAmountAllowedOfflineFlag = "00";
	private String strStatusCheckFlag = "00";
	private String strTerminalTransactionQualifiers_9F66 = "B680C080";
	/**
	 * The three 9F9281xx limits are 12 hex digits each, so each one encodes as a 6-byte value
	 * under a 4-byte tag, or 11 bytes per item.
	 */
	private String strTransactionLimit_9F92810D = "000000015000";
	private String strFloorLimit_9F92810F = "000000010000";
	private String strCvmRequiredLimit_9F92810E = "000000005000";
	private String strEmvTerminalFloorLimit_9F1B = "00000000";
	private String strStrApplicationVersion_9F09 = "0001";
	private String strTerminalActionCodesOnLine_DF8122 = "0000000000";
	private String strTerminalActionCodesDenial_DF8121 = "0000000000";
	private String strTerminalActionCodesDefault_DF8120 = "0000000000";
	/**
	 * Null by default, so 9F15 and the 9F4E below are left out of the output until set; an empty
	 * string instead writes the tag with length 00.
	 */
	private String StrMerchantCategoryCode9F15 = null;
	private String StrMerchantNameAndLocation9F4E = null;
	private String strAppSelIndicator_DF01 = "00";

	private String strKernelID_DF02 = "06";
	/**
	 * These four default to null and are emitted only once set, after DF02, with DDOL (DF8501)
	 * written before TDOL (DF8502).
	 */
	private String strTerminalCapabilities_9F33 = null;
	private String strTerminalCountryCode_9F1A = null;
	private String strDefaultTDOL_DF8502 = null;
	private String strDefaultDDOL_DF8501 = null;

	/**
	 * Builds tag, then a one-byte hex length, then the value, where the length is the value's
	 * character count halved, so the value must be an even-length hex string. Example:
	 * "A000000152" is 10 chars, or 5 bytes, giving "9F0605A000000152". An empty value yields the
	 * tag followed by "00", and a null value throws NullPointerException.
	 */
	private String formTLVFormat(String s, String tag) {
		String tagLen;
		String sTlvVal = "";
		if (s.isEmpty()) {
			return tag + "00";
		}
		// Integer.toHexString gives lowercase digits without padding, so 5 becomes "5" and is
		// padded to "05" below, and 12 becomes "0c".
		tagLen = Integer.toHexString(s.length() / 2);
		if (tagLen.length() < 2) {
			tagLen = "0" + tagLen;
		}
		sTlvVal = tag + tagLen + s;
		return sTlvVal;
	}

	public String getStrTransType_DF36() {
		return strTransType_DF36;
	}

	/**
	 * DF36 is written on every formTLVFormat call, outside the 7F30 template, so it must not be
	 * set to null.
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

	public String getTerminalTransactionQualifiers_9F66() {
		return strTerminalTransactionQualifiers_9F66;
	}

	public void setTerminalTransactionQualifiers_9F66(String strTerminalTransactionQualifiers_9F66) {
		this.strTerminalTransactionQualifiers_9F66 = strTerminalTransactionQualifiers_9F66;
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

	public String getStrMerchantCategoryCode9F15() {
		return StrMerchantCategoryCode9F15;
	}

	public void SetStrMerchantCategoryCode9F15(String strAcquirerIdentifer) {
		this.StrMerchantCategoryCode9F15 = strAcquirerIdentifer;
	}

	public String getStrMerchantNameAndLocation9F4E() {
		return StrMerchantNameAndLocation9F4E;
	}

	public void SetStrMerchantNameAndLocation9F4E(String strAcquirerIdentifer) {
		this.StrMerchantNameAndLocation9F4E = strAcquirerIdentifer;
	}

	@Override public String toString() {
		return "";
	}

	/**
	 * Items are appended in the fixed order below, which is the order they take in the output. The
	 * defaults give a 95-byte payload: 9F06 8, 9F66 7, three limits 33, 9F1B 7, 9F09 5, three
	 * action codes 27, DF01 and DF02 4 each.
	 */
	public String formTLVFormat() {
		String retS = "";
		String sSubTlvVal = "";
		sSubTlvVal = formTLVFormat(strApplicationIdentifier_9F06, "9F06");
		sSubTlvVal += formTLVFormat(strTerminalTransactionQualifiers_9F66, "9F66");
		sSubTlvVal += formTLVFormat(strTransactionLimit_9F92810D, "9F92810D");
		sSubTlvVal += formTLVFormat(strFloorLimit_9F92810F, "9F92810F");
		sSubTlvVal += formTLVFormat(strCvmRequiredLimit_9F92810E, "9F92810E");
		sSubTlvVal += formTLVFormat(strEmvTerminalFloorLimit_9F1B, "9F1B");
		sSubTlvVal += formTLVFormat(strStrApplicationVersion_9F09, "9F09");
		sSubTlvVal += formTLVFormat(strTerminalActionCodesOnLine_DF8122, "DF8122");
		sSubTlvVal += formTLVFormat(strTerminalActionCodesDenial_DF8121, "DF8121");
		sSubTlvVal += formTLVFormat(strTerminalActionCodesDefault_DF8120, "DF8120");
		if (StrMerchantCategoryCode9F15 != null) {
			sSubTlvVal += formTLVFormat(StrMerchantCategoryCode9F15, "9F15");
		}
		if (StrMerchantNameAndLocation9F4E != null) {
			sSubTlvVal += formTLVFormat(StrMerchantNameAndLocation9F4E, "9F4E");
		}
		sSubTlvVal += formTLVFormat(strAppSelIndicator_DF01, "DF01");

		sSubTlvVal += formTLVFormat(strKernelID_DF02, "DF02");
		if (strTerminalCapabilities_9F33 != null) {
			sSubTlvVal += formTLVFormat(strTerminalCapabilities_9F33, "9F33");
		}
		if (strTerminalCountryCode_9F1A != null) {
			sSubTlvVal += formTLVFormat(strTerminalCountryCode_9F1A, "9F1A");
		}
		if (strDefaultDDOL_DF8501 != null) {
			sSubTlvVal += formTLVFormat(strDefaultDDOL_DF8501, "DF8501");
		}
		if (strDefaultTDOL_DF8502 != null) {
			sSubTlvVal += formTLVFormat(strDefaultTDOL_DF8502, "DF8502");
		}
		// 7F00

		String stemp = "";
		String sOne = "";
		sOne = sSubTlvVal;
		// Unlike the helper, the length here is uppercase and in long form: 81 plus one byte when
		// the payload is at most 255 bytes, else 82 plus a two-byte value made by prefixing a
		// zero. For example, 300 bytes gives 82012C. With defaults, 95 bytes gives the header
		// 7F00815F.
		if (sOne.length() / 2 <= 255) {
			stemp = "7F0081" + Integer.toHexString(sOne.length() / 2).toUpperCase() + sOne;
		} else {
			stemp = "7F00820" + Integer.toHexString(sOne.length() / 2).toUpperCase() + sOne;
		}

		// 7F30
		retS += stemp;
		// retS is still empty here, so sOne is exactly the 7F00 block: 95 payload bytes plus its
		// 4-byte header make 99, giving 7F308163.
		sOne = retS;
		stemp = "";
		if (sOne.length() / 2 <= 255) {
			stemp = "7F3081" + Integer.toHexString(sOne.length() / 2).toUpperCase() + sOne;
		} else {
			stemp = "7F30820" + Integer.toHexString(sOne.length() / 2).toUpperCase() + sOne;
		}
		// Clearing retS puts the DF36 item before the 7F30 block instead of after it. With all
		// defaults the result begins DF3601007F3081637F00815F9F0605A000000152.
		retS = "";
		// DF36
		retS += formTLVFormat(strTransType_DF36, "DF36");

		retS += stemp;
		return retS;
	}

	public String getStrAppSelIndicator_DF01() {
		return strAppSelIndicator_DF01;
	}

	public void setStrAppSelIndicator_DF01(String strAppSelIndicator_DF01) {
		this.strAppSelIndicator_DF01 = strAppSelIndicator_DF01;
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

	/**
	 * DF02 is emitted on every call, so a null here makes formTLVFormat throw.
	 */
	public void setStrKernelID_DF02(String strKernelID_DF02) {
		this.strKernelID_DF02 = strKernelID_DF02;
	}

	public String getStrZeroAmountCheckFlag() {
		return strZeroAmountCheckFlag;
	}

	public void setStrZeroAmountCheckFlag(String strZeroAmountCheckFlag) {
		this.strZeroAmountCheckFlag = strZeroAmountCheckFlag;
	}

	public String getStrZeroAmountAllowedOfflineFlag() {
		return strZeroAmountAllowedOfflineFlag;
	}

	public void setStrZeroAmountAllowedOfflineFlag(String strZeroAmountAllowedOfflineFlag) {
		this.strZeroAmountAllowedOfflineFlag = strZeroAmountAllowedOfflineFlag;
	}

	public String getStrStatusCheckFlag() {
		return strStatusCheckFlag;
	}

	public void setStrStatusCheckFlag(String strStatusCheckFlag) {
		this.strStatusCheckFlag = strStatusCheckFlag;
	}

	public String getStrTerminalCapabilities_9F33() {
		return strTerminalCapabilities_9F33;
	}

	/**
	 * Setting this back to null drops 9F33 from the next formTLVFormat output.
	 */
	public void setStrTerminalCapabilities_9F33(String strTerminalCapabilities_9F33) {
		this.strTerminalCapabilities_9F33 = strTerminalCapabilities_9F33;
	}

	public String getStrTerminalCountryCode_9F1A() {
		return strTerminalCountryCode_9F1A;
	}

	public void setStrTerminalCountryCode_9F1A(String strTerminalCountryCode_9F1A) {
		this.strTerminalCountryCode_9F1A = strTerminalCountryCode_9F1A;
	}
}
