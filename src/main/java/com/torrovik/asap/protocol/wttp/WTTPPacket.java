/*
 * Frames a byte payload for the WTTP link and reads its fields back. getListPacket turns the
 * payload into packet 0, whose data is the total size, followed by data packets of at most
 * MAX_LEN_DATA bytes. Each constructor sets length, id, number and data, then stores a CRC-16
 * computed over toBytesForCRC. toBytes wraps that same region in STX, VER and the CRC, all
 * little-endian. On the reading side setLength, setNumber and setCrc16 decode two-byte fields, and
 * isCorrectCrc16 compares a fresh checksum with the stored one. ACKPacket and NAKPacket send only
 * a marker, VER and the id.
 */
package com.torrovik.asap.protocol.wttp;

import com.torrovik.asap.utils.Crc16;

import app.crypto.errors.ValidationException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class WTTPPacket {

    public static byte STX = 0x02;
    public static byte ACK = 0x06;
    public static byte NAK = 0x15;
    public static byte ENQ = 0x05;
    public static byte VER = (byte)(0x45);

    // MAX LEN(1024 bytes) + fields len(= 20 bytes)
    public static int MAX_LEN_DATA = 1024;

    /**
     * The 20 bytes of overhead counted in length assume a 16-byte id: 2 (length) + 16 (id) + 2
     * (number) = 20.
     */
    public byte[] idExchange;
    public int number;
    public byte[] data;
    /**
     * Counts the length field, id, number and data, but not STX, VER or the CRC. Parsed values are
     * held to 20..1044 by setLength.
     */
    public int length;
    public int crc16;

    public WTTPPacket() { }

    public WTTPPacket(byte[] idExchange, int number, byte[] data) {
        this.length = 20 + data.length;
        this.idExchange = idExchange;
        this.number = number;
        this.data = data;
        // The CRC is computed last because toBytesForCRC reads length, id, number and data, so all
        // of them must already be set.
        crc16 = Crc16.checksum(toBytesForCRC());
    }

    public static List<WTTPPacket> getListPacket(byte[] data, byte[] idExchange) {
        List<WTTPPacket> result = new ArrayList<>();
        int len = data.length;
        int index = 0;
        // Packet 0 carries only the total payload size as a 4-byte little-endian int, and data
        // chunks are numbered from 1. For 2500 bytes this gives packets 0 (size), 1 (1024), 2
        // (1024) and 3 (452). Empty data yields packet 0 alone.
        int partNumber = 0;
        // first packet
        result.add(new WTTPPacket(idExchange, partNumber,
                ByteBuffer.wrap(new byte[4]).order(ByteOrder.LITTLE_ENDIAN).putInt(len).array()));
        while (index < len) {
            partNumber++;
            // The test is strictly greater, so a final remainder of exactly 1024 bytes takes the
            // else branch and ends the loop.
            if (len - index > MAX_LEN_DATA) {
                result.add(new WTTPPacket(idExchange, partNumber,
                        ByteBuffer.wrap(new byte[MAX_LEN_DATA]).put(data, index, MAX_LEN_DATA).array()));
                index += MAX_LEN_DATA;
            } else {
                result.add(new WTTPPacket(idExchange, partNumber,
                        ByteBuffer.wrap(new byte[len - index]).put(data, index, len - index).array()));
                index = len;
            }
        }
        return result;
    }

    public static ACKPacket createACK(byte[] idExchange) {
        return new ACKPacket(idExchange);
    }

    public static NAKPacket createNAK(byte[] idExchange) {
        return new NAKPacket(idExchange);
    }

    public static NAKPacket createNAK() {
        return new NAKPacket();
    }

    public byte[] toBytes() {
        // The 4 extra bytes cover STX, VER and the 2-byte CRC, because the length field is already
        // counted in length.
        ByteBuffer buffer = ByteBuffer.wrap(new byte[4 + length]).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(STX);
        buffer.put(VER);
        buffer.putShort((short) length);
        buffer.put(idExchange);
        buffer.putShort((short) number);
        buffer.put(data);
        buffer.putShort((short) crc16);
        return buffer.array();
    }

    public byte[] toBytesForCRC() {
        // The buffer is sized exactly to length, so the id must be 16 bytes for the fields to fill
        // it with nothing left over.
        ByteBuffer buffer = ByteBuffer.wrap(new byte[length]).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) length);
        buffer.put(idExchange);
        buffer.putShort((short) number);
        buffer.put(data);
        return buffer.array();
    }

    public void setNumber(byte[] data) throws ValidationException {
        if (data != null) {
            number = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort();
        } else {
            throw new ValidationException("Read bytes is null");
        }
    }

    public void setLength(byte[] data) throws ValidationException {
        if (data != null) {
            // Masked so the field reads as unsigned, then limited to 20 (no data) through 1044 (20
            // plus MAX_LEN_DATA). On failure length keeps its previous value.
            int value = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff;
            if (value < 20 || value > 20 + MAX_LEN_DATA) {
                throw new ValidationException("Invalid packet length: " + value);
            }
            length = value;
        } else {
            throw new ValidationException("Read bytes is null");
        }
    }

    public void setCrc16(byte[] data) throws ValidationException {
        if (data != null) {
            crc16 = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff;
        } else {
            throw new ValidationException("Read bytes is null");
        }
    }

    /**
     * @return length of the payload data (length without the 20 bytes of LEN, ID and NUMBER fields)
     */
    public int getLengthData() {
        return length - 20;
    }

    /**
     * Recomputes over the fields as they stand now, so length, id, number and data must all be set
     * before this is called.
     */
    public boolean isCorrectCrc16() {
        return Crc16.checksum(toBytesForCRC()) == crc16;
    }

    public byte[] getIdExchange() {
        return idExchange;
    }

    public void setIdExchange(byte[] idExchange) {
        this.idExchange = idExchange;
    }

    public int getNumber() {
        return number;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getLength() {
        return length;
    }

    public int getCrc16() {
        return crc16;
    }

    public static class NAKPacket extends WTTPPacket {

        public NAKPacket() {
            // Sixteen zero bytes keep the 18-byte frame full when no exchange id is known.
            this.idExchange = new byte[16];
        }

        public NAKPacket(byte[] idExchange) {
            this.idExchange = idExchange;
        }

        @Override
        public byte[] toBytes() {
            // Eighteen bytes hold the NAK marker, VER and a 16-byte id. No length, number or CRC
            // is sent, which is why isCorrectCrc16 returns true.
            ByteBuffer buffer = ByteBuffer.wrap(new byte[18]);
            buffer.put(NAK);
            buffer.put(VER);
            buffer.put(idExchange);
            return buffer.array();
        }

        @Override
        public boolean isCorrectCrc16() {
            return true;
        }
    }

    public static class ACKPacket extends WTTPPacket {

        public ACKPacket(byte[] idExchange) {
            this.idExchange = idExchange;
        }

        @Override
        public byte[] toBytes() {
            // Same 18-byte layout as NAKPacket, with the ACK marker first.
            ByteBuffer buffer = ByteBuffer.wrap(new byte[18]);
            buffer.put(ACK);
            buffer.put(VER);
            buffer.put(idExchange);
            return buffer.array();
        }

        @Override
        public boolean isCorrectCrc16() {
            return true;
        }
    }
}
