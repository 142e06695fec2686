package com.dorvovan.oaf.apiv3.device.pinpad;

import android.text.TextUtils;

import com.dorvovan.common.ByteArrayBuilder;
import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.oaf.apiv3.DeviceSupport;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.GeneralDdi;
import com.obmelio.pincontrol.PinControl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

class PinpadDevice implements PinpadController {

    /**
     * When true, input runs in Ddi key mode: ddi_key_open on start, ddi_exit_pinMode and
     * ddi_key_close on reset, and no PinControl pad.
     */
    private boolean initialized;

    private PinViewMode keyStore;
    private PinRandomMode randomMode;
    private PinVisibility displayMode;
    private PinEditKey editKey;

    private PinControl pinControl = null;

    private Timer timer;

    private PinCallback callback;

    private ByteArrayBuilder pinBuffer;

    private boolean dukptEnabled = false;

    private PinPadManager externalPinpad;

    private int keyCount = 0;

    private KeyCipher2 dukptAlgorithm = KeyCipher2.DES;

    private PinpadLocation keyLocation;

    /**
     * onSendKey gets '*' for each digit, 0x08 for backspace, 0xFE for clear, or the raw key byte
     * in the Ddi path. onResult gets 0 when digits were entered, -7003 when confirmed empty, -7004
     * on cancel, -7009 on timeout and -7999 otherwise.
     */
    interface PinCallback {

        void onSendKey(final byte key);

        void onResult(final int errorCode);

    }

