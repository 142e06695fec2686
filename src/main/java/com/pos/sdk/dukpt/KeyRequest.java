/*
 * Builds the PinPadConfig that DukptClient.loadKey sends to the service. create(name) starts a
 * Builder with preset defaults and applies the name through withName; each further fluent setter
 * changes one config field, and build wraps that config in a KeyRequest. Several setters map enums
 * onto small byte codes, and the body of each setter, not its name, shows which config field it
 * writes.
 */
package com.pos.sdk.dukpt;

import com.pos.sdk.pinpad.PinPadConfig;
import com.pos.util.ByteUtils2;

public class KeyRequest {

    /**
     * Shared with the Builder that made it; build does not copy the config.
     */
    private PinPadConfig params;


    private KeyRequest(PinPadConfig params)
    {
        this.params = params;
    }

    /**
     * Same as new Builder().withName(name), so the pin block format becomes 2 and the pad mode 1
     * before any other setter runs.
     */
    public static KeyRequest.Builder create(String name)
    {
        return new Builder()
                .withName(name);
    }

    public PinPadConfig getParams()
    {
        return this.params;
    }

    public void setParams(PinPadConfig params)
    {
        this.params = params;
    }

    /**
     * Used by setUsage: TWICE gives cipher mode 1, ONECE gives 0.
     */
    public enum UsageCount {
        ONECE,
        TWICE
    }

    /**
     * Used by setKeyType: PROCESS_KEY gives pin mode 1, WORK_KEY gives 0.
     */
    public enum KeyType2{
        WORK_KEY,
        PROCESS_KEY
    }

    /**
     * Used by setMode, where each constant maps to the encrypt mode byte equal to its position, 0
     * to 4.
     */
    public enum CipherMode{
        MODE_ZERO,
        MODE_ONE,
        MODE_TWO,
        MODE_THREE,
        MODE_FOUR
    }

    public static class Builder {


        private PinPadConfig params;

        /**
         * Defaults: a preset pin length filter, key index 0, sound on, and encrypt, cipher and pin
         * modes all 0; the pad mode is left for withName to set.
         */
        private Builder()
        {
            this.params = new PinPadConfig();
            params.setPinLengthFilter(new byte[] {
                    0X0, 0X4, 0X5, 0X6, 0X7, 0X8, 0X9, 0XA, 0XB, 0XC });
            params.setKeyIndex((byte) 0);
            params.setSoundEnabled(true);
            params.setEncryptMode((byte) 0);
            params.setCipherMode((byte) 0);
            params.setPinMode((byte) 0);
        }

        public Builder withName(String name_)
        {
            return withNameAndIndex(name_, KeyCodes.CODE_2);
        }

        /**
         * Stores the name as the account number and the id as the pin block format, and turns the
         * pad mode on; DukptClient.loadKey later reads that format back and sends it to the
         * service.
         */
        public Builder withNameAndIndex(String name_, int id)
        {
            params.setAccountNumber(name_);
            params.setPinBlockFormat(id);
            setEnabled(true);
            return this;
        }

        public Builder setKeyIndex(int keyIdx)
        {
            // Only the low eight bits survive the byte cast; 300 becomes 44.
            params.setKeyIndex((byte) keyIdx);
            return this;
        }

        public Builder setKeyType(KeyType2 keyType)
        {
            if(keyType == KeyType2.PROCESS_KEY)
            {
                params.setPinMode((byte) 1);
            }
            else
            {
                params.setPinMode((byte) 0);
            }

            return this;
        }

        /**
         * Stores the bytes as a hex string in the prompt field; null clears the prompt.
         */
        public Builder setData(byte[] v)
        {
            if(v == null)
            {
                params.setPrompt(null);
            }
            else
            {
                params.setPrompt(ByteUtils2.bytesToHex(v));
            }

            return this;
        }


        /**
         * Writes the minimum length.
         */
        public Builder setCounter(int min_length)
        {
            this.params.setMinLength(min_length);
            return this;
        }

        /**
         * Writes the maximum length.
         */
        public Builder setSlot(int max_len)
        {
            this.params.setMaxLength(max_len);
            return this;
        }

        /**
         * Replaces the pin length filter set by the constructor.
         */
        public Builder setKsn(byte[] TryAgainList)
        {
            this.params.setPinLengthFilter(TryAgainList);
            return this;
        }

        public Builder setEnabled(boolean enabled)
        {
            this.params.setPadMode(enabled ? (byte) 1 : (byte) 0);
            return this;
        }

        /**
         * Writes the timeout.
         */
        public Builder setOffset(int timeout_)
        {
            this.params.setTimeout(timeout_);
            return this;
        }

        /**
         * Writes the auto-confirm flag.
         */
        public Builder setReverse(boolean autoConfirm)
        {
            this.params.setAutoConfirm(autoConfirm);
            return this;
        }

        /**
         * Writes the echo mask flag.
         */
        public Builder setForward(boolean masked)
        {
            this.params.setEchoMask(masked);
            return this;
        }

        /**
         * Overrides the sound flag that the constructor turned on.
         */
        public Builder setRotate(boolean soundEnabled)
        {
            this.params.setSoundEnabled(soundEnabled);
            return this;
        }

        /**
         * Writes the vibration flag.
         */
        public Builder setStrict(boolean vibrateEnabled)
        {
            this.params.setVibrateEnabled(vibrateEnabled);
            return this;
        }

        /**
         * Writes the finish-on-enter flag.
         */
        public Builder setAlternate(boolean finishOnEnter)
        {
            this.params.setFinishOnEnter(finishOnEnter);
            return this;
        }

        /**
         * A null count throws NullPointerException from the switch; otherwise only TWICE gives 1.
         */
        public Builder setUsage(KeyRequest.UsageCount count)
        {
            switch (count)
            {
                case TWICE:
                {
                    this.params.setCipherMode((byte) 1);
                    break;
                }
                case ONECE:
                default:
                {
                    this.params.setCipherMode((byte) 0);
                    break;
                }
            }

            return this;
        }

        /**
         * MODE_ONE shares the default branch and so sets 1; a null mode throws
         * NullPointerException.
         */
        public Builder setMode(CipherMode mode)
        {
            switch (mode)
            {
                case MODE_ZERO:
                {
                    params.setEncryptMode((byte) 0);
                    break;
                }
                case MODE_TWO:
                {
                    params.setEncryptMode((byte) 2);
                    break;
                }
                case MODE_THREE:
                {
                    params.setEncryptMode((byte) 3);
                    break;
                }
                case MODE_FOUR:
                {
                    params.setEncryptMode((byte) 4);
                    break;
                }
                case MODE_ONE:
                default:
                {
                    params.setEncryptMode((byte) 1);
                    break;
                }
            }

            return this;
        }

        /**
         * Hands over the builder's own config, so setters called after build also change the built
         * request, and two builds share one config.
         */
        public KeyRequest build()
        {
            return new KeyRequest(this.params);
        }
    }
}
