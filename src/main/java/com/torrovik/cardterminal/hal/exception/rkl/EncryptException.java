package com.torrovik.cardterminal.hal.exception.rkl;

/**
 * Hubo problemas al hacer el encrypt.
 */
public class EncryptException extends Exception {
}
