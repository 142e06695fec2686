/*
 * Wraps a ZBar ImageScanner as a BarcodeDecoder. setDecodeTypes builds a fresh scanner and enables
 * symbologies for the requested formats. decode scans one grayscale frame and returns the first
 * non-empty symbol, and close destroys the scanner. setDecodeTypes must run before decode or
 * close, because the scanner is only created there.
 */
package com.dorvovan.oaf.apiv3.device.scanner;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.oaf.apiv3.SystemProperties2;

import java.util.Set;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

/**
 * Zbar Decoder impl.
 *
 */

class ZbarDecoder implements BarcodeDecoder {

    /**
     * Created in setDecodeTypes and replaced on each call, with the previous instance destroyed
     * first.
     */
    private ImageScanner scanner;

    @Override
    public void setDecodeTypes(Set<BarcodeFormat2> formats) {
        if (scanner != null) {
            scanner.destroy();
        }
        scanner = new ImageScanner();
        // A non-zero value of this system property is applied under config keys 256 and 257 for
        // symbology 0; otherwise those settings are left as the library sets them.
        int density = SystemProperties2.getIntProperty("debug.Zbar_SannerDensity");
        if (density != 0) {
            scanner.setConfig(0, 256, density);
            scanner.setConfig(0, 257, density);
        }
        if (formats != null) {
            // ZBar symbology ids; config 0 with value 1 enables the symbology
            for (BarcodeFormat2 format : formats) {
                switch (format) {
                    case CODABAR:
                        scanner.setConfig(38, 0, 1);
                        break;
                    case CODE93:
                        scanner.setConfig(93, 0, 1);
                        break;
                    case CODE39:
                        scanner.setConfig(39, 0, 1);
                        break;
                    case CODE128:
                        scanner.setConfig(128, 0, 1);
                        break;
                    case EAN8:
                        scanner.setConfig(8, 0, 1);
                        break;
                    // Both UPC-E variants enable the same id, 9.
                    case UPCE0: /* ** FALL THROUGH ** */
                    case UPCE1:
                        scanner.setConfig(9, 0, 1);
                        break;
                    case UPCA:
                        scanner.setConfig(12, 0, 1);
                        break;
                    // EAN13 enables three ids at once: 10, 14 and 13.
                    case EAN13:
                        scanner.setConfig(10, 0, 1);
                        scanner.setConfig(14, 0, 1);
                        scanner.setConfig(13, 0, 1);
                        break;
                    case RSS:
                        scanner.setConfig(34, 0, 1);
                        scanner.setConfig(35, 0, 1);
                        break;
                    case QR:
                        scanner.setConfig(64, 0, 1);
                        break;
                    case PDF417:
                        scanner.setConfig(57, 0, 1);
                        break;
                    case INT25:
                        scanner.setConfig(25, 0, 1);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // With no format set, the debug.SupportAllTypes property chooses what to enable. When
            // true, symbology 0 is enabled; when false, only ids 64 and 128 are enabled, the ids
            // the switch uses for QR and CODE128.
            boolean all = SystemProperties2.getBooleanProperty("debug.SupportAllTypes");
            Logger2.trace("{}支持全部码制", all ? "" : "不");
            if (all) {
                scanner.setConfig(0, 0, 1);
            } else {
                scanner.setConfig(64, 0, 1);
                scanner.setConfig(128, 0, 1);
            }
        }
    }

    @Override
    public String decode(byte[] data, int width, int height) {
        byte[] bytes = null;
        // The frame is read as Y800, 8-bit grayscale with one byte per pixel, so data should hold
        // at least width times height bytes.
        Image image = new Image(width, height, "Y800");
        image.setData(data);
        int result = scanner.scanImage(image);
        // Results are read from the scanner afterwards, so the image can be destroyed right after
        // scanning.
        image.destroy();

        if (result != 0) {
            // Takes the first symbol with non-empty data; if every symbol is empty, the method
            // returns null.
            for (Symbol sym : scanner.getResults()) {
                bytes = sym.getDataBytes();
                if (bytes != null && bytes.length > 0)
                    break;
            }
        } else {
            return null;
        }

        if (bytes == null || bytes.length <= 0) {
            return null;
        }

        // The winning symbol's raw bytes are turned into the returned string by ByteUtils2.
        return ByteUtils2.bytesToString(bytes);
    }

    @Override
    public void close() {
        // Releases the native scanner; decode cannot be used again until setDecodeTypes builds a
        // new one.
        scanner.destroy();
    }
}
