package com.torrovik.cardterminal.hal.exception.rkl;

/**
 * Error al cargar la clave publica.
 */
public class LoadPublicKeyException extends Exception {
}
