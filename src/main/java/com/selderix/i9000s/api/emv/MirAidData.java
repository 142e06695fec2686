/*
 * Holds one set of terminal and reader parameters as hex-digit strings, each paired with a tag,
 * and turns them into a single concatenated tag-length-value string. Every field starts with a
 * default that its setter can replace. The public formTLVFormat() reads all the fields at the time
 * it is called, so setters must run before it. It passes each value through the private
 * two-argument formTLVFormat, which puts the tag and a two-digit hex byte count in front of the
 * value. The output begins with the transaction type under tag 9C and the application identifier
 * under 9F06, followed by the remaining tags in a fixed order.
 */
package com.selderix.i9000s.api.emv;

public class MirAidData {
	/**
	 * Values are hex-digit strings with two characters per byte, because formTLVFormat halves the
	 * string length to get the length field. The numbered trailing comments follow declaration
	 * order, not the order in which the tags are output.
	 */
	private String strTransType_DF36 = "00";//1
	private String strApplicationIdentifier_9F06 = "A0000006581010";//2
	private String strAcquirerIdentifier_9F01 = "121212121212";//3
	private String strAdditionalTerminalCapabilities_9F40 = "0000000000";//4
	private String strApplicationVersionNumber_9F09 = "0002";//5
	private String strEmvTerminalFloorLimit_9F1B = "00004E20";//6
	private String strTermTPMCapabilities_DF55 = "E800";//7
	private String strDataExchangeTagList_DF04 = "5782";//8
	
	private String strMerchantCategoryCode_9F15 = "0000";//9
	
	private String strReaderContactlessFloorLimit_DF51 = "000000010000";//10
	private String strNoOnDeviceCVM_DF53 = "000001000000";//11
	private String strOnDeviceCVM_DF54 = "000001000000";//12
	private String strReaderCVMRequiredLimit_DF52 =  "000000001000";//13
	private String strTerminalActionCodesOnLine_DF12 = "0000000000";//14
	private String strTerminalActionCodesDenial_DF13 = "0000000000";//15
	private String strTerminalActionCodesDefault_DF11 = "0000000000";//16
	private String strTerminalCapabilities_9F33 = "000000";//17
	/**
	 * Starts null, unlike most fields, and formTLVFormat() adds tag 9F1A only once this has been
	 * set to a non-null value.
	 */
	private String strTerminalCountryCode_9F1A = null;//18
	private String StrThresholdValue_DF15 = "000000002000";//19
	private String StrTargetPercentage_DF17 = "00";//20
	private String StrMaxTargetPercentage_DF16 =  "00";//21
	private String strTransactionRecoveryLimit_DF56 =  "03";//22
	private String strTerminalType_9F35 =  "22";//23
	private String strTerminalTransactionQualifiers_9F66 = "36004000";//24
	private String strAppSelIndicator_DF01 =  "00";//25
	/**
	 * Both DOL fields start null and are left out of the output until set. An empty string set
	 * here would instead be output as the tag plus length "00".
	 */
	private String strDefaultTDOL_DF19 = null;//26
	private String strDefaultDDOL_DF14 = null;//27
	
	
	/**
	 * Returns tag + length + value, where length is the character count divided by two, written in
	 * lower-case hex and left-padded to two digits. Example: "A0000006581010" has 14 characters,
	 * so 14/2 = 7, hex "7", padded "07", giving "9F0607A0000006581010". An empty value skips the
	 * arithmetic and gives tag + "00". A null value throws NullPointerException at isEmpty.
	 */
	private String formTLVFormat(String sectionVal , String tag)
	{
		String lenStr;
		String value;
		if(sectionVal.isEmpty())
		{
			lenStr = "00";
		}
		else
		{
			lenStr = Integer.toHexString(sectionVal.length()/2);
			// toHexString gives one digit for counts below 16, so the leading zero keeps the
			// length field two characters wide. For example, "0000000000" gives 10/2 = 5 and
			// becomes "05".
			if(lenStr.length()<2)
			{
				lenStr = "0"+lenStr;
			}
		}
		value = tag+lenStr+sectionVal;
		return value;
	}
	/**
	 * The transaction type is stored under a DF36 name, but formTLVFormat() outputs it under tag
	 * 9C, at the very front of the result.
	 */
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

