package com.torrovik.cardterminal.hal.exception.rkl;

/**
 * Hubo problemas al hacer el decrypt.
 */
public class DecryptException extends Exception {
}
