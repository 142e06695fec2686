/*
 * Adapts a USB-attached pinpad to the BasePinPad interface and hands connection, clock, info and
 * firmware work to the static Controller API. A single instance comes from getOrCreate. Its init
 * registers a receiver that initialises Controller on USB attach and destroys it on detach, then
 * starts a background poll for the device. open() checks that the device is present and
 * initialises Controller. It then, on an IO coroutine, retries connectPos, sets the pinpad clock
 * and caches the SystemInfoResult before reporting true on the main thread through
 * pinpadStateChanged. The serial, version and model getters read that cached info, so they depend
 * on a successful open().
 */
package com.torrovik.pinpad.hal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import com.torrovik.cardterminal.hal.BaseBuzzer
import com.torrovik.cardterminal.hal.BaseCardReader
import com.torrovik.cardterminal.hal.BaseCustomerScreen
import com.torrovik.cardterminal.hal.BaseLED
import com.torrovik.cardterminal.hal.BasePinPad
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice
import com.torrovik.utils.logger.Logger
import com.mf.mpos.pub.Controller
import com.mf.mpos.pub.FirmwareSource
import com.mf.mpos.pub.PosConstants
import com.mf.mpos.pub.result.SystemInfoResult
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pinentry.PinCryptoDevice

/**
 * The constructor is private, so instances are only built through getOrCreate.
 */
