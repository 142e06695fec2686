/*
 * Wraps a CardReaderErrors value in a CommonException with message key CARDREADER_MSG_ERROR_ plus
 * the constant's name.
 */
package com.torrovik.cardterminal.hal.exception.cardreader;

import com.torrovik.common.CommonException;

/**
 * Excepcion tipo CardReaderException.
 */
public class CardReaderException extends CommonException {
    public CardReaderException(CardReaderErrors error) {
        super(error, "CARDREADER_MSG_ERROR_" + error.name());
    }
}
