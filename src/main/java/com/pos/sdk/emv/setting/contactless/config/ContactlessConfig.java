/*
 * Serializes a contactless configuration into fixed-length byte arrays using ByteBuffer.
 * ConfigBlock holds a 30-byte group of fields plus a derived flags word. ContactlessConfig.toBytes
 * and ConfigRecord.toBytes both write that group in the same field order. Each then recomputes the
 * flags from whether value2, value4, value5 and value6 equal exactly 0x01, and writes them as two
 * little-endian bytes. The outer class then appends fourteen private bytes that are set through
 * its setters, giving 46 bytes, while ConfigRecord puts a 16-byte data array and one byte in front
 * of the block, giving 49 bytes.
 */
package com.pos.sdk.emv.setting.contactless.config;

import java.nio.ByteBuffer;

public class ContactlessConfig {
    /**
     * The block written by the outer toBytes. The field is public, so callers may fill it in place
     * or replace it.
     */
    public ConfigBlock config = new ConfigBlock();

    /**
     * Holds one record whose toBytes output is always 49 bytes: data, value, the block fields,
     * then the flags.
     */
    public static class ConfigRecord {
        /**
         * Must stay 16 bytes long. A longer array overflows the 49-byte buffer and put throws
         * BufferOverflowException. A shorter one shifts every later field forward and leaves zero
         * bytes at the end.
         */
        public byte[] data = new byte[16];
        public byte value;
        public ConfigBlock block = new ConfigBlock();

        public byte[] toBytes() {
            // 49 = 16 (data) + 1 (value) + 30 (block fields) + 2 (flags).
            ByteBuffer buffer = ByteBuffer.allocate(49);
            buffer.put(data);
            buffer.put(value);
            // The block fields go in the same order as in ContactlessConfig.toBytes, so the block
            // has an identical layout in both outputs.
            buffer.put(block.value1);
            buffer.put(block.value2);
            buffer.put(block.value3);
            buffer.put(block.value4);
            buffer.put(block.bytes1);
            buffer.put(block.value5);
            buffer.put(block.bytes2);
            buffer.put(block.value6);
            buffer.put(block.bytes3);
            buffer.put(block.bytes4);
            // Only a value of exactly 0x01 sets a bit. The flags are cleared first, so only the
            // current values decide which bits are set.
            block.flags = 0;
            if (block.value2 == 0x01)
            {
                block.flags |= (1 << 0);
            }
            if (block.value4 == 0x01)
            {
                block.flags |= (1 << 1);
            }
            if (block.value5 == 0x01)
            {
                block.flags |= (1 << 2);
            }
            if (block.value6 == 0x01)
            {
                block.flags |= (1 << 3);
            }
            // The flags are written low byte first. Only bits 0 to 3 can be set, so the second
            // byte is always 0x00. For example, value2 = 0x01 and value6 = 0x01 give flags 0x09,
            // written as 09 00.
            buffer.put((byte) (block.flags & 0x00FF));
            buffer.put((byte) ((block.flags & 0xFF00) >> 8));
            return buffer.array();
        }
    }

    /**
     * Fourteen single bytes, each 0 until set. They are appended after the block and flags, in
     * numeric order.
     */
    private byte value1;
    private byte value2;
    private byte value3;
    private byte value4;
    private byte value5;
    private byte value6;
    private byte value7;
    private byte value8;
    private byte value9;
    private byte value10;
    private byte value11;
    private byte value12;
    private byte value13;
    private byte value14;

    public byte getValue1()
    {
        return this.value1;
    }

    public byte getValue2()
    {
        return this.value2;
    }

    public byte getValue3()
    {
        return this.value3;
    }

    public byte getValue4()
    {
        return this.value4;
    }

    public byte getValue5()
    {
        return this.value5;
    }

    public byte getValue6()
    {
        return this.value6;
    }

    public byte getValue7()
    {
        return this.value7;
    }

    public byte getValue8()
    {
        return this.value8;
    }

