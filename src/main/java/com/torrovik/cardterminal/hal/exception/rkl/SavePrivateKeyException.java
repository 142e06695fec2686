package com.torrovik.cardterminal.hal.exception.rkl;

/**
 * Excepcion error al guardar la clave privada.
 */
public class SavePrivateKeyException extends Exception {
}
