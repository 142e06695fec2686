/*
 * Connects to a separate camera-decode service through a bound Android service, and also decodes
 * raw frames locally through a cached BarcodeDecoder. init stores the config and callback, then
 * either binds, with the result arriving later in BindingConnection.onServiceConnected, or, when
 * already connected, pushes the config at once. Status is reported through callback.onError, with
 * 0 meaning success. open starts a service scan whose results come back through an AIDL listener,
 * and reset stops the scan and unbinds. decodeWithFormats and release share DecodeState, which
 * keeps one decoder for the current frame size.
 */
package com.dorvovan.oaf.apiv3.device.scanner;

import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dorvovan.cameradecode.aidl.CameraDecode;
import com.dorvovan.cameradecode.aidl.OnDecodeListener;
import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;

import java.util.HashSet;
import java.util.Set;

class ScannerImpl implements ScanEngine {

    /**
     * Status codes used both for the service's results and for this class's own returns;
     * mapResultCode passes most of them through unchanged.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = -1;
    private static final int RESULT_INVALID_PARAM = -2;
    private static final int RESULT_UNAVAILABLE = -3;
    private static final int RESULT_UNSUPPORTED = -4;
    private static final int RESULT_ABORTED = -5;

    /**
     * Bundle keys under which ScanConfig values are sent to the service through setConfig.
     */
    private static final String KEY_USE_FRONT_CCD = "is_use_front_ccd";
    private static final String KEY_BULK_MODE = "is_bluk_mode";
    private static final String KEY_INTERVAL = "interval";
    private static final String KEY_NO_DSP = "isNoDsp";
    private static final String KEY_AUTO_FOCUS = "is_auto_focus";

    private Context context;
    private final DecodeState state;
    /**
     * One connection object serves the whole life of the instance, so reset unbinds the same
     * connection that init bound.
     */
    private ServiceConnection connection = new BindingConnection(this);
    /**
     * Set by onServiceConnected and cleared by reset, onServiceDisconnected and the binder death
     * listener; null means no service is available.
     */
    CameraDecode cameraDecode;
    ScanConfig config;
    ScanListener callback;

    ScannerImpl(Context context) {
        Logger2.info("ScannerImpl");
        // Keeps the application context rather than the caller's, so the binding is not tied to an
        // Activity's lifetime.
        this.context = context.getApplicationContext();
        this.state = new DecodeState();
    }