	public String getStrApplicationVersionNumber_9F09() {
		return strApplicationVersionNumber_9F09;
	}

	public void setStrApplicationVersionNumber_9F09(
			String strApplicationVersionNumber_9F09) {
		this.strApplicationVersionNumber_9F09 = strApplicationVersionNumber_9F09;
	}

	public String getStrTerminalActionCodesOnLine_DF12() {
		return strTerminalActionCodesOnLine_DF12;
	}

	public void setStrTerminalActionCodesOnLine_DF12(
			String strTerminalActionCodesOnLine_DF12) {
		this.strTerminalActionCodesOnLine_DF12 = strTerminalActionCodesOnLine_DF12;
	}

	public String getStrTerminalActionCodesDenial_DF13() {
		return strTerminalActionCodesDenial_DF13;
	}

	public void setStrTerminalActionCodesDenial_DF13(
			String strTerminalActionCodesDenial_DF13) {
		this.strTerminalActionCodesDenial_DF13 = strTerminalActionCodesDenial_DF13;
	}

	public String getStrTerminalActionCodesDefault_DF11() {
		return strTerminalActionCodesDefault_DF11;
	}

	public void setStrTerminalActionCodesDefault_DF11(
			String strTerminalActionCodesDefault_DF11) {
		this.strTerminalActionCodesDefault_DF11 = strTerminalActionCodesDefault_DF11;
	}

	public String getStrEmvTerminalFloorLimit_9F1B() {
		return strEmvTerminalFloorLimit_9F1B;
	}

	public void setStrEmvTerminalFloorLimit_9F1B(
			String strEmvTerminalFloorLimit_9F1B) {
		this.strEmvTerminalFloorLimit_9F1B = strEmvTerminalFloorLimit_9F1B;
	}

	public String getStrNoOnDeviceCVM_DF53() {
		return strNoOnDeviceCVM_DF53;
	}

	public void setStrNoOnDeviceCVM_DF53(String strNoOnDeviceCVM_DF53) {
		this.strNoOnDeviceCVM_DF53 = strNoOnDeviceCVM_DF53;
	}

	public String getStrOnDeviceCVM_DF54() {
		return strOnDeviceCVM_DF54;
	}

	public void setStrOnDeviceCVM_DF54(String strOnDeviceCVM_DF54) {
		this.strOnDeviceCVM_DF54 = strOnDeviceCVM_DF54;
	}

	public String getStrReaderCVMRequiredLimit_DF52() {
		return strReaderCVMRequiredLimit_DF52;
	}

	public void setStrReaderCVMRequiredLimit_DF52(
			String strReaderCVMRequiredLimit_DF52) {
		this.strReaderCVMRequiredLimit_DF52 = strReaderCVMRequiredLimit_DF52;
	}

	public String getStrReaderContactlessFloorLimit_DF51() {
		return strReaderContactlessFloorLimit_DF51;
	}

	public void setStrReaderContactlessFloorLimit_DF51(
			String strReaderContactlessFloorLimit_DF51) {
		this.strReaderContactlessFloorLimit_DF51 = strReaderContactlessFloorLimit_DF51;
	}

	public String getStrTerminalCountryCode_9F1A() {
		return strTerminalCountryCode_9F1A;
	}

	public void setStrTerminalCountryCode_9F1A(String strTerminalCountryCode_9F1A) {
		this.strTerminalCountryCode_9F1A = strTerminalCountryCode_9F1A;
	}

	public String getStrMerchantCategoryCode_9F15() {
		return strMerchantCategoryCode_9F15;
	}

	public void setStrMerchantCategoryCode_9F15(String strMerchantCategoryCode_9F15) {
		this.strMerchantCategoryCode_9F15 = strMerchantCategoryCode_9F15;
	}

