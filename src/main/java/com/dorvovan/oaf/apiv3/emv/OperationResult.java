package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description 操作结果
 */
public class OperationResult {

    /**
     * 附加消息
     */
    public String message;
    /**
     * 是否成功
     */
    public boolean success = false;

    /**
     * 是否执行成功
     *
     * @return 执行结果
     */
    public boolean isSuccess() {
        // Defaults to false, so a result never set reads as failure; the field is also public and
        // can be written directly.
        return success;
    }

    /**
     * 设置是否执行成功
     *
     * @param success 是否成功
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * 获取附加信息
     *
     * @return 附加消息
     */
    public String getMessage() {
        return message;
    }

    /**
     * 设置附加消息
     *
     * @param msg 消息
     */
    public void setMessage(String msg) {
        this.message = msg;
    }

}
