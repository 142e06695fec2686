// Stand-in for the external P30 PIN pad on the far end of the USB cable: it reads the request
// frames of the PIN pad SDK (see com.ex.trans.api.ExComm), keeps the PIN pad's state (keys,
// screen, lamps, card slots, the cardholder's keypad) and answers with response frames.
package com.ralritro.usb.peer;

import com.ex.trans.api.ExComm;
import com.ralritro.usb.driver.UsbPeer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys sit on two levels. Level one: master keys by key set and slot, loaded in clear
 * (WriteMKey), and main keys by key type and slot, loaded under the master key of the same slot
 * (WriteKey). Level two: session keys by key type, slot and kind (0 MAC, 1 log, 2 data, 3 PIN),
 * loaded under the main key of their type and slot (WriteWKey). The slot is the low nibble of the
 * usage byte; in a DES call the index's high bit asks for decryption. Cards are APDU handlers
 * (command in, response with SW1 SW2 out).
 */
public class P30PinPad implements UsbPeer {
    private static final Charset DISPLAY_CHARSET = Charset.forName("GBK");
    private static final int STATUS_OK = 0;
    private static final int STATUS_ERROR = 1;
    private static final int PIN_CANCELLED = 2;
    private static final int PIN_TIMEOUT = 3;
    private static final int PIN_ERROR = 4;
    private static final int MAG_READ_OK = 0x31;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    private final String name;
    private final String serialNumber;
    private final Map<String, String> versions = new LinkedHashMap<>();
    private static final int LEVEL_ONE = 1;

    private final Map<String, byte[]> levelOneKeys = new HashMap<>();
    private final Map<String, byte[]> sessionKeys = new HashMap<>();
    private final Map<String, String> files = new HashMap<>();
    private final Map<Integer, String> screen = new HashMap<>();
    private final List<Integer> beeps = new ArrayList<>();
    private String shownFile;
    private int lamps;
    private boolean piccOpen;
    private boolean magOpen;
    private Function<byte[], byte[]> contactCard;
    private Function<byte[], byte[]> contactlessCard;
    private byte[] contactlessUid;
    private String swipedTracks;
    private String typedPin;
    private boolean cancelPressed;
    private long pinTimeoutMs = 30_000;

    public P30PinPad(String name, String serialNumber, String appVersion) {
        this.name = name;
        this.serialNumber = serialNumber;
        versions.put("PINPAD_APPVER", appVersion);
    }

    // ---- the world around the PIN pad ----

    public synchronized void insert(Function<byte[], byte[]> card) {
        contactCard = card;
    }

    public synchronized void tap(Function<byte[], byte[]> card, byte[] uid) {
        contactlessCard = card;
        contactlessUid = uid;
    }

    public synchronized void swipe(String track1) {
        swipedTracks = track1;
    }

    /**
     * The cardholder types these digits and presses Enter.
     */
    public synchronized void type(String digits) {
        typedPin = digits;
        notifyAll();
    }

    public synchronized void pressCancel() {
        cancelPressed = true;
        notifyAll();
    }

    public synchronized void setPinTimeoutMs(long pinTimeoutMs) {
        this.pinTimeoutMs = pinTimeoutMs;
    }

    public synchronized Map<Integer, String> getScreen() {
        return new HashMap<>(screen);
    }

    public synchronized String getShownFile() {
        return shownFile;
    }

    public synchronized String getFile(String file) {
        return files.get(file);
    }

    public synchronized List<Integer> getBeeps() {
        return new ArrayList<>(beeps);
    }

    public synchronized boolean isLit(int mask) {
        return (lamps & mask) == mask;
    }

    // ---- the cable ----

    @Override
    public void receive(byte[] data) {
        byte[] frame = null;
        synchronized (input) {
            input.write(data, 0, data.length);
            byte[] pending = input.toByteArray();
            int length = pending.length > 0 && pending[0] == ExComm.STX ? ExComm.frameLength(pending, pending.length, 1) : 0;
            if (pending.length > 0 && pending[0] != ExComm.STX) {
                // a raw control word from the host: "CANCELTOQUIT" ends a PIN entry
                if (new String(pending, StandardCharsets.US_ASCII).startsWith("CANCELTOQUIT")) {
                    pressCancel();
                }
                input.reset();
            } else if (length > 0) {
                frame = Arrays.copyOf(pending, length);
                input.reset();
                input.write(pending, length, pending.length - length);
            }
        }
        if (frame != null) {
            final byte[] request = frame;
            worker.execute(() -> answer(request));
        }
    }