	public String getStrDefaultDDOL_DF14() {
		return strDefaultDDOL_DF14;
	}

	public void setStrDefaultDDOL_DF14(String strDefaultDDOL_DF14) {
		this.strDefaultDDOL_DF14 = strDefaultDDOL_DF14;
	}

	public String getStrAdditionalTerminalCapabilities_9F40() {
		return strAdditionalTerminalCapabilities_9F40;
	}

	public void setStrAdditionalTerminalCapabilities_9F40(
			String strAdditionalTerminalCapabilities_9F40) {
		this.strAdditionalTerminalCapabilities_9F40 = strAdditionalTerminalCapabilities_9F40;
	}

	public String getStrTerminalType_9F35() {
		return strTerminalType_9F35;
	}

	public void setStrTerminalType_9F35(String strTerminalType_9F35) {
		this.strTerminalType_9F35 = strTerminalType_9F35;
	}

	public String getStrAppSelIndicator_DF01() {
		return strAppSelIndicator_DF01;
	}

	public void setStrAppSelIndicator_DF01(String strAppSelIndicator_DF01) {
		this.strAppSelIndicator_DF01 = strAppSelIndicator_DF01;
	}

	public String getStrTerminalCapabilities_9F33() {
		return strTerminalCapabilities_9F33;
	}

	public void setStrTerminalCapabilities_9F33(String strTerminalCapabilities_9F33) {
		this.strTerminalCapabilities_9F33 = strTerminalCapabilities_9F33;
	}

	public String getStrTermTPMCapabilities_DF55() {
		return strTermTPMCapabilities_DF55;
	}

	public void setStrTermTPMCapabilities_DF55(String strTermTPMCapabilities_DF55) {
		this.strTermTPMCapabilities_DF55 = strTermTPMCapabilities_DF55;
	}

	public String getStrDataExchangeTagList_DF04() {
		return strDataExchangeTagList_DF04;
	}

	public void setStrDataExchangeTagList_DF04(String strDataExchangeTagList_DF04) {
		this.strDataExchangeTagList_DF04 = strDataExchangeTagList_DF04;
	}

	

	public String getStrAcquirerIdentifier_9F01() {
		return strAcquirerIdentifier_9F01;
	}

	public void setStrAcquirerIdentifier_9F01(String strAcquirerIdentifier_9F01) {
		this.strAcquirerIdentifier_9F01 = strAcquirerIdentifier_9F01;
	}
	
	public String getStrTerminalTransactionQualifiers_9F66() {
		return strTerminalTransactionQualifiers_9F66;
	}

	public void setStrTerminalTransactionQualifiers_9F66(
			String strTerminalTransactionQualifiers_9F66) {
		this.strTerminalTransactionQualifiers_9F66 = strTerminalTransactionQualifiers_9F66;
	}

