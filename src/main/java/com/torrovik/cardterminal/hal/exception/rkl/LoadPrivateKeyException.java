package com.torrovik.cardterminal.hal.exception.rkl;

/**
 * Error al cargar la clave privada.
 */
public class LoadPrivateKeyException extends Exception {
}
