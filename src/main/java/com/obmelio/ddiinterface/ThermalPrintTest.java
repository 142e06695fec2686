/*
 * Checks the thermal printer through the static Ddi layer. printTestPage initializes the system,
 * builds print settings and GB2312 text, opens the printer, applies two ioctl settings, prints,
 * reads the status and closes. runSelfTest only initializes and runs the built-in test. Every Ddi
 * result other than 0 is treated here as failure.
 */
package com.obmelio.ddiinterface;

import android.util.Log;

import com.obmelio.ddiinterface.struct.PrintSettings;

import java.io.UnsupportedEncodingException;

public class ThermalPrintTest {
    /**
     * Tag for every Log.d line, so the numbered print steps can be filtered in logcat.
     */
    private String TAG="TestPrint";

    public ThermalPrintTest() {
    }

    /**
     * Returns 0 if opening the printer, either ioctl or printing fails. Otherwise it returns the
     * status read after printing. A printer that opened is closed again before returning.
     */
    public int printTestPage() {
        // System init runs before any printer call; runSelfTest does the same before its test.
        Ddi.ddi_ddi_sys_init();
        Log.d(this.TAG,"TestPrint step >>>>>>>>>>>>1");
        PrintSettings printSettings = new PrintSettings();
        byte[] textBytes = null;
        printSettings.setAlignment(0);
        printSettings.setLeftMargin(0);
        printSettings.setFontId(6);
        printSettings.setFontStyle(0);
        printSettings.setWidthScale(0);
        printSettings.setHeightScale(0);
        printSettings.setCharSpacing(2);

        try {
            // If GB2312 is unsupported, textBytes stays null and is still passed to printText.
            textBytes = "\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u679c\u679c".getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int ret = 0;
        Log.d(this.TAG,"TestPrint step >>>>>>>>>>>>2");
        // Open must come before the ioctl, print and close calls. On a nonzero result the method
        // returns without calling close, because nothing was opened.
        ret = Ddi.ddi_thmprn_open();
        if (ret != 0) {
            Log.d(this.TAG,"打开打印机状态为：" + ret);
            return 0;
        }
        Log.d(this.TAG,"TestPrint step >>>>>>>>>>>>3");
        ret = Ddi.ddi_thmprn_ioctl(1, 1, 0);
        if (ret != 0) {
            Log.d(this.TAG,"设置打印灰度状态为：" + ret);
            Ddi.ddi_thmprn_close();
            return 0;
        }
        Log.d(this.TAG,"TestPrint step >>>>>>>>>>>>4");
        ret = Ddi.ddi_thmprn_ioctl(3, 0, 0);
        if (ret != 0) {
            Log.d(this.TAG,"设置打印行间距为：" + ret);
            Ddi.ddi_thmprn_close();
            return 0;
        }
        Log.d(this.TAG,"TestPrint step >>>>>>>>>>>>5");
        ret = Ddi.printText(printSettings, textBytes);
        Log.d(this.TAG,"打印状态为：" + ret);
        if (ret != 0) {
            Ddi.ddi_thmprn_close();
            return 0;
        }
        Log.d(this.TAG,"TestPrint step >>>>>>>>>>>>6");
        // The status is read before the final ioctl and close, and that ioctl's result is ignored.
        // The returned value therefore reflects the state right after printing.
        int status=Ddi.ddi_thmprn_get_status();
        Ddi.ddi_thmprn_ioctl(2, 150, 0);
        Ddi.ddi_thmprn_close();
        return status;
    }

    public int runSelfTest() {
        Ddi.ddi_ddi_sys_init();
        return Ddi.ddi_thmprn_test();
    }
}
