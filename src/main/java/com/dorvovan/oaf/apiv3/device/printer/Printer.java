package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 *  Printer operator.
 */
public interface Printer {
    /**
     * Get printer max width.
     *
     * @return printer max width.
     */
    int getMaxWidth();

    /**
     * Method to set the printing speed.
     *
     * @param speed printing speed.
     */
    void setSpeed(int speed);

    /**
     * Method to set the printing grey level.
     *
     * @param grayLevel  level from LEVEL_0 to LEVEL_4.
     */
    void setGrayLevel(GrayLevel grayLevel);

    /**
     * Method to set the font typeface.
     *
     * @param typeface font typeface.
     */
    void setTypeface(Typeface typeface);

    /**
     * Method to start printing.
     *
     * @param restart  Whether to start printing task again.
     * @param printListener  Print status listener.
     *
     * @return RetValue.
     */
    int startPrint(boolean restart, PrintListener printListener);

    /**
     * Method to get the printer status.
     *
     * @return  RetValue.
     */
    int getStatus();

    /**
     * Print text.
     *
     * @param text text to print.
     * @param spacing text indent distance(pixel).
     * @param indent text alignment.
     * @param isBold true to bold.
     * @return RetValue.
     */
    int printText(String text, int spacing, Alignment indent, boolean isBold);

    /**
     * Print text with print options.
     *
     * @param text text to print.
     * @param spacing text indent distance(pixel).
     * @param indent text alignment.
     * @param printOptions print options.
     * @return RetValue.
     */
    int printTextWithOptions(String text, int spacing,
                             Alignment indent, PrintOptions printOptions);

    /**
     * Print text with a text format.
     *
     * @param text text to print.
     * @param textFormat text printing format.
     * @param indent text alignment.
     * @return RetValue.
     */
    int printStyledText(String text, TextFormat textFormat, Alignment indent);

    /**
     * Print text with a text format and print options.
     *
     * @param text text to print.
     * @param textFormat text printing format.
     * @param spacing text alignment.
     * @param printOptions print options.
     * @return RetValue.
     */
    int printStyledTextWithOptions(String text, TextFormat textFormat,
                                   Alignment spacing, PrintOptions printOptions);

    /**
     * Print text with font typeface.
     *
     * @param text text to print.
     * @param typeface font typeface.
     * @param fontSize text font size.
     * @param isBold bold or not.
     * @return RetValue.
     * */
    int printTextWithFont(String text, String typeface, int fontSize, boolean isBold);

    /**
     * Print text with font typeface and print options.
     *
     * @param text text to print.
     * @param typeface font typeface.
     * @param fontSize text font size.
     * @param printOptions print options.
     * @return RetValue.
     * */
    int printTextWithFontOptions(String text, String typeface, int fontSize, PrintOptions printOptions);

    /**
     * Print text with font typeface and a text format.
     *
     * @param text text to print.
     * @param typeface font typeface.
     * @param textFormat text printing format.
     * @return RetValue.
     */
    int printStyledTextWithFont(String text, String typeface, TextFormat textFormat);

    /**
     * Print text with font typeface, a text format and print options.
     *
     * @param text text to print.
     * @param typeface font typeface.
     * @param textFormat text printing format.
     * @param printOptions print options.
     * @return RetValue.
     */
    int printStyledTextWithFontOptions(String text, String typeface,
                                       TextFormat textFormat, PrintOptions printOptions);

    /**
     * Method to print bitmap.
     *
     * @param bitmap bitmap to print.
     * @param indent image alignment.
     *
     * @return RetValue.
     */
    int printBitmap(Bitmap bitmap, Alignment indent);

    /**
     * Method to print the barcode.
     *
     * @param contents The content for encoding.
     * @param width barcode width.
     * @param height barcode height.
     * @param spacing barcode indent distance.
     * @param type barcode format type.
     * @param indent barcode alignment.
     *
     * @return RetValue.
     */
    int printBarcode(String contents, int width, int height, int spacing,
                     BarcodeType type, Alignment indent);

    /**
     * Method to print the barcode and text under it.
     *
     * @param contents The content for encoding.
     * @param width barcode width.
     * @param height barcode height.
     * @param spacing barcode indent distance.
     * @param type barcode format type.
     * @param indent barcode alignment.
     * @param isShowText Whether to display the text under the barcode.
     *
     * @return RetValue.
     */
    int printBarcodeWithText(String contents, int width, int height, int spacing,
                             BarcodeType type,
                             Alignment indent, boolean isShowText);

    /**
     * Print QrCode.
     *
     * @param contents The content for encoding.
     * @param spacing qrcode indent distance.
     * @param indent qrcode alignment.
     *
     * @return RetValue.
     */
    int printQrCode(String contents, int spacing, Alignment indent);

    /**
     * Print QrCode with size.
     *
     * @param contents The content for encoding.
     * @param maxWidth qrcode max width.
     * @param maxHeight qrcode max height.
     * @param spacing qrcode indent distance.
     * @param indent qrcode alignment.
     *
     * @return RetValue.
     */
    int printQrCodeWithSize(String contents, int maxWidth, int maxHeight, int spacing, Alignment indent);

    /**
     * Method to make the printer feed paper.
     *
     * @param line number of lines fed out
     */
    void feedPaper(int line);

    /**
     * Method to reset the printer.
     *
     */
    void resetPrinter();
}
