// Stand-in for the card-reader SDK interface "com.lk.qf.pay" (not in the tree, not served by a
// registry): the device-information bean the project's adapter fills.
package com.lk.qf.pay.standard;

public class MPosInfo {
    private String softVer;
    private String hardSN;
    private String clientSN;
    private String productModel;

    public void setSoftVer(String softVer) {
        this.softVer = softVer;
    }

    public void setHardSN(String hardSN) {
        this.hardSN = hardSN;
    }

    public void setClientSN(String clientSN) {
        this.clientSN = clientSN;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }
}
