/*
 * Runs online PIN entry on the pin pad and turns its callbacks into the inherited entry flags and
 * PIN block. startOnlinePinEntry prepares the base state, builds a display Bundle from the model's
 * keyboard type and the last amount set, and starts input through DeviceHelper's pin pad. A
 * successful block is pushed to the EMV handler and stored in currentPinBlock. Key presses and
 * results go to the PinPadCallback from setPinPadCallback, and flag changes happen under the
 * inherited LOCK. stopOnlinePinEntry cancels input through the PinPad given at construction.
 */
package com.torrovik.cardterminal.hal.dorvafen.cryptodevice;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.dorvafen.DeviceHelper;
import com.torrovik.utils.logger.Logger;
import com.dorvafen.yapi.device.pinpad.PinPadInputListener;
import com.dorvafen.yapi.device.pinpad.PinPad;
import com.sdk.common.logics.common.staterouter.StateRouter;

/**
 * Класс OnlinePinEntryHandler используется для запуска ввода ПИНа
 * в режиме Online PIN.
 */
public class OnlinePinEntryHandler extends AbstractPinEntryHandler {

    private final static String TAG = "OnlinePinEntryHandler";

    private static OnlinePinEntryHandler ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * Only a PIN block of exactly this many bytes is stored in currentPinBlock. Shorter or longer
     * blocks are dropped.
     */
    private final int pinBlockLength = 8;

    /**
     * Entries are matched as substrings of the device model, so any model string that contains one
     * counts as having a physical keyboard.
     */
    private final String[] modelsWithPhysicalKeyboard = new String[]{"H9PRO"};
    private final Boolean modelHasPhysicalKeyboard;

    private String transactionAmount = "";

    private final PinPad pinPad;
    private PinPadCallback pinPadCallback;
    /**
     * Set only when starting input throws RemoteException. startOnlinePinEntry reads it right
     * after inputOnlinePin returns.
     */
    private boolean pinInputStartFailed;

