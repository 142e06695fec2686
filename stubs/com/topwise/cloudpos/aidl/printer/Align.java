// Stand-in for the terminal vendor SDK's text alignment of a print line (not served by any registry).
package com.topwise.cloudpos.aidl.printer;

public enum Align {
    LEFT,
    CENTER,
    RIGHT
}
