package com.selderix.i9000s.api.emv;

/**
 * One contact AID of the EMV kernel as the kernel reports it (UROPElibJni.getAIDDetail builds the
 * elements): the application and its risk management parameters, as hex or decimal strings.
 */
public class EmvAidData {
    public String ApplicationIdentifier;
    public String ApplicationVersion;
    public String TacDefault;
    public String TacDenial;
    public String TacOnline;
    public String FloorLimit;
    public String Threshold;
    public String TargetPercentage;
    public String MaxTargetPercentage;
    public String DefaultDDOL;
    public String DefaultTDOL;

    /**
     * All fields start as empty strings, never null.
     */
    public EmvAidData() {
        ApplicationIdentifier = "";
        ApplicationVersion = "";
        TacDefault = "";
        TacDenial = "";
        TacOnline = "";
        FloorLimit = "";
        Threshold = "";
        TargetPercentage = "";
        MaxTargetPercentage = "";
        DefaultDDOL = "";
        DefaultTDOL = "";
    }
}
