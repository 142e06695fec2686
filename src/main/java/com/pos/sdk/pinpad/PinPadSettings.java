/*
 * Builds a PinPadConfig through chained builder calls and wraps it in a PinPadSettings, whose
 * getConfig hands it on. A builder starts from fixed defaults, and each with-method writes one or
 * two config fields and returns the same builder. build passes that same config object rather than
 * a copy, so later calls on the builder still change settings already built. The enum-taking
 * methods translate constants into the byte codes PinPadConfig stores.
 */
package com.pos.sdk.pinpad;

import com.pos.util.ByteUtils2;

public class PinPadSettings {

    /**
     * Read only by withEncryptMode, which writes the choice into the config's pinMode field.
     */
    public enum KeyKind {
        WORK_KEY,
        PROCESS_KEY
    }

    public enum PinMode{
        MODE_ZERO,
        MODE_ONE,
        MODE_TWO,
        MODE_THREE,
        MODE_FOUR
    }

    /**
     * Read only by withCipherMode: TWICE stores 1 and ONECE stores 0.
     */
    public enum CipherMode{
        ONECE,
        TWICE,

    }
    /**
     * Shortcut that starts a new builder with the given account and pin block format 1, which also
     * sets the pad mode from whether the account is null.
     */
    public static PinPadSettingsBuilder forAccount(String account){
        return new PinPadSettingsBuilder().withAccountNumber(account);
    }
    private PinPadConfig config;
    /**
     * Private, so instances only come from PinPadSettingsBuilder.build.
     */
    private PinPadSettings(PinPadConfig config){
        this.config = config;
    }

    public PinPadConfig getConfig() {
        return config;
    }

    public void setConfig(PinPadConfig config) {
        this.config = config;
    }

    public static class PinPadSettingsBuilder{

        private PinPadConfig config;
        /**
         * Defaults: a length filter of 0 and 4 through 12, key index 0, sound on, and 0 for
         * encrypt, cipher and pin mode. PinPadConfig's constructor has already added a 60000 ms
         * timeout.
         */
        private PinPadSettingsBuilder(){
            config = new PinPadConfig();
            config.setPinLengthFilter(new byte[]{0,4,5,6,7,8,9,10,11,12});
            config.setKeyIndex((byte) 0x00);
            config.setSoundEnabled(true);
            config.setEncryptMode((byte) 0x00);
            config.setCipherMode((byte) 0x00);
            config.setPinMode((byte) 0x00);
        }

        public PinPadSettingsBuilder withAccountNumber(String account){
            return withAccount(account,1);
        }

        public PinPadSettingsBuilder withAccount(String account, int isoFormat){
            config.setAccountNumber(account);
            config.setPinBlockFormat(isoFormat);
            // Pad mode becomes 1 for any non-null account, including an empty string, and 0 for
            // null. A later withPadEnabled call overrides it.
            return  this.withPadEnabled(account!=null);
        }

        /**
         * 设置密钥的索引号
         */
        public PinPadSettingsBuilder withKeyIndex(int keyIndex){
            // The cast keeps only the low eight bits, so 200 is stored as -56 and 256 as 0.
            config.setKeyIndex((byte)keyIndex);
            return  this;
        }

        /**
         * Writes the config's pinMode, not its encryptMode: PROCESS_KEY gives 1 and WORK_KEY gives
         * 0.
         */
        public PinPadSettingsBuilder withEncryptMode(KeyKind kind){
            switch (kind){
                case PROCESS_KEY:
                    // 0：工作密钥（默认） 非0：流程密钥
                    config.setPinMode((byte) 0x01);
                    break;
                default:
                    config.setPinMode((byte) 0x00);
                    break;
            }
            return this;
        }

        /**
         *自定义提示串
         * @param prompt 自定义提示串
         */
        public PinPadSettingsBuilder withPrompt(byte[] prompt){
            // Stores the prompt as the string ByteUtils2.bytesToHex returns for these bytes, not
            // as decoded text.
            config.setPrompt(ByteUtils2.bytesToHex(prompt));
            return this;
        }

        /**
         * 　设置最小密码长度
         */
        public PinPadSettingsBuilder withMinLength(int minLength){
            config.setMinLength(minLength);
            return this;
        }

        /**
         * 　设置最大密码长度
         */
        public PinPadSettingsBuilder withMaxLength(int maxLength){
            config.setMaxLength(maxLength);
            return this;
        }

        /**
         * 　设置密码长度
         */
        public PinPadSettingsBuilder withPinLengthFilter(byte[ ] pwdLenFltrLst){
            // Replaces the default filter set in the constructor. Passing null stores null under
            // the key, and getPinLengthFilter then returns null.
            config.setPinLengthFilter(pwdLenFltrLst);
            return this;
        }

        /**
         *  控制是否打开密码键盘
         */
        public PinPadSettingsBuilder withPadEnabled(boolean isEnabled){
            config.setPadMode(isEnabled?(byte)0x01:(byte)0x00);
            return  this;
        }

        /**
         *  输密超时时间
         */
        public PinPadSettingsBuilder withTimeout(int timeoutMillTime){
            // The value is in milliseconds and lands in extras, so it crosses the parcel inside
            // the map.
            config.setTimeout(timeoutMillTime);
            return  this;
        }

        /**
         *  设置自动确认输入
         */
        public PinPadSettingsBuilder withAutoConfirm(boolean autoConfirm){
            config.setAutoConfirm(autoConfirm);
            return this;
        }

        /**
         * 设置显示密码
         */
        public PinPadSettingsBuilder withEchoMask(boolean echoMask){
            config.setEchoMask(echoMask);
            return this;
        }

        public PinPadSettingsBuilder withSoundEnabled(boolean sound){
            config.setSoundEnabled(sound);
            return  this;
        }

        public PinPadSettingsBuilder withVibrateEnabled(boolean vibrate){
            config.setVibrateEnabled(vibrate);
            return  this;
        }

        public PinPadSettingsBuilder withFinishOnEnter(boolean finishOnEnter){
            config.setFinishOnEnter(finishOnEnter);
            return  this;
        }

        public PinPadSettingsBuilder withCipherMode(CipherMode mode){
            switch (mode){
                case TWICE:
                    config.setCipherMode((byte) 0x01);
                    break;
                default:
                    config.setCipherMode((byte)0x00);
                    break;
            }
            return this;
        }

        /**
         * Writes the config's encryptMode: MODE_ZERO, MODE_TWO, MODE_THREE and MODE_FOUR give 0,
         * 2, 3 and 4. MODE_ONE falls to the default branch and gives 1.
         */
        public PinPadSettingsBuilder withPinMode(PinMode mode){
            switch (mode){
                case MODE_ZERO:
                    config.setEncryptMode((byte)0x00);
                    break;
                case MODE_TWO:
                    config.setEncryptMode((byte)0x02);
                    break;
                case MODE_THREE:
                    config.setEncryptMode((byte)0x03);
                    break;
                case MODE_FOUR:
                    config.setEncryptMode((byte)0x04);
                    break;
                default:
                    config.setEncryptMode((byte)0x01);
                    break;
            }
            return this;
        }

        /**
         * Can be called more than once, and every result shares this builder's config.
         */
        public PinPadSettings build(){
            return new PinPadSettings(config);
        }

    }
}
