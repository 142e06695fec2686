// Stand-in for the input request of the "com.zfzf.depend" payment SDK (not on any registry):
// what the host app asks PosManager.readInput for (input type 0 amount, 1 PIN).
package com.zfzf.depend.entity;

public class InputInfoEntity {
    private int inputType;
    private int timeout;
    private String pan;

    public int getInputType() {
        return inputType;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getPan() {
        return pan;
    }
}
