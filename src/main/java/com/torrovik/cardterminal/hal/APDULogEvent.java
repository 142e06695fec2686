/*
 * Builds log events that describe one APDU exchange with a card. req formats the command header
 * and its input data, and rsp formats the status words and output data from the same command
 * object. Both first read a logging flag from the terminal singleton's preferences. When logging
 * is off they return an event with empty text and enable false. AbstractTerminal must already have
 * an instance, because getInstance throws otherwise.
 */
package com.torrovik.cardterminal.hal;

import android.content.Context;

import com.torrovik.common.APDUCommand;
import com.torrovik.common.logger.ILogEvent;
import com.sdk.common.AppConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.codec.ByteUtils2;

public class APDULogEvent implements ILogEvent {
    String msg;
    boolean enable;

    /**
     * The timestamp pattern "dd.MM.yyyy HH:mm:ss" is 19 characters, so 20 spaces line "APDU:" up
     * under the first line's "APDU:". Adding the 6 characters of "APDU: " gives the 26 used to
     * align the field lines.
     */
    static final String SP20 = "                    ";
    static final String SP26 = "                          ";

    private APDULogEvent(String msg, boolean enable) {
        this.msg = msg;
        this.enable = enable;
    }

    public static ILogEvent req(APDUCommand command, Context context) {
        if (!isNeedLogs(context)) return new APDULogEvent("", false);

        StringBuilder msg = new StringBuilder();
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // threads.
        String dateTxt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
        // Byte fields print through %02x, which Formatter renders unsigned, so CLA 0x80 prints
        // "80". Each byte becomes two hex digits, so the input hex is cut to Lc*2 characters; for
        // example Lc 5 keeps 10. dataIn must hold at least Lc bytes or substring throws.
        msg
                .append(FMT(
                        "%1$s APDU: ----> REQUEST START;    [%2$s]\n",
                            dateTxt,
                            commandName(command.getCla(), command.getIns())
                        )
                )
                .append(FMT(SP26 + "Cla: %1$02x; ", command.getCla()))
                .append(FMT("Ins: %1$02x; ", command.getIns()))
                .append(FMT("P1: %1$02x; ", command.getP1()))
                .append(FMT("P2: %1$02x; ", command.getP2()))
                .append(FMT("Lc: %1$02x;\n", command.getLc()))
                .append(
                        FMT(
                                SP26 + "IN: %1$s\n",
                                command.getDataIn() == null ? "" : ByteUtils2.toHex(command.getDataIn())
                                        .substring(0, command.getLc() * 2)
                        )
                )
                .append(FMT(SP26 + "Le: %1$02x;\n", command.getLe()))
                .append(FMT(SP20 + "APDU: ----> REQUEST END \n"));
        return new APDULogEvent(msg.toString(), true);
    }

    public static ILogEvent rsp(APDUCommand command, Context context) {
        if (!isNeedLogs(context)) return new APDULogEvent("", false);

        StringBuilder msg = new StringBuilder();
        // Output hex is cut to getDataOutLen()*2 characters, so the output buffer must be at least
        // that long.
        msg
                .append(FMT(SP20 + "APDU: <---- RESPONSE START \n"))
                .append(FMT(SP26 + "Swa: %1$02x; ", command.getSwa()))
                .append(FMT("Swb: %1$02x; ", command.getSwb()))
                .append(FMT("Out len: %1$02x;\n", command.getDataOutLen())
                )
                .append(
                        FMT(
                                SP26 + "OUT: %1$s \n",
                                command.getDataOut() == null ? "" : ByteUtils2.toHex(command.getDataOut())
                                        .substring(0, command.getDataOutLen() * 2)
                        )
                )
                .append(FMT(SP20 + "APDU: <---- RESPONSE END \n"));
        return new APDULogEvent(msg.toString(), true);
    }

    /**
     * Starts from the hex of both bytes and replaces it with a name only for the listed CLA/INS
     * pairs. For example, 0x00/0xA4 gives "SELECT", while an unknown pair keeps its hex. The casts
     * are needed because Java bytes are signed, so (byte) 0x82 is -126.
     */
    private static String commandName(byte cla, byte ins) {
        String hex = ByteUtils2.toHex(new byte[]{cla, ins});

        if ((cla == (byte) 0x00)) {
            if (ins == (byte) 0x82) hex = "EXTERNAL AUTHENTICATE";
            else if (ins == (byte) 0x84) hex = "GET CHALLENGE";
            else if (ins == (byte) 0x88) hex = "INTERNAL AUTHENTICATE";
            else if (ins == (byte) 0xA4) hex = "SELECT";
            else if (ins == (byte) 0xB2) hex = "READ RECORD";
            else if (ins == (byte) 0x20) hex = "VERIFY";
        } else if ((cla == (byte) 0x80)) {
            if (ins == (byte) 0xA6) hex = "PERFORM TRANSACTION";
            else if (ins == (byte) 0xA8) hex = "GET PROCESSING OPTIONS";
            else if (ins == (byte) 0xAA) hex = "COMPLETE TRANSACTION";
            else if (ins == (byte) 0xAE) hex = "GENERATE AC";
            else if (ins == (byte) 0xCA) hex = "GET DATA";
            else if (ins == (byte) 0xEA) hex = "EXCHANGE RELAY RESISTANCE DATA";
        } else if (cla == (byte) 0x84 || cla == (byte) 0x8C) {
            if (ins == (byte) 0x16) hex = "CARD BLOCK";
            else if (ins == (byte) 0x18) hex = "APPLICATION UNBLOCK";
            else if (ins == (byte) 0x1E) hex = "APPLICATION BLOCK";
            else if (ins == (byte) 0x24) hex = "PIN CHANGE/UNBLOCK";
        }

        return hex;
    }

    /**
     * Even calls with no parameters go through String.format, so a literal percent sign must be
     * written as %%.
     */
    public static String FMT(String msg, Object... params) {
        return String.format(msg, params);
    }

    private static boolean isNeedLogs(Context context) {
        String prefValue = AbstractTerminal.getInstance().getPreferences().getData(
                context,
                AppConstants.logEnableKey
        );

        // A missing or empty setting counts as enabled, so logging is on by default.
        if (prefValue == null || prefValue.isEmpty()) return true;

        // parseBoolean yields true only for "true" in any letter case, so a value such as "yes"
        // turns logging off.
        return Boolean.parseBoolean(prefValue);
    }

    @Override
    public String tag() {
        return "APDU";
    }

    @Override
    public String msg() {
        return msg;
    }

    @Override
    public boolean enable() {
        return enable;
    }
}
