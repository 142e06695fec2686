package tlv

/**
 * One-byte BER tags of the GARMERIX TLV request block (a payload that starts with FAFAFFFF or
 * FFFE), read by tlvToPilotTrxCommandInput. The cashier's specification is not in the tree: the
 * codes are the private-class primitive tags C1..C5 in the order the fields are read.
 */
enum class TlvTags(val code: Int) {
    TAG_MSB_SERVER_AMT(0xC1),
    TAG_TTK_PILOT_OPER_TYPE(0xC2),
    TAG_MSB_PARAMS_FLAGS(0xC3),
    TAG_TTK_CLIENT_RRN(0xC4),
    TAG_TTK_REQUEST_ID(0xC5),
}