class PinPadMp70 private constructor(
    private val context: Context,
    cryptoDevice: BaseCryptoDevice,
    private val pinpadStateChanged: (Boolean) -> Unit,
    private val calcPinBlock: (pinToEncrypt: ByteArray, panForEncrypt: ByteArray) -> ByteArray
) : BasePinPad {

    private val cardReader = Mp70CardReader()
    private val customerScreen = Mp70CustomerScreen(context)
    /**
     * Inside this initializer, cryptoDevice is the constructor parameter, not this property. The
     * wrapper gets a callback that draws a mask of visibleLen characters on customerScreen, and
     * one that forwards PIN block calculation to the calcPinBlock lambda.
     */
    private val cryptoDevice = PinCryptoDevice(cryptoDevice, { visibleLen -> customerScreen.displayPinMask(visibleLen) }, { pin, pan -> calcPinBlock(pin, pan) })
    private val buzzer = PinpadBuzzer()
    private val led = Mp70Led()
    /**
     * SupervisorJob keeps one failed child from cancelling the scope. Only checkConnectionOnInit
     * launches work here.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Set only by open() after a successful connect. Reading it earlier throws
     * UninitializedPropertyAccessException, which is why the getExternalPinpad* getters need a
     * prior successful open().
     */
    private lateinit var pinPadInfo: SystemInfoResult

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when (action) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    Logger.instance().d(TAG, "ACTION_USB_DEVICE_ATTACHED")
                    // Attach only initialises Controller. It neither connects nor reports true;
                    // pinpadStateChanged(true) comes only from open().
                    Controller.init(
                        context,
                        PosConstants.ConnectType.SERIAL_PORT,
                        0
                    )
                }

                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    Logger.instance().d(TAG, "ACTION_USB_DEVICE_DETACHED received")
                    // Detach tears Controller down and reports the pinpad as unavailable.
                    Controller.destroy()
                    pinpadStateChanged(false)
                }
            }
        }
    }

    /**
     * The receiver is registered before the poll is launched. The constructor returns without
     * waiting for the poll to finish.
     */
    init {
        Logger.instance().d(TAG, "Initializing PinPadMP70")
        registerUsbReceiver()
        checkConnectionOnInit()
    }

    companion object {
        private const val MANUFACTURER = "DorvaFen"
        private const val TAG = "PinPadMP70"

        @Volatile
        private var instance: PinPadMp70? = null

        @JvmStatic
        fun getOrCreate(
            context: Context,
            cryptoDevice: BaseCryptoDevice,
            pinpadStateChanged: (Boolean) -> Unit,
            calcPinBlock: (pinToEncrypt: ByteArray, panForEncrypt: ByteArray) -> ByteArray
        ): PinPadMp70 {
            // Locking on the companion lets only one thread construct the instance. Once it
            // exists, later calls return it and their arguments are not used.
            return synchronized(this) {
                instance ?: PinPadMp70(context, cryptoDevice, pinpadStateChanged, calcPinBlock).also {
                    instance = it
                }
            }
        }

        @JvmStatic
        fun getInstanceOrThrow(): PinPadMp70 =
            instance ?: throw IllegalStateException("PinPadMP70 instance not initialized")
    }

    /**
     * Makes up to 40 attempts and returns true on the first connected result. Each failure,
     * including the 40th, is followed by a 500 ms delay, so a full failure spends about 20 s in
     * delays on top of the connect calls.
     */
    private suspend fun connectWithRetry(): Boolean {
        Logger.instance().d(TAG, "Starting connection retry loop")

        repeat(40) { attempt ->
            Logger.instance().d(TAG, "Attempting to connect, attempt: ${attempt + 1}")
            val result = Controller.connectPos("")

            if (result.connected) {
                Logger.instance().d(TAG, "Connection successful on attempt: ${attempt + 1}")
                return result.connected
            }
            Logger.instance().w(TAG, "Connection attempt ${attempt + 1} failed, retrying in 1 second")
            delay(500)
        }

        Logger.instance().e(TAG, "All connection attempts failed")
        return false
    }

    private fun registerUsbReceiver() {
        Logger.instance().d(TAG, "Registering USB receiver")
        try {
            val filter = IntentFilter().apply {
                addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            }
            // Failures are logged and swallowed, so construction still completes without
            // attach/detach handling.
            context.registerReceiver(usbReceiver, filter, Context.RECEIVER_EXPORTED)
            Logger.instance().d(TAG, "USB receiver registered successfully")
        } catch (e: Exception) {
            Logger.instance().e(TAG, "Failed to register USB receiver: ${e.stackTraceToString()}")
        }
    }

    private fun syncDateTime() {
        // Produces a 14-digit local-time string, from the four-digit year down to seconds, which
        // Controller.setDateTime receives as is.
        val formatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val currentDateTime = formatter.format(Date())
        Controller.setDateTime(currentDateTime)
    }

    private fun isMp70Attached(): Boolean {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        // A device counts as present when any attached USB device reports a manufacturer name
        // equal to MANUFACTURER.
        val connected = usbManager.deviceList.values.any { it.manufacturerName == MANUFACTURER }
        if (connected) Logger.instance().d(TAG, "MP70 is connected") else  Logger.instance().d(TAG, "MP70 isn't connected")
        return connected
    }

    private fun checkConnectionOnInit() {
        Logger.instance().d(TAG, "Checking connection on initialization")
        // Polls isMp70Attached up to 40 times, 500 ms apart, and stops at the first true. The
        // outcome is only logged; it neither calls Controller nor pinpadStateChanged.
        scope.launch {

            repeat(40) { attempt ->
                Logger.instance().d(TAG, "MP70 not connected, waiting for 0.5 second... (Attempt ${attempt})")
                if (isMp70Attached()) {
                    Logger.instance().d(TAG, "MP70 connected successfully during initialization")
                    return@launch
                }
                Logger.instance().e(TAG, "Failed to connect to MP70 after 40 attempts")
                delay(500)
            }
        }
    }

    private fun fetchPinPadInfo(): SystemInfoResult {
        Logger.instance().d(TAG, "Fetching pinpad info")
        return try {
            val info = Controller.readPosInfoDetail()
            if (info != null) {
                Logger.instance().d(TAG, "Pinpad info fetched successfully: $info")
            }
            // A null result becomes an IllegalStateException. The catch below logs every exception
            // and rethrows it, so open()'s coroutine ends up reporting false.
            info ?: throw IllegalStateException("Failed to read pinpad info")
        } catch (e: Exception) {
            Logger.instance().e(TAG, "Error reading pinpad info: ${e.stackTraceToString()}")
            throw e
        }
    }

    /**
     * Adapts an InputStream to the FirmwareSource that Controller.updatePos reads from, forwarding
     * progress to the log.
     */
    class FirmwareStream(var stream: InputStream): FirmwareSource {
        override fun onProgress(total: Int, current: Int) {
            Logger.instance().d(TAG, "$current/$total")
        }

        override fun getTotalSize(): Int {
            // Uses available(), the number of bytes the stream reports as readable without
            // blocking, as the total size.
            return stream.available()
        }

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            // Follows the InputStream contract: it returns the count read, or -1 at end of stream.
            return stream.read(b, off, len)
        }
    }

    override fun updateFirmware(context: Context?, file: File?, version: String?) {
        // A null argument, a missing file, or a response whose b() is false all return without
        // logging and without calling Controller.disconnectPos().
        context ?: return
        file ?: return
        version ?: return

        try {
            if(!file.exists()){
               return
            }
            val stream = file.inputStream()
            // use closes the file whether updatePos returns or throws.
            val response = stream.use { Controller.updatePos(FirmwareStream(it)) }
            if(!response.isSuccessful()){
                return
            }
            // Disconnects only after a successful update.
            Controller.disconnectPos()
        } catch (e: IOException) {
            Logger.instance().e("PinPadMP70", "ERROR: ${e.stackTraceToString()}")
        } catch (e: NullPointerException) {
            Logger.instance().e("PinPadMP70", "ERROR: ${e.stackTraceToString()}")
        }
    }

    /**
     * Connects to the pinpad in the background and reports the result through pinpadStateChanged.
     */
    override fun open(context: Context?, callback: BasePinPad.OpenPortCallback?) {
        Logger.instance().d(TAG, "Opening PinPadMP70")
        // An absent device is reported as false synchronously, and Controller is never touched.
        if (!isMp70Attached()) {
            Logger.instance().w(TAG, "MP70 is not connected during open()")
            pinpadStateChanged(false)
            return
        }

        try {
            // Uses the context passed to open(), not the one held by the class.
            Controller.init(
                context,
                PosConstants.ConnectType.SERIAL_PORT,
                0
            )

            // The connect work runs on its own IO coroutine, so open() returns before the result
            // is known.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    Logger.instance().d(TAG, "Starting connection retry loop")
                    val connected = connectWithRetry()

                    // The clock sync and info fetch finish before true is reported, so the info
                    // getters are usable once listeners see true.
                    if (connected) {
                        syncDateTime()
                        pinPadInfo = fetchPinPadInfo()
                        withContext(Dispatchers.Main) {
                            pinpadStateChanged(true)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            Logger.instance().e(TAG, "Connection failed after retries")
                            pinpadStateChanged(false)
                        }
                    }
                } catch (e: Exception) {
                    Logger.instance().e(TAG, "Error during open: ${e.stackTraceToString()}")
                    withContext(Dispatchers.Main) {
                        pinpadStateChanged(false)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.instance().e(TAG, "Critical error during open: ${e.stackTraceToString()}")
            pinpadStateChanged(false)
        }
    }

    /**
     * Checks if the pinpad is successfully connected.
     * @return True if connected, false otherwise.
     */
    override fun isConnected(): Boolean {
        // Asks Controller directly, so the answer does not depend on pinPadInfo having been
        // fetched.
        val connected = Controller.isConnected()
        Logger.instance().d(TAG, "Checking if MP70 is connected: $connected")
        return connected
    }

    /**
     * Returns the pinpad's crypto device.
     */
    override fun getCryptoDevice(): BaseCryptoDevice = cryptoDevice

    /**
     * Returns access to the pinpad's card reader.
     * Used for card reading operations.
     */
    override fun getCardReader(): BaseCardReader {
        return cardReader
    }

    /**
     * Returns access to the device's integrated buzzer.
     * Used for audio feedback.
     */
    override fun getBuzzer(): BaseBuzzer = buzzer

    /**
     * Returns access to the device's integrated LED indicators.
     * Used for visual status feedback.
     */
    override fun getLed(): BaseLED = led


    /**
     * Fixed value; no field or call affects it.
     */
    override fun getLastExternalPinpadStatus(): Boolean {
        return false
    }

    override fun checkIfExternalPinpadConnected(): Boolean {
        // Fixed value; it does not consult isMp70Attached or Controller.
        return true
    }

    override fun switchToExternalPinpad(): Boolean {
        return false
    }

    override fun switchToInternalPinpad(): Boolean {
        return false
    }

    override fun getExternalPinpadSerialNumber(): String {
        // Returns the serial number cached by open() from Controller.readPosInfoDetail.
        return pinPadInfo.serialNo
    }

    override fun getExternalPinpadVersion(): String {
        return pinPadInfo.version
    }

    override fun getExternalPinpadModel(): String {
        return pinPadInfo.model
    }

    override fun getCustomerScreen(): BaseCustomerScreen = customerScreen

    override fun setWorkingPinpad(pinpad: Int) {

    }

    override fun getWorkingPinpad(): Int {
        // Fixed value. setWorkingPinpad has an empty body, so nothing changes what this returns.
        return 1
    }
}
