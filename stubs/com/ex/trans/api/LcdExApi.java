// Stand-in for the external PIN pad SDK's display, beeper and lamp calls (see ExComm).
package com.ex.trans.api;

import com.ex.utils.PinpadFace;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;

import static com.ex.trans.api.ExComm.intArg;

public class LcdExApi {
    private static final Charset DISPLAY_CHARSET = Charset.forName("GBK");

    public static int ScrClsEx_Api() {
        return ExComm.status(ExComm.CMD_SCR_CLS);
    }

    public static int ScrDispEx_Api(int row, int column, String text, int attribute) {
        return ExComm.status(ExComm.CMD_SCR_DISP, intArg(row), intArg(column), text.getBytes(DISPLAY_CHARSET), intArg(attribute));
    }

    public static int ScrFontSetEx_Api(int font) {
        return ExComm.status(ExComm.CMD_SCR_FONT, intArg(font));
    }

    /**
     * Draws the first count faces: each a row, a column, an attribute and its text buffer.
     */
    public static int ScrPinpadFaceEx_Api(List<PinpadFace> faces, int count) {
        byte[][] args = new byte[count][];
        for (int i = 0; i < count; i++) {
            PinpadFace face = faces.get(i);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(face.getRow());
            out.write(face.getCol());
            out.write(face.getAtr());
            byte[] text = face.getScrBuf();
            int length = 0;
            while (length < text.length && text[length] != 0) {
                length++;
            }
            out.write(text, 0, length);
            args[i] = out.toByteArray();
        }
        return ExComm.status(ExComm.CMD_SCR_FACE, args);
    }

    public static int ScrBackLightEx_Api(int mode) {
        return ExComm.status(ExComm.CMD_SCR_BACKLIGHT, intArg(mode));
    }

    /**
     * Encodes data as a QR code into a bitmap file on the PIN pad.
     */
    public static int QREncodeStringEx_Api(String data, int version, int level, String file, int mask) {
        return ExComm.status(ExComm.CMD_QR_ENCODE, data.getBytes(DISPLAY_CHARSET), file.getBytes(DISPLAY_CHARSET));
    }

    public static int ShowBmpFileEx_Api(String file, int x, int y) {
        return ExComm.status(ExComm.CMD_SHOW_BMP, file.getBytes(DISPLAY_CHARSET), intArg(x), intArg(y));
    }

    public static int BeefEx_Api(int type, int durationMs) {
        return ExComm.status(ExComm.CMD_BEEP, intArg(type), intArg(durationMs));
    }

    public static int LedLightOnEx_Api(int mask) {
        return ExComm.status(ExComm.CMD_LED_ON, intArg(mask));
    }

    public static int LedLightOffEx_Api(int mask) {
        return ExComm.status(ExComm.CMD_LED_OFF, intArg(mask));
    }
}
