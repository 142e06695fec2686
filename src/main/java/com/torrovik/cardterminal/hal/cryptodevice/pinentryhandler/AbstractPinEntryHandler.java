package com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler;

import android.view.View;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.pinpadviewconfigurator.BasePinPadViewConfigurator;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.pinpadviewconfigurator.DefaultPinPadViewConfigurator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class stands for abstract Pin Entry handler.
 *
 */
public abstract class AbstractPinEntryHandler implements BaseOnlinePinEntryHandler {

    /**
     * MUTEX guards the buttons map and LOCK guards the pin block and result flags. Both are
     * static, so every handler instance shares them.
     */
    protected static final Object MUTEX = new Object();
    protected static final ReentrantLock LOCK = new ReentrantLock();

    protected final BasePinPadViewConfigurator pinPadViewConfigurator;
    protected final BaseKeyManager keyManager;

    protected byte[] currentPinBlock;

    protected boolean isPinEntered;
    protected boolean isPinError;
    protected boolean isPinCancelled;
    protected boolean isPinTimeout;

    protected HashMap<String, View> buttons = null;

    /**
     * CONSTRUCTOR
     *
     * @param pinpadViewConfigurator {@link BasePinPadViewConfigurator}, a default one is used if null
     * @param keyManager             {@link BaseKeyManager}
     */
    public AbstractPinEntryHandler(BasePinPadViewConfigurator pinpadViewConfigurator, BaseKeyManager keyManager) {
        // A null configurator is replaced here, so getPinPadViewConfigurator never returns null
        // for subclasses.
        if (pinpadViewConfigurator == null) pinpadViewConfigurator = new DefaultPinPadViewConfigurator();

        this.pinPadViewConfigurator = pinpadViewConfigurator;
        this.keyManager = keyManager;
    }

    /**
     * Method for getting pin pad view configurator.
     *
     * @return - returns {@link BasePinPadViewConfigurator}
     */
    @Override
    public BasePinPadViewConfigurator getPinPadViewConfigurator() {
        return pinPadViewConfigurator;
    }

    @Override
    public void addPinPadButton(String id, View view) {
        synchronized (MUTEX) {
            // The map is created on the first button added; checkPinPadButtons treats a missing
            // map as an incomplete pin pad.
            if (buttons == null) buttons = new HashMap<>();
            buttons.put(id, view);
        }
    }

    @Override
    public void clearButtons() {
        synchronized (MUTEX) {
            if (buttons != null) {
                buttons.clear();
            }
        }
    }

    /**
     * Marks the Pin Entry operation as timed out.
     */
    protected void defaultOnlinePinEntryTimeout() {
        try {
            LOCK.lock();

            isPinTimeout = true;
        } catch (Exception exception) {

        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Method for getting the default result of Pin Entry, copying the entered pin block on success.
     *
     * @param pinBlock buffer the current pin block is copied into
     * @return {@link BaseOnlinePinEntryHandler#ONLINE_PIN_RESULT_SUCCESS} or {@link BaseOnlinePinEntryHandler#ONLINE_PIN_RESULT_CANCELED} or {@link BaseOnlinePinEntryHandler#ONLINE_PIN_RESULT_ERROR} or {@link BaseOnlinePinEntryHandler#ONLINE_PIN_RESULT_TIMEOUT} or {@link BaseOnlinePinEntryHandler#ONLINE_PIN_RESULT_ERROR_PROCESSING}
     */
    protected int defaultOnlinePinEntered(byte[] pinBlock) {
        // Order matters: a successful entry wins over the cancel, error and timeout flags. Exactly
        // 8 bytes are copied, so both buffers must hold at least 8.
        LOCK.lock();
        try {
            // If isPinEntered is set but either buffer is null, the result falls through to
            // cancel, error, timeout or processing error.
            if (isPinEntered && pinBlock != null && currentPinBlock != null)
                System.arraycopy(currentPinBlock, 0, pinBlock, 0, 8);
            else if (isPinCancelled) return ONLINE_PIN_RESULT_CANCELED;
            else if (isPinError) return ONLINE_PIN_RESULT_ERROR;
            else if (isPinTimeout) return ONLINE_PIN_RESULT_TIMEOUT;
            else return ONLINE_PIN_RESULT_ERROR_PROCESSING;

            return ONLINE_PIN_RESULT_SUCCESS;
        } finally {
            LOCK.unlock();
        }
    }

    protected void preparation(byte[] keyData) throws CryptoDeviceException {
        // Clears the previous pin block and the entered, cancelled and error flags before the new
        // key is saved; isPinTimeout is not changed here.
        setFlags(null, false, false, false);

        keyManager.saveKey(new KeyParams(KeyType.SPIN, keyData));
    }

    /**
     * Method for checking number buttons.
     *
     * @param checkCancel - need we check cancel button
     * @return - Returns true - if all number buttons are available and can check cancel button, otherwise false.
     */
    protected boolean checkPinPadButtons(boolean checkCancel) {
        // All ten digits plus back and enter must be registered; cancel is only required when
        // checkCancel is true.
        synchronized (MUTEX) {
            if (buttons == null) return false;

            boolean check = buttons.get(ZERO) != null &&
                buttons.get(ONE) != null &&
                buttons.get(TWO) != null &&
                buttons.get(THREE) != null &&
                buttons.get(FOUR) != null &&
                buttons.get(FIVE) != null &&
                buttons.get(SIX) != null &&
                buttons.get(SEVEN) != null &&
                buttons.get(EIGHT) != null &&
                buttons.get(NINE) != null &&
                buttons.get(BACK) != null &&
                buttons.get(SUCCESS) != null;

            if (check && checkCancel) {
                check = buttons.get(CANCEL) != null;
            }

            return check;
        }
    }

    /**
     * One '*' per entered digit for masking, e.g. 4 gives "****"; zero or a negative length gives
     * an empty string.
     */
    protected String getStar(int length) {
        StringBuilder result = new StringBuilder();
        while (length > 0) {
            result.append("*");
            length--;
        }

        return result.toString();
    }

    /**
     * All four values change under LOCK so defaultOnlinePinEntered reads them as one consistent
     * set.
     */
    protected void setFlags(byte[] pinBlock, boolean isEntered, boolean isCanceled, boolean isErrored) {
        try {
            LOCK.lock();

            currentPinBlock = pinBlock;
            isPinEntered = isEntered;
            isPinCancelled = isCanceled;
            isPinError = isErrored;
        } finally {
            LOCK.unlock();
        }
    }
}
