/*
 * Holds one value whose form depends on a type byte: types 3 and 7 carry a byte payload, and types
 * 1, 2, 4 to 6 and 8 to 12 carry an int number. setType must run before readFrom, because readFrom
 * chooses which stream read to make from the current type. toString then formats whichever field
 * that type uses.
 */
package com.mf.mpos.pub.result;

import com.dorvafen.messaging.HexStream;
import com.mf.mpos.util.ByteUtils3;

public class TypedValueResult extends BaseResult {
    private byte type;
    private byte[] payload;

    /**
     * Meaningful only for the numeric types; for types 3 and 7 it keeps whatever value it had
     * before.
     */
    private int number;

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Types 3 and 7 print the payload as hex and the other listed types print the number in
        // decimal. Any other type, e.g. 0 or 13, gives an empty string.
        switch (type) {
            case 1:
                builder.append(Integer.toString(number));
                break;
            case 2:
                builder.append(Integer.toString(number));
                break;
            case 3:
                builder.append(ByteUtils3.toHex(payload));
                break;
            case 4:
                builder.append(Integer.toString(number));
                break;
            case 5:
                builder.append(Integer.toString(number));
                break;
            case 6:
                builder.append(Integer.toString(number));
                break;
            case 7:
                builder.append(ByteUtils3.toHex(payload));
                break;
            case 8:
                builder.append(Integer.toString(number));
                break;
            case 9:
                builder.append(Integer.toString(number));
                break;
            case 10:
                builder.append(Integer.toString(number));
                break;
            case 11:
                builder.append(Integer.toString(number));
                break;
            case 12:
                builder.append(Integer.toString(number));
                break;
        }

        return builder.toString();
    }

    public void readFrom(HexStream stream) {
        // With type 0 (the default) or any value above 12, nothing is read: number and payload
        // stay unchanged and the stream is left where it was.
        switch (type) {
            case 1:
                number = stream.readInt();
                break;
            case 2:
                number = stream.readInt();
                break;
            case 3:
                payload = stream.readBytes();
                break;
            case 4:
                number = stream.readInt();
                break;
            case 5:
                number = stream.readInt();
                break;
            case 6:
                number = stream.readInt();
                break;
            case 7:
                payload = stream.readBytes();
                break;
            case 8:
                number = stream.readInt();
                break;
            case 9:
                number = stream.readInt();
                break;
            case 10:
                number = stream.readInt();
                break;
            case 11:
                number = stream.readInt();
                break;
            case 12:
                number = stream.readInt();
                break;
        }
    }



}
