/*
 * Wraps a CardReaderErrors value in a CommonException whose message key is CARDREADER_MSG_ERROR_
 * plus the constant's name, e.g. CARDREADER_MSG_ERROR_APDU_ERROR.
 */
package com.torrovik.cardterminal.hal.exception.cardreader;

import com.torrovik.common.CommonException;

/**
 * Excepcion tipo CardReaderErrorException.
 */
public class CardReaderErrorException extends CommonException {
    public CardReaderErrorException(CardReaderErrors error) {
        super(error, "CARDREADER_MSG_ERROR_" + error.name());
    }
}
