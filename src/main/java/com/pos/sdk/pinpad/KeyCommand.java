/*
 * Builds a KeyCommand that carries one PinPadInfo request, which KeyManager2.processCommand sends
 * to the pinpad service. The builder creates the PinPadInfo and each with-method writes one of its
 * fields: the key index goes into keyType, an algorithm ordinal into pinMode, a usage marker into
 * keyIndex, encoded bytes into data and label, and free-form pairs into the extras map. create
 * presets WORK_KEY usage and TYPE_X9_9, and build hands the builder's own PinPadInfo to the
 * command.
 */
package com.pos.sdk.pinpad;

import com.pos.util.ByteUtils2;

import java.util.Objects;

public class KeyCommand {
    public enum KeyUsage{
        WORK_KEY,
        PROCESS_KEY
    }

    /**
     * Sent by ordinal through withDataType, so reordering or inserting constants changes the byte
     * the pinpad receives; TYPE_X9_9 is 0 and TYPE_AES is 10.
     */
    public enum DataAlgorithm{
        TYPE_X9_9,
        TYPE_BOC_EXTENED,
        TYPE_CUP_ECB,
        TYPE_X919,
        TYPE_X919_00,
        TYPE_X919_MP,
        TYPE_XOR_3DES,
        TYPE_CUP_SM4,
        TYPE_CUP_ECB_16,
        TYPE_SM4_CPU_ECB,
        TYPE_AES
    }

    /**
     * Also sent by ordinal, into the same pinMode field as DataAlgorithm, so constant order is
     * part of the value sent; here TYPE_X919 is 0, while in DataAlgorithm it is 3.
     */
    public enum MacAlgorithm{
        TYPE_X919,
        TYPE_CUP_ECB,
        TYPE_X919_MP,
        TYPE_BOC_EXTENED,
        TYPE_X919_00,
        TYPE_XOR_3DES,
        TYPE_CUP_SM4CBC_16bit,
        TYPE_CUP_SM4CBC_8bit,
        TYPE_AES
    }

    private PinPadInfo request;

    private KeyCommand(PinPadInfo request) {
        this.request = request;
    }

    public static KeyCommandBuilder create(int keyIndex, byte[] data) {
        return new KeyCommandBuilder()
                .withIndex(keyIndex)
                .withData(data)
                .withKeyUsage(KeyUsage.WORK_KEY)
                .withDataType(DataAlgorithm.TYPE_X9_9);
    }

    public PinPadInfo getRequest() {
        return request;
    }

    public void setRequest(PinPadInfo request) {
        this.request = request;
    }

    public static class KeyCommandBuilder {
        private PinPadInfo request;

        private KeyCommandBuilder() {
            this.request = new PinPadInfo();
            // Starts the index at 0, so keyType is set even if withIndex is never called.
            withIndex(0);
        }

        public KeyCommandBuilder withIndex(int id) {
            // Only the low 8 bits are kept: an index of 256 becomes 0, and 200 becomes -56 as a
            // signed byte.
            request.setKeyType((byte) id);
            return this;
        }

        public KeyCommandBuilder withDataType(DataAlgorithm type) {
            request.setPinMode((byte) type.ordinal());
            return this;
        }

        /**
         * Writes the same pinMode field as withDataType, so whichever of the two is called last
         * decides the mode.
         */
        public KeyCommandBuilder withMacType(MacAlgorithm type) {
            request.setPinMode((byte) type.ordinal());
            return this;
        }

        public KeyCommandBuilder withKeyUsage(KeyUsage usage) {
            // Any usage other than PROCESS_KEY, including null, gives 0x80.
            if (usage == KeyUsage.PROCESS_KEY) {
                request.setKeyIndex((byte) 0x81);
            } else {
                request.setKeyIndex((byte) 0x80);
            }
            return this;
        }

        public KeyCommandBuilder withData(byte[] data) {
            Objects.requireNonNull(data, "This data can't be null");
            // Arrays of up to exactly 1048576 bytes are accepted and one byte more throws; an
            // empty array passes.
            if (data.length <= 1024 * 1024) {
                final String value = ByteUtils2.encodeHex(data);
                request.setData(value);
            } else {
                throw new RuntimeException("This data is too large( length > 1048576 byte)");
            }
            return this;
        }

        public KeyCommandBuilder withCheckData(byte[] data) {
            // Unlike withData, null is allowed here and clears the label.
            if (data == null) {
                request.setLabel(null);
            } else {
                request.setLabel(ByteUtils2.encodeHex(data));
            }
            return this;
        }

        /**
         * Additional params are kept in map (key-value).
         */
        public KeyCommandBuilder withParam(String key, String value) {
            request.getExtras().put(key, value);
            return this;
        }

        public KeyCommand build() {
            // The command keeps the builder's PinPadInfo object, so with-calls made after build
            // still change that command's request.
            return new KeyCommand(request);
        }
    }

}
