/*
 * Holds contactless AID limits and CVM settings as public string fields, with no encoding logic of
 * its own.
 */
package com.selderix.i9000s.api.emv;

public class ContactlessAidData {
    public String ApplicationIdentifier;
    public String NoOnDeviceCVM;
    public String OnDeviceCVM;
    public String ReaderCVMRequiredLimit;
    public String ReaderContactlessFloorLimit;
    public String TransactionLimit;
    public String CvmRequiredLimit;
    public String FloorLimit;
    public String EmvTerminalFloorLimit;

    /**
     * Every field starts as an empty string rather than null, so callers can test isEmpty without
     * a null check.
     */
    public ContactlessAidData(){

        ApplicationIdentifier = "";
        NoOnDeviceCVM = "";
        OnDeviceCVM = "";
        ReaderCVMRequiredLimit = "";
        ReaderContactlessFloorLimit = "";
        TransactionLimit = "";
        CvmRequiredLimit = "";
        FloorLimit = "";
        EmvTerminalFloorLimit = "";
    }
}
