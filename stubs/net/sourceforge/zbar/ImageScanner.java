// Stand-in for the ZBar image scanner (the ZBar library and its native code are not served by a
// registry). It keeps ZBar's per-symbology enable settings (config 0; symbology 0 sets all) and
// decodes the grey plane with ZXing, limited to the enabled symbologies.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageScanner {
    private static final int CFG_ENABLE = 0;
    private static final Map<Integer, BarcodeFormat> SYMBOLOGIES = new HashMap<>();

    static {
        SYMBOLOGIES.put(8, BarcodeFormat.EAN_8);
        SYMBOLOGIES.put(9, BarcodeFormat.UPC_E);
        SYMBOLOGIES.put(10, BarcodeFormat.EAN_13);
        SYMBOLOGIES.put(12, BarcodeFormat.UPC_A);
        SYMBOLOGIES.put(13, BarcodeFormat.EAN_13);
        SYMBOLOGIES.put(14, BarcodeFormat.EAN_13);
        SYMBOLOGIES.put(25, BarcodeFormat.ITF);
        SYMBOLOGIES.put(34, BarcodeFormat.RSS_14);
        SYMBOLOGIES.put(35, BarcodeFormat.RSS_EXPANDED);
        SYMBOLOGIES.put(38, BarcodeFormat.CODABAR);
        SYMBOLOGIES.put(39, BarcodeFormat.CODE_39);
        SYMBOLOGIES.put(57, BarcodeFormat.PDF_417);
        SYMBOLOGIES.put(64, BarcodeFormat.QR_CODE);
        SYMBOLOGIES.put(93, BarcodeFormat.CODE_93);
        SYMBOLOGIES.put(128, BarcodeFormat.CODE_128);
    }

    private final Set<BarcodeFormat> enabled = EnumSet.noneOf(BarcodeFormat.class);
    private final Map<Integer, Integer> configs = new HashMap<>();
    private final List<Symbol> results = new ArrayList<>();

    public void setConfig(int symbology, int config, int value) {
        if (config != CFG_ENABLE) {
            configs.put(config, value);
            return;
        }
        if (symbology == 0) {
            for (BarcodeFormat format : SYMBOLOGIES.values()) {
                setEnabled(format, value);
            }
        } else if (SYMBOLOGIES.containsKey(symbology)) {
            setEnabled(SYMBOLOGIES.get(symbology), value);
        }
    }

    private void setEnabled(BarcodeFormat format, int value) {
        if (value != 0) {
            enabled.add(format);
        } else {
            enabled.remove(format);
        }
    }

    /** Returns the number of symbols found in the image. */
    public int scanImage(Image image) {
        results.clear();
        if (enabled.isEmpty() || image.data == null || image.data.length < image.width * image.height) {
            return 0;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(enabled));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            results.add(new Symbol(result.getText().getBytes(StandardCharsets.UTF_8)));
        } catch (NotFoundException e) {
            return 0;
        } catch (ReaderException e) {
            return 0;
        }
        return results.size();
    }

    public List<Symbol> getResults() {
        return results;
    }

    public void destroy() {
        results.clear();
        enabled.clear();
    }
}