	/**
	 * Appends each field's TLV in a fixed order, then puts 9F06 in front and finally 9C. The
	 * result reads 9C, 9F06, 9F01, 9F40 … DF01, followed by whichever of 9F1A, DF14 and DF19 are
	 * non-null. The other fields are passed without a null check, so setting any of them to null
	 * makes this throw NullPointerException. The string is rebuilt on every call.
	 */
	public String formTLVFormat()
	{
		String value = "";
		value += formTLVFormat(strAcquirerIdentifier_9F01,"9F01");
		value += formTLVFormat(strAdditionalTerminalCapabilities_9F40,"9F40");
		value += formTLVFormat(strApplicationVersionNumber_9F09,"9F09");
		value += formTLVFormat(strEmvTerminalFloorLimit_9F1B,"9F1B");
		value += formTLVFormat(strTermTPMCapabilities_DF55,"DF55");
		value += formTLVFormat(strDataExchangeTagList_DF04,"DF04");		
		value += formTLVFormat(strMerchantCategoryCode_9F15,"9F15");	
		value += formTLVFormat(strReaderContactlessFloorLimit_DF51,"DF51");
		value += formTLVFormat(strNoOnDeviceCVM_DF53,"DF53");
		value += formTLVFormat(strOnDeviceCVM_DF54,"DF54");
		value += formTLVFormat(strReaderCVMRequiredLimit_DF52,"DF52");	
		value += formTLVFormat(strTerminalActionCodesOnLine_DF12,"DF12");
		value += formTLVFormat(strTerminalActionCodesDenial_DF13,"DF13");
		value += formTLVFormat(strTerminalActionCodesDefault_DF11,"DF11");
		value += formTLVFormat(strTerminalCapabilities_9F33,"9F33");
		value += formTLVFormat(strTerminalType_9F35,"9F35");
		value += formTLVFormat(strTerminalTransactionQualifiers_9F66,"9F66");	
		value += formTLVFormat(StrThresholdValue_DF15,"DF15");	
		value += formTLVFormat(StrMaxTargetPercentage_DF16,"DF16");	
		value += formTLVFormat(StrTargetPercentage_DF17,"DF17");	
		value += formTLVFormat(strTransactionRecoveryLimit_DF56,"DF56");	
		value += formTLVFormat(strAppSelIndicator_DF01,"DF01");	
		// Optional tags: each is appended only when its field is non-null, in the order 9F1A,
		// DF14, DF19, after DF01.
		if(strTerminalCountryCode_9F1A != null)
		{
			value += formTLVFormat(strTerminalCountryCode_9F1A,"9F1A");	
		}
		if(strDefaultDDOL_DF14 != null)
		{
			value += formTLVFormat(strDefaultDDOL_DF14,"DF14");	
		}
		if(strDefaultTDOL_DF19 != null)
		{
			value += formTLVFormat(strDefaultTDOL_DF19,"DF19");	
		}
		// The application identifier is built after the other tags but placed in front of them, so
		// it comes before every tag appended above.
		String tempValue = formTLVFormat(strApplicationIdentifier_9F06,"9F06");
		tempValue += value;
		value = tempValue;
		// This is placed in front after 9F06, so the transaction type becomes the first TLV in the
		// result. With the default "00" it adds "9C0100": 2 characters, 2/2 = 1, padded "01".
		tempValue = formTLVFormat(strTransType_DF36,"9C");
		value = tempValue+value;
		return value;
	}
	public String getStrDefaultTDOL_DF19() {
		return strDefaultTDOL_DF19;
	}

	public void setStrDefaultTDOL_DF19(String strDefaultTDOL_DF19) {
		this.strDefaultTDOL_DF19 = strDefaultTDOL_DF19;
	}

	/**
	 * This field, DF17 and DF15 are declared with a capital S. Their setters assign them without
	 * this, because the parameter names differ only in case.
	 */
	public String getStrMaxTargetPercentage_DF16() {
		return StrMaxTargetPercentage_DF16;
	}

	public void setStrMaxTargetPercentage_DF16(String strMaxTargetPercentage_DF16) {
		StrMaxTargetPercentage_DF16 = strMaxTargetPercentage_DF16;
	}

	public String getStrTargetPercentage_DF17() {
		return StrTargetPercentage_DF17;
	}

	public void setStrTargetPercentage_DF17(String strTargetPercentage_DF17) {
		StrTargetPercentage_DF17 = strTargetPercentage_DF17;
	}

	public String getStrThresholdValue_DF15() {
		return StrThresholdValue_DF15;
	}

	public void setStrThresholdValue_DF15(String strThresholdValue_DF15) {
		StrThresholdValue_DF15 = strThresholdValue_DF15;
	}

	/**
	 * DF56 is output between DF17 and DF01 in formTLVFormat(), ahead of the optional tags.
	 */
	public String getStrTransactionRecoveryLimit_DF56() {
		return strTransactionRecoveryLimit_DF56;
	}

	public void setStrTransactionRecoveryLimit_DF56(
			String strTransactionRecoveryLimit_DF56) {
		this.strTransactionRecoveryLimit_DF56 = strTransactionRecoveryLimit_DF56;
	}

	
	
}
