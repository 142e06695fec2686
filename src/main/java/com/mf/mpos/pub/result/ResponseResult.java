/*
 * Holds reply bytes and a flag saying whether they passed verification. The flag starts false, so
 * a result that was never set reads as not valid.
 */
package com.mf.mpos.pub.result;

public class ResponseResult extends BaseResult{

    /**
     * 应答数据
     */
    private byte[] response;

    /**
     * 是否验证通过
     */
    private boolean valid;

    public byte[] getResponse() {
        return response;
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }

    public boolean getValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

}
