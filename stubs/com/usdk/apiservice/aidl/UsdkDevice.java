// Stand-in for the DX8000 device behind its device service (not in the tree, not served by a registry):
// key slots and 3DES engine, touch screen PIN entry, contact/contactless slots (a card is whatever answers
// APDUs), magnetic stripe, printer, serial ports, buzzer, LEDs, clock and identity. insert/tap/swipe/
// remove/touch stand for the card holder's hand; peerWrite/peerRead for the cable's other end.
package com.usdk.apiservice.aidl;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.usdk.apiservice.aidl.beeper.UBeeper;
import com.usdk.apiservice.aidl.data.ApduResponse;
import com.usdk.apiservice.aidl.data.BytesValue;
import com.usdk.apiservice.aidl.data.IntValue;
import com.usdk.apiservice.aidl.device.DeviceInfo;
import com.usdk.apiservice.aidl.device.UDeviceManager;
import com.usdk.apiservice.aidl.icreader.OnInsertListener;
import com.usdk.apiservice.aidl.icreader.UICCpuReader;
import com.usdk.apiservice.aidl.led.ULed;
import com.usdk.apiservice.aidl.magreader.OnSwipeListener;
import com.usdk.apiservice.aidl.magreader.UMagReader;
import com.usdk.apiservice.aidl.pinpad.DESMode;
import com.usdk.apiservice.aidl.pinpad.KAPId;
import com.usdk.apiservice.aidl.pinpad.KeyHandle;
import com.usdk.apiservice.aidl.pinpad.OnTouchScreenPinEntryListener;
import com.usdk.apiservice.aidl.pinpad.SoftKeyLayout;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.aidl.rfreader.OnPassListener;
import com.usdk.apiservice.aidl.rfreader.URFReader;
import com.usdk.apiservice.aidl.serialport.USerialPort;
import com.usdk.apiservice.aidl.vectorprinter.OnPrintListener;
import com.usdk.apiservice.aidl.vectorprinter.UVectorPrinter;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class UsdkDevice extends UDeviceService.Stub {

    /** A card: its answer to reset and its answers to APDUs (data + SW1 SW2). */
    public interface Card {
        byte[] atr();

        byte[] transmit(byte[] apdu);
    }

    public static final int PRINTER_PAPER_OUT = 240;

    private static final UsdkDevice INSTANCE = new UsdkDevice();

    public static UsdkDevice get() {
        return INSTANCE;
    }

    private boolean registered;
    private final Map<Integer, byte[]> keys = new HashMap<>();
    private final List<Integer> beeps = new ArrayList<>();
    private final Map<Integer, Boolean> leds = new HashMap<>();
    private String clock;
    private boolean paper = true;
    private final List<List<String>> printed = new ArrayList<>();
    private final Map<String, Port> ports = new HashMap<>();

    private Card icc;
    private boolean iccPowered;
    private OnInsertListener insertListener;
    private Card picc;
    private boolean piccActive;
    private OnPassListener passListener;
    private final boolean[] tracks = new boolean[5];
    private OnSwipeListener swipeListener;

    private OnTouchScreenPinEntryListener pinListener;
    private Bundle pinParam;
    private int pinKeyId;
    private final StringBuilder pinDigits = new StringBuilder();

    private final Manager manager = new Manager();
    private final Beeper beeper = new Beeper();
    private final Led led = new Led();
    private final Printer printer = new Printer();
    private final Pinpad pinpad = new Pinpad();
    private final MagReader magReader = new MagReader();
    private final RfReader rfReader = new RfReader();
    private final IcReader icReader = new IcReader();

    private UsdkDevice() {
    }

    /** Back to a fresh device: no keys, cards, jobs, sounds or registration. */
    public synchronized void reset() {
        registered = false;
        keys.clear();
        beeps.clear();
        leds.clear();
        clock = null;
        paper = true;
        printed.clear();
        ports.clear();
        icc = null;
        picc = null;
        iccPowered = false;
        piccActive = false;
        insertListener = null;
        passListener = null;
        swipeListener = null;
        Arrays.fill(tracks, false);
        pinListener = null;
        pinDigits.setLength(0);
    }

    // ---- the service ------------------------------------------------------------------------

    @Override
    public synchronized void register(boolean useEpay) {
        registered = true;
    }

    @Override
    public synchronized void unregister() {
        registered = false;
    }

    private synchronized void checkRegistered() throws RemoteException {
        if (!registered) throw new RemoteException("not registered");
    }

    @Override
    public UDeviceManager getDeviceManager() throws RemoteException {
        checkRegistered();
        return manager;
    }

    @Override
    public UBeeper getBeeper() throws RemoteException {
        checkRegistered();
        return beeper;
    }

    @Override
    public ULed getLed(String rfDeviceName) throws RemoteException {
        checkRegistered();
        return led;
    }

    @Override
    public UVectorPrinter getVectorPrinter() throws RemoteException {
        checkRegistered();
        return printer;
    }

    @Override
    public UPinpad getPinpad(KAPId kapId, int keySystem, String deviceName) throws RemoteException {
        checkRegistered();
        return pinpad;
    }

    @Override
    public UMagReader getMagReader() throws RemoteException {
        checkRegistered();
        return magReader;
    }

    @Override
    public URFReader getRFReader(String deviceName) throws RemoteException {
        checkRegistered();
        return rfReader;
    }

    @Override
    public UICCpuReader getICCpuReader() throws RemoteException {
        checkRegistered();
        return icReader;
    }

    @Override
    public synchronized USerialPort getSerialPort(String deviceName) throws RemoteException {
        checkRegistered();
        Port p = ports.get(deviceName);
        if (p == null) ports.put(deviceName, p = new Port());
        return p;
    }

    // ---- the card holder's hand and what the device shows -------------------------------------

    public void insert(Card card) {
        OnInsertListener l;
        synchronized (this) {
            icc = card;
            iccPowered = false;
            l = insertListener;
            insertListener = null;
        }
        if (l != null) {
            try {
                l.onCardInsert();
            } catch (RemoteException ignored) {
            }
        }
    }

    public void tap(Card card) {
        OnPassListener l;
        synchronized (this) {
            picc = card;
            piccActive = false;
            l = passListener;
            passListener = null;
        }
        if (l != null) {
            try {
                l.onCardPass(4);
            } catch (RemoteException ignored) {
            }
        }
    }

    public synchronized void remove() {
        icc = null;
        picc = null;
        iccPowered = false;
        piccActive = false;
    }

    public void swipe(String track1, String track2, String track3) {
        OnSwipeListener l;
        Bundle info = new Bundle();
        synchronized (this) {
            l = swipeListener;
            swipeListener = null;
            info.putString("TRACK1", tracks[1] && track1 != null ? track1 : "");
            info.putString("TRACK2", tracks[2] && track2 != null ? track2 : "");
            info.putString("TRACK3", tracks[4] && track3 != null ? track3 : "");
        }
        if (l != null) {
            try {
                l.onSuccess(info);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * A finger on the screen at (x, y) during PIN entry: the key of the app's SoftKeyLayout under it
     * ('0'..'9', 13 enter, 27 cancel, 101 back); a touch beside the keys does nothing.
     */
    public void touch(int x, int y) {
        OnTouchScreenPinEntryListener l;
        int what;
        byte[] block = null;
        int length;
        synchronized (this) {
            l = pinListener;
            if (l == null) return;
            SoftKeyLayout layout = pinParam.getParcelable("SoftKeyLayout");
            if (layout == null) return;
            int keyCode = -1;
            for (SoftKeyLayout.PinButtonLayout b : layout.getPinBtnLayouts()) {
                if (x >= b.x && x < b.x + b.width && y >= b.y && y < b.y + b.height) keyCode = b.keyCode;
            }
            if (keyCode >= '0' && keyCode <= '9') {
                if (!allowedLength(pinDigits.length() + 1, true)) return;
                pinDigits.append((char) keyCode);
                what = 0;
            } else if (keyCode == 101) {
                if (pinDigits.length() > 0) pinDigits.setLength(pinDigits.length() - 1);
                what = 0;
            } else if (keyCode == 27) {
                what = 1;
                pinListener = null;
                pinDigits.setLength(0);
            } else if (keyCode == 13) {
                if (!allowedLength(pinDigits.length(), false)) return;
                if (pinDigits.length() == 0) {
                    block = new byte[0];
                } else {
                    block = pinBlock();
                }
                what = block == null ? 3 : 2;
                pinListener = null;
                pinDigits.setLength(0);
            } else {
                return;
            }
            length = pinDigits.length();
        }
        try {
            switch (what) {
                case 0: l.onInput(length, 0); break;
                case 1: l.onCancel(); break;
                case 2: l.onConfirm(block, true); break;
                default: l.onError(-1); break;
            }
        } catch (RemoteException ignored) {
        }
    }

    /** pinLimit lists the lengths enter accepts; while typing, up to the largest of them. */
    private boolean allowedLength(int n, boolean typing) {
        byte[] limit = pinParam.getByteArray("pinLimit");
        if (limit == null) return n <= 12;
        int max = 0;
        for (byte b : limit) {
            if (!typing && b == n) return true;
            max = Math.max(max, b);
        }
        return typing && n <= max;
    }

    /** ISO 9564 format 0 (pinEncMode 0) with the card number, under the PIN key; null when that key is missing. */
    private byte[] pinBlock() {
        byte[] key = keys.get(pinKeyId);
        String pan = pinParam.getString("cardNo");
        if (key == null || pan == null || pan.length() < 13) return null;
        String pinField = String.format("0%X%s", pinDigits.length(), pinDigits);
        while (pinField.length() < 16) pinField += "F";
        String panField = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
        byte[] pin = hex(pinField);
        byte[] panBytes = hex(panField);
        byte[] clear = new byte[8];
        for (int i = 0; i < 8; i++) clear[i] = (byte) (pin[i] ^ panBytes[i]);
        return des(Cipher.ENCRYPT_MODE, key, false, null, clear);
    }

    public synchronized List<Integer> beeps() {
        return new ArrayList<>(beeps);
    }

    public synchronized boolean ledOn(int number) {
        return Boolean.TRUE.equals(leds.get(number));
    }

    public synchronized String clock() {
        return clock;
    }

    public synchronized void setPaper(boolean present) {
        paper = present;
    }

    /** Each finished job: its text blocks, an image as "[image WxH]". */
    public synchronized List<List<String>> printed() {
        return new ArrayList<>(printed);
    }

    public synchronized boolean isPinEntryRunning() {
        return pinListener != null;
    }

    /** What the app wrote to the named port (cleared by the call). */
    public synchronized byte[] peerRead(String deviceName) {
        Port p = ports.get(deviceName);
        if (p == null) return new byte[0];
        byte[] r = p.toPeer.toByteArray();
        p.toPeer.reset();
        return r;
    }

    /** Bytes the other end sends to the named port. */
    public synchronized void peerWrite(String deviceName, byte[] data) {
        Port p = ports.get(deviceName);
        if (p == null) ports.put(deviceName, p = new Port());
        p.fromPeer.write(data, 0, data.length);
    }

    public synchronized boolean storePlainKey(int keyId, byte[] key) {
        if (!validKey(key)) return false;
        keys.put(keyId, key.clone());
        return true;
    }

    // ---- crypto -----------------------------------------------------------------------------

    static byte[] des(int op, byte[] key, boolean cbc, byte[] iv, byte[] data) {
        try {
            boolean single = key.length == 8;
            byte[] k = key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key;
            Cipher c = Cipher.getInstance((single ? "DES/" : "DESede/") + (cbc ? "CBC" : "ECB") + "/NoPadding");
            SecretKeySpec spec = new SecretKeySpec(k, single ? "DES" : "DESede");
            if (cbc) c.init(op, spec, new IvParameterSpec(iv == null ? new byte[8] : iv));
            else c.init(op, spec);
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] hex(String s) {
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return r;
    }

    private static boolean validKey(byte[] k) {
        return k != null && (k.length == 8 || k.length == 16 || k.length == 24);
    }

    private final class Pinpad implements UPinpad {
        @Override
        public boolean open() {
            return true;
        }

        @Override
        public boolean loadEncKey(int keyType, int kekId, int keyId, byte[] key, byte[] kcv) {
            synchronized (UsdkDevice.this) {
                byte[] kek = keys.get(kekId);
                if (kek == null || key == null || key.length % 8 != 0) return false;
                byte[] clear = des(Cipher.DECRYPT_MODE, kek, false, null, key);
                if (!validKey(clear)) return false;
                if (kcv != null && kcv.length > 0) {
                    byte[] check = des(Cipher.ENCRYPT_MODE, clear, false, null, new byte[8]);
                    if (!Arrays.equals(Arrays.copyOf(check, kcv.length), kcv)) return false;
                }
                keys.put(keyId, clear);
                return true;
            }
        }

        @Override
        public byte[] calcKCV(int keyId) {
            synchronized (UsdkDevice.this) {
                byte[] k = keys.get(keyId);
                if (k == null) return null;
                return Arrays.copyOf(des(Cipher.ENCRYPT_MODE, k, false, null, new byte[8]), 4);
            }
        }

        @Override
        public byte[] calcMAC(int keyId, int macAlg, int padding, byte[] iv, byte[] data) {
            synchronized (UsdkDevice.this) {
                byte[] k = keys.get(keyId);
                if (k == null || k.length != 16 || macAlg != 0 || data == null) return null;
                ISO9797Alg3Mac m = new ISO9797Alg3Mac(new DESEngine());
                m.init(new KeyParameter(k));
                m.update(data, 0, data.length);
                byte[] r = new byte[8];
                m.doFinal(r, 0);
                return r;
            }
        }

        @Override
        public byte[] calculateDes(int keyId, DESMode mode, byte[] iv, byte[] data) {
            synchronized (UsdkDevice.this) {
                byte[] k = keys.get(keyId);
                if (k == null || data == null || data.length % 8 != 0) return null;
                int op = mode.getDesMode() == DESMode.DM_DEC ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
                return des(op, k, mode.getOperationMode() == DESMode.DM_OM_TCBC, iv, data);
            }
        }

        @Override
        public void startTouchScreenPinEntry(KeyHandle keyHandle, Bundle param, OnTouchScreenPinEntryListener listener) throws RemoteException {
            synchronized (UsdkDevice.this) {
                if (pinListener != null) throw new RemoteException("PIN entry running");
                pinListener = listener;
                pinParam = param;
                pinKeyId = keyHandle.getKeyId();
                pinDigits.setLength(0);
            }
        }

        @Override
        public void cancelPinEntry(int reason) {
            synchronized (UsdkDevice.this) {
                pinListener = null;
                pinDigits.setLength(0);
            }
        }
    }

    private final class Manager implements UDeviceManager {
        @Override
        public DeviceInfo getDeviceInfo() {
            return new DeviceInfo("DX8000", "DX80SI000001", "V1.0.0", "4.19", "10");
        }

        @Override
        public boolean updateSystemDatetime(String datetime) {
            if (datetime == null || !datetime.matches("\\d{14}")) return false;
            synchronized (UsdkDevice.this) {
                clock = datetime;
            }
            return true;
        }
    }

    private final class Beeper implements UBeeper {
        @Override
        public void startBeep(int milliseconds) {
            synchronized (UsdkDevice.this) {
                beeps.add(milliseconds);
            }
        }
    }

    private final class Led implements ULed {
        @Override
        public void turnOn(int number) {
            synchronized (UsdkDevice.this) {
                leds.put(number, true);
            }
        }

        @Override
        public void turnOff(int number) {
            synchronized (UsdkDevice.this) {
                leds.put(number, false);
            }
        }
    }

    private final class Printer implements UVectorPrinter {
        private final List<String> job = new ArrayList<>();

        @Override
        public void init(Bundle format) {
        }

        @Override
        public void addText(Bundle format, String text) {
            synchronized (UsdkDevice.this) {
                job.add(text);
            }
        }

        @Override
        public void addImage(Bundle format, Bitmap image) {
            synchronized (UsdkDevice.this) {
                job.add("[image " + image.getWidth() + "x" + image.getHeight() + "]");
            }
        }

        @Override
        public void startPrint(OnPrintListener listener) throws RemoteException {
            boolean ok;
            synchronized (UsdkDevice.this) {
                ok = paper;
                if (ok) printed.add(new ArrayList<>(job));
                job.clear();
            }
            listener.onStart();
            if (ok) listener.onFinish();
            else listener.onError(PRINTER_PAPER_OUT, "paper out");
        }

        @Override
        public int getStatus() {
            synchronized (UsdkDevice.this) {
                return paper ? 0 : PRINTER_PAPER_OUT;
            }
        }
    }

    private final class MagReader implements UMagReader {
        @Override
        public void enableTrack(int track) {
            synchronized (UsdkDevice.this) {
                if (track == 1 || track == 2 || track == 4) tracks[track] = true;
            }
        }

        @Override
        public void disableTrack(int track) {
            synchronized (UsdkDevice.this) {
                if (track == 1 || track == 2 || track == 4) tracks[track] = false;
            }
        }

        @Override
        public void setTrackType(int type) {
        }

        @Override
        public void retainControlChar(boolean retain) {
        }

        @Override
        public void setTrackStatesChecked(boolean checked) {
        }

        @Override
        public void searchCard(int timeoutSec, OnSwipeListener listener) {
            synchronized (UsdkDevice.this) {
                swipeListener = listener;
            }
        }

        @Override
        public void stopSearch() {
            synchronized (UsdkDevice.this) {
                swipeListener = null;
            }
        }
    }

    private final class IcReader implements UICCpuReader {
        @Override
        public void searchCard(OnInsertListener listener) throws RemoteException {
            boolean present;
            synchronized (UsdkDevice.this) {
                present = icc != null;
                insertListener = present ? null : listener;
            }
            if (present) listener.onCardInsert();
        }

        @Override
        public void stopSearch() {
            synchronized (UsdkDevice.this) {
                insertListener = null;
            }
        }

        @Override
        public boolean isCardIn() {
            synchronized (UsdkDevice.this) {
                return icc != null;
            }
        }

        @Override
        public int powerUp(BytesValue atr, IntValue logicCardNo) {
            synchronized (UsdkDevice.this) {
                if (icc == null) return 1;
                atr.setData(icc.atr());
                logicCardNo.setData(0);
                iccPowered = true;
                return 0;
            }
        }

        @Override
        public int powerDown() {
            synchronized (UsdkDevice.this) {
                iccPowered = false;
                return 0;
            }
        }

        @Override
        public ApduResponse exchangeApdu(byte[] apdu) {
            Card c;
            synchronized (UsdkDevice.this) {
                if (icc == null) return new ApduResponse(null, (byte) 0, (byte) 0, 1);
                if (!iccPowered) return new ApduResponse(null, (byte) 0, (byte) 0, 227);
                c = icc;
            }
            return answer(c, apdu);
        }
    }

    private final class RfReader implements URFReader {
        @Override
        public void searchCard(OnPassListener listener) throws RemoteException {
            boolean present;
            synchronized (UsdkDevice.this) {
                present = picc != null;
                passListener = present ? null : listener;
            }
            if (present) listener.onCardPass(4);
        }

        @Override
        public void stopSearch() {
            synchronized (UsdkDevice.this) {
                passListener = null;
            }
        }

        @Override
        public boolean isExist() {
            synchronized (UsdkDevice.this) {
                return picc != null;
            }
        }

        @Override
        public int activate(int mode, BytesValue tagType) {
            synchronized (UsdkDevice.this) {
                if (picc == null) return 1;
                tagType.setData(new byte[]{(byte) mode});
                piccActive = true;
                return 0;
            }
        }

        @Override
        public void deactivate() {
            synchronized (UsdkDevice.this) {
                piccActive = false;
            }
        }

        @Override
        public ApduResponse exchangeApdu(byte[] apdu) {
            Card c;
            synchronized (UsdkDevice.this) {
                if (picc == null) return new ApduResponse(null, (byte) 0, (byte) 0, 1);
                if (!piccActive) return new ApduResponse(null, (byte) 0, (byte) 0, 227);
                c = picc;
            }
            return answer(c, apdu);
        }
    }

    private static ApduResponse answer(Card c, byte[] apdu) {
        byte[] r = c.transmit(apdu);
        if (r == null || r.length < 2) return new ApduResponse(null, (byte) 0, (byte) 0, 1);
        byte sw1 = r[r.length - 2];
        byte sw2 = r[r.length - 1];
        int ret = (sw1 == (byte) 0x90 && sw2 == 0) ? 0 : 231;
        return new ApduResponse(Arrays.copyOf(r, r.length - 2), sw1, sw2, ret);
    }

    private final class Port implements USerialPort {
        final ByteArrayOutputStream toPeer = new ByteArrayOutputStream();
        final ByteArrayOutputStream fromPeer = new ByteArrayOutputStream();
        boolean open;
        boolean configured;

        @Override
        public int open() {
            synchronized (UsdkDevice.this) {
                open = true;
                return 0;
            }
        }

        @Override
        public int init(int baudRate, int parity, int dataBits) {
            synchronized (UsdkDevice.this) {
                if (!open || baudRate <= 0 || dataBits < 5 || dataBits > 8 || parity < 0 || parity > 2) return -1;
                configured = true;
                return 0;
            }
        }

        @Override
        public int write(byte[] data, int timeoutMs) {
            synchronized (UsdkDevice.this) {
                if (!open || !configured) return -1;
                toPeer.write(data, 0, data.length);
                return data.length;
            }
        }

        /** Gives what the other end has sent, up to length bytes; nothing when it has sent nothing. */
        @Override
        public int readData(int length, BytesValue data, int timeoutMs) {
            synchronized (UsdkDevice.this) {
                if (!open || !configured) return -1;
                byte[] all = fromPeer.toByteArray();
                int n = Math.min(length, all.length);
                data.setData(Arrays.copyOf(all, n));
                fromPeer.reset();
                fromPeer.write(all, n, all.length - n);
                return n;
            }
        }

        @Override
        public int close() {
            synchronized (UsdkDevice.this) {
                open = false;
                configured = false;
                return 0;
            }
        }
    }
}
