/*
 * Holds one application's contactless terminal and kernel settings as hex strings, each field
 * named after the tag it is sent under, and turns them into a single nested TLV hex string.
 * Setters only store values. The public formTLVFormat() reads every field when it is called and
 * passes each one through the private formTLVFormat(value, tag) helper. It joins the results into
 * a 7F00 template, puts that after 9F06 inside a 7F30 template, and places DF36 in front of it
 * all. Each field starts with a default, so a caller only sets what differs and then serializes.
 */
package com.selderix.i9000s.api.emv;

public class MAidData {

/**
 * Encoded last, yet it becomes the first TLV of the output, outside both templates, so with the
 * default the result starts "DF360100".
 */
private String strTransType_DF36 = "00";
/**
 * The only tag that sits inside 7F30 but outside 7F00; it is written just ahead of the inner
 * template.
 */
private String strApplicationIdentifier_9F06 = "A0000000041010";
/**
 * Null by default, so 9F01 is only sent once a setter gives it a value. 9F1E, 9F15, 9F16, 9F4E,
 * 9F33, 9F1C and 9F1A below work the same way.
 */
private String strAcquirerIdentifier_9F01 = null;
/**
 * Every value is a hex string of two characters per byte, because the length byte is derived by
 * halving the string length; "0000000000" therefore encodes as 5 bytes, "9F40050000000000".
 */
private String strAdditionalTerminalCapabilities_9F40 = "0000000000";
private String strApplicationVersionNumber_9F09 = "0002";
private String strCardDataInputCapability_DF8117 = "00";
private String strCVMCapabilityPerCVMRequired_DF8118 = "60";
private String strCVMCapabilityPerNoCVMRequired_DF8119 = "08";
private String strDefaultUDOL_DF811A = "9F6A04";
/**
 * Fields that start as "" are still emitted: the helper turns an empty value into the tag plus
 * length 00, e.g. "DF810800". DF60, DF8109, DF62, DF810A, DF63, DF810D and 9F7E behave the same
 * until a setter gives them content.
 */
private String strDSACType_DF8108 = "";
private String strDSInput_DF60 = "";
private String strDSInput_DF8109 = "";
private String strDSODSInfo_DF62 = "";
private String strDSODSInfoForReader_DF810A = "";
private String strDSODSTerm_DF63 = "";
private String strDSVNTerm_DF810D = "";
private String strInterfaceDeviceSerialNumber_9F1E = null;
private String strKernelConfiguration_DF811B = "20";
private String strKernelID_DF810C = "02";
private String strMagStripeApplicationVersionNumber_9F6D = "0001";
private String strMagStripeCVMCapabilityPerCVMRequired_DF811E = "10";
private String strMagStripeCVMCapabilityPerNoCVMRequired_DF812C = "00";
private String strMaxLifetimeTransactLogRecord_DF811C = "0000";
private String strMaxNumTransactLogRecords_DF811D = "00";
private String strMerchantCategoryCode_9F15 = null;
private String strMerchantIdentifier_9F16 = null;
private String strMerchantName_9F4E = null;
private String strMobileSupportIndicator_9F7E = "";
/**
 * The DF8123 to DF8126 defaults are 12 hex characters, so each is written with length 06.
 */
private String strReaderContactlessFloorLimit_DF8123 = "000000010000";
private String strNoOnDeviceCVM_DF8124 = "000001000000";
private String strOnDeviceCVM_DF8125 = "000001000000";
private String strReaderCVMRequiredLimit_DF8126 = "000000001000";
private String strSecurityCapability_DF811F = "08";
private String strTerminalActionCodesOnLine_DF8122 = "0000000000";
private String strTerminalActionCodesDenial_DF8121 = "0000000000";
private String strTerminalActionCodesDefault_DF8120 = "0000000000";
private String strTerminalCapabilities_9F33 = null;
private String strTerminalCountryCode_9F1A = null;
private String strTerminalIdentification_9F1C = null;
private String strTerminalRiskManagement_9F1D = "6CFF000000000000";
private String strTerminalType_9F35 = "22";
private String strTerminalTransactionQualifiers_9F66 = "36004000";
private String strMinRRPGracePeriod_DF8132 = "0022";

/**
 * Placed after 9F35 and before 9F1A in the inner template, not alongside the other DF tags.
 */
private String strAppSelIndicator_DF01 = "00";
/**
 * Separate from strKernelID_DF810C; both default to "02" and both are emitted, under DF02 and
 * DF810C respectively.
 */
private String strKernelID_DF02 = "02";
/**
 * DF8501 and DF8502 have no setter calls in the defaults and are appended at the very end of the
 * inner template, DDOL before TDOL, only when non-null.
 */
private String strDefaultTDOL_DF8502 = null;
private String strDefaultDDOL_DF8501 = null;

//實現マaid TLV格式
private String formTLVFormat(String value, String strTag){
	// Builds tag + one length field + value. An empty value returns right away with length 00 and
	// nothing after it, so the halving below never runs on "".
	if(value.isEmpty()){
		return strTag+"00";
	}else{
		// Byte count is the number of hex characters divided by two, written in hex; "9F6A04" has
		// 6 characters, giving 3.
		String strLen = Integer.toHexString(value.length()/2);
		// A single hex digit is padded to two, so 3 becomes "03" and DF811A's default yields
		// "DF811A039F6A04".
		if (strLen.length() < 2) {
			strLen="0".concat(strLen);
		}
		return strTag + strLen + value;
	}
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

public String getStrAcquirerIdentifier_9F01() {
	return strAcquirerIdentifier_9F01;
}

/**
 * Setting this back to null drops 9F01 from the next serialization, because the public
 * formTLVFormat() tests it for null rather than for emptiness.
 */
public void setStrAcquirerIdentifier_9F01(String strAcquirerIdentifier_9F01) {
	this.strAcquirerIdentifier_9F01 = strAcquirerIdentifier_9F01;
}

public String getStrAdditionalTerminalCapabilities_9F40() {
	return strAdditionalTerminalCapabilities_9F40;
}

public void setStrAdditionalTerminalCapabilities_9F40(String strAdditionalTerminalCapabilities_9F40) {
	this.strAdditionalTerminalCapabilities_9F40 = strAdditionalTerminalCapabilities_9F40;
}

public String getStrApplicationVersionNumber_9F09() {
	return strApplicationVersionNumber_9F09;
}

public void setStrApplicationVersionNumber_9F09(String strApplicationVersionNumber_9F09) {
	this.strApplicationVersionNumber_9F09 = strApplicationVersionNumber_9F09;
}

public String getStrCardDataInputCapability_DF8117() {
	return strCardDataInputCapability_DF8117;
}

public void setStrCardDataInputCapability_DF8117(String strCardDataInputCapability_DF8117) {
	this.strCardDataInputCapability_DF8117 = strCardDataInputCapability_DF8117;
}

public String getStrCVMCapabilityPerCVMRequired_DF8118() {
	return strCVMCapabilityPerCVMRequired_DF8118;
}

public void setStrCVMCapabilityPerCVMRequired_DF8118(String strCVMCapabilityPerCVMRequired_DF8118) {
	this.strCVMCapabilityPerCVMRequired_DF8118 = strCVMCapabilityPerCVMRequired_DF8118;
}

public String getStrCVMCapabilityPerNoCVMRequired_DF8119() {
	return strCVMCapabilityPerNoCVMRequired_DF8119;
}

public void setStrCVMCapabilityPerNoCVMRequired_DF8119(String strCVMCapabilityPerNoCVMRequired_DF8119) {
	this.strCVMCapabilityPerNoCVMRequired_DF8119 = strCVMCapabilityPerNoCVMRequired_DF8119;
}

public String getStrDefaultUDOL_DF811A() {
	return strDefaultUDOL_DF811A;
}

public void setStrDefaultUDOL_DF811A(String strDefaultUDOL_DF811A) {
	this.strDefaultUDOL_DF811A = strDefaultUDOL_DF811A;
}

public String getStrDSACType_DF8108() {
	return strDSACType_DF8108;
}

public void setStrDSACType_DF8108(String strDSACType_DF8108) {
	this.strDSACType_DF8108 = strDSACType_DF8108;
}

public String getStrDSInput_DF60() {
	return strDSInput_DF60;
}

public void setStrDSInput_DF60(String strDSInput_DF60) {
	this.strDSInput_DF60 = strDSInput_DF60;
}

public String getStrDSInput_DF8109() {
	return strDSInput_DF8109;
}

public void setStrDSInput_DF8109(String strDSInput_DF8109) {
	this.strDSInput_DF8109 = strDSInput_DF8109;
}

public String getStrDSODSInfo_DF62() {
	return strDSODSInfo_DF62;
}

public void setStrDSODSInfo_DF62(String strDSODSInfo_DF62) {
	this.strDSODSInfo_DF62 = strDSODSInfo_DF62;
}

public String getStrDSODSInfoForReader_DF810A() {
	return strDSODSInfoForReader_DF810A;
}

public void setStrDSODSInfoForReader_DF810A(String strDSODSInfoForReader_DF810A) {
	this.strDSODSInfoForReader_DF810A = strDSODSInfoForReader_DF810A;
}

public String getStrDSODSTerm_DF63() {
	return strDSODSTerm_DF63;
}

public void setStrDSODSTerm_DF63(String strDSODSTerm_DF63) {
	this.strDSODSTerm_DF63 = strDSODSTerm_DF63;
}

public String getStrDSVNTerm_DF810D() {
	return strDSVNTerm_DF810D;
}

public void setStrDSVNTerm_DF810D(String strDSVNTerm_DF810D) {
	this.strDSVNTerm_DF810D = strDSVNTerm_DF810D;
}

public String getStrInterfaceDeviceSerialNumber_9F1E() {
	return strInterfaceDeviceSerialNumber_9F1E;
}

public void setStrInterfaceDeviceSerialNumber_9F1E(String strInterfaceDeviceSerialNumber_9F1E) {
	this.strInterfaceDeviceSerialNumber_9F1E = strInterfaceDeviceSerialNumber_9F1E;
}

public String getStrKernelConfiguration_DF811B() {
	return strKernelConfiguration_DF811B;
}

public void setStrKernelConfiguration_DF811B(String strKernelConfiguration_DF811B) {
	this.strKernelConfiguration_DF811B = strKernelConfiguration_DF811B;
}

public String getStrKernelID_DF810C() {
	return strKernelID_DF810C;
}

public void setStrKernelID_DF810C(String strKernelID_DF810C) {
	this.strKernelID_DF810C = strKernelID_DF810C;
}

public String getStrMagStripeApplicationVersionNumber_9F6D() {
	return strMagStripeApplicationVersionNumber_9F6D;
}

public void setStrMagStripeApplicationVersionNumber_9F6D(String strMagStripeApplicationVersionNumber_9F6D) {
	this.strMagStripeApplicationVersionNumber_9F6D = strMagStripeApplicationVersionNumber_9F6D;
}

public String getStrMagStripeCVMCapabilityPerCVMRequired_DF811E() {
	return strMagStripeCVMCapabilityPerCVMRequired_DF811E;
}

public void setStrMagStripeCVMCapabilityPerCVMRequired_DF811E(String strMagStripeCVMCapabilityPerCVMRequired_DF811E) {
	this.strMagStripeCVMCapabilityPerCVMRequired_DF811E = strMagStripeCVMCapabilityPerCVMRequired_DF811E;
}

public String getStrMagStripeCVMCapabilityPerNoCVMRequired_DF812C() {
	return strMagStripeCVMCapabilityPerNoCVMRequired_DF812C;
}

public void setStrMagStripeCVMCapabilityPerNoCVMRequired_DF812C(
		String strMagStripeCVMCapabilityPerNoCVMRequired_DF812C) {
	this.strMagStripeCVMCapabilityPerNoCVMRequired_DF812C = strMagStripeCVMCapabilityPerNoCVMRequired_DF812C;
}

public String getStrMaxLifetimeTransactLogRecord_DF811C() {
	return strMaxLifetimeTransactLogRecord_DF811C;
}

public void setStrMaxLifetimeTransactLogRecord_DF811C(String strMaxLifetimeTransactLogRecord_DF811C) {
	this.strMaxLifetimeTransactLogRecord_DF811C = strMaxLifetimeTransactLogRecord_DF811C;
}

public String getStrMaxNumTransactLogRecords_DF811D() {
	return strMaxNumTransactLogRecords_DF811D;
}

public void setStrMaxNumTransactLogRecords_DF811D(String strMaxNumTransactLogRecords_DF811D) {
	this.strMaxNumTransactLogRecords_DF811D = strMaxNumTransactLogRecords_DF811D;
}

public String getStrMerchantCategoryCode_9F15() {
	return strMerchantCategoryCode_9F15;
}

public void setStrMerchantCategoryCode_9F15(String strMerchantCategoryCode_9F15) {
	this.strMerchantCategoryCode_9F15 = strMerchantCategoryCode_9F15;
}

public String getStrMerchantIdentifier_9F16() {
	return strMerchantIdentifier_9F16;
}

public void setStrMerchantIdentifier_9F16(String strMerchantIdentifier_9F16) {
	this.strMerchantIdentifier_9F16 = strMerchantIdentifier_9F16;
}

public String getStrMerchantName_9F4E() {
	return strMerchantName_9F4E;
}

public void setStrMerchantName_9F4E(String strMerchantName_9F4E) {
	this.strMerchantName_9F4E = strMerchantName_9F4E;
}

public String getStrMobileSupportIndicator_9F7E() {
	return strMobileSupportIndicator_9F7E;
}

public void setStrMobileSupportIndicator_9F7E(String strMobileSupportIndicator_9F7E) {
	this.strMobileSupportIndicator_9F7E = strMobileSupportIndicator_9F7E;
}

public String getStrReaderContactlessFloorLimit_DF8123() {
	return strReaderContactlessFloorLimit_DF8123;
}

public void setStrReaderContactlessFloorLimit_DF8123(String strReaderContactlessFloorLimit_DF8123) {
	this.strReaderContactlessFloorLimit_DF8123 = strReaderContactlessFloorLimit_DF8123;
}

public String getStrNoOnDeviceCVM_DF8124() {
	return strNoOnDeviceCVM_DF8124;
}

public void setStrNoOnDeviceCVM_DF8124(String strNoOnDeviceCVM_DF8124) {
	this.strNoOnDeviceCVM_DF8124 = strNoOnDeviceCVM_DF8124;
}

public String getStrOnDeviceCVM_DF8125() {
	return strOnDeviceCVM_DF8125;
}

public void setStrOnDeviceCVM_DF8125(String strOnDeviceCVM_DF8125) {
	this.strOnDeviceCVM_DF8125 = strOnDeviceCVM_DF8125;
}

public String getStrReaderCVMRequiredLimit_DF8126() {
	return strReaderCVMRequiredLimit_DF8126;
}

public void setStrReaderCVMRequiredLimit_DF8126(String strReaderCVMRequiredLimit_DF8126) {
	this.strReaderCVMRequiredLimit_DF8126 = strReaderCVMRequiredLimit_DF8126;
}

public String getStrSecurityCapability_DF811F() {
	return strSecurityCapability_DF811F;
}

public void setStrSecurityCapability_DF811F(String strSecurityCapability_DF811F) {
	this.strSecurityCapability_DF811F = strSecurityCapability_DF811F;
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

public String getStrTerminalCapabilities_9F33() {
	return strTerminalCapabilities_9F33;
}

public void setStrTerminalCapabilities_9F33(String strTerminalCapabilities_9F33) {
	this.strTerminalCapabilities_9F33 = strTerminalCapabilities_9F33;
}

public String getStrTerminalCountryCode_9F1A() {
	return strTerminalCountryCode_9F1A;
}

public void setStrTerminalCountryCode_9F1A(String strTerminalCountryCode_9F1A) {
	this.strTerminalCountryCode_9F1A = strTerminalCountryCode_9F1A;
}

public String getStrTerminalIdentification_9F1C() {
	return strTerminalIdentification_9F1C;
}

public void setStrTerminalIdentification_9F1C(String strTerminalIdentification_9F1C) {
	this.strTerminalIdentification_9F1C = strTerminalIdentification_9F1C;
}

public String getStrTerminalRiskManagement_9F1D() {
	return strTerminalRiskManagement_9F1D;
}

public void setStrTerminalRiskManagement_9F1D(String strTerminalRiskManagement_9F1D) {
	this.strTerminalRiskManagement_9F1D = strTerminalRiskManagement_9F1D;
}

public String getStrTerminalType_9F35() {
	return strTerminalType_9F35;
}

public void setStrTerminalType_9F35(String strTerminalType_9F35) {
	this.strTerminalType_9F35 = strTerminalType_9F35;
}

public String getStrTerminalTransactionQualifiers_9F66() {
	return strTerminalTransactionQualifiers_9F66;
}

public void setStrTerminalTransactionQualifiers_9F66(String strTerminalTransactionQualifiers_9F66) {
	this.strTerminalTransactionQualifiers_9F66 = strTerminalTransactionQualifiers_9F66;
}

/**
 * Produces the full configuration string from the fields as they stand at the time of the call. It
 * changes no field, so repeated calls with no setter in between return the same string.
 */
public String formTLVFormat(){
	// Each piece starts as "", so a tag whose branch does not run adds nothing to the
	// concatenation below.
	String str9f01 = "";
	String strdf40 = "";
	String strdf09 = "";
	String strdf8117 = "";
	String strdf8118 = "";
	String strdf8119 = "";
	String strdf811a = "";
	String strdf8108 = "";
	String strdf60 = "";
	String strdf8109 = "";
	String strdf62 = "";
	String strdf810a = "";
	String strdf63 = "";
	String strdf810d = "";
	String str9f1e = "";
	String strdf811b = "";
	String strdf810c = "";
	String str9f6d = "";
	String strdf811e = "";
	String strdf812c = "";
	String strdf811c = "";
	String strdf811d = "";
	String str9f15 = "";
	String str9f16 = "";
	String str9f4e = "";
	String str9f7e = "";
	String strdf8123 = "";
	String strdf8124 = "";
	String strdf8125 = "";
	String strdf8126 = "";
	String strdf811f = "";
	String strdf8122 = "";
	String strdf8121 = "";
	String strdf8120 = "";
	String str9f33 = "";
	String str9f1a = "";
	String str9f1c = "";
	String str9f1d = "";
	String str9f35 = "";
	String strdf01 = "";
	String strdf02 = "";
	String strdf8501 = "";
	String strdf8502 = "";
	// The null checks here and for 9F1E, 9F15, 9F16, 9F4E, 9F33, 9F1C, 9F1A, DF8501 and DF8502
	// make those tags optional.
	if(this.strAcquirerIdentifier_9F01!=null){
			str9f01 = formTLVFormat(strAcquirerIdentifier_9F01,"9F01");
	}
	// 9F40, 9F09, DF8117 and DF8118 are encoded with no condition at all. The local names strdf40
	// and strdf09 hold the 9F40 and 9F09 TLVs.
	strdf40 = formTLVFormat(strAdditionalTerminalCapabilities_9F40, "9F40");
	strdf09 = formTLVFormat(strApplicationVersionNumber_9F09, "9F09");
	strdf8117 = formTLVFormat(strCardDataInputCapability_DF8117, "DF8117");
	strdf8118 = formTLVFormat(strCVMCapabilityPerCVMRequired_DF8118, "DF8118");
	// For any non-null String, equals(null) returns false under the Object.equals contract, so
	// this condition and the ones like it are true for every string the field holds, empty ones
	// included, and the tag is written.
	if(!this.strCVMCapabilityPerNoCVMRequired_DF8119.equals(null)){
			strdf8119 = formTLVFormat(strCVMCapabilityPerNoCVMRequired_DF8119, "DF8119");
	}
	if(!strDefaultUDOL_DF811A.equals(null)){
			strdf811a = formTLVFormat(strDefaultUDOL_DF811A, "DF811A");
	}
	if(!strDSACType_DF8108.equals(null)){
			strdf8108 = formTLVFormat(strDSACType_DF8108, "DF8108");
	}
	if(!strDSInput_DF60.equals(null)){
			strdf60 = formTLVFormat(strDSInput_DF60, "DF60");
	}
	if(!strDSInput_DF8109.equals(null)){
			strdf8109 = formTLVFormat(strDSInput_DF8109, "DF8109");
	}
	if(!strDSODSInfo_DF62.equals(null)){
			strdf62 = formTLVFormat(strDSODSInfo_DF62, "DF62");
	}
	if(!strDSODSInfoForReader_DF810A.equals(null)){
			strdf810a = formTLVFormat(strDSODSInfoForReader_DF810A, "DF810A");
	}
	if(!strDSODSTerm_DF63.equals(null)){
			strdf63 = formTLVFormat(strDSODSTerm_DF63, "DF63");
	}
	if(!strDSVNTerm_DF810D.equals(null)){
			strdf810d = formTLVFormat(strDSVNTerm_DF810D, "DF810D");
	}
	// 9F1E is written only when a serial number has been set, between DF810D and DF811B.
	if(this.strInterfaceDeviceSerialNumber_9F1E!=null){
			str9f1e = formTLVFormat(strInterfaceDeviceSerialNumber_9F1E, "9F1E");
	}
	if(!strKernelConfiguration_DF811B.equals(null)){
			strdf811b = formTLVFormat(strKernelConfiguration_DF811B, "DF811B");
	}
	if(!strKernelID_DF810C.equals(null)){
			strdf810c = formTLVFormat(strKernelID_DF810C, "DF810C");
	}
	if(!strMagStripeApplicationVersionNumber_9F6D.equals(null)){
			str9f6d = formTLVFormat(strMagStripeApplicationVersionNumber_9F6D, "9F6D");
	}
	if(!strMagStripeCVMCapabilityPerCVMRequired_DF811E.equals(null)){
			strdf811e = formTLVFormat(strMagStripeCVMCapabilityPerCVMRequired_DF811E, "DF811E");
	}
	if(!strMagStripeCVMCapabilityPerNoCVMRequired_DF812C.equals(null)){
			strdf812c = formTLVFormat(strMagStripeCVMCapabilityPerNoCVMRequired_DF812C, "DF812C");
	}
	if(!strMaxLifetimeTransactLogRecord_DF811C.equals(null)){
			strdf811c = formTLVFormat(strMaxLifetimeTransactLogRecord_DF811C, "DF811C");
	}
	if(!strMaxNumTransactLogRecords_DF811D.equals(null)){
			strdf811d = formTLVFormat(strMaxNumTransactLogRecords_DF811D, "DF811D");
	}
	if(this.strMerchantCategoryCode_9F15!=null){
			str9f15 = formTLVFormat(strMerchantCategoryCode_9F15, "9F15");
	}
	if(this.strMerchantIdentifier_9F16!=null){
			str9f16 = formTLVFormat(strMerchantIdentifier_9F16, "9F16");
	}
	if(this.strMerchantName_9F4E!=null){
			str9f4e = formTLVFormat(strMerchantName_9F4E, "9F4E");
	}
	if(!strMobileSupportIndicator_9F7E.equals(null)){
			str9f7e = formTLVFormat(strMobileSupportIndicator_9F7E, "9F7E");
	}
	if(!strReaderContactlessFloorLimit_DF8123.equals(null)){
			strdf8123 = formTLVFormat(strReaderContactlessFloorLimit_DF8123, "DF8123");
	}
	if(!strNoOnDeviceCVM_DF8124.equals(null)){
			strdf8124 = formTLVFormat(strNoOnDeviceCVM_DF8124, "DF8124");
	}
	if(!strOnDeviceCVM_DF8125.equals(null)){
			strdf8125 = formTLVFormat(strOnDeviceCVM_DF8125, "DF8125");
	}
	if(!strReaderCVMRequiredLimit_DF8126.equals(null)){
			strdf8126 = formTLVFormat(strReaderCVMRequiredLimit_DF8126, "DF8126");
	}
	if(!strSecurityCapability_DF811F.equals(null)){
			strdf811f = formTLVFormat(strSecurityCapability_DF811F, "DF811F");
	}
	if(!strTerminalActionCodesOnLine_DF8122.equals(null)){
			strdf8122 = formTLVFormat(strTerminalActionCodesOnLine_DF8122, "DF8122");
	}
	if(!strTerminalActionCodesDenial_DF8121.equals(null)){
			strdf8121 = formTLVFormat(strTerminalActionCodesDenial_DF8121, "DF8121");
	}
	if(!strTerminalActionCodesDefault_DF8120.equals(null)){
			strdf8120 = formTLVFormat(strTerminalActionCodesDefault_DF8120, "DF8120");
	}
	if(this.strTerminalCapabilities_9F33!=null){
			str9f33 = formTLVFormat(strTerminalCapabilities_9F33, "9F33");
	}
	if(this.strTerminalIdentification_9F1C!=null){
			str9f1c = formTLVFormat(strTerminalIdentification_9F1C, "9F1C");
	}
	if(!strTerminalRiskManagement_9F1D.equals(null)){
			str9f1d = formTLVFormat(strTerminalRiskManagement_9F1D, "9F1D");
	}
	if(!strTerminalType_9F35.equals(null)){
			str9f35 = formTLVFormat(strTerminalType_9F35, "9F35");
	}
	
	// DF01 and DF02 are encoded here, but in the joined string they follow 9F35 and come before
	// 9F1A.
	if(!strAppSelIndicator_DF01.equals(null)){
		strdf01 = formTLVFormat(strAppSelIndicator_DF01, "DF01");
	}
	
	if(!strKernelID_DF02.equals(null)){
		strdf02 = formTLVFormat(strKernelID_DF02, "DF02");
	}
	
	// 9F1A is computed after DF02, yet the concatenation order, not the order of these blocks,
	// fixes where it lands: after DF02, just before DF8501.
	if(this.strTerminalCountryCode_9F1A!=null){
			str9f1a = formTLVFormat(strTerminalCountryCode_9F1A, "9F1A");
	}
	if(this.strDefaultDDOL_DF8501!=null){
			strdf8501 = formTLVFormat(strDefaultDDOL_DF8501, "DF8501");
	}
	if(this.strDefaultTDOL_DF8502!=null){
			strdf8502 = formTLVFormat(strDefaultTDOL_DF8502, "DF8502");
	}
	
	// This concatenation alone fixes the byte order of the inner template: 9F01 first when
	// present, then the kernel and data-storage tags, merchant and limit tags, action codes,
	// terminal tags, DF01, DF02, 9F1A, DF8501 and DF8502.
	String aid_str = str9f01 + strdf40 + strdf09 + strdf8117 + strdf8118 + strdf8119 + strdf811a + strdf8108 + strdf60 + strdf8109 + strdf62 + strdf810a + strdf63
			+ strdf810d + str9f1e + strdf811b + strdf810c + str9f6d + strdf811e + strdf812c + strdf811c + strdf811d + str9f15 + str9f16 + str9f4e + str9f7e + strdf8123 + strdf8124
			+ strdf8125 + strdf8126 + strdf811f + strdf8122 + strdf8121 + strdf8120 + str9f33 + str9f1c + str9f1d + str9f35 + strdf01 + strdf02 + str9f1a + strdf8501 + strdf8502;
	// wrap the tags in a 7F00 template, then with 9F06 in a 7F30 template, prefixed by DF36
	if(aid_str.length()/2<=255){
		// Templates of up to 255 bytes use the 81 length form: one byte of length after 81. For
		// example, 200 hex characters make 100 bytes, 0x64, giving "7F008164" followed by the
		// content.
		aid_str = "7F0081" + Integer.toHexString(aid_str.length()/2).toUpperCase() + aid_str ;
	}else {
		// Above 255 bytes the 82 form is used, with a literal "0" before the hex count to fill two
		// bytes. For example, 300 bytes is 0x12C, giving "7F0082012C". This padding fills two
		// bytes only while the count has three hex digits.
		aid_str = "7F00820" + Integer.toHexString(aid_str.length()/2).toUpperCase() + aid_str ;
	}

	// 9F06 goes in front of the finished 7F00 template, so the outer template holds 9F06 first and
	// then 7F00.
	aid_str = formTLVFormat(strApplicationIdentifier_9F06, "9F06") + aid_str;
	// Same length rule, now counting the 9F06 TLV and the 7F00 header. For example, a 100-byte
	// inner content gives a 104-byte 7F00 TLV (4 header bytes), and the default 9F06 TLV is 10
	// bytes. That is 114 in total, 0x72, so the string starts "7F308172".
	if(aid_str.length()/2<=255){
		aid_str = "7F3081" + Integer.toHexString(aid_str.length()/2).toUpperCase() + aid_str;
	}else {
		aid_str = "7F30820" + Integer.toHexString(aid_str.length()/2).toUpperCase() + aid_str;
	}
	// DF36 is put in front last so that it stays outside 7F30. With the default "00" the final
	// string begins "DF3601007F30".
	aid_str = formTLVFormat(strTransType_DF36, "DF36") + aid_str;
	return aid_str;
}

public String getStrAppSelIndicator_DF01() {
	return strAppSelIndicator_DF01;
}

/**
 * DF01 is stored unchecked and, being non-null by default, is always written unless the field is
 * later given null.
 */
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
	// Giving a non-null value here is what makes DF8501 appear in the output; "" would add
	// "DF850100".
	this.strDefaultDDOL_DF8501 = strDefaultDDOL_DF8501;
}

public String getStrKernelID_DF02() {
	return strKernelID_DF02;
}

public void setStrKernelID_DF02(String strKernelID_DF02) {
	this.strKernelID_DF02 = strKernelID_DF02;
}

public String getStrMinRRPGracePeriod_DF8132() {
	return strMinRRPGracePeriod_DF8132;
}

public void setStrMinRRPGracePeriod_DF8132(String strMinRRPGracePeriod_DF8132) {
	this.strMinRRPGracePeriod_DF8132 = strMinRRPGracePeriod_DF8132;
}

}
