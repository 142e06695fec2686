package com.torrovik.cardterminal.hal.exception.rkl;

/**
 * Excepcion error al guardar la clave publica.
 */
public class SavePublicKeyException extends Exception {
}
