package com.torrovik.cardterminal.hal.exception.rkl;

/**
 * Excepcion al generar el par de claves.
 */
public class GenerateKeyPairException extends Exception {
}
