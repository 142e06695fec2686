/*
 * Lists card reader error codes in groups for contactless, chip, magnetic stripe, APDU and
 * emulator errors, each with a small hex value. Every constant belongs to the card reader module,
 * and code() joins module and value into one decimal string.
 */
package com.torrovik.cardterminal.hal.exception.cardreader;

import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;

/**
 * Codigos de errores en lectura de tarjetas.
 */
public enum CardReaderErrors implements ErrorCode {
    /**
     * Values are set in separate ranges per group, with unused numbers left between the groups.
     */
    ERROR_CARD_MUTE(0x05),
    //CTLS
    CTLS_ALREADY_OPENED(0x0B),
    CTLS_NOT_OPENED(0x0C),
    CTLS_CANNOT_OPEN(0x0D),
    CTLS_CANNOT_CLOSE(0x0E),
    CTLS_NOT_EXIST(0x0F),
    //ICC
    ICC_ALREADY_OPENED(0x15),
    ICC_NOT_OPENED(0x16),
    ICC_CANNOT_OPEN(0x17),
    ICC_CANNOT_CLOSE(0x18),
    ICC_CANNOT_RESET(0x19),
    //Magnetica
    MAG_ALREADY_OPENED(0x1F),
    MAG_NOT_OPENED(0x20),
    MAG_CANNOT_OPEN(0x21),
    MAG_CANNOT_CLOSE(0x22),
    //APDU
    APDU_ERROR(0x29),
    APDU_EMPTY_RESPONSE(0x2a),
    //Errores Emulador
    EMULATOR_ISO_DEP_CANNOT_CLOSE(0x33),
    EMULATOR_ISO_DEP_CANNOT_CONNECT(0x34),
    EMULATOR_ISO_DEP_NOT_CONNECT(0x35),
    EMULATOR_CLTS_DISABLE(0x36),

    ;//Fin de errores de Emulador


    private final int code;

    CardReaderErrors(int code) {
        this.code = code;
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_CARD_READER;
    }

    @Override
    public int getValue() {
        return code;
    }

    @Override
    public String code() {
        // Gives the module value times 1000 plus the error value, so APDU_ERROR (0x29 = 41) gives
        // that module value times 1000 plus 41; a value of 1000 or more would run into the module
        // part.
        return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
    }
}
