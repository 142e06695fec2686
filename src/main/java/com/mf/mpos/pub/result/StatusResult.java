/*
 * Reports a status, message text and a string code, and ResultStatus converts the status to and
 * from a single byte value.
 */
package com.mf.mpos.pub.result;

/**
 * 处理结果，含消息体
 */
public class StatusResult extends BaseResult {

    private ResultStatus status;

    private String  message;

    private  String code;


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }



    /**
     * Each constant keeps its own byte, so toByte and toEnum round-trip: SUCCESS is 1, FAIL is 2,
     * CARD_LOCK is 3 and APP_LOCK is 4.
     */
    public static enum ResultStatus {
        /**
         * 成功
         */
        SUCCESS(((byte) (0x01))),

        /**
         * 失败
         */
        FAIL(((byte) (0x02))),

        /**
         * 卡被锁
         */
        CARD_LOCK(((byte) (0x03))),

        /**
         * 应用锁
         */
        APP_LOCK(((byte) (0x04))),;

        private byte value;

        ResultStatus(byte value) {
            this.value = value;
        }

        /**
         * Any byte outside 1 to 4 falls through to SUCCESS. For example, toEnum((byte) 0) and
         * toEnum((byte) 9) both return SUCCESS, so an unknown value reads the same as a real
         * success.
         */
        public static ResultStatus toEnum(byte value) {
            switch (value) {
                case 0x01:
                    return ResultStatus.SUCCESS;
                case 0x02:
                    return ResultStatus.FAIL;
                case 0x03:
                    return ResultStatus.CARD_LOCK;
                case 0x04:
                    return ResultStatus.APP_LOCK;
            }
            return ResultStatus.SUCCESS;
        }

        public byte toByte() {
            return this.value;
        }
    }
}
