/*
 * Runs an online PIN entry for a card PAN on the device pinpad. It reports key presses and the
 * final result to a PinPadCallback, and leaves the outcome in the base class's shared flags and
 * pin block. startOnlinePinEntry runs on the calling thread: it prepares the pinpad, fixes its
 * block, view, random and visibility modes, and waits until the on-screen buttons are ready. It
 * then posts handlePinEntry to the main thread, which sends every button's screen rectangle to the
 * controller, relabels the digit buttons from the reply and starts input with DUKPT or DES. The
 * controller's input callback records the outcome while holding the base LOCK.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.dorvovan.common.ByteUtils2;
import app.input.LayoutRects;
import com.dorvovan.oaf.apiv3.device.pinpad.CipherAlgorithm;
import com.dorvovan.oaf.apiv3.device.pinpad.BlockMode;
import com.dorvovan.oaf.apiv3.device.pinpad.PinInputCallback;
import com.dorvovan.oaf.apiv3.device.pinpad.PinBlockFormat;
import com.dorvovan.oaf.apiv3.device.pinpad.PinRandomMode;
import com.dorvovan.oaf.apiv3.device.pinpad.PinVisibility;
import com.dorvovan.oaf.apiv3.device.pinpad.PinViewMode;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadController;

public class OnlinePinEntryHandler extends AbstractPinEntryHandler {

  /**
   * Set through setPinPadCallback and may stay null; each use in the input callback checks for
   * null first, so with no callback an input result only updates the flags.
   */
  private PinPadCallback pinPadCallback;

  private final PinpadController pinPad;
  private final DUKPTOperator dukptOperator;
  /**
   * A pin block of any other length is dropped, and currentPinBlock keeps its earlier value.
   */
  private final int pinBlockLength = 8;
  private static final String TAG = "OnlinePinEntryHandler";

  public OnlinePinEntryHandler(
      PinpadController pinPad, BaseKeyManager baseKeyManager, DUKPTOperator dukptOperator) {
    super(null, baseKeyManager);
    this.pinPad = pinPad;
    this.dukptOperator = dukptOperator;
  }

  /**
   * Returns 0 whether or not entry was started, so callers learn the outcome through the flags and
   * callback. The interrupt check comes after waitButtons because that loop returns early on
   * interruption with the flag set again; an interrupted caller therefore never posts the entry.
   */
  @Override
  public int startOnlinePinEntry(String pan, byte[] pinPadPreparation)
      throws CryptoDeviceException {
    preparation(pinPadPreparation);
    postPreparation();
    waitButtons();
    if (Thread.currentThread().isInterrupted()) {
      return 0;
    }
    // handlePinEntry reads button positions and sets button text, and Android views may only be
    // touched on the main thread. The work is therefore posted to the main Looper, and this method
    // returns before input begins.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(() -> handlePinEntry(pan));
    return 0;
  }

  @Override
  public void stopOnlinePinEntry() throws CryptoDeviceException {
    clearButtons();
    pinPad.isReady();
  }

  @Override
  public void interruptOnlinePinEntry() {
    defaultOnlinePinEntryTimeout();
  }

  @Override
  public int onlinePinEntered(byte[] pinBlock) {
    return defaultOnlinePinEntered(pinBlock);
  }

  @Override
  public int getPinScreenId() {
    return 149;
  }

  private void handlePinEntry(String pan) {
    this.setPinPadLayout();

    byte[] panArray = ByteUtils2.h(pan);

    int[] keys = {4, 5, 6, 7, 8, 9, 10, 11, 12};

    // The cipher mode given to displayMessage is paired with the algorithm set on the controller:
    // 6 goes with DUKPT and 1 with DES, depending on whether the DUKPTOperator enables DUKPT.
    int cipherMode;
    if (dukptOperator.isEnableDUKPT()) {
      pinPad.setPinMode(CipherAlgorithm.DUKPT);
      cipherMode = 6;
    } else {
      pinPad.setPinMode(CipherAlgorithm.DES);
      cipherMode = 1;
    }
    pinPad.displayMessage(
        keys,
        60,
        panArray,
        cipherMode,
        PinBlockFormat.ISO9564FMT1,
        new PinInputCallback() {
          // Only two key values reach the callback: 42 is reported as a number press and -2 as a
          // clear press. Any other value is ignored, and so is every key when no callback is set.
          @Override
          public void onSendKey(byte key) {

            if (pinPadCallback != null) {
              if (key == 42) {
                pinPadCallback.onNumPressed();
              }
              if (key == -2) {
                pinPadCallback.onClearPressed();
              }
            }
          }

          // A flag and the stored block change together while the base LOCK is held, and the
          // finally releases it on the early returns too. Example: retCode -7009 with an 8-byte
          // block sets isPinTimeout, calls onOkPressed and stores the block. retCode 5 sets
          // isPinError, still calls onOkPressed rather than onCancelPressed, and leaves
          // currentPinBlock untouched.
          @Override
          public void onInputResult(int retCode, byte[] pinBlock) {
            try {
              LOCK.lock();
              // -7009 marks a timeout, -7004 a cancellation; the pin block is kept only on success or timeout
              switch (retCode) {
                case 0 -> {
                  isPinEntered = true;
                  if (pinPadCallback != null) pinPadCallback.onOkPressed();
                }
                case -7009 -> {
                  isPinTimeout = true;
                  if (pinPadCallback != null) pinPadCallback.onOkPressed();
                }
                case -7004 -> {
                  isPinCancelled = true;
                  if (pinPadCallback != null) pinPadCallback.onCancelPressed();
                  return;
                }
                default -> {
                  isPinError = true;
                  if (pinPadCallback != null) pinPadCallback.onOkPressed();
                  return;
                }
              }
              if (pinBlock != null && pinBlock.length == pinBlockLength) {
                currentPinBlock = pinBlock;
              }
            } finally {
              LOCK.unlock();
            }
          }
        });
  }

  /**
   * Applied on every start, before waiting for the buttons, so each entry begins with ECB blocks,
   * the default view, FIXED random mode and visible input whatever an earlier use left set.
   */
  private void postPreparation() {
    pinPad.setBlockMode(BlockMode.ECB);
    pinPad.setViewMode(PinViewMode.DEFAULT);
    pinPad.setRandomMode(PinRandomMode.FIXED);
    pinPad.setVisibility(PinVisibility.VISIBLE);
  }

  /**
   * This polls every 50 ms until checkPinPadButtons(true) succeeds, with no upper bound. An
   * interruption is logged, the interrupt flag is restored, and polling stops.
   */
  private void waitButtons() {
    while (!checkPinPadButtons(true)) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException ex) {
        Logger.instance()
            .e(TAG, "InterruptedException = " + Log.getStackTraceString(ex));
        // startOnlinePinEntry checks this restored flag right after the return, so an interruption
        // ends the whole start without posting handlePinEntry.
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /**
   * Tells the controller where each on-screen button lies, then relabels the digit buttons from
   * its reply. Each rectangle runs from the button's top-left screen position to that point plus
   * its width and height: a button at (100, 400) that is 80 wide and 60 high gives left 100, top
   * 400, right 180, bottom 460. Buttons 1 to 9, then 0, back, enter and cancel each feed a
   * different LayoutRects setter, so swapping a pairing changes what the controller receives.
   */
  private void setPinPadLayout() {
    LayoutRects keypadLayout = new LayoutRects();
    int[] location = new int[2];
    Rect area;
    byte[] numberAndKeys;

    /* Numbers */
    buttons.get("1").getLocationOnScreen(location);
    // A new Rect is made for every button, while the location array is reused because
    // getLocationOnScreen overwrites both entries each time.
    area = new Rect();
    area.left = location[0];
    area.top = location[1];
    area.right = area.left + buttons.get("1").getWidth();
    area.bottom = area.top + buttons.get("1").getHeight();
    keypadLayout.setScreenRect(area);

    buttons.get("2").getLocationOnScreen(location);
    area = new Rect();
    area.left = location[0];
    area.top = location[1];
    area.right = area.left + buttons.get("2").getWidth();
    area.bottom = area.top + buttons.get("2").getHeight();
    keypadLayout.setInputRect(area);

    buttons.get("3").getLocationOnScreen(location);
    area = new Rect();
    area.left = location[0];
    area.top = location[1];
    area.right = area.left + buttons.get("3").getWidth();
    area.bottom = area.top + buttons.get("3").getHeight();
    keypadLayout.setKeyRect(area);

    buttons.get("4").getLocationOnScreen(location);
    area = new Rect();
    area.left = location[0];
    area.top = location[1];
    area.right = area.left + buttons.get("4").getWidth();
    area.bottom = area.top + buttons.get("4").getHeight();
    keypadLayout.setButtonRect(area);

    buttons.get("5").getLocationOnScreen(location);
    area = new Rect();
    area.left = location[0];
    area.top = location[1];
    area.right = area.left + buttons.get("5").getWidth();
    area.bottom = area.top + buttons.get("5").getHeight();
    keypadLayout.setLabelRect(area);

    buttons.get("6").getLocationOnScreen(location);
    area = new Rect();
    area.left = location[0];
    area.top = location[1];
    area.right = area.left + buttons.get("6").getWidth();
    area.bottom = area.top + buttons.get("6").getHeight();
    keypadLayout.setBorderRect(area);

    buttons.get("7").getLocationOnScreen(location);
    area = new Rect();
    area.left = location[0];
    area.top = location[1];
    area.right = area.left + buttons.get("7").getWidth();
    area.bottom = area.top + buttons.get("7").getHeight();
    keypadLayout.setMarginRect(area);

    buttons.get("8").getLocationOnScreen(location);
    area = new Rect();
    area.left = location[0];
    area.top = location[1];
    area.right = area.left + buttons.get("8").getWidth();
    area.bottom = area.top + buttons.get("8").getHeight();
    keypadLayout.setIconRect(area);

    buttons.get("9").getLocationOnScreen(location);
    area = new Rect();
    area.left = location[0];
    area.top = location[1];
    area.right = area.left + buttons.get("9").getWidth();
    area.bottom = area.top + buttons.get("9").getHeight();
    keypadLayout.setHintRect(area);

    buttons.get("0").getLocationOnScreen(location);
    area = new Rect();
    area.left = location[0];
    area.top = location[1];
    area.right = area.left + buttons.get("0").getWidth();
    area.bottom = area.top + buttons.get("0").getHeight();
    keypadLayout.setTitleRect(area);

    buttons.get("back").getLocationOnScreen(location);
    area = new Rect();
    area.left = location[0];
    area.top = location[1];
    area.right = area.left + buttons.get("back").getWidth();
    area.bottom = area.top + buttons.get("back").getHeight();
    keypadLayout.setCursorRect(area);

    buttons.get("enter").getLocationOnScreen(location);
    area = new Rect();
    area.left = location[0];
    area.top = location[1];
    area.right = area.left + buttons.get("enter").getWidth();
    area.bottom = area.top + buttons.get("enter").getHeight();
    keypadLayout.setFooterRect(area);

    buttons.get("cancel").getLocationOnScreen(location);
    area = new Rect();
    area.left = location[0];
    area.top = location[1];
    area.right = area.left + buttons.get("cancel").getWidth();
    area.bottom = area.top + buttons.get("cancel").getHeight();
    keypadLayout.setBoundsRect(area);

    // The reply is indexed by digit: entry n labels button n, and entry 0 labels button "0". Bytes
    // print as decimal, so a value 7 gives the label "7". A reply shorter than 10 bytes throws
    // ArrayIndexOutOfBoundsException, and a null reply leaves the labels as they were.
    numberAndKeys = pinPad.getPublicKey(keypadLayout);

    if (numberAndKeys != null) {
      ((Button) buttons.get("1")).setText(String.valueOf(numberAndKeys[1]));
      ((Button) buttons.get("2")).setText(String.valueOf(numberAndKeys[2]));
      ((Button) buttons.get("3")).setText(String.valueOf(numberAndKeys[3]));
      ((Button) buttons.get("4")).setText(String.valueOf(numberAndKeys[4]));
      ((Button) buttons.get("5")).setText(String.valueOf(numberAndKeys[5]));
      ((Button) buttons.get("6")).setText(String.valueOf(numberAndKeys[6]));
      ((Button) buttons.get("7")).setText(String.valueOf(numberAndKeys[7]));
      ((Button) buttons.get("8")).setText(String.valueOf(numberAndKeys[8]));
      ((Button) buttons.get("9")).setText(String.valueOf(numberAndKeys[9]));
      ((Button) buttons.get("0")).setText(String.valueOf(numberAndKeys[0]));
    }
  }

  @Override
  public void setPinPadCallback(PinPadCallback pinPadCallback) {
    this.pinPadCallback = pinPadCallback;
  }
}
