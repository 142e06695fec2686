/*
 * Reads framed requests from a USB serial port and writes the handler's responses back to the same
 * port. run() opens the port from the settings, then gathers read chunks until one ends with ETX,
 * and gives each finished request to a pooled thread. That thread passes the request to the
 * inherited handler, adds its responses to the shared MessageQueue and writes the queue out under
 * a class-wide lock. stop() clears the running flag and closes the port.
 */
package com.sdk.common.cashbox.transport

import android.util.Log
import garmerix.session.MessageQueue
import com.torrovik.cardterminal.hal.AbstractTerminal
import com.torrovik.cardterminal.hal.BaseSerial
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException
import com.torrovik.utils.logger.Logger
import com.sdk.common.CashboxSettings
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

class UsbTransport(
    private val settings: CashboxSettings.ComUsbSettings
) : Transport<String, String>() {

    companion object {
        /**
         * Written before every outgoing message in sendRequest.
         */
        val eot: ByteArray = "\u0004".toByteArray(Charsets.US_ASCII)
        val stx: ByteArray = "\u0002".toByteArray(Charsets.US_ASCII)
        /**
         * Compared against the last raw byte of each chunk to detect the end of a message.
         */
        val etx: Byte = "\u0003".toByteArray(Charsets.US_ASCII)[0]
        private val logTag = UsbTransport::class.java.canonicalName ?: "UsbPilotTransport"
        /**
         * Held in the companion, so it is shared by all instances: writes from concurrent requests
         * on any transport do not interleave.
         */
        private val sendLock = Any()
    }

    /**
     * Starts true, so run() keeps reading until stop() clears it.
     */
    private val running = AtomicBoolean(true)

    init {
        Logger.instance().i(logTag, "UsbTransport constructor")
    }

    private fun openPort() {
        // The 1.5 setting opens the port with 1 stop bit, as does any value not listed.
        val sb =  when (settings.stopBits) {
            CashboxSettings.ComUsbSettings.StopBits._1 -> 1
            CashboxSettings.ComUsbSettings.StopBits._1_5 -> 1
            CashboxSettings.ComUsbSettings.StopBits._2 -> 2
            else -> 1
        }

        val sbits = BaseSerial.StopBits.fromIntValue(sb)
        // The baudrate setting is parsed as a base-16 string before the lookup.
        val baudrate = BaseSerial.BaudRate.fromIntValue(settings.baudrate.toInt(16))
        val databits = BaseSerial.DataBits.fromIntValue(settings.numberOfBits)
        val parity = BaseSerial.Parity.fromIntValue(settings.parity.code)
        val port = BaseSerial.Port(BaseSerial.PortType.USB, "/dev/ttyUSB", settings.portNumber)
        val serial = AbstractTerminal.getInstance().serial
        serial.open(baudrate, databits, parity, sbits, port)
    }

    override fun run() {
        val executor: ThreadPoolExecutor
        try {
            // Both steps share one try, so a failure in either logs and returns before any read.
            executor = Executors.newCachedThreadPool() as ThreadPoolExecutor
            openPort()
        } catch (e: Exception) {
            Logger.instance().e(logTag, Log.getStackTraceString(e))
            return
        }

        // Each pass of the outer loop assembles and dispatches one request.
        readLoop@ while (running.get()) {
            try {
                val messageBuilder = StringBuilder()
                while (running.get()) {
                    try {
                        val sd = AbstractTerminal.getInstance().serial
                        // The serial read may hand back its whole buffer, zero-padded after the
                        // bytes it read, so the padding is dropped before the ETX check.
                        val received: ByteArray = sd.read(1000).trimTrailingZeros()
                        // A read with no non-zero bytes ends the message with whatever has been
                        // gathered.
                        if (received.isEmpty()) {
                            break
                        }
                        // Trimming drops characters up to space at both ends, so STX and ETX
                        // framing stays out of the text. For example, bytes 02 '3' '1' 03 give
                        // "31", while the ETX check below still sees the raw byte.
                        var receivedString: String = String(received, Charsets.UTF_8).trim { it <= ' ' }
                        messageBuilder.append(receivedString)
                        // A message is complete once a chunk ends with ETX
                        if (received[received.size - 1] == etx) {
                            break
                        }
                    } catch (e: SerialTimeoutException) {
                        // A timeout discards the partial message and starts over
                        continue@readLoop
                    }
                }

                var message = messageBuilder.toString()
                // Anything from the first NUL character onward is cut off.
                if (message.contains("\u0000")) {
                    message = message.substring(0, message.indexOf('\u0000'))
                }
                if (messageBuilder.isNotEmpty()) {
                    val request = message
                    // The request runs on the pool so reading continues while the handler works. A
                    // handler exception is only logged.
                    executor.submit(Callable {
                        try {
                            sendRequest(request)
                        } catch (e: Exception) {
                            Logger.instance().e(logTag, Log.getStackTraceString(e))
                            null
                        }
                    })
                }
            } catch (e: Exception) {
                // Any other exception ends run() for good, and reading does not resume.
                Logger.instance().e(logTag, Log.getStackTraceString(e))
                return
            }
        }
    }

    override fun stop() {
        // The read loop notices this only after its current read returns.
        running.set(false)
        try {
            val sp = AbstractTerminal.getInstance().serial;
            sp.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendRequest(request: String): Any? {
        val response = this.handler.process(request) as List<String>
        synchronized(sendLock) {
            MessageQueue.enqueueAll(response)
            // Drains the whole shared queue, including entries added by other callers, with an EOT
            // before each one.
            while (!MessageQueue.isEmpty) {
                AbstractTerminal.getInstance().serial.write(eot)
                val outMsg = MessageQueue.dequeue()
                if (outMsg != null) {
                    val serial = AbstractTerminal.getInstance().serial;
                    serial.write(outMsg.toByteArray(Charsets.US_ASCII))
                    Logger.instance().d(logTag, "OUT <<< $outMsg")
                }
            }
        }
        return null
    }

    /**
     * Example: [0x31, 0x03, 0, 0] leaves i at 1 and returns [0x31, 0x03]. An all-zero array
     * returns an empty one.
     */
    fun ByteArray.trimTrailingZeros(): ByteArray {
        var i = size - 1
        while (i >= 0 && this[i] == 0.toByte()) {
            --i
        }
        return copyOfRange(0, i + 1)
    }
}
