/*
 * Holds one shared string constant for use elsewhere in the program.
 */
package com.torrovik.cardterminal;

public class StringConstants {

    public static final String value = "xAv_K#qD_quWa";
}