    @Override
    public int transmit(byte[] buffer, int timeoutMs) {
        synchronized (output) {
            long end = System.currentTimeMillis() + timeoutMs;
            while (output.size() == 0 && System.currentTimeMillis() < end) {
                try {
                    output.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
            byte[] pending = output.toByteArray();
            int count = Math.min(buffer.length, pending.length);
            System.arraycopy(pending, 0, buffer, 0, count);
            output.reset();
            output.write(pending, count, pending.length - count);
            return count;
        }
    }

    private void answer(byte[] frame) {
        if (ExComm.lrc(frame, 1, frame.length - 2) != frame[frame.length - 1]) {
            return;
        }
        int command = frame[1] & 0xFF;
        List<byte[]> args = ExComm.readBlocks(Arrays.copyOfRange(frame, 0, frame.length - 1), 2);
        Result result;
        try {
            result = execute(command, args);
        } catch (RuntimeException e) {
            result = new Result(STATUS_ERROR);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(result.status >> 24);
        body.write(result.status >> 16);
        body.write(result.status >> 8);
        body.write(result.status);
        body.write(result.outputs.length);
        for (byte[] out : result.outputs) {
            ExComm.writeBlock(body, out);
        }
        byte[] reply = ExComm.frame(body.toByteArray());
        synchronized (output) {
            output.write(reply, 0, reply.length);
            output.notifyAll();
        }
    }

    private Result execute(int command, List<byte[]> a) {
        switch (command) {
            case ExComm.CMD_CHECK_STATE:
                return new Result(STATUS_OK);
            case ExComm.CMD_GET_NAME:
                return new Result(STATUS_OK, name.getBytes(StandardCharsets.UTF_8));
            case ExComm.CMD_READ_SN:
                return new Result(STATUS_OK, serialNumber.getBytes(StandardCharsets.US_ASCII));
            case ExComm.CMD_GET_VERSION:
                return new Result(STATUS_OK, versionRecords());
            case ExComm.CMD_WRITE_MKEY:
                return storeKey(levelOneKeys, num(a, 0) + ":" + num(a, 1), a.get(2));
            case ExComm.CMD_WRITE_WKEY: {
                int slot = num(a, 2) & 0x0F;
                return storeKey(sessionKeys, num(a, 0) + ":" + slot + ":" + num(a, 1), unwrap(num(a, 0), slot, a.get(3)));
            }
            case ExComm.CMD_WRITE_KEY:
                return writeKey(num(a, 0), num(a, 1), a.get(2), num(a, 4), a.get(5));
            case ExComm.CMD_DES:
                return des(num(a, 0), num(a, 1), num(a, 2), a.get(3));
            case ExComm.CMD_MAC:
                return mac(num(a, 1), num(a, 3), a.get(2));
            case ExComm.CMD_PRE_GET_PWD:
                synchronized (this) {
                    screen.put(0, new String(a.get(1), DISPLAY_CHARSET));
                }
                return new Result(STATUS_OK);
            case ExComm.CMD_GET_PWD:
                return getPin(num(a, 0), num(a, 2), num(a, 4), new String(a.get(3), StandardCharsets.US_ASCII));
            case ExComm.CMD_SCR_CLS:
                synchronized (this) {
                    screen.clear();
                    shownFile = null;
                }
                return new Result(STATUS_OK);
            case ExComm.CMD_SCR_DISP:
                synchronized (this) {
                    screen.put(num(a, 0), new String(a.get(2), DISPLAY_CHARSET));
                }
                return new Result(STATUS_OK);
            case ExComm.CMD_SCR_FACE:
                synchronized (this) {
                    for (byte[] face : a) {
                        screen.put((int) face[0], new String(face, 3, face.length - 3, StandardCharsets.UTF_8));
                    }
                }
                return new Result(STATUS_OK);
            case ExComm.CMD_SCR_FONT:
            case ExComm.CMD_SCR_BACKLIGHT:
                return new Result(STATUS_OK);
            case ExComm.CMD_QR_ENCODE:
                synchronized (this) {
                    files.put(new String(a.get(1), DISPLAY_CHARSET), new String(a.get(0), DISPLAY_CHARSET));
                }
                return new Result(STATUS_OK);
            case ExComm.CMD_SHOW_BMP:
                synchronized (this) {
                    String file = new String(a.get(0), DISPLAY_CHARSET);
                    if (!files.containsKey(file)) {
                        return new Result(STATUS_ERROR);
                    }
                    shownFile = file;
                }
                return new Result(STATUS_OK);
            case ExComm.CMD_DEL_FILE:
                synchronized (this) {
                    files.remove(new String(a.get(0), StandardCharsets.US_ASCII));
                }
                return new Result(STATUS_OK);
            case ExComm.CMD_BEEP:
                synchronized (this) {
                    beeps.add(num(a, 0));
                }
                return new Result(STATUS_OK);
            case ExComm.CMD_LED_ON:
                synchronized (this) {
                    lamps |= num(a, 0);
                }
                return new Result(STATUS_OK);
            case ExComm.CMD_LED_OFF:
                synchronized (this) {
                    lamps &= ~num(a, 0);
                }
                return new Result(STATUS_OK);
            case ExComm.CMD_PICC_OPEN:
                synchronized (this) {
                    piccOpen = true;
                }
                return new Result(STATUS_OK);
            case ExComm.CMD_PICC_CLOSE:
                synchronized (this) {
                    piccOpen = false;
                }
                return new Result(STATUS_OK);
            case ExComm.CMD_PICC_CHECK:
                synchronized (this) {
                    if (!piccOpen || contactlessCard == null) {
                        return new Result(-1);
                    }
                    return new Result(STATUS_OK, new byte[]{'A'}, contactlessUid);
                }
            case ExComm.CMD_PICC_APDU:
                return apdu(contactlessCard, a.get(1));
            case ExComm.CMD_ICC_DETECT:
                synchronized (this) {
                    return new Result(contactCard != null ? STATUS_OK : -1);
                }
            case ExComm.CMD_ICC_POWER_OFF:
                return new Result(STATUS_OK);
            case ExComm.CMD_ICC_APDU:
                return apdu(contactCard, a.get(1));
            case ExComm.CMD_MAG_OPEN:
                synchronized (this) {
                    magOpen = true;
                    swipedTracks = null;
                }
                return new Result(STATUS_OK);
            case ExComm.CMD_MAG_CLOSE:
                synchronized (this) {
                    magOpen = false;
                }
                return new Result(STATUS_OK);
            case ExComm.CMD_MAG_SWIPED:
                synchronized (this) {
                    return new Result(magOpen && swipedTracks != null ? STATUS_OK : -1);
                }
            case ExComm.CMD_MAG_READ:
                synchronized (this) {
                    if (!magOpen || swipedTracks == null) {
                        return new Result(-1);
                    }
                    byte[] tracks = swipedTracks.getBytes(StandardCharsets.US_ASCII);
                    swipedTracks = null;
                    return new Result(MAG_READ_OK, tracks);
                }
            default:
                return new Result(STATUS_ERROR);
        }
    }

    private synchronized Result storeKey(Map<String, byte[]> table, String slot, byte[] key) {
        if (key == null || (key.length != 8 && key.length != 16 && key.length != 24)) {
            return new Result(STATUS_ERROR);
        }
        table.put(slot, key.clone());
        return new Result(STATUS_OK);
    }

    private Result writeKey(int keySet, int keyType, byte[] key, int usage, byte[] checkValue) {
        int slot = usage & 0x0F;
        byte[] clear = unwrap(keySet, slot, key);
        if (clear == null) {
            return new Result(STATUS_ERROR);
        }
        boolean unchecked = checkValue == null || checkValue.length == 0 || (checkValue.length == 1 && checkValue[0] == (byte) 0xFF);
        if (!unchecked && !Arrays.equals(Arrays.copyOf(crypt(clear, new byte[8], true), checkValue.length), checkValue)) {
            return new Result(STATUS_ERROR);
        }
        return storeKey(levelOneKeys, keyType + ":" + slot, clear);
    }

    private synchronized byte[] unwrap(int type, int slot, byte[] key) {
        byte[] kek = levelOneKeys.get(type + ":" + slot);
        if (kek == null || key == null || key.length % 8 != 0) {
            return null;
        }
        return crypt(kek, key, false);
    }

    /**
     * Level 1 names a level-one key, any other level the kind of a session key.
     */
    private Result des(int keyType, int index, int level, byte[] data) {
        int slot = index & 0x0F;
        boolean decrypt = (index & 0x80) != 0;
        byte[] key;
        synchronized (this) {
            key = level == LEVEL_ONE ? levelOneKeys.get(keyType + ":" + slot) : sessionKeys.get(keyType + ":" + slot + ":" + level);
        }
        if (key == null || data.length % 8 != 0) {
            return new Result(STATUS_ERROR);
        }
        return new Result(STATUS_OK, crypt(key, data, !decrypt));
    }

    /**
     * ANSI X9.19 retail MAC over the zero-padded data.
     */
    private Result mac(int slot, int kind, byte[] data) {
        byte[] key;
        synchronized (this) {
            key = sessionKeys.get("2:" + slot + ":" + kind);
        }
        if (key == null || key.length != 16) {
            return new Result(STATUS_ERROR);
        }
        byte[] padded = Arrays.copyOf(data, data.length == 0 ? 8 : (data.length + 7) / 8 * 8);
        byte[] k1 = Arrays.copyOf(key, 8);
        byte[] chain = cipher("DES/CBC/NoPadding", k1, new byte[8], padded, true);
        byte[] last = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
        last = cipher("DES/ECB/NoPadding", Arrays.copyOfRange(key, 8, 16), null, last, false);
        return new Result(STATUS_OK, cipher("DES/ECB/NoPadding", k1, null, last, true));
    }

    private Result getPin(int slot, int minLength, int kind, String cardNumber) {
        String pin;
        boolean cancelled;
        synchronized (this) {
            long end = System.currentTimeMillis() + pinTimeoutMs;
            while (typedPin == null && !cancelPressed && System.currentTimeMillis() < end) {
                try {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return new Result(PIN_ERROR);
                }
            }
            pin = typedPin;
            cancelled = cancelPressed;
            typedPin = null;
            cancelPressed = false;
        }
        if (cancelled) {
            return new Result(PIN_CANCELLED);
        }
        if (pin == null) {
            return new Result(PIN_TIMEOUT);
        }
        byte[] key;
        synchronized (this) {
            key = sessionKeys.get("1:" + slot + ":" + kind);
        }
        if (key == null || pin.length() < minLength || pin.length() > 12 || cardNumber.length() < 13) {
            return new Result(PIN_ERROR);
        }
        StringBuilder pinField = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
        while (pinField.length() < 16) {
            pinField.append('F');
        }
        String account = "0000" + cardNumber.substring(cardNumber.length() - 13, cardNumber.length() - 1);
        byte[] block = hex(pinField.toString());
        byte[] accountField = hex(account);
        for (int i = 0; i < 8; i++) {
            block[i] ^= accountField[i];
        }
        return new Result(STATUS_OK, crypt(key, block, true));
    }

    private Result apdu(Function<byte[], byte[]> card, byte[] command) {
        Function<byte[], byte[]> current;
        synchronized (this) {
            current = card;
        }
        if (current == null) {
            return new Result(STATUS_ERROR);
        }
        return new Result(STATUS_OK, current.apply(command));
    }

    private synchronized byte[] versionRecords() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> version : versions.entrySet()) {
            byte[] key = Arrays.copyOf(version.getKey().getBytes(StandardCharsets.US_ASCII), 20);
            byte[] value = version.getValue().getBytes(StandardCharsets.US_ASCII);
            out.write(key, 0, key.length);
            out.write(value.length);
            out.write(value, 0, value.length);
        }
        out.write(0);
        return out.toByteArray();
    }

    private static byte[] crypt(byte[] key, byte[] data, boolean encrypt) {
        byte[] full = key;
        if (key.length == 16) {
            full = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, full, 16, 8);
        }
        return key.length == 8 ? cipher("DES/ECB/NoPadding", key, null, data, encrypt)
                : cipher("DESede/ECB/NoPadding", full, null, data, encrypt);
    }

    private static byte[] cipher(String transformation, byte[] key, byte[] iv, byte[] data, boolean encrypt) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec spec = new SecretKeySpec(key, transformation.substring(0, transformation.indexOf('/')));
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (iv != null) {
                cipher.init(mode, spec, new IvParameterSpec(iv));
            } else {
                cipher.init(mode, spec);
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int num(List<byte[]> args, int index) {
        byte[] b = args.get(index);
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    private static byte[] hex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static final class Result {
        final int status;
        final byte[][] outputs;

        Result(int status, byte[]... outputs) {
            this.status = status;
            this.outputs = outputs;
        }
    }
}