    /**
     * Only the first call's arguments take effect. The constructor is public, so instances built
     * directly are separate from this shared one.
     */
    public static OnlinePinEntryHandler getInstance(PinPad pinPad, BaseKeyManager keyManager,
                                                    String deviceModel) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) ourInstance = new OnlinePinEntryHandler(pinPad,
                        keyManager,
                        deviceModel);
            }
        }
        return ourInstance;
    }

    public OnlinePinEntryHandler(PinPad pinPad, BaseKeyManager keyManager, String deviceModel) {
        super(null, keyManager);
        this.pinPad = pinPad;
        modelHasPhysicalKeyboard = checkForPhysicalKeyboard(deviceModel);
    }

    /**
     * Интерфейс OnInputPinListener предназначен для получения
     * результата работы функции <code>onInputResult</code>.
     */
    public interface OnInputPinListener {
        void onInputPin(byte[] currentPinBlock);
    }

    private void inputOnlinePin(Context c, String pan, OnInputPinListener lis) {
        byte[] panBytes = pan.getBytes();

        Bundle showParam = setPinBundle();
        // Each call resets the start-failure flag first. It then sets timeout 30 and allowed PIN
        // lengths 4 and 6 on DeviceHelper's pin pad before input starts, so these settings apply
        // to this entry.
        pinInputStartFailed = false;

        try {
            DeviceHelper.getPinpad(c).setTimeOut(30);
            DeviceHelper.getPinpad(c).setSupportPinLen(new int[]{4, 6});
            DeviceHelper.getPinpad(c).inputOnlinePin(showParam, panBytes, 2, 0,
                    new PinPadInputListener.PinPadInputListenerStub() {
                        @Override
                        public void onInputResult(int retValue, byte[] pinBlock, String pinBlockStr) {
                            // The listener gets the block before the lock is taken, only on result
                            // 0, and whatever the block's length.
                            if (retValue == 0) lis.onInputPin(pinBlock);
                            Logger.instance().v(TAG,
                                    "onInputResult " + retValue);
                            try {
                                LOCK.lock();
                                // Cancel and any unknown code return early, leaving
                                // currentPinBlock untouched and skipping onOkPressed; the finally
                                // block still releases the lock. Timeout breaks instead, so like
                                // success it reaches the block check and onOkPressed.
                                switch (retValue) {
                                    case -7015:
                                        // Timeout
                                        isPinError = false;
                                        isPinCancelled = false;
                                        isPinEntered = false;
                                        isPinTimeout = true;
                                        break;
                                    case -7006:
                                        // Пользователь нажал Cancel
                                        isPinError = false;
                                        isPinCancelled = true;
                                        isPinEntered = false;
                                        isPinTimeout = false;
                                        return;
                                    case 0:
                                        // OK
                                        isPinError = false;
                                        isPinCancelled = false;
                                        isPinEntered = true;
                                        isPinTimeout = false;
                                        break;
                                    default:
                                        // Ошибка ввода
                                        isPinError = true;
                                        isPinCancelled = false;
                                        isPinEntered = false;
                                        isPinTimeout = false;
                                        return;
                                }
                                // For example, an 8-byte block replaces currentPinBlock, while a
                                // null or 16-byte block keeps the previous value.
                                if (pinBlock != null && pinBlock.length == pinBlockLength)
                                    currentPinBlock = pinBlock;
                                if (pinPadCallback != null) pinPadCallback.onOkPressed();
                            } finally {
                                LOCK.unlock();
                            }
                        }

                        @Override
                        public void onSendKey(byte keyCode) {
                            if (pinPadCallback != null) {
                                Logger.instance().v(TAG,
                                        "keyCode: " + keyCode);
                                // Only these four key codes are handled; other codes are logged
                                // and ignored. Nothing runs at all when no callback is set.
                                switch (keyCode) {
                                    // Нажатие цифровых кнопок
                                    case 123:
                                        pinPadCallback.onNumPressed();
                                        break;
                                    // Нажатие кнопки Back
                                    case -123:
                                        pinPadCallback.onBackPressed();
                                        break;
                                    // Нажатие кнопки Cancel
                                    case -94:
                                        // A keypad Cancel clears the stored block and sets the
                                        // cancelled flag under the lock. It leaves isPinTimeout as
                                        // it was.
                                        try {
                                            LOCK.lock();
                                            currentPinBlock = null;
                                            if (pinPadCallback != null) pinPadCallback.onCancelPressed();
                                            isPinEntered = false;
                                            isPinCancelled = true;
                                            isPinError = false;
                                        } finally {
                                            LOCK.unlock();
                                        }
                                        break;
                                    // Нажатие кнопки OK
                                    case 124:
                                        pinPadCallback.onOkPressed();
                                        break;
                                }
                            }
                        }
                    });
        } catch (RemoteException e) {
            // A failure to start is only logged at verbose level here. The caller learns of it
            // through pinInputStartFailed.
            Logger.instance().v(TAG, "inputOnlinePin failed: " + e);
            pinInputStartFailed = true;
        }
    }

    @NonNull
    private Bundle setPinBundle() {
        // Параметры отображения экрана ввода ПИНа
        Bundle showParam = new Bundle();
        // The keyboard flag is fixed at construction. Layout id 4 is set only for models without a
        // physical keyboard.
        showParam.putBoolean("COMMON_IS_PHYSICAL_KEYBOARD", modelHasPhysicalKeyboard);
        showParam.putBoolean("common_new_layout", false);
        if (!modelHasPhysicalKeyboard) showParam.putInt("common_layout_id", 4);
        // Текст выражения transactionAmount
        showParam.putString("COMMON_LINE3_TEXT_CONTENT", "Сумма: " + transactionAmount);
        // Текст выражения "Оплата"
        showParam.putString("COMMON_LINE2_TEXT_CONTENT", "Оплата");
        // Текст выражения "ВВЕДИТЕ ПИН"
        showParam.putString("COMMON_LINE4_TEXT_CONTENT", "ВВЕДИТЕ ПИН");
        // Размер строки подсказки
        showParam.putInt("COMMON_LINE4_TEXT_SIZE", 24);
        // Включить или выключить звуки нажатия клавиши
        showParam.putBoolean("common_support_KeyVoice", false);
        // Поддержка безПИНового ввода
        showParam.putBoolean("common_support_bypass", false);
        // Требуется ли перетасовка ключей
        showParam.putBoolean("common_is_random", false);
        // Показывать ли заголовок
        showParam.putBoolean("show_title_head", false);
        // Показывать ли поле ввода пароля
        showParam.putBoolean("show_password_box", true);
        return showParam;
    }

    /**
     * Определяет, имеет ли терминал физическую клавиатуру.
     *
     * @param deviceModel модель устройства
     * @return true если терминал имеет физическую клавиатуру
     */
    private boolean checkForPhysicalKeyboard(String deviceModel) {
        for (String model : modelsWithPhysicalKeyboard) {
            if (deviceModel.contains(model)) return true;
        }
        return false;
    }

    @Override
    public void setPinPadCallback(PinPadCallback pinPadCallback) {
        this.pinPadCallback = pinPadCallback;
    }

    /**
     * Запускает ввод онлайн ПИНа.
     *
     * @return 0
     */
    @Override
    public int startOnlinePinEntry(String acceptBypass, byte[] pan) throws CryptoDeviceException {
        // preparation comes from the base class and runs before input starts. acceptBypass is what
        // inputOnlinePin receives as its pan string, while the pan bytes go only to preparation.
        preparation(pan);
        Context c = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();
        inputOnlinePin(c, acceptBypass, pinBlock -> {
            try {
                // A RemoteException from pushing the block to the EMV handler is ignored. The
                // result callback sets the entry flags either way.
                DeviceHelper.getEmvHandler(c).setData(pinBlock);
            } catch (RemoteException ignored) {
            }
        });
        // Returns 0 once input has started. The entry outcome is reported through the listener
        // callbacks, not through this return value.
        if (pinInputStartFailed) throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        return 0;
    }

    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException {
        // Buttons are cleared before the cancel request, so they are cleared even when cancelInput
        // throws.
        clearButtons(); // Очистить все кнопки
        try {
            pinPad.cancelInput();
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        }
    }

    @Override
    public void interruptOnlinePinEntry() {
        defaultOnlinePinEntryTimeout();
    }

    @Override
    public int onlinePinEntered(byte[] pan) {
        return defaultOnlinePinEntered(pan);
    }

    @Override
    public int getPinScreenId() {
        // The screen id depends only on the keyboard flag fixed at construction.
        if (modelHasPhysicalKeyboard) return 147;
        else return 104;
    }

    /**
     * Устанавливает transactionAmount
     *
     * @param transactionAmount сумма без десятичного разделителя
     */
    @Override
    public void setTransactionAmount(String transactionAmount) {
        Logger.instance().v(TAG, "setTransactionAmount: " + transactionAmount);
        // Inserts a point before the last two characters, so 12345 becomes 123.45 and 50 becomes
        // .50. Null and one-character values are stored unchanged.
        if (transactionAmount == null ||
                transactionAmount.length() < 2) {
            this.transactionAmount = transactionAmount;
        } else {
            StringBuilder sb = new StringBuilder(transactionAmount);
            sb.insert(transactionAmount.length() - 2, ".");
            this.transactionAmount = sb.toString();
        }
    }
}
