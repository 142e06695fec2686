/*
 * Runs online PIN entry on the pinpad: it shows the PIN prompt form, sets the pinpad to accept 4
 * to 6 digits, then polls pinpad status until OK, cancel or failure. While digits are typed, each
 * change in the pinpad data reports the current length through onPinEntered. On OK the PIN and PAN
 * go to calcPinBlock, the result becomes the current PIN block, and the PIN is kept for a single
 * getPin read. Polling runs inside startOnlinePinEntry, so the callback from setPinPadCallback
 * must be set before then to hear about OK or cancel.
 */
package pinentry

import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback
import com.torrovik.utils.logger.Logger
import com.mf.mpos.pub.Controller
import com.mf.mpos.pub.PosConstants
import com.mf.mpos.util.ByteUtils3
import com.sdk.common.logics.common.staterouter.StateRouter
import com.sdk.common.utils.ErrorForm2

/**
 * Online PIN entry handler (singleton) that polls the pinpad and builds the PIN block with [calcPinBlock].
 */
class OnlinePinEntryHandler private constructor(
    private val cryptoDevice: BaseCryptoDevice,
    private val onPinEntered: (length: Int) -> Unit,
    private val calcPinBlock: ((pin: ByteArray, pan: ByteArray) -> ByteArray),
) : AbstractPinEntryHandler(null, cryptoDevice.keyManager) {

    /**
     * Always returns 0, whether or not the pinpad accepted the input mode; when setInputPinMode
     * returns false, no polling happens and no callback fires.
     */
    override fun startOnlinePinEntry(pan: String, pinEntryParam: ByteArray?): Int {
        //showform PIN
        StateRouter.getInstance().paymentLogic.terminalFragmentLogic
            .showFormAsync(104, ErrorForm2.buildMessageOptions("КЛИЕНТ ВВОДИТ ПИН"))
        preparation(pinEntryParam)
        val res = Controller.setInputPinMode(MIN_PIN_LENGTH, MAX_PIN_LENGTH)
        if (res) {
            handlePinStatus(pan)
        }
        return 0
    }

    /**
     * Holds the PIN from the OK status until getPin reads it once.
     */
    private var pinBuffer: String? = null
    /**
     * Last seen pinpad data, compared so onPinEntered fires only when the data changes, not on
     * every poll.
     */
    private var lastPin: String = ""

    // Polls the pinpad again while the PIN is still being typed
    private fun handlePinStatus(pan: String) {
        val status = Controller.getPinpadStatus()
        // Only INPUT_PIN keeps polling. OK, cancel and FAIL end it with a callback, and any other
        // status ends it with no callback.
        when (status.status) {
            PosConstants.PinpadStatus.INPUT_PIN -> {
                val len = status.dataLength
                val pin = status.data
                if (lastPin != pin) {
                    lastPin = pin
                    onPinEntered(len)
                    Logger.instance().v(TAG, "pin status: len: ${status.dataLength} ret: ${status.status}")
                }
                // Polls again by calling itself directly, with no delay between polls.
                handlePinStatus(pan)
            }
            PosConstants.PinpadStatus.BUTTON_OK -> {
                isPinError = false
                isPinCancelled = false
                isPinEntered = true
                isPinTimeout = false
                // Computed before pinBuffer is set and the callback runs, so the block is ready
                // when onOkPressed is handled.
                currentPinBlock = computePinBlock(status.data, pan)
                Logger.instance().d(TAG, "buf received")
                pinBuffer = status.data
                //final button code execution here
                pinPadCallback?.onOkPressed()
            }
            PosConstants.PinpadStatus.BUTTON_CANCEL -> {
                isPinError = false
                isPinCancelled = true
                isPinEntered = false
                isPinTimeout = false
                pinPadCallback?.onCancelPressed()
            }
            // FAIL reports a cancel to the callback but leaves the entry flags unchanged.
            PosConstants.PinpadStatus.FAIL -> pinPadCallback?.onCancelPressed()
            else -> Unit
        }
    }

    private fun computePinBlock(pin: String, pan: String): ByteArray {
        Logger.instance().v(TAG, "getPinBlock")
        // Both PIN and PAN are encoded as GBK bytes first; for digit strings this gives one byte
        // per character.
        val result = calcPinBlock(ByteUtils3.toGbkBytes(pin), ByteUtils3.toGbkBytes(pan))
        Logger.instance().v(TAG, "PIN BLOCK calculated")
        return result
    }

    override fun stopOnlinePinEntry() {
    }

    override fun interruptOnlinePinEntry() {
        defaultOnlinePinEntryTimeout()
    }

    override fun onlinePinEntered(rspCode: ByteArray?) = defaultOnlinePinEntered(rspCode)

    override fun getPinScreenId() = cryptoDevice.onlinePinEntryHandler.pinScreenId


    /**
     * Returns the stored PIN and clears it, so a second call without a new OK returns an empty
     * string.
     */
    override fun getPin() = pinBuffer.orEmpty().also {
        Logger.instance().d(TAG, "getPin length: ${it.length}")
        pinBuffer = null
    }

    private var pinPadCallback: PinPadCallback? = null

    override fun setPinPadCallback(callback: PinPadCallback?) {
        pinPadCallback = callback
    }

    companion object {
        private const val TAG = "OnlinePinEntryHandler"
        private const val MIN_PIN_LENGTH = 4
        private const val MAX_PIN_LENGTH = 6

        @Volatile
        private var instance: OnlinePinEntryHandler? = null
        private val lock = Any()

        @JvmStatic
        fun getInstance(
            cryptoDevice: BaseCryptoDevice,
            onPinEntered: (length: Int) -> Unit,
            calcPinBlock: (pin: ByteArray, pan: ByteArray) -> ByteArray,
        ): OnlinePinEntryHandler {
            // With double-checked locking, the volatile field lets the unlocked check see a built
            // instance, and the lock stops two threads building it at once; arguments from later
            // calls are ignored.
            if (instance == null) {
                synchronized(lock) {
                    if (instance == null) {
                        instance = OnlinePinEntryHandler(cryptoDevice, onPinEntered, calcPinBlock)
                    }
                }
            }
            return instance!!
        }
    }
}
