/*
 * Drives a pinpad card reader through the Controller API. It polls for a swiped, inserted or
 * tapped card, reads magnetic tracks and relays chip APDUs. enable stores which entry modes the
 * polling methods honour, and the polling methods record whether a contact or contactless card was
 * found. exchangeAPDU reads those recorded flags to pick the card interface, so a successful poll
 * has to come before any exchange. Responses arrive as hex, are parsed into data and status words,
 * and are copied into the caller's APDUCommand.
 */
package com.torrovik.pinpad.hal

import android.content.Context
import app.util.codec.ByteUtils2
import com.torrovik.cardterminal.hal.BaseCardReader
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException
import com.torrovik.common.APDUCommand
import com.torrovik.common.APDUFormatter
import com.torrovik.utils.logger.Logger
import com.mf.mpos.pub.ApduCommand
import com.mf.mpos.pub.Controller
import com.mf.mpos.util.ByteUtils3
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class Mp70CardReader() : BaseCardReader {

    private var trackData: String? = null
    /**
     * swipeEnabled gates magneticCardSwiped, tapEnabled gates cardInserted and dipEnabled gates
     * ctlsCardTapped; a cleared gate makes that method return false without touching the reader.
     */
    private var swipeEnabled = false
    private var tapEnabled = false
    private var dipEnabled = false
    /**
     * Detection results persist between calls, and exchangeAPDU reads them to route each command.
     */
    private var ctlsTapped = false
    private var cardInserted = false
    private var magneticSwiped = false
    private var cachedData1: ByteArray? = null
    private var cachedData2: ByteArray? = null
    private var cachedData3: ByteArray? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later ones.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val logger: Logger = Logger.instance()

    companion object {
        private val TAG = Mp70CardReader::class.java.canonicalName ?: "Mp70CardReader"
        private const val KEY_SWA: String = "swa"
        private const val KEY_SWB: String = "swb"
        private const val KEY_DATA_OUT: String = "dataOut"
        private const val KEY_DATA_OUT_LEN: String = "dataOutLen"
        private const val KEY_LE: String = "le"
        private const val APDU_FAIL_MESSAGE = "Apdu Fail"
        private const val MODE_ONE: Int = 1
        private const val MODE_TWO: Int = 2
        private const val MODE_THREE: Int = 1
        private const val TYPE_ONE: Byte = 1
        private const val TYPE_TWO: Byte = 2
        private const val STATE_ONE: Byte = 1
        private const val STATE_TWO: Byte = 2
    }

    /**
     * Only the cached buffers and the modes are reset here; ctlsTapped and cardInserted keep their
     * previous values.
     */
    override fun enable(swipe: Boolean, tap: Boolean, dip: Boolean) {
        logger.v(TAG, "mp70 cardreader enable")
        cachedData1 = null
        cachedData2 = null
        cachedData3 = null
        setEnabledModes(swipe, tap, dip)
    }

    override fun disable() {
        // Logging runs on ioScope, so the message may appear after the Controller calls below have
        // already run.
        ioScope.launch { logger.v(TAG, "mp70 card reader disable") }
        // The readiness result is not checked, and standby is requested either way.
        Controller.isPinpadReady()
        Controller.pinpadResetsToStandby()
    }

    override fun magneticCardSwiped(): Boolean {
        if (!swipeEnabled) return false
        // Only a return of 1 counts as a swipe; any other value stores false.
        val result = Controller.isMagCardExistPinpad(200)
        magneticSwiped = result == 1
        logger.v(TAG, "swiped: $magneticSwiped")
        return magneticSwiped
    }

    override fun cardInserted(): Boolean {
        if (!tapEnabled) return false
        // The flag changes only when Controller.isPinpadReady() returns true, so a failed check keeps the previous
        // answer.
        if (Controller.isPinpadReady()) {
            // A contact card reads as 1; a value of 2 leaves this false, because that value is the
            // contactless case.
            cardInserted = Controller.isCardExistPinpad() == 1
        }
        logger.v(TAG, "inserted: $cardInserted")
        if (cardInserted) {
            // && skips the STATE_ONE call if the STATE_TWO call fails.
            val powerOnIcResult = Controller.icCtrlPinpad(TYPE_ONE, STATE_TWO) && Controller.icCtrlPinpad(TYPE_ONE, STATE_ONE)
            logger.v(TAG, "powerOnIcResult: $powerOnIcResult")
            // Returns true even when power-on failed; that result is only logged.
            return cardInserted
        }
        return false
    }

    override fun ctlsCardTapped(): Boolean {
        if (!dipEnabled) return false
        if (Controller.isPinpadReady()) {
            ctlsTapped = Controller.isCardExistPinpad() == 2
        }
        logger.v(TAG, "tapped: $ctlsTapped")
        if (ctlsTapped) {
            val powerOnRfResult = Controller.icCtrlPinpad(TYPE_TWO, STATE_TWO) && Controller.icCtrlPinpad(TYPE_TWO, STATE_ONE)
            logger.v(TAG, "powerOnRfResult: $powerOnRfResult")
            // A tapped card whose power-on fails is reported as not tapped, yet ctlsTapped stays
            // true and still routes exchangeAPDU.
            return powerOnRfResult
        }
        return false
    }

    /**
     * Ignores the enabled modes and the cached flags. It checks the reader on every call and
     * returns false when Controller.isPinpadReady() fails.
     */
    override fun cardInside(): Boolean {
        var inserted = false
        if (Controller.isPinpadReady()) {
            inserted = Controller.isCardExistPinpad() == 1
        }

        logger.v(TAG, "inserted: $inserted")
        return inserted
    }

    override fun readMagneticCard(info: BaseCardReader.MagneticCardInfo?) {
        trackData = Controller.readPinpadCard(5 * 1000)
        trackData?.let { data ->
            if (data.length > 8) {

                // Characters 2–8 hold three two-digit decimal track lengths in bytes, doubled to
                // hex characters. For example, "032401" gives 6, 48 and 2 characters: track 1 is
                // characters 8–14, track 2 is 14–62 and track 3 is 62–64. Non-digit lengths or
                // data that is too short make this throw to the caller.
                val len1 = data.substring(2, 4).toInt() * 2
                val len2 = data.substring(4, 6).toInt() * 2
                val len3 = data.substring(6, 8).toInt() * 2
                info!!.setTrack1(
                    ByteUtils3.hexStringToBytes(
                        data.substring(8, 8 + len1)
                    )
                )
                info.setTrack2(
                    ByteUtils3.hexStringToBytes(
                        data.substring(8 + len1, 8 + len1 + len2)
                    )
                )
                info.setTrack3(
                    ByteUtils3.hexStringToBytes(
                        data.substring(
                            8 + len1 + len2,
                            8 + len1 + len2 + len3
                        )
                    )
                )
                // trackData is cleared only after a parse; data of 8 characters or fewer stays in
                // it.
                data.also { trackData = null }
            }
        }

    }

    override fun resetICC(): Int {
        // Returns 0 without calling the reader.
        return 0
    }

    override fun exchangeAPDU(apduCommand: APDUCommand): Int {
        try {
            val param = ApduCommand()
            param.cla = apduCommand.cla
            param.ins = apduCommand.ins
            param.p1 = apduCommand.p1
            param.p2 = apduCommand.p2
            param.lc = apduCommand.lc
            param.data = apduCommand.dataIn
            param.le = swapZeroAndFf(apduCommand.le)
            // Contactless wins when both flags are set. With neither flag set, the empty string
            // yields an empty result and APDU_ERROR.
            val str = if (ctlsTapped) {
                Controller.icCmdPinpadParam(TYPE_TWO, param)
            } else if (cardInserted) {
                Controller.icCmdPinpadParam(TYPE_ONE, param)
            } else {
                ""
            }

            val resp: ByteArray
            var result = emptyMap<String, Any>()
            try {
                resp = ByteUtils2.fromHex(str)
                result = parseApduResponse(resp)
            } catch (e: Exception) {
                // an unparsable response is treated as an empty one
            }

            // No status words came back: the exchange failed, and the catch below reports it.
            if (result.isNullOrEmpty()) {
                throw CardReaderException(CardReaderErrors.APDU_ERROR)
            }

            apduCommand.setSwa(result[KEY_SWA] as Byte)
            apduCommand.setSwb(result[KEY_SWB] as Byte)

            apduCommand.setLe(result[KEY_LE] as Int)
            apduCommand.setDataOutLen(result[KEY_DATA_OUT_LEN] as Int)
            // If the command's buffer is shorter than dataOutLen, arraycopy throws and the call
            // ends in APDU_ERROR.
            System.arraycopy(
                result[KEY_DATA_OUT] as ByteArray,
                0,
                apduCommand.getDataOut(),
                0,
                apduCommand.getDataOutLen()
            )
        } catch (e: java.lang.Exception) {
            // Every failure is rethrown as a fresh APDU_ERROR, including the one thrown above.
            e.printStackTrace()
            Logger.instance().v(TAG, "Exchange Fail!")
            throw CardReaderException(CardReaderErrors.APDU_ERROR)
        }
        return 0
    }

    override fun powerOffCard() {
        // Repeats the first step of each power-on sequence, first for type one and then for type
        // two, whichever card was found; the results are ignored.
        Controller.icCtrlPinpad(1, 2)
        Controller.icCtrlPinpad(2, 2)
    }

    override fun isEnableContactlessReader(context: Context?): Boolean {
        return false

    }

    override fun logApdu(command: APDUCommand?, inbound: Boolean) {
        Logger.instance().d(TAG, command, APDUFormatter(inbound))
    }

    private fun setEnabledModes(swipe: Boolean, tap: Boolean, dip: Boolean) {
        logger.d(TAG, "dip $dip tap $tap swipe $swipe")
        dipEnabled = dip
        tapEnabled = tap
        swipeEnabled = swipe
    }

    /**
     * 0 and 0xFF are exchanged; any other value, such as 0x10, passes unchanged.
     */
    private fun swapZeroAndFf(value: Int) =
        when (value) {
            0 -> 0xFF
            0xFF -> 0x00
            else -> value
        }

    /**
     * Expects a two-byte big-endian length that counts the data plus two status words, followed by
     * that many bytes. For example, 00 04 6F 01 90 00 gives data 6F 01, swa 0x90, swb 0x00 and
     * lengths of 2.
     */
    private fun parseApduResponse(bytes: ByteArray): Map<String, Any> {
        val result = mutableMapOf<String, Any>()
        // Four bytes is the smallest frame: the length prefix plus the two status words.
        if (bytes.size < 4) {
            logger.e(TAG, "Ошибка: Недостаточная длина APDU.")
            return emptyMap()
        }

        val byteBuffer = ByteBuffer.wrap(bytes)
        // Masking reads the prefix as unsigned, so 0x8000 becomes 32768.
        var len = (byteBuffer.short.toInt() and 0xFFFF)

        if (bytes.size < len + 2) {
            logger.e(TAG, "Ошибка: Длина APDU не соответствует указанной длине.")
            return emptyMap()
        }

        val body = ByteArray(len)
        byteBuffer.get(body)
        // A declared length below 2 makes the indexing below throw, which exchangeAPDU turns into
        // an empty result.
        len -= 2

        result[KEY_DATA_OUT_LEN] = len
        result[KEY_LE] = len
        result[KEY_SWA] = body[len]
        result[KEY_SWB] = body[len + 1]

        val dataOut = ByteArray(len)

        System.arraycopy(body, 0, dataOut, 0, len)

        result[KEY_DATA_OUT] = dataOut

        return result
    }
}
