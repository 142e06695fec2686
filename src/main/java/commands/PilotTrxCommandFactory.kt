/*
 * Turns a Pilot transaction request into a PilotTrxCommandInput, either from a fixed-position hex
 * string or from BER-TLV bytes. Both paths read the amount and request id byte-reversed and the
 * flags in plain order, matching how serialize writes them.
 */
package commands

import com.payneteasy.tlv.BerTag
import com.payneteasy.tlv.BerTlvParser
import com.sdk.common.cashbox.garmerix.util.HexStringView
import tlv.TlvTags

/**
 * Ranges are hex-character positions, two per byte: 0..7 is the 4-byte amount, 14..93 the 40-byte
 * track and 102..127 the 13-byte RRN.
 */
fun String.toPilotTrxCommandInput(): PilotTrxCommandInput {
    val view = HexStringView(this)
    return PilotTrxCommandInput(
        view.readReversedHexInt(0..7),
        view.readHexInt(8..9),
        view.readHexInt(10..11),
        view.readPilotOption(12..13),
        view.readAscii(14..93),
        view.readReversedHexInt(94..101),
        view.readAscii(102..127),
        view.readHexInt(128..135),
        view.readBytes(136 until view.lastIndex()),
    )
}

fun ByteArray.tlvToPilotTrxCommandInput(): PilotTrxCommandInput {
    val tlvs = BerTlvParser().parse(this, 0, size)

    val summOfOperationTag = tlvs.find(BerTag(TlvTags.TAG_MSB_SERVER_AMT.code))
    // A missing tag makes find yield null, so hexValue throws and the field becomes null; only
    // amount, RRN and request id are caught this way.
    val summOfOperation = try {
        summOfOperationTag.hexValue
    } catch (e: NullPointerException) {
        null
    }

    val operationTypeTag = tlvs.find(BerTag(TlvTags.TAG_TTK_PILOT_OPER_TYPE.code))
    val operationType = operationTypeTag.hexValue

    val additionalFlagsTag = tlvs.find(BerTag(TlvTags.TAG_MSB_PARAMS_FLAGS.code))
    val additionalFlags = additionalFlagsTag.hexValue

    val serverReferenceNumberTag = tlvs.find(BerTag(TlvTags.TAG_TTK_CLIENT_RRN.code))
    val serverReferenceNumber = try {
        serverReferenceNumberTag.hexValue
    } catch (e: NullPointerException) {
        null
    }

    val requestIdTag = tlvs.find(BerTag(TlvTags.TAG_TTK_REQUEST_ID.code))
    val requestId = try {
        requestIdTag.hexValue
    } catch (e: NullPointerException) {
        null
    }

    // Card type, section, track and extra data are not read from the TLV input, so they get zero
    // or empty values.
    return PilotTrxCommandInput(
        HexStringView(summOfOperation).readReversedHexInt(0..7),
        0,
        0,
        HexStringView(operationType).readPilotOption(0..1),
        "",
        HexStringView(requestId).readReversedHexInt(0..7),
        HexStringView(serverReferenceNumber).readAscii(0..25),
        HexStringView(additionalFlags).readHexInt(0..7),
        byteArrayOf(),
    )
}
