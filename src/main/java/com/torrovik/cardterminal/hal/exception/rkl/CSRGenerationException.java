package com.torrovik.cardterminal.hal.exception.rkl;

/**
 * Hubo un error al generar el CSR.
 */
public class CSRGenerationException extends Exception {
}
