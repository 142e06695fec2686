package com.dorvovan.oaf.apiv3.emv;

/**
 * <strong>Common information of Transaction result.</strong>
 */
public class ResultInfo {
    /**
     * The Success.
     */
    public boolean success = false;
    /**
     * The Message.
     */
    public String message;

    /**
     * Is success boolean.
     *
     * @return the boolean
     */
    public boolean isSuccess() {
        // success defaults to false and is public, so a result counts as failed until it is set
        // true directly or through the setter.
        return success;
    }

    /**
     * Sets success.
     *
     * @param success the success
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * 获取当前交易结果的错误描述信息
     *
     * @return message 错误信息
     */
    public String getMessage() {
        // message starts null, and that includes successful results.
        return message;
    }

    /**
     * 设置当前交易结果的错误描述信息
     *
     * @param message message
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