    private int inputPin2(final int[] lenArray, final int timeout, final PinCallback listener) {
        try {
            Logger2.a("call inputPin, timeout:{}", timeout);

            // Sorts the caller's array in place, so len is the largest allowed length. An empty
            // array throws here and ends in the catch below with -1 and onResult(-7999).
            Arrays.sort(lenArray);
            final int len = lenArray[Math.max(0, lenArray.length - 1)];
            // Lengths above 12 or a null listener return -2 without starting input. A busy pad
            // returns -1 before the callback is replaced.
            if (len > 12 || listener == null) {
                resetPinInput();
                return -2;
            }

            if (isBusy()) {
                return -1;
            }

            this.callback = listener;

            startPinInput(lenArray, timeout);

            timer = new Timer();
            TimerTask timerTask;
            if (DeviceSupport.c() && !initialized) {
                timerTask = new TimerTask() {
                    int[] eventType = new int[1];
                    int[] eventCode = new int[1];
                    byte[] eventBuff = new byte[1024];
                    int count;

                    @Override
                    public void run() {
                        // A count of 0 or less means no event, and the run does nothing.
                        count = pinControl.get_next_event(eventType, eventCode, eventBuff);
                        if (count > 0) {
                            switch (eventType[0]) {
                                // digit key or clear key
                                case 4:
                                case 5: {
                                    beep();
                                    if (eventType[0] == 4) {
                                        // Only '*' is stored, so in this path pinBuffer is a digit
                                        // count for the length checks and the asterisk display.
                                        pinBuffer.append((byte) '*');
                                        if (PinVisibility.VISIBLE.equals(displayMode)) {
                                            pinControl.display_asterisk(pinBuffer.toByteArray().length);
                                        }
                                        listener.onSendKey((byte) '*');
                                    } else {
                                        if (PinEditKey.BACKSPACE.equals(editKey)) {
                                            pinBuffer.removeLast();
                                            if (PinVisibility.VISIBLE.equals(displayMode)) {
                                                pinControl.display_asterisk(pinBuffer.toByteArray().length);
                                            }
                                            listener.onSendKey((byte) 0x08);
                                        } else {
                                            pinBuffer.reset();
                                            if (PinVisibility.VISIBLE.equals(displayMode)) {
                                                pinControl.display_asterisk(pinBuffer.toByteArray().length);
                                            }
                                            listener.onSendKey((byte) 0xFE);
                                        }
                                    }
                                }
                                break;

                                // cancel key
                                case 1:
                                    beep();
                                    pinControl.exit_check();
                                    pinControl.hide_surface();
                                    resetPinInput();
                                    listener.onResult(-7004);
                                    break;

                                // enter key or automatic confirmation
                                case 2:
                                case 3: {
                                    beep();
                                    if (lenArray != null) {
                                        for (int len : lenArray) {
                                            if (len == pinBuffer.toByteArray().length) {
                                                pinControl.exit_check();
                                                pinControl.hide_surface();
                                                Logger2.a("上报确认按键", new Object[0]);
                                                resetPinInput();
                                                // resetPinInput leaves pinBuffer untouched, so its
                                                // length is still valid here. An empty buffer is
                                                // accepted only when 0 is among the allowed lengths,
                                                // and then reports -7003 instead of 0.
                                                listener.onResult(pinBuffer.toByteArray().length > 0 ? 0 : -7003);
                                                return;
                                            }
                                        }
                                        // A confirm at a length not in lenArray is ignored and
                                        // polling continues. For example, lengths {4,6} with 5
                                        // digits entered keeps the pad open.
                                        return;
                                    }
                                    pinControl.exit_check();
                                    pinControl.hide_surface();
                                    resetPinInput();
                                    listener.onResult(pinBuffer.toByteArray().length > 0 ? 0 : -7003);
                                }
                                break;

                                // timeout
                                case 6:
                                    pinControl.exit_check();
                                    pinControl.hide_surface();
                                    resetPinInput();
                                    listener.onResult(-7009);
                                    break;
                                default:
                                    pinControl.exit_check();
                                    pinControl.hide_surface();
                                    resetPinInput();
                                    listener.onResult(-7999);
                                    break;
                            }
                        }
                    }
                };
            } else {
                timerTask = new TimerTask() {
                    byte[] key = new byte[2];
                    int count;

                    @Override
                    public void run() {
                        Arrays.fill(key, (byte) 0);

                        count = Ddi.ddi_pin_input_press(key);
                        Logger2.a("ddi_pin_input_press ret:{}", count);

                        switch (count) {
                            case 0:
                                beep();
                                // Key 0x0D confirms and 0x18 cancels. Every other key except -2 is
                                // appended to pinBuffer and reported as returned.
                                if (key[0] == 0x0D) {
                                    for (int len : lenArray) {
                                        if (len == pinBuffer.toByteArray().length) {
                                            resetPinInput();
                                            listener.onResult(pinBuffer.toByteArray().length > 0 ? 0 : -7003);
                                            return;
                                        }
                                    }
                                    // Same rule as the PinControl branch: a confirm at a length
                                    // not in lenArray is dropped and input stays open.
                                    return;
                                }
                                if (key[0] == 0x18) {
                                    resetPinInput();
                                    listener.onResult(-7004);
                                    return;
                                }
                                // A key value of -2 is the edit key. With BACKSPACE it drops the
                                // last byte; with any other editKey it clears the whole buffer and
                                // reports 0xFE.
                                if (key[0] == -2) {
                                    if (PinEditKey.BACKSPACE.equals(editKey)) {
                                        pinBuffer.removeLast();
                                        listener.onSendKey((byte) 0x08);
                                    } else {
                                        pinBuffer.reset();
                                        listener.onSendKey((byte) 0xFE);
                                    }
                                } else {
                                    pinBuffer.append(key[0]);
                                    listener.onSendKey(key[0]);
                                }
                                break;

                            // A return of -5 is reported like cancel, and -2 or 1 like timeout.
                            // Any unlisted value ends input with -7999.
                            case -5:
                                beep();
                                resetPinInput();
                                listener.onResult(-7004);
                                break;

                            case -2:
                            case 1:
                                resetPinInput();
                                listener.onResult(-7009);
                                break;

                            // no key pressed yet
                            case -3:
                                break;

                            default:
                                resetPinInput();
                                listener.onResult(-7999);
                                break;
                        }
                    }
                };
            }

            // Runs at once and then every 200 ms on the Timer's own thread, so all listener
            // callbacks arrive on that thread. resetPinInput cancels the timer, which stops
            // further runs but lets the current run finish.
            timer.schedule(timerTask, 0, 200);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            resetPinInput();
            if (listener != null) {
                listener.onResult(-7999);
            }
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    private int calculatePinBlock(final AlgorithmMode algMode, final PinMode pinMode, final int keyIndex, final String pan, final byte[] block) {
        Logger2.a("calculatePinBlock AlgorithmMode:{} PinMode:{} keyIndex:{}", algMode, pinMode, keyIndex);
        // Only the last four PAN digits are logged.
        Logger2.a("calculatePinBlock cardNumber:{}", pan == null ? null : "****" + pan.substring(Math.max(0, pan.length() - 4)));
        int[] outLen;
        int alg = 0;
        int[] devHandle = new int[10];
        // Only devHandle[0] is used. A failed open returns -7010 before the algorithm is checked.
        int ret = Ddi.ddi_pinpad_opendevice(0, devHandle);
        Logger2.a("ddi_pinpad_opendevice ret:{}", ret);
        if (ret != 0) {
            return -7010;
        }
        switch (algMode) {
            case ALG_DES:
                alg = 0;
                break;
            case ALG_3DES:
                alg = 3;
                break;
            case ALG_SM4:
                alg = 4;
                break;
            default:
                return -2;
        }

        int fmt = 0;
        if (pinMode != null) {
            switch (pinMode) {
                case ISO9564FMT1:
                    fmt = 0x100;
                    break;
                case ISO9564FMT2:
                    fmt = 0x200;
                    break;
                case ISO9564FMT3:
                    fmt = 0x300;
                    break;
                case ISO9564FMT4:
                    fmt = 0x400;
                    break;
            }
        }

        // Bit 31 is always set, and the format sits in bits 8 to 11 beside the algorithm code. For
        // example, ALG_3DES with ISO9564FMT1 gives 0x80000103. A null or unlisted pinMode leaves
        // the format bits at 0.
        int alg_fmt = 0x80000000 | fmt | alg;
        byte[] pan_ = pan.getBytes();
        outLen = new int[]{block.length};
        ret = GeneralDdi.a(devHandle[0], alg_fmt, 0, keyIndex, pan_.length, pan_, outLen, block);
        Logger2.a("ddi_pinpad_getpinblock ret:{}", ret);
        // The device is closed whatever the pin block call returned, and that return value goes
        // straight to the caller.
        Ddi.ddi_pinpad_closedevice(0, devHandle);
        return ret;
    }

    private int loadPinMode() {
        try {
            InputStream in = getClass().getResourceAsStream("/assets/pinpad.properties");
            if (in != null) {
                Properties properties = new Properties();
                properties.load(in);
                String mode = properties.getProperty("mode");
                if (!TextUtils.isEmpty(mode)) {
                    return Integer.valueOf(mode);
                }
            }
        } catch (IOException | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Stops polling and tears down whichever input path was opened. The timer part acts once per
     * session, but the PinControl teardown repeats on every call while pinControl is set.
     */
    private void resetPinInput() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (DeviceSupport.c() && !initialized && pinControl != null) {
            pinControl.exit_check();
            pinControl.hide_surface();
            pinControl.close_pincontrol();
        }

        // Clears initialized, so later sessions take the PinControl path whenever
        // DeviceSupport.c() holds.
        if (initialized) {
            Ddi.ddi_exit_pinMode();
            Ddi.ddi_key_close();
            initialized = false;
        }
    }

    private void startPinInput(final int[] lenArray, final int timeout) {
        // Works on a sorted copy, so min and max are the shortest and longest allowed lengths:
        // {6,4} gives 4 and 6.
        final int[] dest = Arrays.copyOf(lenArray, lenArray.length);
        Arrays.sort(dest);
        final int min = dest[0];
        final int max = dest[Math.max(0, dest.length - 1)];

        Logger2.a("doOnStartGetPinPress min {}", min);
        Logger2.a("doOnStartGetPinPress max {}", max);

        int ret = Ddi.ddi_pin_input(min, max, timeout, 1);
        Logger2.a("ddi_pin_input return {}", ret);

        try {
            // A null randomMode leaves the device's random setting untouched. Any value other than
            // RANDOM sets mode 0.
            if (randomMode != null) {
                switch (randomMode) {
                    case RANDOM:
                        Ddi.ddi_pin_set_random_mode(1);
                        break;
                    default:
                        Ddi.ddi_pin_set_random_mode(0);
                        break;
                }
            }
        } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
            Logger2.a("ddi_pin_set_random_mode error: {}", e);
        }

        if (initialized) {
            Ddi.ddi_key_open();
        }

        // A new buffer for each session. The timer tasks read and write it, so it must exist
        // before the timer is scheduled.
        pinBuffer = new ByteArrayBuilder();
        if (DeviceSupport.c() && !initialized) {
            pinControl = new PinControl();
            pinControl.open_pincontrol();
            pinControl.set_asterisk_count(min, max);
            int mode = loadPinMode();
            // A configured mode of 0, a missing file or a read error all fall back to the keyStore
            // ordinal. With keyStore null the mode stays 0.
            if (0 == mode && keyStore != null) {
                mode = keyStore.ordinal();
            }
            pinControl.set_pinmode(mode);
            pinControl.show_new_pad();
        }
    }

    // XORs the 8-byte blocks, expands the result to hex text and encrypts both halves in turn
    private byte[] calculateXor8Mac(final int keyIndex, final byte[] data, final KeyScope scope) {
        if (data == null) {
            return null;
        }

        // For example, 13 bytes pad to 16 and give two blocks. Empty data runs no block, so the 8
        // zero bytes go on to the conversion and encryption steps.
        final int cursor = (data.length + 7) / 8 * 8;
        final byte[] dest = new byte[cursor];
        System.arraycopy(data, 0, dest, 0, data.length);

        Logger2.a("ecb srcData \n{}", ByteUtils2.l(dest));

        byte[] calcMac = new byte[8];

        for (int i = 0; i < cursor / 8; i++) {
            final byte[] result = ByteUtils2.d(calcMac, Arrays.copyOfRange(dest, i * 8, i * 8 + 8));
            if (result == null) {
                return null;
            }

            calcMac = result;
        }

        Logger2.a("final Xor8 result {}", ByteUtils2.j(calcMac));

        calcMac = ByteUtils2.h(ByteUtils2.j(calcMac).toUpperCase());
        Logger2.a("to asc {}", ByteUtils2.j(calcMac));

        // Encrypts the first 8 bytes of the converted value. The next 8 bytes are then combined
        // with that result and encrypted again, and any null along the way returns null.
        byte[] temp = processCipherWithKey(keyIndex, KeyUsage.MACKEY, Arrays.copyOfRange(calcMac, 0, 8), 8, scope, CryptoDirection.ENCRYPT);
        if (temp != null) {
            Logger2.a("first 8 byte encrypt {}", ByteUtils2.j(temp));
            final byte[] xor = ByteUtils2.d(temp, Arrays.copyOfRange(calcMac, 8, 16));
            if (xor == null) {
                return null;
            }

            Logger2.a("xor last 8 byte {}", ByteUtils2.j(xor));

            Arrays.fill(temp, (byte) 0);
            temp = processCipherWithKey(keyIndex, KeyUsage.MACKEY, xor, 8, scope, CryptoDirection.ENCRYPT);
        }

        if (temp != null) {
            Logger2.a("last 8 byte encrypt {}", ByteUtils2.j(temp));

            final byte[] asc = ByteUtils2.h(ByteUtils2.j(temp).toUpperCase());
            Logger2.a("to asc {}", ByteUtils2.j(asc));

            // Only the first 8 bytes of the converted final result are returned.
            final byte[] half = Arrays.copyOfRange(asc, 0, 8);
            Logger2.a("ecb {}", ByteUtils2.j(half));
            return half;
        }

        return null;
    }

    // Same as calculateXor8Mac, with 16-byte blocks
    private byte[] calculateXor16Mac(final int keyIndex, final byte[] data) {
        if (data == null) {
            return null;
        }

        // For example, 20 bytes pad to 32 and give two blocks. The converted value is read at
        // 0..16 and 16..32.
        final int cursor = (data.length + 15) / 16 * 16;
        final byte[] dest = new byte[cursor];
        System.arraycopy(data, 0, dest, 0, data.length);

        Logger2.a("ecb srcData \n{}", ByteUtils2.l(dest));

        byte[] calcMac = new byte[16];

        for (int i = 0; i < cursor / 16; i++) {
            final byte[] result = ByteUtils2.c(calcMac, Arrays.copyOfRange(dest, i * 16, i * 16 + 16));
            if (result == null) {
                return null;
            }

            calcMac = result;
        }

        Logger2.a("final Xor16 result {}", ByteUtils2.j(calcMac));

        calcMac = ByteUtils2.h(ByteUtils2.j(calcMac).toUpperCase());
        Logger2.a("to asc {}", ByteUtils2.j(calcMac));

        byte[] temp = encryptKey(keyIndex, KeyUsage.MACKEY, Arrays.copyOfRange(calcMac, 0, 16), 16, CryptoDirection.ENCRYPT);
        if (temp != null) {
            Logger2.a("first 16 byte encrypt {}", ByteUtils2.j(temp));

            final byte[] xor = ByteUtils2.c(temp, Arrays.copyOfRange(calcMac, 16, 32));
            if (xor == null) {
                return null;
            }

            Logger2.a("xor last 16 byte {}", ByteUtils2.j(xor));

            Arrays.fill(temp, (byte) 0);
            temp = encryptKey(keyIndex, KeyUsage.MACKEY, xor, 16, CryptoDirection.ENCRYPT);
        }

        if (temp != null) {
            Logger2.a("last 16 byte encrypt {}", ByteUtils2.j(temp));

            final byte[] asc = ByteUtils2.h(ByteUtils2.j(temp).toUpperCase());
            Logger2.a("to asc {}", ByteUtils2.j(asc));

            // Returns 8 bytes like the 8-byte variant, even though the blocks are 16 bytes.
            final byte[] half = Arrays.copyOfRange(asc, 0, 8);
            Logger2.a("ecb {}", ByteUtils2.j(half));
            return half;
        }

        return null;
    }

    // Uses the device's own CBC MAC first and falls back to block-by-block encryption
    private byte[] calculateCbcMac8(final int keyIndex, final byte[] data, final KeyScope scope) {
        if (data == null) {
            return null;
        }

        // Internal keys try the device's CBC MAC first, and only a nonzero result falls back to
        // chaining block by block. An external pinpad gets the zero-padded data together with its
        // padded length.
        if (keyLocation != PinpadLocation.EXTERNAL) {
            final byte[] calcMac = new byte[8];
            final int result = ddiInnerKeyCalcMac(CipherMode.CBC, keyIndex, KeyUsage.MACKEY, data, calcMac);
            Logger2.a("ddi_innerkey_ioctl_calc_mac cbc ret:{}", result);
            if (result == 0) {
                return calcMac;
            }

            // Zero-pads to a multiple of 8, adding nothing when already aligned: 13 bytes become
            // 16 and 16 stay 16. Empty data runs no block and returns the 8 zero bytes as they
            // are.
            final int cursor = (data.length + 7) / 8 * 8;
            final byte[] dest = new byte[cursor];
            System.arraycopy(data, 0, dest, 0, data.length);

            Logger2.a("cbc srcData \n{}", ByteUtils2.j(dest));

            byte[] cbc = new byte[8];

            for (int i = 0; i < cursor / 8; i++) {
                byte[] data2 = ByteUtils2.d(cbc, Arrays.copyOfRange(dest, i * 8, i * 8 + 8));
                if (data2 == null) {
                    return null;
                }
                // Wipes the previous chain value once it has been folded into data2. A null after
                // the final block makes the method return null.
                Arrays.fill(cbc, (byte) 0);
                cbc = processCipherWithKey(keyIndex, KeyUsage.MACKEY, data2, 8, scope, CryptoDirection.ENCRYPT);
            }

            if (cbc == null) {
                return null;
            }

            Logger2.a("cbc {}", ByteUtils2.j(cbc));
            return cbc;
        } else {
            final int cursor = (data.length + 7) / 8 * 8;
            final byte[] dest = new byte[cursor];
            System.arraycopy(data, 0, dest, 0, data.length);
            Logger2.a("cbc srcData \n{}", ByteUtils2.j(dest));
            return externalPinpad.calcMacE99(keyIndex, KeyUsage.MACKEY, dest, cursor);
        }
    }

    private byte[] calculateCbcMac16(final int keyIndex, final byte[] data) {
        if (data == null) {
            return null;
        }

        final int cursor = (data.length + 15) / 16 * 16;
        final byte[] dest = new byte[cursor];
        System.arraycopy(data, 0, dest, 0, data.length);

        Logger2.a("cbc srcData \n{}", ByteUtils2.l(dest));

        byte[] calcMac = new byte[16];
        for (int i = 0; i < cursor / 16; i++) {
            byte[] data2 = ByteUtils2.c(calcMac, Arrays.copyOfRange(dest, i * 16, i * 16 + 16));
            if (data2 == null) {
                return null;
            }
            Arrays.fill(calcMac, (byte) 0);
            calcMac = encryptKey(keyIndex, KeyUsage.MACKEY, data2, 16, CryptoDirection.ENCRYPT);
        }

        if (calcMac != null) {
            // Only the first 8 of the 16 encrypted bytes form the MAC. Empty data runs no block
            // and returns 8 zero bytes.
            final byte[] cbc = Arrays.copyOfRange(calcMac, 0, 8);
            Logger2.a("cbc {}", ByteUtils2.j(cbc));

            return cbc;
        }

        return null;
    }
}
