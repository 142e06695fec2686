/*
 * Drives the pinpad's customer display. Most text goes through wrapLines, which splits on newlines
 * and then to the 26-character width, and each resulting line is re-decoded from its UTF-8 bytes
 * as GBK and drawn row by row with ScrDispEx_Api. Other paths draw 64-byte face labels through
 * ScrPinpadFaceEx_Api or hand a PIN prompt to PinpadApi. clear() both wipes the screen and tells
 * the shared QrDisplay that no QR code is showing, and displayEnterCard reads that state to decide
 * whether to wipe. The display methods map interface calls and message codes onto these helpers
 * with translated strings.
 */
package com.ralritro.usb;

import com.torrovik.cardterminal.hal.BaseCustomerScreen;
import com.torrovik.utils.logger.Logger;
import com.ex.trans.api.LcdExApi;
import com.ex.trans.api.PinpadApi;
import com.ex.utils.PinpadFace;
import com.ralritro.usb.cryptodevice.QrDisplay;
import com.sdk.common.Translator;
import com.sdk.common.utils.TextUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CustomerScreen implements BaseCustomerScreen {

    private final static String tag = "";
    private final static String emptyText = "";

    /**
     * Both values must fit in a byte because the getters return byte; centerRow and wrapLines use
     * them for layout.
     */
    private final int numberOfLines = 10;
    private final int lineWidth = 26;

    private final QrDisplay pinpadDriver;
    /**
     * Computed once in the constructor from the pinpad name; when true, the card prompt uses
     * emptyText instead of a translation key.
     */
    private boolean cardPromptHidden;
    private boolean clearPending = false;
    /**
     * Limits displayWelcomeStr to drawing the wait faces on its first call for this instance.
     */
    private boolean welcomeShown = false;

    public CustomerScreen( QrDisplay pinpadDriver) {
        this.pinpadDriver = pinpadDriver;
        cardPromptHidden = getPinpadName().contains("");
    }

    /**
     * Clears first, then centers the wrapped lines vertically. A line whose conversion throws is
     * skipped without advancing y, so the lines after it move up a row.
     */
    private void showWrappedText(String text) {
        Logger.instance().i(tag, "setDisplayText (" + text + ")");
        final List<String> lines = wrapLines(text);
        clear();

        int y = centerRow(lines.size());
        for (final String line : lines) {
            // Some texts are not coded properly, so this uses extra try/catch to display maximum available text.
            // This is 'dirty hack' and wrapper for all exception may hide exact reason of wrong text in other place.
            final String newText;
            try {
                newText = new String(line.getBytes(StandardCharsets.UTF_8), "GBK");
            } catch (Exception e) {
                Logger.instance().w(tag, String.format("Failed convert '%s' to GBK charsetName", line));
                continue;
            }
            LcdExApi.ScrDispEx_Api( y++, 0x01, newText, 0x08);
        }
    }

    /**
     * Draws one line at the given row without clearing or wrapping; a failed conversion draws
     * nothing.
     */
    private void showLineAt( String text,  int line) {
        Logger.instance().i(tag, "setDisplayText (" + text + ", " + line + ")");
        final String newText;

        try {
            newText = new String(text.getBytes(StandardCharsets.UTF_8), "GBK");
        } catch (Exception e) {
            Logger.instance().w(tag, String.format("Failed convert '%s' to GBK charsetName", text));
            return;
        }
        LcdExApi.ScrDispEx_Api( line, 0x01, newText, 0x08);
    }

    /**
     * Clears the screen and displays text using font 5
     *
     * @param text the text to display
     */
    private void showSmallFontCleared( String text) {
        Logger.instance().i(tag, "setDisplayText (" + text + ")");
        clear();
        LcdExApi.ScrFontSetEx_Api( 0x05);
        List<String> lines = wrapLines(text);
         // Starts at row 0 instead of centering; a skipped line does not advance the row.
         int y = 0;
        for ( String line : lines) {
            // Some texts are not coded properly, so this uses extra try/catch to display maximum available text.
            // This is 'dirty hack' and wrapper for all exception may hide exact reason of wrong text in other place.
             String newText;
            try {
                newText = new String(line.getBytes(StandardCharsets.UTF_8), "GBK");
            } catch (Exception e) {
                Logger.instance().w(tag, String.format("Failed convert '%s' to GBK charsetName", line));
                continue;
            }
            LcdExApi.ScrDispEx_Api( y++, 0x01, newText, 0x08);
        }
    }

    /**
     * Displays the text using font 5
     *
     * @param text the text to display
     */
    private void showSmallFont( String text) {
        Logger.instance().i(tag, "setDisplayText (" + text + ")");
        // Does not call clear, so the screen content and the QR-showing flag are left as they are.
        LcdExApi.ScrFontSetEx_Api( 0x05);
        List<String> lines = wrapLines(text);
         int y = 0;
        for ( String line : lines) {
            // Some texts are not coded properly, so this uses extra try/catch to display maximum available text.
            // This is 'dirty hack' and wrapper for all exception may hide exact reason of wrong text in other place.
             String newText;
            try {
                newText = new String(line.getBytes(StandardCharsets.UTF_8), "GBK");
            } catch (Exception e) {
                Logger.instance().w(tag, String.format("Failed convert '%s' to GBK charsetName", line));
                continue;
            }
            LcdExApi.ScrDispEx_Api( y++, 0x01, newText, 0x08);
        }
    }

    /**
     * Clears the screen, then builds a message of a length byte, the prompt's UTF-8 length plus 3,
     * followed by the prompt bytes, and passes it with a fixed two-byte parameter to
     * PPPreGetPwd_Api. Example: a 9-byte prompt gives a length byte of 12; prompts over 252 bytes
     * wrap in the byte cast.
     */
    private void showPinPrompt( final String text) {
        clear();
        final byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
        final ByteArrayOutputStream msgBuffer = new ByteArrayOutputStream();
        try {
            msgBuffer.write(new byte[] {});
            msgBuffer.write(new byte[] {});
            msgBuffer.write(new byte[] {});
            msgBuffer.write(new byte[] { (byte) (textBytes.length + 3) });    ///< message length

            msgBuffer.write(new byte[] {});
            msgBuffer.write(textBytes);        ///< prompt
            msgBuffer.write(new byte[] {});
        } catch (IOException e) {
            Logger.instance().w(tag, "Failed create input pin text message, exception:" + e.getLocalizedMessage());
        }
        if (msgBuffer.size() > 0) {
            PinpadApi.PPPreGetPwd_Api( new byte[] {(byte) (0x00), (byte) (0x04)}, 2, msgBuffer.toByteArray(), msgBuffer.size());
        }
    }

    /**
     * Each newline-separated part is split on its own by TextUtils2.splitText at the screen width.
     */
    private List<String> wrapLines( final String text) {
        final List<String> lines = new ArrayList<String>(0);
        for ( final String line : text.split("\n")) {
            for ( final String sline : TextUtils2.splitText(line, getLineWidth())) {
                lines.add(sline);
            }
        }
        return lines;
    }

    /**
     * Example: 3 lines on the 10-line screen start at row (10 - 3) / 2 = 3; more than 10 lines
     * give a negative value, which is clamped to 0.
     */
    private int centerRow( final int lines) {
        final int c = (getNumberOfLines() - lines) / 2;
        return c > 0 ? c : 0;
    }

    private String cardPromptText() {
        return cardPromptHidden ? emptyText : "INSER_OR_TAP_CARD";
    }

    /**
     * Requires the PLEASE_WAIT translation to have at least two newline-separated parts, each at
     * most 64 UTF-8 bytes, or the indexing or arraycopy throws; the first two parts go to rows 4
     * and 5, zero-padded to 64 bytes.
     */
    private void drawWaitFaces() {
        final String[] strs = Translator.getInstance().get("PLEASE_WAIT").split("\n");
        final List<PinpadFace> faces = new ArrayList<PinpadFace>();

        final PinpadFace label1 = new PinpadFace();
        final byte[] msgData1 = new byte[64];
        final byte[] tmpData1 = strs[0].getBytes(StandardCharsets.UTF_8);
        System.arraycopy(tmpData1, 0, msgData1, 0, tmpData1.length);
        label1.setScrBuf(msgData1);
        label1.setCol((byte)0x00);
        label1.setAtr((byte)0x08);
        label1.setRow((byte)0x04);
        faces.add(label1);

        final PinpadFace label2 = new PinpadFace();
        final byte[] msgData2 = new byte[64];
        final byte[] tmpData2 = strs[1].getBytes(StandardCharsets.UTF_8);
        System.arraycopy(tmpData2, 0, msgData2, 0, tmpData2.length);
        label2.setScrBuf(msgData2);
        label2.setCol((byte)0x00);
        label2.setAtr((byte)0x08);
        label2.setRow((byte)0x05);
        faces.add(label2);

        LcdExApi.ScrPinpadFaceEx_Api(faces, faces.size());
    }

    /**
     * Decodes all 20 bytes of the buffer, so unused zero bytes stay in the returned string as NUL
     * characters.
     */
    public String getPinpadName() {
        byte[] name = new byte[20];

        PinpadApi.GetPinpadNameEx_Api(name);
        return new String(name, StandardCharsets.UTF_8);
    }

    @Override
    public byte getNumberOfLines() {
        return numberOfLines;
    }

    @Override
    public byte getLineWidth() {
        return lineWidth;
    }

    /**
     * Resets the QR-showing flag as well as wiping the LCD, so every helper that clears also tells
     * QrDisplay that its code is gone.
     */
    @Override
    public void clear() {
        LcdExApi.ScrClsEx_Api();
        pinpadDriver.setQrNotShowing();
    }

    @Override
    public void displayTextCP1251( final String text) {
        showWrappedText(text);
    }

    @Override
    public void displayTextAtLine( final String text,  int line) {
        showLineAt(text, line);
    }

    @Override
    public void displayBitmap(  final int maxLength,  final boolean isFixedLength,  final int workingTimeoutSec) {
    }

    @Override
    public void clearCustomerScreen() {
        clear();
    }

    @Override
    public void displayWelcomeStr() {
        // The welcome text is redrawn on each call through showWrappedText, which clears first.
        if (!welcomeShown) {
            drawWaitFaces();
            welcomeShown = true;
        }
        showWrappedText(Translator.getInstance().get("PINPAD_HELLO_MESSAGE"));
    }

    @Override
    public void displayWait() {
        showWrappedText(Translator.getInstance().get("PLEASE_WAIT"));
    }

    /**
     * Of the parameters, only version is used. If a QR code is showing, the prompt is drawn
     * without clearing; otherwise the screen is cleared first. Both paths put the prompt on row 0
     * and the version on the rows after it.
     */
    @Override
    public void displayEnterCard( final String version,
                                  final boolean isSigNotSupport,
                                  final boolean isFallBackEnable,
                                  final boolean isPlsRmvCard) {
        if (pinpadDriver.isQrShowing()) {
            showSmallFont(Translator.getInstance().get(cardPromptText()) + "\n" + version);
        } else {
            showSmallFontCleared(Translator.getInstance().get(cardPromptText()) + "\n" + version);
        }
    }

    @Override
    public void displayEnterPin() {
        showPinPrompt(Translator.getInstance().get("ENTER_PIN"));
    }

    @Override
    public void displaySuccess() {
        Logger.instance().v(tag, "displaySuccess");
        showWrappedText(Translator.getInstance().get("PINPAD_SUCCESS_MESSAGE"));
    }

    @Override
    public void displayDecline() {
        showWrappedText(Translator.getInstance().get("PINPAD_DECLINE_MESSAGE"));
    }

    @Override
    public void displayFormMessage( final int messageIndex) {
        // Codes not listed here are ignored.
        switch (messageIndex) {
            case 115:
            case 500:
            case 501:
                displaySuccess();
                break;
            case 106:
                displayDecline();
                break;
            case 150:
                displayWelcomeStr();
                break;
        }
    }

    /**
     * Draws the text as faces, centered like showWrappedText but without GBK conversion or
     * clearing; each wrapped line must fit in 64 UTF-8 bytes.
     */
    public void showFaceText( String str){
        List<PinpadFace> faces = new ArrayList<PinpadFace>();
        List<String> lines = wrapLines(str);
         int row = centerRow(lines.size());
         PinpadFace label;
         byte[] msgData;
         byte[] tmpData;

        for ( String line : lines) {
            label = new PinpadFace();
            msgData = new byte[64];
            tmpData = line.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(tmpData, 0, msgData, 0, tmpData.length);
            label.setScrBuf(msgData);
            label.setCol((byte)0x00);
            label.setAtr((byte)0x08);
            label.setRow(row++);

            faces.add(label);
        }

        LcdExApi.ScrPinpadFaceEx_Api(faces, faces.size());

    }
}
