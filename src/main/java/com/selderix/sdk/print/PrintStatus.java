/*
 * Names the integer status codes for printer conditions: 0 means no error, and every other
 * constant is a distinct value from 224 to 252, so each code maps to one name. They are plain
 * ints, so a code outside this list has no name here.
 */
package com.selderix.sdk.print;

public class PrintStatus {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_PAPERENDED = 240;
    public static final int ERROR_HARDERR = 242;
    public static final int ERROR_OVERHEAT = 243;
    public static final int ERROR_BUFOVERFLOW = 245;
    public static final int ERROR_LOWVOL = 225;
    public static final int ERROR_PAPERENDING = 244;
    public static final int ERROR_MOTORERR = 251;
    public static final int ERROR_PENOFOUND = 252;
    public static final int ERROR_PAPERJAM = 238;
    public static final int ERROR_NOBM = 246;
    public static final int ERROR_BUSY = 247;
    public static final int ERROR_BMBLACK = 248;
    public static final int ERROR_WORKON = 230;
    public static final int ERROR_LIFTHEAD = 224;
    public static final int ERROR_CUTPOSITIONERR = 226;
    public static final int ERROR_LOWTEMP = 227;
}