    public byte getValue9()
    {
        return this.value9;
    }

    public byte getValue10()
    {
        return this.value10;
    }

    public byte getValue11()
    {
        return this.value11;
    }

    public byte getValue12()
    {
        return this.value12;
    }

    public byte getValue13()
    {
        return this.value13;
    }

    public byte getValue14()
    {
        return this.value14;
    }

    public void setValue1(byte value1)
    {
        this.value1 = value1;
    }

    public void setValue2(byte value2)
    {
        this.value2 = value2;
    }

    public void setValue3(byte value3)
    {
        this.value3 = value3;
    }

    public void setValue4(byte value4)
    {
        this.value4 = value4;
    }

    public void setValue5(byte value5)
    {
        this.value5 = value5;
    }

    public void setValue6(byte value6)
    {
        this.value6 = value6;
    }

    public void setValue7(byte value7)
    {
        this.value7 = value7;
    }

    public void setValue8(byte value8)
    {
        this.value8 = value8;
    }

    public void setValue9(byte value9)
    {
        this.value9 = value9;
    }

    public void setValue10(byte value10)
    {
        this.value10 = value10;
    }

    public void setValue11(byte value11)
    {
        this.value11 = value11;
    }

    public void setValue12(byte value12)
    {
        this.value12 = value12;
    }

    public void setValue13(byte value13)
    {
        this.value13 = value13;
    }

    public void setValue14(byte value14)
    {
        this.value14 = value14;
    }

    /**
     * 46 = 30 (config fields) + 2 (flags) + 14 (value1 to value14). As a side effect, config.flags
     * is overwritten with the recomputed value.
     */
    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(46);
        buffer.put(config.value1);
        buffer.put(config.value2);
        buffer.put(config.value3);
        buffer.put(config.value4);
        buffer.put(config.bytes1);
        buffer.put(config.value5);
        buffer.put(config.bytes2);
        buffer.put(config.value6);
        buffer.put(config.bytes3);
        buffer.put(config.bytes4);
        // Same recomputation as in ConfigRecord.toBytes, here applied to config, so stale flags
        // from an earlier call never leak into the output.
        config.flags = 0;
        if (config.value2 == 0x01)
        {
            config.flags |= (1 << 0);
        }
        if (config.value4 == 0x01)
        {
            config.flags |= (1 << 1);
        }
        if (config.value5 == 0x01)
        {
            config.flags |= (1 << 2);
        }
        if (config.value6 == 0x01)
        {
            config.flags |= (1 << 3);
        }
        buffer.put((byte) (config.flags & 0x00FF));
        buffer.put((byte) ((config.flags & 0xFF00) >> 8));
        // These become bytes 32 to 45 of the result, directly after the two flag bytes.
        buffer.put(value1);
        buffer.put(value2);
        buffer.put(value3);
        buffer.put(value4);
        buffer.put(value5);
        buffer.put(value6);
        buffer.put(value7);
        buffer.put(value8);
        buffer.put(value9);
        buffer.put(value10);
        buffer.put(value11);
        buffer.put(value12);
        buffer.put(value13);
        buffer.put(value14);
        return buffer.array();
    }

    /**
     * Serializes to 30 bytes: four single bytes, then bytes1, value5, bytes2, value6, bytes3 and
     * bytes4. Every array must stay 6 bytes, or the fixed buffer sizes in both toBytes methods no
     * longer fit the data.
     */
    public static class ConfigBlock {
        public byte value1;
        public byte value2;
        public byte value3;
        public byte value4;
        public byte[] bytes1 = new byte[6];
        public byte value5;
        public byte[] bytes2 = new byte[6];
        public byte value6;
        public byte[] bytes3 = new byte[6];
        public byte[] bytes4 = new byte[6];
        /**
         * Has no setter. It changes only when a toBytes method recomputes it, so between calls it
         * holds whatever the last serialization produced.
         */
        private int flags;
    }
}