    @Override
    public void init(ScanConfig config, ScanListener callback) {
        // Null arguments return silently, and no status is reported.
        if (config == null || callback == null) {
            return;
        }
        try {
            Logger2.info("initScanner");
            this.config = config;
            this.callback = callback;

            // When not yet connected, init binds and lets onServiceConnected send the config and
            // report 0. When already connected, it sends the config now and reports 0 at once.
            if (cameraDecode == null) {
                Logger2.debug("mCameraDecode == null", new Object[0]);
                if (context == null) {
                    Logger2.debug("mContext == null", new Object[0]);
                    this.callback = null;
                    callback.onError(RESULT_ERROR);
                } else {
                    Logger2.debug("bindService", new Object[0]);
                    Intent intent = new Intent();
                    intent.setAction("com.dorvovan.cameradecode.service");
                    intent.setPackage("com.dorvovan.cameradecode.service");
                    // BIND_AUTO_CREATE starts the service if needed; init returns before the
                    // connection is made.
                    context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                }
            } else {
                // Config fields are written under the fixed keys, replacing any extras entry with
                // the same key. Beep is sent inverted: isBeep true gives isNoDsp false.
                Bundle config2 = config.getExtras() == null ? new Bundle() : config.getExtras();
                config2.putBoolean(KEY_USE_FRONT_CCD, config.isFrontCamera());
                config2.putBoolean(KEY_BULK_MODE, config.isContinuous());
                config2.putInt(KEY_INTERVAL, config.getInterval());
                config2.putBoolean(KEY_AUTO_FOCUS, config.isAutoFocus());
                config2.putBoolean(KEY_NO_DSP, !config.isBeep());
                cameraDecode.setConfig(config2);
                callback.onError(RESULT_OK);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            callback.onError(RESULT_ERROR);
        }
    }

    @Override
    public int open(final int timeout, final ScanListener listener) {
        try {
            Logger2.debug("startScan", new Object[0]);
            // A negative timeout or a missing listener returns -2 without calling the listener; a
            // timeout of 0 is accepted.
            if (timeout < RESULT_OK || listener == null) {
                return RESULT_INVALID_PARAM;
            }
            CameraDecode cameraDecode = this.cameraDecode;
            // With no service bound, the listener also receives -1, in addition to the return
            // value.
            if (cameraDecode == null) {
                listener.onDecoded(RESULT_ERROR, null);
                return RESULT_ERROR;
            }
            // The return value is the service's immediate answer to startScan; decode results
            // arrive later on the binder through the listener below.
            return mapResultCode(cameraDecode.startScan(timeout, new OnDecodeListener.OnDecodeListenerStub() {
                @Override
                public void onResult(int err_code, String result) {
                    Logger2.debug("startScan callback retCode:{}", err_code, result);
                    listener.onDecoded(mapResultCode(err_code), result);
                }

                @Override
                public void onText(int err_code, String type, String text) throws RemoteException {
                    Logger2.debug("startScan callback02 retCode:{} type:{} value:{}", err_code, type, text);
                }

                @Override
                public void onData(int err_code, String type, byte[] data) throws RemoteException {
                    Logger2.debug("startScan callback03 retCode:{} type:{} value:{}", err_code, type, ByteUtils2.bytesToString(data));
                    // Byte results are turned into a string by ByteUtils2 before reaching the
                    // listener, with the code mapped the same way as in onResult.
                    listener.onDecoded(mapResultCode(err_code), ByteUtils2.bytesToString(data));
                }
            }));
        } catch (RemoteException e) {
            e.printStackTrace();
            return RESULT_ERROR;
        }
    }

    /**
     * Codes 0, -1, -2 and -3 pass through unchanged; -5 becomes -2001; every other code, including
     * -4, becomes -1. For example, a service code of -5 reaches the listener as -2001.
     */
    private int mapResultCode(int err_code) {
        switch (err_code) {
            case RESULT_OK:
                return RESULT_OK;
            case RESULT_INVALID_PARAM:
                return RESULT_INVALID_PARAM;
            case RESULT_ERROR:
                return RESULT_ERROR;
            case RESULT_UNAVAILABLE:
                return RESULT_UNAVAILABLE;
            case RESULT_ABORTED:
                return -2001;
            default:
                return RESULT_ERROR;
        }
    }

    @Override
    public void reset() {
        Logger2.info("stopScan");
        try {
            if (cameraDecode != null) {
                Logger2.info("mCameraDecode");
                cameraDecode.stopScan();
            }
            // Cleared before unbinding, so a later open reports -1 instead of using the old
            // interface.
            cameraDecode = null;
            if (context != null) {
                Logger2.info("unbindService");
                try {
                    context.unbindService(connection);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } catch (RemoteException e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public String decode(byte[] data, int width, int height) {
        Set<BarcodeFormat2> formats = new HashSet<BarcodeFormat2>(64);
        formats.add(BarcodeFormat2.CODABAR);
        formats.add(BarcodeFormat2.CODE39);
        formats.add(BarcodeFormat2.CODE93);
        formats.add(BarcodeFormat2.CODE128);
        formats.add(BarcodeFormat2.PDF417);
        formats.add(BarcodeFormat2.QR);
        formats.add(BarcodeFormat2.DATAMATRIX);
        formats.add(BarcodeFormat2.RSS);
        formats.add(BarcodeFormat2.EAN8);
        formats.add(BarcodeFormat2.UPCE0);
        formats.add(BarcodeFormat2.UPCE1);
        formats.add(BarcodeFormat2.UPCA);
        formats.add(BarcodeFormat2.EAN13);
        formats.add(BarcodeFormat2.COMPOSITE);
        return decodeWithFormats(formats, data, width, height);
    }

    @Override
    public String decodeWithFormats(Set<BarcodeFormat2> formats, byte[] data, int width, int height) {
        // Null data or a negative size gives null; zero sizes pass this check.
        if (data == null || width < 0 || height < 0) {
            return null;
        }

        DecodeState state = this.state;
        // A new decoder is built only when the frame size changes or no decoder exists; otherwise
        // the decoder is reused and the formats argument is ignored. For example, 640x480 followed
        // by 640x480 with a different set keeps the first set until the size changes or release
        // runs.
        if (width != state.width
                || height != state.height
                || state.decoder == null) {
            state.width = width;
            state.height = height;
            if (state.decoder != null) {
                // The old decoder is closed before it is replaced.
                state.decoder.close();
            }
            state.decoder = BarcodeDecoderFactory.create(width, height);
            // A null formats argument keeps the stored set; if no set is stored, as after release,
            // null is passed to setDecodeTypes.
            if (formats != null) {
                if (state.formats == null) {
                    state.formats = new HashSet<>(formats);
                }
                // Sets count as equal when each contains the other. A copy of the caller's set is
                // stored, so release() leaves the caller's set as it was.
                if (!(this.state.formats.containsAll(formats)
                        && formats.containsAll(this.state.formats))) {
                    this.state.formats = new HashSet<>(formats);
                }
            }

            this.state.decoder.setDecodeTypes(this.state.formats);
        }
        String result = this.state.decoder.decode(data, width, height);
        Logger2.debug("解码结果 {}", result);
        // Null or empty decoder output is returned as null.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        boolean isResultBytes = false;
        // The extras flag resultBytes, false by default, decides the result form. When true, the
        // decoder's string is returned unchanged. When false, it is passed through
        // ByteUtils2.stringToBytes and rebuilt as a String with the platform default charset.
        if (config != null && config.getExtras() != null) {
            isResultBytes = config.getExtras().getBoolean("resultBytes", false);
        }
        Logger2.debug("isResultBytes:{}", isResultBytes);
        if (!isResultBytes) {
            byte[] bytes = ByteUtils2.stringToBytes(result);
            result = new String(bytes);
        }
        return result;
    }

    @Override
    public void release() {
        Logger2.debug("关闭解码器", new Object[0]);
        // Clears and drops the cached formats, closes the decoder, then zeroes the size, so the
        // next decodeWithFormats builds a new decoder.
        Set<BarcodeFormat2> set = state.formats;
        if (set != null) {
            set.clear();
            state.formats = null;
        }
        BarcodeDecoder barcodeDecoder = state.decoder;
        if (barcodeDecoder != null) {
            barcodeDecoder.close();
            state.decoder = null;
        }
        state.width = 0;
        state.height = 0;
    }

    /**
     * Receives the bind result started by init and works on the scanner passed in, which is the
     * outer instance when built by the field initializer.
     */
    class BindingConnection implements ServiceConnection {
        final ScannerImpl scanner;

        BindingConnection(ScannerImpl outer) {
            this.scanner = outer;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger2.info("onServiceConnected");
            try {
                // The death recipient is linked before the interface is stored, so a service crash
                // clears cameraDecode. scanner.config must be non-null here; init sets it before
                // binding.
                iBinder.linkToDeath(new DeathListener(this), 0);
                scanner.cameraDecode = CameraDecode.Stub.asInterface(iBinder);

                Bundle bundle;
                // Sends the config the same way as init's connected branch, then reports 0 to the
                // callback.
                if (scanner.config.getExtras() == null) {
                    bundle = new Bundle();
                    Logger2.info("Scanner not custom");
                } else {
                    bundle = scanner.config.getExtras();
                    Logger2.info("Scanner custom");
                }
                bundle.putBoolean(KEY_USE_FRONT_CCD, scanner.config.isFrontCamera());
                bundle.putBoolean(KEY_BULK_MODE, scanner.config.isContinuous());
                bundle.putInt(KEY_INTERVAL, scanner.config.getInterval());
                bundle.putBoolean(KEY_AUTO_FOCUS, scanner.config.isAutoFocus());
                bundle.putBoolean(KEY_NO_DSP, !scanner.config.isBeep());

                scanner.cameraDecode.setConfig(bundle);
                if (scanner.callback != null) {
                    scanner.callback.onError(RESULT_OK);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                if (scanner.callback != null) {
                    scanner.callback.onError(RESULT_ERROR);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger2.info("onServiceDisconnected");
            // Losing the service reports -1 once and drops the callback, so a later reconnect
            // reports no status until init runs again.
            scanner.cameraDecode = null;
            if (scanner.callback != null) {
                scanner.callback.onError(RESULT_ERROR);
            }
            scanner.callback = null;
        }

        class DeathListener implements IBinder.DeathRecipient {
            final BindingConnection connection;

            DeathListener(BindingConnection connection) {
                this.connection = connection;
            }

            @Override
            public void binderDied() {
                Logger2.info("set mCameraDecode = null");
                connection.scanner.cameraDecode = null;
            }
        }
    }

    /**
     * Holds the cached decoder together with the frame size and formats it was built for. Width
     * and height start at 0 with no decoder, so the first decode always builds one.
     */
    class DecodeState {
        int width;
        int height;
        Set<BarcodeFormat2> formats;
        BarcodeDecoder decoder;
    }
}
