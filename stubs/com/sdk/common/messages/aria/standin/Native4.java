/*
 * Stand-in for native4, the card, EMV and PIN library behind the aria commands' native methods
 * (ReadCard, BeginTransaction, CompleteTransaction, EnterPin, BeginOfflineTransaction,
 * ReloadResources, CreateInitMessage). It works on the terminal through the project's HAL: the
 * card reader of AbstractTerminal (magstripe tracks; for chip and contactless cards the EMV
 * selection, processing options, records and application cryptograms asked of the card itself),
 * the key manager for the card data under the loaded data key, and the online PIN entry handler
 * for the PIN block. Every answer is built from the card's replies and the command's arguments.
 * The Shadow* classes in this package put it behind the commands' native methods under Robolectric.
 */
package com.sdk.common.messages.aria.standin;

import app.util.codec.ByteUtils2;

import com.sdk.common.messages.terminal.BeginEmvTransactionMessage;
import com.sdk.common.messages.terminal.BeginOfflineTrxMessage;
import com.sdk.common.messages.terminal.CompleteEmvTransactionMessage;
import com.sdk.common.messages.terminal.EnterPinMessage;
import com.sdk.common.messages.terminal.ReadCardMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.common.APDUCommand;
import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Native4 {

    static final String ENTRY_MAGSTRIPE = "90";
    static final String ENTRY_CHIP = "05";
    static final String ENTRY_CONTACTLESS = "07";

    private static final long POLL_MS = 50;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The card the last read left in the reader, for the EMV steps that follow it. */
    private static Session session;

    private Native4() {
    }

    private static final class Session {
        boolean emv;
        String pan;
        byte[] aip;
        byte[] cdol1 = new byte[0];
        final Map<String, byte[]> terminalData = new LinkedHashMap<>();
    }

    // ---------------------------------------------------------------- card read

    public static ReadCardMessage readCard(long timeout, String emvTrxType, String amount, String amountOther,
                                           String currency, boolean icc, boolean magstripe, boolean ctls, String keyDK) {
        ReadCardMessage message = new ReadCardMessage();
        BaseCardReader reader = AbstractTerminal.getInstance().getCardReader();
        session = null;
        try {
            reader.enable(magstripe, icc, ctls);
            long end = System.currentTimeMillis() + timeout;
            while (true) {
                if (magstripe && reader.magneticCardSwiped()) {
                    readMagstripe(reader, message);
                    reader.disable();
                    break;
                }
                if (icc && reader.cardInserted()) {
                    reader.resetICC();
                    readEmv(reader, message, false);
                    break;
                }
                if (ctls && reader.ctlsCardTapped()) {
                    readEmv(reader, message, true);
                    break;
                }
                if (System.currentTimeMillis() >= end) {
                    reader.disable();
                    message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_USER_TIMEOUT.code());
                    return message;
                }
                Thread.sleep(POLL_MS);
            }
        } catch (CommonException e) {
            message.setErrorCode(e.getErrorCode().code());
            return message;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_USER_CANCELLED.code());
            return message;
        }
        if (session == null) {
            message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_PROCESSING.code());
            return message;
        }
        message.setPan(session.pan);
        message.setPanMasked(mask(session.pan));
        message.setCurrency(currency);
        if (keyDK != null) {
            try {
                byte[] pan = session.pan.getBytes(StandardCharsets.US_ASCII);
                message.setEncryptedPan(ByteUtils2.toHex(AbstractTerminal.getInstance().getCryptoDevice().getKeyManager()
                        .encrypt(new KeyParams(KeyType.DEFAULT, pan))));
            } catch (CommonException e) {
                message.setErrorCode(e.getErrorCode().code());
                return message;
            }
        }
        message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        return message;
    }

    private static void readMagstripe(BaseCardReader reader, ReadCardMessage message) throws CommonException {
        BaseCardReader.MagneticCardInfo info = new BaseCardReader.MagneticCardInfo();
        reader.readMagneticCard(info);
        String track2 = text(info.getTrack2()).replace(";", "").replace("?", "");
        // the field separator: '=' as the track carries it, 'D' as its hex (track 2 equivalent) form
        int separator = track2.indexOf('=') >= 0 ? track2.indexOf('=') : track2.indexOf('D');
        if (separator < 0) {
            return;
        }
        Session read = new Session();
        read.pan = track2.substring(0, separator);
        message.setExpDate(track2.substring(separator + 1, Math.min(track2.length(), separator + 5)));
        String track1 = text(info.getTrack1());
        String[] fields = track1.split("\\^");
        if (fields.length > 2) {
            message.setCardHolderName(fields[1].trim());
        }
        message.setEntryMode(ENTRY_MAGSTRIPE);
        session = read;
    }

    private static void readEmv(BaseCardReader reader, ReadCardMessage message, boolean contactless) throws CommonException {
        byte[] directory = select(reader, (contactless ? "2PAY.SYS.DDF01" : "1PAY.SYS.DDF01").getBytes(StandardCharsets.US_ASCII));
        if (directory == null) {
            return;
        }
        byte[] aid = Tlv.find(directory, "4F");
        if (aid == null) {
            byte[] sfi = Tlv.find(directory, "88");
            byte[] entry = sfi == null ? null : exchange(reader, 0x00, 0xB2, 1, ((sfi[0] & 0xFF) << 3) | 4, null);
            aid = entry == null ? null : Tlv.find(entry, "4F");
        }
        byte[] application = aid == null ? null : select(reader, aid);
        if (application == null) {
            return;
        }
        Session read = new Session();
        read.emv = true;
        byte[] options = exchange(reader, 0x80, 0xA8, 0, 0, new byte[]{(byte) 0x83, 0x00});
        if (options == null) {
            return;
        }
        read.aip = Tlv.find(options, "82");
        byte[] afl = Tlv.find(options, "94");
        Map<String, byte[]> records = new LinkedHashMap<>();
        for (int i = 0; afl != null && i + 3 < afl.length; i += 4) {
            int sfi = (afl[i] & 0xFF) >> 3;
            for (int record = afl[i + 1] & 0xFF; record <= (afl[i + 2] & 0xFF); record++) {
                byte[] data = exchange(reader, 0x00, 0xB2, record, (sfi << 3) | 4, null);
                if (data != null) {
                    Tlv.collect(data, records);
                }
            }
        }
        byte[] pan = records.get("5A");
        byte[] track2 = records.get("57");
        if (pan == null && track2 != null) {
            pan = track2;
        }
        if (pan == null) {
            return;
        }
        String panDigits = ByteUtils2.toHex(pan);
        int end = panDigits.indexOf('D') >= 0 ? panDigits.indexOf('D') : panDigits.indexOf('F');
        read.pan = end >= 0 ? panDigits.substring(0, end) : panDigits;
        if (records.get("8C") != null) {
            read.cdol1 = records.get("8C");
        }
        message.setAID(ByteUtils2.toHex(aid));
        message.setAIP(read.aip == null ? null : ByteUtils2.toHex(read.aip));
        byte[] label = Tlv.find(application, "50");
        message.setAppLabel(label == null ? null : new String(label, StandardCharsets.US_ASCII));
        byte[] expiry = records.get("5F24");
        message.setExpDate(expiry == null ? null : ByteUtils2.toHex(expiry).substring(0, 4));
        byte[] holder = records.get("5F20");
        message.setCardHolderName(holder == null ? null : new String(holder, StandardCharsets.US_ASCII).trim());
        byte[] sequence = records.get("5F34");
        message.setPanSn(sequence == null ? null : ByteUtils2.toHex(sequence));
        byte[] atc = exchange(reader, 0x80, 0xCA, 0x9F, 0x36, null);
        message.setATC(atc == null ? null : ByteUtils2.toHex(Tlv.find(atc, "9F36")));
        message.setEntryMode(contactless ? ENTRY_CONTACTLESS : ENTRY_CHIP);
        session = read;
    }

    // ---------------------------------------------------------------- EMV

    public static BeginEmvTransactionMessage beginTransaction(String emvTrxType, String amount, String amountOther, String currency) {
        BeginEmvTransactionMessage message = new BeginEmvTransactionMessage();
        Map<String, byte[]> answer = firstCryptogram(0x80, emvTrxType, amount, amountOther, currency, message);
        if (answer == null) {
            return message;
        }
        message.setAC1(hex(answer.get("9F26")));
        message.setATC(hex(answer.get("9F36")));
        message.setCID1(hex(answer.get("9F27")));
        message.setIssuerAppData(hex(answer.get("9F10")));
        message.setRND(hex(session.terminalData.get("9F37")));
        message.setTVR(hex(session.terminalData.get("95")));
        message.setTSI(hex(session.terminalData.get("9B")));
        message.setTrxDate(hex(session.terminalData.get("9A")));
        message.setTrxTime(hex(session.terminalData.get("9F21")));
        message.setAmountOther(amountOther);
        message.setEmvDump(dump(answer));
        message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        return message;
    }

    public static BeginOfflineTrxMessage beginOfflineTransaction(String emvTrxType, String amount, String currency) {
        BeginOfflineTrxMessage message = new BeginOfflineTrxMessage();
        Map<String, byte[]> answer = firstCryptogram(0x40, emvTrxType, amount, null, currency, message);
        if (answer == null) {
            return message;
        }
        message.setAC1(hex(answer.get("9F26")));
        message.setATC(hex(answer.get("9F36")));
        message.setCID1(hex(answer.get("9F27")));
        message.setIssuerAppData(hex(answer.get("9F10")));
        message.setRND(hex(session.terminalData.get("9F37")));
        message.setTVR(hex(session.terminalData.get("95")));
        message.setTSI(hex(session.terminalData.get("9B")));
        message.setTrxDate(hex(session.terminalData.get("9A")));
        message.setEmvDump(dump(answer));
        message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        return message;
    }

    /**
     * GENERATE AC over the card's CDOL1 with the terminal's data: an ARQC (0x80) to go online, a TC
     * (0x40) to approve offline. The card answers with the cryptogram type it chose.
     */
    private static Map<String, byte[]> firstCryptogram(int type, String emvTrxType, String amount, String amountOther,
                                                       String currency, TerminalMessage message) {
        if (session == null || !session.emv) {
            message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_PROCESSING.code());
            return null;
        }
        Date now = new Date();
        byte[] unpredictable = new byte[4];
        RANDOM.nextBytes(unpredictable);
        Map<String, byte[]> data = session.terminalData;
        data.put("9F02", bcd(amount, 6));
        data.put("9F03", bcd(amountOther, 6));
        data.put("5F2A", bcd(currency, 2));
        data.put("9C", bcd(emvTrxType, 1));
        data.put("9A", ByteUtils2.fromHex(new SimpleDateFormat("yyMMdd", Locale.ROOT).format(now)));
        data.put("9F21", ByteUtils2.fromHex(new SimpleDateFormat("HHmmss", Locale.ROOT).format(now)));
        data.put("9F37", unpredictable);
        data.put("95", new byte[5]);
        data.put("9B", new byte[]{(byte) 0xE8, 0x00});
        return generateAc(type, session.cdol1, message);
    }

    public static CompleteEmvTransactionMessage completeTransaction(String rc, String iad, String authCode) {
        CompleteEmvTransactionMessage message = new CompleteEmvTransactionMessage();
        if (session == null || !session.emv) {
            message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_PROCESSING.code());
            return message;
        }
        if (rc != null) {
            session.terminalData.put("8A", rc.getBytes(StandardCharsets.US_ASCII));
        }
        if (authCode != null) {
            session.terminalData.put("89", authCode.getBytes(StandardCharsets.US_ASCII));
        }
        if (iad != null) {
            session.terminalData.put("91", ByteUtils2.fromHex(iad));
        }
        // the issuer's approval asks the card for a TC, anything else for an AAC
        byte[] cdol2 = concat(Tlv.tagLength("8A", 2), Tlv.tagLength("95", 5), Tlv.tagLength("9F37", 4));
        Map<String, byte[]> answer = generateAc("00".equals(rc) ? 0x40 : 0x00, cdol2, message);
        releaseReader();
        if (answer == null) {
            return message;
        }
        message.setCID2(hex(answer.get("9F27")));
        message.setAC2(hex(answer.get("9F26")));
        message.setIappData(hex(answer.get("9F10")));
        message.setTVR(hex(session.terminalData.get("95")));
        message.setTSI(hex(session.terminalData.get("9B")));
        message.setRc(rc);
        message.setEmvDump(dump(answer));
        message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        return message;
    }

    private static Map<String, byte[]> generateAc(int type, byte[] dol, TerminalMessage message) {
        try {
            byte[] reply = exchange(AbstractTerminal.getInstance().getCardReader(), 0x80, 0xAE, type, 0,
                    Tlv.buildDol(dol, session.terminalData));
            if (reply == null) {
                message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_PROCESSING.code());
                return null;
            }
            Map<String, byte[]> answer = new LinkedHashMap<>();
            Tlv.collect(reply, answer);
            return answer;
        } catch (CommonException e) {
            message.setErrorCode(e.getErrorCode().code());
            return null;
        }
    }

    // ---------------------------------------------------------------- PIN

    /**
     * Online PIN on the terminal's PIN entry handler: the session PIN key comes as hex, encrypted
     * under the PIN master key; the PIN block comes back encrypted under it.
     */
    public static EnterPinMessage enterPin(String securedPin, String pan) {
        EnterPinMessage message = new EnterPinMessage();
        String cardPan = pan != null ? pan : session == null ? null : session.pan;
        BaseOnlinePinEntryHandler handler = AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler();
        try {
            int started = handler.startOnlinePinEntry(cardPan, securedPin == null ? null : ByteUtils2.fromHex(securedPin));
            if (started != BaseOnlinePinEntryHandler.START_ONLINE_PIN_ENTRY_SUCCESS) {
                message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_PROCESSING.code());
                return message;
            }
            byte[] pinBlock = new byte[8];
            int result = handler.onlinePinEntered(pinBlock);
            if (result == BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS) {
                message.setPinblock(ByteUtils2.toHex(pinBlock));
                message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
            } else if (result == BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_TIMEOUT) {
                message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_USER_TIMEOUT.code());
            } else if (result == BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_CANCELED) {
                message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_USER_CANCELLED.code());
            } else {
                message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_PROCESSING.code());
            }
            handler.stopOnlinePinEntry();
        } catch (CommonException e) {
            message.setErrorCode(e.getErrorCode().code());
        }
        return message;
    }

    // ---------------------------------------------------------------- card exchange

    private static byte[] select(BaseCardReader reader, byte[] name) throws CommonException {
        return exchange(reader, 0x00, 0xA4, 0x04, 0x00, name);
    }

    /** The data of a 90 00 answer, or null for any other status. */
    private static byte[] exchange(BaseCardReader reader, int cla, int ins, int p1, int p2, byte[] data) throws CommonException {
        APDUCommand command = new APDUCommand();
        command.setCla((byte) cla);
        command.setIns((byte) ins);
        command.setP1((byte) p1);
        command.setP2((byte) p2);
        command.setLc(data == null ? 0 : data.length);
        command.setDataIn(data == null ? new byte[0] : data);
        command.setLe(0);
        reader.exchangeAPDU(command);
        if ((command.getSwa() & 0xFF) != 0x90 || command.getSwb() != 0 || command.getDataOut() == null) {
            return null;
        }
        return Arrays.copyOf(command.getDataOut(), command.getDataOutLen());
    }

    /** Ends the card session: the reader is switched off once the transaction's last cryptogram is in. */
    private static void releaseReader() {
        try {
            AbstractTerminal.getInstance().getCardReader().disable();
        } catch (CommonException e) {
            // the next read enables the reader again
        }
    }

    // ---------------------------------------------------------------- values

    private static String text(byte[] track) {
        return track == null ? "" : new String(track, StandardCharsets.US_ASCII).replace("\0", "").trim();
    }

    static String mask(String pan) {
        if (pan == null || pan.length() < 10) {
            return pan;
        }
        StringBuilder masked = new StringBuilder(pan.substring(0, 6));
        for (int i = 6; i < pan.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(pan.substring(pan.length() - 4)).toString();
    }

    /** Decimal digits right-aligned in a BCD field of the given length; no digits give zeros. */
    static byte[] bcd(String digits, int length) {
        byte[] out = new byte[length];
        if (digits == null || digits.isEmpty() || !digits.matches("\\d+")) {
            return out;
        }
        byte[] packed = ByteUtils2.decimalToBcd(Long.parseLong(digits));
        int copy = Math.min(packed.length, length);
        System.arraycopy(packed, packed.length - copy, out, length - copy, copy);
        return out;
    }

    private static String hex(byte[] value) {
        return value == null ? null : ByteUtils2.toHex(value);
    }

    private static String dump(Map<String, byte[]> answer) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, byte[]> field : answer.entrySet()) {
            byte[] encoded = Tlv.encode(field.getKey(), field.getValue());
            out.write(encoded, 0, encoded.length);
        }
        return ByteUtils2.toHex(out.toByteArray());
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
