/*
 * Prints receipt text on a multi-app printer by turning each CRLF-separated line into a print item
 * chosen by its first-character marker, and reads a separate printer interface for status codes.
 * The constructor obtains both printer handles and records whether the model string contains a
 * listed model name, and paper checks consult the status only on such models. print stores a font
 * path in the shared config bundle, submits the items with a result listener, and turns the
 * printer status into a PrintException when that listener has reported an error.
 */
package com.torrovik.cardterminal.hal.dorvafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.view.Gravity;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.cardterminal.hal.utils.BitmapUtils;
import com.torrovik.utils.logger.Logger;
import com.dorvafen.yapi.device.printer.IPrinter;
import com.dorvafen.yapi.device.printer.MultiAppPrinter;
import com.dorvafen.yapi.device.printer.OnPrintListener;
import com.dorvafen.yapi.device.printer.PrintItem;
import com.sdk.common.logics.common.staterouter.StateRouter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CheckPrinter implements BaseCheckPrinter {
    private static final String TAG = CheckPrinter.class.getName();
    /**
     * Shared by every print call: graylevel is set once in the constructor, and typefacePath is
     * overwritten on each print.
     */
    Bundle config = new Bundle();
    /**
     * Matched by substring, so a model string such as "H9PRO-A" counts as having a printer.
     */
    private static final String[] modelsWithPrinter = {"H9PRO"};

    private MultiAppPrinter printer;
    private IPrinter printerStatus;

    public static final int FONT_SIZE = 20;
    private boolean currentModelHasPrinter = false;

    private boolean checkIfCurrentModelHasPrinter(String model){
        for(String modelWithPrinter: modelsWithPrinter){
            if(model.contains(modelWithPrinter)) return true;
        }

        return false;
    }

    /**
     * If a handle call throws, fields assigned after it keep their defaults. A null printer later
     * makes print throw ERROR_PRINTER_IS_BROKEN, a null printerStatus yields the fallback status,
     * and currentModelHasPrinter stays false.
     */
    CheckPrinter(String currentModel) {
        try {
            Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();
            printer = DeviceHelper.getMultipleAppPrinter(context);
            printerStatus = DeviceHelper.getPrinter(context);

            currentModelHasPrinter = checkIfCurrentModelHasPrinter(currentModel);
            config.putInt("graylevel", -2);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, "Initialization of PrintBuilder failed with an error.");
        }
    }

    private int getPrinterStatus() {
        try {
            if (printerStatus != null) {
                return printerStatus.getStatus();
            }
        } catch (RemoteException e) {
        }

        // The fallback when there is no status handle or the call throws; it matches no case in
        // print's switch and so maps to ERROR_PRINTER_IS_BROKEN.
        return -1999;
    }

    /**
     * The font asset is copied out only when the file is absent, so an existing file is always
     * reused. A failed copy returns null and removes the partial file so a later call copies again.
     */
    public String getFontPath(Context context, String fontName) {
        // The font file sits at the root of external storage under the asset's own name.
        File fontFile = new File(Environment.getExternalStorageDirectory(), fontName);
        if (!fontFile.exists()) {
            try (InputStream in = context.getAssets().open(fontName); FileOutputStream out = new FileOutputStream(fontFile)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                return fontFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                fontFile.delete();
                return null;
            }
        }

        return fontFile.getAbsolutePath();
    }

    @Override
    public void print(Context context, String data) throws PrintException {
        final AtomicBoolean errorOccurred = new AtomicBoolean();
        errorOccurred.set(false);

        if (printer == null) {
            throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
        }
        // getFontPath can return null after a failed copy, and that null is then stored as the
        // typeface path.
        config.putString("typefacePath", getFontPath(context, "roboto_mono.ttf"));
        List<PrintItem> items = new ArrayList<>();
        items.add(new PrintItem(data, 24));

        try {
            // A limit of -1 keeps trailing empty strings, which the loop skips. For example,
            // "A\r\n\r\nB\r\n" splits into "A", "", "B", "", and only A and B are printed.
            List<String> list = Arrays.asList(data.split("\r\n", -1));

            Logger.instance().v(TAG, list.toString());
            List<PrintItem> printItems = new ArrayList<>();

            for (String readLine : list) {
                if (!readLine.isEmpty()) {
                    // '!' lines print without the marker in the set style, '#' and '&' lines print
                    // without the marker at the same size, and unmarked lines print as they are.
                    if (readLine.charAt(0) == '!') {
                        PrintItem item = new PrintItem(readLine.substring(1), FONT_SIZE).setStyle(1);
                        printItems.add(item);

                    } else if (readLine.charAt(0) == '#') {
                        PrintItem item = new PrintItem(readLine.substring(1), FONT_SIZE);
                        printItems.add(item);

                    } else if (readLine.charAt(0) == '&') {
                        PrintItem item = new PrintItem(readLine.substring(1), FONT_SIZE);
                        printItems.add(item);

                    } else if (readLine.charAt(0) == '~') {
                        // Every '~' is removed and the rest trimmed, so "~logo.bmp~" resolves to
                        // filesDir/conffiles/logo.bmp. A missing file is skipped without any
                        // error.
                        String path = readLine.substring(1).replace("~", "").trim();
                        String filePath = (context.getFilesDir()).getAbsolutePath() + "/conffiles/" + path;

                        File file = new File(filePath);
                        boolean fileExists = file.exists();

                        if (fileExists) {
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            // Empty text at size 1 makes the item carry only the centred bitmap.
                            PrintItem item = new PrintItem("", 1);
                            item.setBitmap(bitmap);
                            item.setGravity(Gravity.CENTER);
                            printItems.add(item);
                        }

                    } else if (readLine.charAt(0) == '$') {
                        // As with '~', every '$' is removed before base64 decoding. A bitmap that
                        // fails to decode comes back null and is skipped.
                        String base64 = readLine.substring(1).replace("$", "").trim();
                        Bitmap bitmap = BitmapUtils.initFromBase64(base64);

                        if (bitmap != null) {
                            PrintItem item = new PrintItem("", 1);
                            item.setBitmap(bitmap);
                            item.setGravity(Gravity.CENTER);
                            printItems.add(item);
                        }

                    } else {
                        PrintItem item = new PrintItem(readLine, FONT_SIZE);
                        printItems.add(item);
                    }
                }
            }

            // The check below sees the outcome only if this callback has run by the time printer.print
            // returns.
            printer.print(printItems, new OnPrintListener.Stub() {
                @Override
                public void onPrintResult(int result) {
                    if (result != 0) {
                        errorOccurred.set(true);
                        Logger.instance().e(TAG, "error while printing " + result);
                    } else {
                        errorOccurred.set(false);
                    }
                }
            }, config);

            // Status -1008 maps to overheat, -1005 to paper out and any other value to broken. A
            // status of 0 lets print return normally even though the listener reported an error.
            if (errorOccurred.get()) {
                switch (getPrinterStatus()) {
                    case -1008: throw new PrintException(PrinterErrors.ERROR_PRN_OVERHEAT);
                    case  -1005:  throw new PrintException(PrinterErrors.ERROR_PRN_PAPEROUT);
                    case 0: break;
                    default: throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
                }
            }
        } catch (RemoteException e) {
            // A RemoteException during submission escapes as an unchecked RuntimeException, not a
            // PrintException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isPaperMissing() {
        // On models not in the list this returns false without querying the printer.
        if ( currentModelHasPrinter ){
            return getPrinterStatus() == -1005;
        }
        return false;
    }

    /**
     * Does nothing; both printer handles are acquired in the constructor.
     */
    @Override
    public void open() {

    }

    @Override
    public void close() {
    }
}
