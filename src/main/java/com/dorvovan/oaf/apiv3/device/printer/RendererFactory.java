package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Typeface;

import com.obmelio.ddiinterface2.Ddi_BT;

/**
 * Chooses the text renderer for a print item.
 */
class RendererFactory {
    /**
     * These probes run once, at class load, and their result holds for the rest of the process.
     */
    private static boolean hasDoubleDDI = probeDoubleDDI();
    private static boolean hasDDI = probeDDI();
    /**
     * The three renderers are shared by every print item, so they must keep no per-item state.
     */
    private static TextRenderer sDDIVectorConvert = new DdiVectorRenderer();
    private static TextRenderer sVectorConvert = new DefaultVectorRenderer();
    private static TextRenderer sDDIDotMatrixConvert = new DotMatrixRenderer();

    /**
     * Dot matrix renderer when DDI is available and the item has a text format,
     * DDI vector renderer when supported and no typeface is set, otherwise the default renderer.
     */
    static TextRenderer selectRenderer(PrintItem dataItem, Typeface typeface) {
        // Checked before the typeface test. An item with options always gets the dot matrix
        // renderer when DDI loads, even if a typeface is set.
        if (hasDDI && dataItem.getOptions() != null) {
            return sDDIDotMatrixConvert;
        }
        if (hasDoubleDDI && typeface == null) {
            return sDDIVectorConvert;
        }
        return sVectorConvert;
    }

    private static boolean probeDoubleDDI() {
        try {
            Ddi_BT ddi_bt = new Ddi_BT();
            // A null bitmap and empty text only test that the native method links. Any Exception
            // or link error marks it unavailable.
            ddi_bt.drawIntoBitmapDouble(null, new byte[0], 0, 0, 0, 0, 0, 0);
            return true;
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            return false;
        }
    }

    private static boolean probeDDI() {
        try {
            // Only construction is tested here, so hasDDI can be true while hasDoubleDDI is false.
            Ddi_BT ddi_bt = new Ddi_BT();
            return true;
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            return false;
        }
    }
}
