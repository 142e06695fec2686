package com.dorvovan.oaf.apiv3;

/**
 * 终端各内核模块的版本（按机型给出，空串表示该机型没有此内核）
 */
public class ModuleVersions {
    public String ifmVersion;
    public String pcdVersion;
    public String emvVersion;
    public String mclVersion;
    public String vcpsVersion;
    public String jspeedyVersion;
    public String expresspayVersion;
    public String dpasVersion;
    public String qpbocVersion;
    public String qsparcVersion;
    public String pureVersion;
    public String softwareVersion;
}
