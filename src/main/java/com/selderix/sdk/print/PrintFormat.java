/*
 * Defines the string keys and int values that describe how a print element is formatted: keys name
 * properties such as font, alignment, text, size and underline, and the ints are font-size and
 * horizontal or vertical alignment values.
 */
package com.selderix.sdk.print;

public class PrintFormat {

    //property for all type
    public static final String FONT = "font";

    /**
     * The int groups overlap: 1 is FONT_NORMAL, ALIGN_CENTER and Y_ALIGN_CENTER alike, so a value
     * does not say on its own which property it belongs to.
     */
    public static final int FONT_SMALL = 0;

    public static final int FONT_NORMAL = 1;

    public static final int FONT_LARGE = 2;

    public static final String ALIGN = "align";


    public static final int ALIGN_LEFT = 0;

    public static final int ALIGN_CENTER = 1;

    public static final int ALIGN_RIGHT = 2;

    public static final int ALIGN_LEFT_RIGHT = 3;

    public static final int ALIGN_LEFT_RIGHT_CENTER = 4;

    public static final int Y_ALIGN_TOP = 0;

    public static final int Y_ALIGN_CENTER=1;

    public static final int Y_ALIGN_BOTTOM=2;

    public static final String Y_ALIGN = "YAlign";

    //text align
    public static final String TEXT = "text";

    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";

    public static final String EXHEIGHT="expectedHeight";

    //special property of each type

    public static final String OFFSET = "offset";

    public static final String UNDERLINE = "underline";

    public static final String AUTOTRUNC = "autoTrunc";

    public static final String NEWLINE = "newline";

    //property of text align
    public static final String FONTNAME="fontName";

    public static final String FONTBOLD="fontBold";

    public static final String FONTSIZE="fontSize";

    public static final String LINEHEIGHT="lineHeight";

    public static final String BARCODE_TYPE = "barcode_type";

}
