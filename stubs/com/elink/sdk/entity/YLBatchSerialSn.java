// Stand-in for the card-reader SDK "com.elink.sdk" (not in the tree, not served by a registry):
// only the members the project's adapter uses.
package com.elink.sdk.entity;

public class YLBatchSerialSn {
    private String batchNo;
    private String serialNo;
    private String custormerSN;

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setCustormerSN(String custormerSN) {
        this.custormerSN = custormerSN;
    }
}
