/*
 * Renders an APDUCommand as a multi-line log block. An inbound command shows its CLA, INS, P1 and
 * P2 bytes and input data, and an outbound one shows its SW1/SW2 status and output data. format
 * picks the layout from the constructor flag, names the command through commandName, lines values
 * up under their headers with padTo, and dumps data through hexDump and asciiText. Formatting an
 * outbound command also replaces its output array.
 */
package com.torrovik.common;

import app.util.codec.ByteUtils2;
import com.torrovik.utils.logger.LogFormatter;
import com.google.common.base.Joiner;

import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class APDUFormatter implements LogFormatter<APDUCommand> {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    // inbound => APDUCommand sent
    private boolean inbound;

    public APDUFormatter(boolean inbound) {
        this.inbound = inbound;
    }

    /**
     * Null or empty input gives an empty string; otherwise one line per 16 bytes, so 20 bytes give
     * a 16-byte row and a 4-byte row, joined with no trailing newline.
     */
    private String hexDump(byte[] bytes) {
        if (bytes == null)
            return "";

        List<String> lines = new ArrayList<>();
        for (int i = 0; i < bytes.length; i += 16) {
            byte[] line = Arrays.copyOfRange(bytes, i, Math.min(i + 16, bytes.length));
            List<String> hexStrList = new ArrayList<>();
            for (byte b : line) {
                hexStrList.add(ByteUtils2.toHex(b));
            }
            String hex = Joiner.on(" ").join(hexStrList);
            String ascii = asciiText(line);
            // Left-justifying the hex column to 50 characters keeps the ASCII column of a short
            // last row in line with the full rows.
            lines.add(String.format(" %-50s %s", hex, ascii));
        }

        return Joiner.on("\n").join(lines);

    }

    /**
     * Copies source[0..len) into a new array; len 0 gives an empty array, and len beyond
     * source.length throws ArrayIndexOutOfBoundsException.
     */
    private byte[] copyPrefix(byte[] source, int len) {
        List<Byte> buf = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            buf.add(source[i]);
        }
        byte[] result = new byte[buf.size()];
        for (int i = 0; i < buf.size(); i++) {
            result[i] = buf.get(i);
        }
        return result;
    }

    /**
     * Bytes outside US-ASCII become '.', then control characters become '.', so 0x41 0x0A 0xFF
     * gives "A..". If decoding throws, the platform default charset is used with no replacement.
     */
    private String asciiText(byte[] bytes) {
        String result;
        try {
            CharsetDecoder decoder = StandardCharsets.US_ASCII.newDecoder();
            decoder.onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE)
                    .replaceWith(".");
            result = decoder.decode(ByteBuffer.wrap(bytes)).toString();
            result = result.replaceAll("\\p{Cntrl}", ".");
        } catch (Exception e) {
            result = new String(bytes);
        }
        return result;
    }

    /**
     * Pads v with spaces to the length of header n; a two-character value under "CLA" gets one
     * space, and a value as long as n or longer is returned unchanged.
     */
    private String padTo(String n, String v) {
        StringBuilder sb = new StringBuilder(v);
        for (int i = 0; i < n.length() - v.length(); i++) {
            sb.append(" ");

        }
        return sb.toString();
    }

    /**
     * Known CLA/INS pairs are grouped by CLA, with 0x84 and 0x8C sharing one group; any other pair
     * falls back to the hex of both bytes.
     */
    private String commandName(byte cla, byte ins) {
        String name = ByteUtils2.toHex(new byte[]{cla, ins});

        if (cla == 0) {

            // The (byte) casts matter because Java bytes are signed: 0x82 as an int is 130, which
            // no byte equals, while (byte) 0x82 is -126.
            if (ins == (byte) 0x82) {
                return "EXTERNAL AUTHENTICATE";
            } else if (ins == (byte) 0x84) {
                return "GET CHALLENGE";
            } else if (ins == (byte) 0x88) {
                return "INTERNAL AUTHENTICATE";
            } else if (ins == (byte) 0xa4) {
                return "SELECT";
            } else if (ins == (byte) 0xb2) {
                return "READ RECORD";
            } else if (ins == (byte) 0x20) {
                return "VERIFY";
            }

        } else if (cla == (byte) 0x80) {
            if (ins == (byte) 0xa6) {
                return "PERFORM TRANSACTION";
            } else if (ins == (byte) 0xa8) {
                return "GET PROCESSING OPTIONS";
            } else if (ins == (byte) 0xaa) {
                return "COMPLETE TRANSACTION";
            } else if (ins == (byte) 0xae) {
                return "GENERATE AC";
            } else if (ins == (byte) 0xca) {
                return "GET DATA";
            } else if (ins == (byte) 0xea) {
                return "EXCHANGE RELAY RESISTANCE DATA";
            }

        } else if (cla == (byte) 0x84 || cla == (byte) 0x8c) {
            if (ins == (byte) 0x16) {
                return "CARD BLOCK";
            } else if (ins == (byte) 0x18) {
                return "APPLICATION UNBLOCK";
            } else if (ins == (byte) 0x1e) {
                return "APPLICATION BLOCK";
            } else if (ins == (byte) 0x24) {
                return "PIN CHANGE/UNBLOCK";
            }

        }
        return name;
    }

    @Override
    public String format(APDUCommand command) {
        StringBuilder sb = new StringBuilder(" \n");

        if (inbound) {
            // Length is printed in hex, then decimal, so 32 bytes show as Data[20 (32)];
            // getDataIn() must be non-null, since its length is read before hexDump's null check.
            sb.append("[ExchangeAPDU.============== IN ==============]  ")
                    .append(commandName(command.getCla(), command.getIns())).append("\n")
                    .append(" CLA INS P1 P2\n")
                    .append(" ")
                    .append(padTo("CLA", ByteUtils2.toHex(command.getCla())))
                    .append(" ")
                    .append(padTo("INS", ByteUtils2.toHex(command.getIns())))
                    .append(" ")
                    .append(padTo("P1", ByteUtils2.toHex(command.getP1())))
                    .append(" ")
                    .append(padTo("P2", ByteUtils2.toHex(command.getP2()))).append("\n")
                    .append(" Data[").append(Integer.toString(command.getDataIn().length, 16))
                    .append(" (").append(command.getDataIn().length).append(")]:\n")
                    .append(hexDump(command.getDataIn()))
                    .append("\n")
                    .append("[ExchangeAPDU.============== END =============]  ")
                    .append(commandName(command.getCla(), command.getIns()))
                    .append("\n");
        } else {
            // Trims the output array to getDataOutLen() before the dump; this replaces the
            // command's array, and a length beyond the array throws in copyPrefix.
            command.setDataOut(copyPrefix(command.getDataOut(), command.getDataOutLen()));

            sb.append("[ExchangeAPDU.============== OUT =============]  ")
                    .append(commandName(command.getCla(), command.getIns())).append("\n")
                    .append(" SW1 SW2\n")
                    .append(" ")
                    .append(padTo("SW1", ByteUtils2.toHex(command.getSwa())))
                    .append(" ")
                    .append(padTo("SW2", ByteUtils2.toHex(command.getSwb())))
                    .append("\n")
                    .append(" Data[").append(Integer.toString(command.getDataOutLen(), 16))
                    .append(" (").append(command.getDataOutLen()).append(")]:\n")
                    .append(hexDump(command.getDataOut()))
                    .append("\n")
                    .append("[ExchangeAPDU.============== END =============]  ")
                    .append(commandName(command.getCla(), command.getIns()))
                    .append("\n");
        }
        return sb.toString();
    }
}
