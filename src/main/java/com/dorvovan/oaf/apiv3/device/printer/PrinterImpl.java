/*
 * Queues text, styled text, barcodes, QR codes and bitmaps as PrintItem entries, then sends them
 * to a thermal printer through the Ddi native calls. The print methods only build items into
 * pendingItems, and nothing reaches the printer until startPrint. startPrint opens the printer,
 * applies the gray level, and hands the queue to a PrintConverter along with a Handler on a new
 * "Printer" thread. That handler takes rendered byte buffers as message 0 and prints each one. On
 * the first failure or on message 1 it feeds paper if asked, closes the printer, stops its thread
 * and reports one status to the listener. While printHandler is non-null the instance counts as
 * busy, so getMaxWidth and startPrint refuse with -1004.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.dorvovan.common.Logger2;
import com.dorvovan.libgencode.GenCode;
import com.obmelio.ddiinterface.Ddi;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PrinterImpl implements Printer {
    /**
     * Handed to the PrintConverter at startPrint when non-null; getMaxWidth resets it to null.
     */
    private Typeface typeface;
    /**
     * Copied into each new item's margin when the item is created, so a later change does not
     * alter items already queued.
     */
    private int density = 2;
    private final String tag = "PrinterService";
    /**
     * Items wait here from the print methods until startPrint passes the list to PrintConverter;
     * finishPrint and getMaxWidth clear it.
     */
    private List<PrintItem> pendingItems = new CopyOnWriteArrayList();

    /**
     * Starts true and becomes false the first time a newer Ddi call throws or fails to link; it is
     * never set back, so later buffers go straight to the older print call.
     */
    private boolean newApiAvailable = true;

    private Context context;
    /**
     * Read by applyGrayLevel at job start and by printBuffer, where LEVEL_0 forces each buffer's
     * type byte to FONT_SMALL.
     */
    private GrayLevel grayLevel;

    /**
     * Calls getMaxWidth for its resetting effect: with no handler yet, it clears the queue and
     * sets density 2, LEVEL_1 and the bold-font map.
     */
    PrinterImpl(Context context) {
        this.context = context;
        getMaxWidth();
    }

    /**
     * Values passed to PrintItem.setMode for text and image entries.
     */
    public static final int MODE_TEXT = 0;
    public static final int MODE_IMAGE = 1;
    /**
     * Maps a regular font to its bold variant for applyBoldFont; built once on first use.
     */
    private HashMap<FontType, FontType> boldFontMap;
    private void initBoldFontMap(){
        if (boldFontMap == null){
            boldFontMap = new HashMap<>();
            boldFontMap.put(FontType.ASC_SONG_8X16, FontType.ASC_SONG_BOLD_8X16);
            boldFontMap.put(FontType.ASC_SONG_12X24, FontType.ASC_SONG_BOLD_12X24);
            boldFontMap.put(FontType.ASC_SONG_16X24, FontType.ASC_SONG_BOLD_16X24);
            boldFontMap.put(FontType.ASC_SONG_16X32, FontType.ASC_SONG_BOLD_16X32);
            boldFontMap.put(FontType.ASC_SONG_16X48, FontType.ASC_SONG_BOLD_16X48);
            boldFontMap.put(FontType.ASC_MYuen_12X24, FontType.ASC_MYuen_BOLD_12X24);
            boldFontMap.put(FontType.ASC_MYuen_16X24, FontType.ASC_MYuen_BOLD_16X24);
            boldFontMap.put(FontType.ASC_MYuen_16X32, FontType.ASC_MYuen_BOLD_16X32);
            boldFontMap.put(FontType.ASC_MYuen_16X48, FontType.ASC_MYuen_BOLD_16X48);

            boldFontMap.put(FontType.ASC_SONG_24X48, FontType.ASC_SONG_BOLD_24X48);
            // These three entries map a font to itself, so a format already using one of them is
            // left unchanged.
            boldFontMap.put(FontType.ASC_MYuen_BOLD_20X32, FontType.ASC_MYuen_BOLD_20X32);
            boldFontMap.put(FontType.ASC_SONG_BOLD_28X48, FontType.ASC_SONG_BOLD_28X48);
            boldFontMap.put(FontType.ASC_SONG_BOLD_16X16,FontType.ASC_SONG_BOLD_16X16);
        }
    }
    /**
     * Resets the instance for a new job and returns 0: it clears queued items and restores density
     * 2, gray level LEVEL_1 and no typeface. While a job's handler exists it changes nothing and
     * returns -1004.
     */
    @Override
    public int getMaxWidth() {
        if(printHandler != null){
            return -1004;
        }
        pendingItems.clear();
        density = 2;
        grayLevel = GrayLevel.LEVEL_1;
        typeface = null;
        initBoldFontMap();
        return 0;
    }


    /**
     * Set in startPrint and nulled in finishPrint; it serves as the busy flag for getMaxWidth and
     * startPrint, and lets buffer messages that arrive after the finish be ignored.
     */
    private Handler printHandler;


    /**
     * Opens the printer and, if that succeeds, calls Ddi.c with the level's number 0 to 4. The
     * printer is left open for the job and closed in finishPrint. An open failure returns the
     * converted status without closing.
     */
    private int applyGrayLevel(){
        int n;
        if ((n = Ddi.ddi_thmprn_open()) != 0){
            return this.convertStatus(n);
        }
        if(grayLevel != null){
            Logger2.debug("current gray level:{}",grayLevel);
            switch (grayLevel){
                case LEVEL_0:
                    Ddi.c(0);
                    break;
                case LEVEL_1:
                    Ddi.c(1);
                    break;
                case LEVEL_2:
                    Ddi.c(2);
                    break;
                case LEVEL_3:
                    Ddi.c(3);
                    break;
                case LEVEL_4:
                    Ddi.c(4);
                    break;
                default:
                    // An unrecognised level is replaced by LEVEL_1, so later reads agree with the
                    // value sent.
                    grayLevel = GrayLevel.LEVEL_1;
                    Ddi.c(1);
                    break;
            }
        }
        return 0;
    }

    /**
     * Prints one rendered buffer whose last byte is the element type and whose earlier bytes are
     * the data, which is why length-1 is passed as the data length. A result of 0 returns 0. A
     * result of 1 waits until convertStatus stops giving -1009 and returns that status. Any other
     * value returns -1001.
     */
    private int printBuffer(byte[] buffer,int type) {
        Logger2.debug("handleInsertPrintData type:{}",type);
        try {
            if(newApiAvailable) {
                // At LEVEL_0 the type byte is overwritten in the caller's array with FONT_SMALL's
                // ordinal 1 before it is passed on.
                if(grayLevel != null && grayLevel == GrayLevel.LEVEL_0){
                    buffer[buffer.length-1] = (byte)ElementType2.FONT_SMALL.ordinal();
                }
                Ddi.ddi_thmprn_param_set(buffer[buffer.length-1], 0, 0, 0, 0);
            }
        }catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e){
            Logger2.error("不支持新打印接口");
            newApiAvailable = false;
        }

        int result;
        if(newApiAvailable){
            try {
                result = Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer_adjustSpacing(buffer, buffer.length-1);
            }catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e){
                Logger2.error("不支持新打印接口");
                newApiAvailable = false;
                result = Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer(buffer, buffer.length-1);
            }
        }else {
            result = Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer(buffer, buffer.length-1);
        }

        Logger2.debug("ddi打印返回值{}",result);

        if (result == 0){
            return 0;
        }else if (result == 1){
            return waitForPrinter();
        }else {
            return -1001;
        }
    }

    /**
     * Runs on the job thread as the last step. With status 0 it waits for the printer; if a paper
     * cut was asked, it first feeds 90 on model G870 and 140 elsewhere. A nonzero status or a
     * failed feed reads the printer status instead, and a reading of 0 becomes -1001, so a failed
     * job is never reported as success. The queue is cleared, the printer closed, the looper
     * stopped and printHandler nulled before the listener hears the result, so the listener can
     * start a new job.
     */
    private void finishPrint(int status,boolean isPaperCut,PrintListener listener){
        if(status == 0) {
            if (!isPaperCut || Ddi.ddi_thmprn_feed_paper(Build.MODEL.equals("G870")?90:140) == 0) {
                status = waitForPrinter();
            } else {
                status = convertStatus(Ddi.ddi_thmprn_get_status());
                if (status == 0) {
                    status = -1001;
                }
            }
        }else {
            status = convertStatus(Ddi.ddi_thmprn_get_status());
            if(status == 0){
                status = -1001;
            }
        }
        pendingItems.clear();
        Ddi.ddi_thmprn_close();
        printHandler.getLooper().quit();
        printHandler = null;
        listener.onPrintResult(status);
    }
    /**
     * True when some char falls outside 0–127. Casting to byte and back keeps 'A' (0x41) but turns
     * 'é' (0xE9) into 0xFFE9, so the comparison differs. Empty or null text gives false.
     */
    private boolean hasNonAsciiChars(String text) {
        if (TextUtils.isEmpty(text)) return false;

        // 检查是否存在非ASCII字符
        for (char c : text.toCharArray()) {
            if ((char) (byte) c != c) {  // 非ASCII字符意味着byte转换后值异常
                return true;
            }
        }
        return false;
    }


    /**
     * True when the format is inverted or the options ask for double height; a null format gives
     * false, and null options count as no double height.
     */
    private boolean needsSpecialStyle(TextFormat format, PrintOptions options) {
        if (format == null) return false;
        return format.isInverted() || options != null && options.isDoubleHeight();
    }


    /**
     * True when at least one char is in 0–127, using the same byte round-trip as hasNonAsciiChars;
     * "中文A" gives true and "中文" gives false.
     */
    private boolean hasAsciiChars(String text) {
        if (TextUtils.isEmpty(text)) return false;

        // 检查是否存在ASCII字符
        for (char c : text.toCharArray()) {
            if ((char) (byte) c == c) {  // ASCII字符经byte转换后值不变
                return true;
            }
        }
        return false;
    }


    /**
     * When isDoubleHeight is set, replaces the format's primary font with its bold variant from
     * boldFontMap, changing the passed format in place; for example, ASC_SONG_12X24 becomes
     * ASC_SONG_BOLD_12X24. Null fonts, fonts narrower than 8 and fonts not in the map are left
     * alone.
     */
    private void applyBoldFont(TextFormat format,boolean isDoubleHeight) {
        if (format == null) return ;

        // 如果不是加粗字体，直接返回
        if (!isDoubleHeight) return ;
        FontType ascFont0 = format.getPrimaryFont();
        Logger2.debug("ascFont0 "+ascFont0);
        // 非法字体直接返回
        if (ascFont0 == null || ascFont0.getWidth() < 8) return ;

        // The constructor normally builds boldFontMap, so this only covers a missing map.
        if (boldFontMap == null){
            initBoldFontMap();
        }
        Set<Map.Entry<FontType, FontType>> entrySet = boldFontMap.entrySet();
        for (Map.Entry<FontType, FontType> entry : entrySet){
            FontType k = entry.getKey();
            FontType v = entry.getValue();
            if (ascFont0.equals(k)){
                format.setPrimaryFont(v);
                break;
            }
        }
    }

    /**
     * Queues one image item for bitmaps, barcodes and QR codes alike. Returns -1006 for any null
     * argument and -1003 if scaling or queuing throws.
     */
    private int addImageItem(Bitmap bitmap, Alignment alignment, ElementType2 bitmapType) {
        if (bitmap == null || alignment == null || bitmapType == null) {
            return -1006;
        }
        try{
            Logger2.debug("bitmap width {},height {}",bitmap.getWidth(),bitmap.getHeight());
            // Images wider than 384 are shrunk by the same factor on both axes: 576×300 uses
            // 384/576 ≈ 0.667 and becomes 384×200. Narrower images are kept as given.
            if (bitmap.getWidth() > 384) {
                Matrix matrix = new Matrix();
                // 按宽度等比例缩放到384
                float widthScale = (float) 384 / bitmap.getWidth();
                float heightScale = (float) 384 / bitmap.getWidth();
                matrix.postScale(widthScale, heightScale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }


            int height = bitmap.getHeight();
            PrintItem item = new PrintItem();
            item.setMode(MODE_IMAGE);
            // The margin takes the density at this moment; printBarcodeWithText relies on this to
            // queue a barcode with margin 0.
            item.setMargin(density);
            item.setBitmap(bitmap);

            // 根据对齐方式设置缩进
            switch (alignment){
                case LEFT:
                    item.setIndent(0);
                    break;
                case CENTER:
                    item.setIndent(2);
                    break;
                case RIGHT:
                    item.setIndent(1);
                    break;
            }
            // The enum ordinal becomes the type byte, so ElementType2's order must not change.
            item.setType((byte)bitmapType.ordinal());

            pendingItems.add(item);
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1003;
        }
        return 0;
    }



    /**
     * Polls the printer every 100 ms until its converted status is anything other than -1009, and
     * returns that status. There is no time limit, and an interrupt is only logged before polling
     * continues.
     */
    private int waitForPrinter(){
        int status;
        do {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            status = convertStatus(Ddi.ddi_thmprn_get_status());
        }while (status == -1009);
        return status;
    }

    /**
     * Maps native status codes to this class's results: 1 gives 0, 2 gives -1009 (the value
     * waitForPrinter keeps polling on), 3 gives -1005, 4 gives -1008, -4 gives -1010, and anything
     * else gives -1001.
     */
    private int convertStatus(int ddiStatus){
        int r;
        switch (ddiStatus){
            case 1:
                r = 0;
                break;
            case 3:
                r = -1005;
                break;
            case 4:
                r = -1008;
                break;
            case 2:
                r = -1009;
                break;
            case -4:
                r = -1010;
                break;
            default:
                r = -1001;
        }
        Logger2.debug("convertStatus in {},out {}",ddiStatus,r);
        return r;
    }



    /**
     * Negative values are ignored; 0 and up become the margin for items queued afterwards.
     */
    @Override
    public void setSpeed(int speed) {
        if (speed < 0){
            return;
        }
        density = speed;
    }

    /**
     * Null is ignored; the level is applied at the next startPrint.
     */
    @Override
    public void setGrayLevel(GrayLevel level) {
        if (level == null){
            return;
        }
        this.grayLevel = level;
    }

    /**
     * Null is ignored, so only getMaxWidth clears a set typeface.
     */
    @Override
    public void setTypeface(Typeface typeface) {
        if (typeface == null){
            return;
        }
        this.typeface = typeface;
    }



    /**
     * Returns -2 for a null listener, and -1001 with no callback when nothing is queued. Every
     * other outcome returns 0 and reaches the listener, either at once (busy gives -1004, a failed
     * open gives its status) or later from finishPrint on the job thread.
     */
    @Override
    public int startPrint(boolean isPaperCut, PrintListener listener) {
        if (listener == null) {
            return -2;
        }

        if (printHandler != null){
            Logger2.error("printer busy");
            listener.onPrintResult(-1004);
            return 0;
        }
        if (pendingItems.size() == 0){
            Logger2.debug("Printer", "打印数据为空");
            return -1001;
        }

        Logger2.debug("开始打印");

        int status = applyGrayLevel();
        if (status != 0){
            listener.onPrintResult(status);
            return 0;
        }

        PrintConverter converter = new PrintConverter(pendingItems);
        if (typeface != null) {
            converter.setTypeface(typeface);
        }

        // Each job gets its own thread, which finishPrint ends by quitting its looper.
        HandlerThread handlerThread = new HandlerThread("Printer");
        handlerThread.start();
        printHandler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                // Message 0 carries a rendered buffer in obj and its type in arg1; message 1
                // carries the final status in arg1.
                switch (msg.what){
                    case 0:
                        // Once finishPrint has nulled printHandler, any buffer still delivered is
                        // dropped.
                        if (printHandler != null){
                            int status = printBuffer((byte[]) msg.obj,msg.arg1);
                            // On a print failure, message 3 goes to the front of the converter's
                            // handler queue, and a finish message with the failing status goes to
                            // the front of this queue, ahead of buffers already waiting.
                            if(status != 0){
                                Handler handler = converter.getHandler();
                                if(handler != null){
                                    handler.sendMessageAtFrontOfQueue(handler.obtainMessage(3));
                                }
                                sendMessageAtFrontOfQueue(obtainMessage(1,status,0));
                            }
                        }
                        break;
                    case 1:
                        // Discards buffers still queued, so nothing prints after the job ends.
                        removeMessages(0);
                        finishPrint(msg.arg1,isPaperCut,listener);
                }
                super.handleMessage(msg);
            }
        };
        // The converter is started only after printHandler has been assigned, so the null check
        // for message 0 sees the handler.
        converter.start(printHandler);

        return 0;
    }

    /**
     * Opens the printer, reads and converts its status, and closes it again. An open failure
     * returns the converted open code without closing, and any exception or linkage error returns
     * -1.
     */
    @Override
    public int getStatus() {
        try {
            int status = Ddi.ddi_thmprn_open();
            if (status != 0) {
                return convertStatus(status);
            }
            status = Ddi.ddi_thmprn_get_status();
            Logger2.debug("获取打印机的状态为：" + status);
            status = convertStatus(status);
            Ddi.ddi_thmprn_close();
            return status;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Wraps the flag in PrintOptions, setting only its double-height value, and delegates.
     */
    @Override
    public int printText(String text, int fontSize, Alignment alignment, boolean isDoubleHeight) {
        PrintOptions options = new PrintOptions();
        options.setDoubleHeight(isDoubleHeight);
        return printTextWithOptions(text, fontSize, alignment, options);
    }

    /**
     * Builds a text item and queues it, split at newlines. Returns -1006 for empty text, a
     * negative size or a null alignment, and -1002 if building throws. With null options the item
     * keeps only size, indent, text and margin.
     */
    @Override
    public int printTextWithOptions(String text, int fontSize, Alignment alignment, PrintOptions options) {
        try {
            if (TextUtils.isEmpty(text) || fontSize < 0 || alignment == null) {
                return -1006;
            }
            PrintItem item = new PrintItem();
            item.setMode(MODE_TEXT);
            item.setFontSize(fontSize);
            // 根据对齐方式设置缩进
            switch (alignment){
                case LEFT:
                    item.setIndent(0);
                    break;
                case CENTER:
                    item.setIndent(2);
                    break;
                case RIGHT:
                    item.setIndent(1);
                    break;
            }
            item.setText(text);
            item.setMargin(density);
            // The option values override what the item held; item.isBold() below reads the value
            // copied from options.isDoubleHeight().
            if(options!=null) {
                item.setUnderline(options.isBold());
                item.setSpacing(options.getFontSize());
                item.setBold(options.isDoubleHeight());
                item.setDoubleHeight(options.isUnderline());
                item.setInverse(options.isDoubleWidth());
            }

            // FONT_BOLD (2) is chosen only when the item is bold and the text has a char outside
            // 0–127; otherwise it is FONT_SMALL (1). For example, bold "Total" gets 1 and bold
            // "总计" gets 2.
            item.setType(  item.isBold() && hasNonAsciiChars(text)?(byte) ElementType2.FONT_BOLD.ordinal():(byte) ElementType2.FONT_SMALL.ordinal());

            if (text.contains("\n")) {
                addMultiLineItems(text, item);
            } else {
                pendingItems.add(item);
            }
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1002;
        }
        return 0;
    }

    /**
     * Same as printStyledTextWithOptions with null options.
     */
    @Override
    public int printStyledText(String text, TextFormat format, Alignment alignment) {
        return printStyledTextWithOptions(text, format, alignment,null);
    }

    /**
     * Returns -1006 for empty text or a null format or alignment, and -1002 on exceptions. When
     * special styling is needed but the text has no char in 0–127, it delegates to
     * printTextWithOptions, using the secondary font's width as the font size. Otherwise it queues
     * a styled item built from a copy of the format, split at newlines.
     */
    @Override
    public int printStyledTextWithOptions(String text, TextFormat format, Alignment alignment, PrintOptions options){
        if (TextUtils.isEmpty(text) || format == null || alignment == null){
            return -1006;
        }

        try {
            boolean needSpecialStyle = needsSpecialStyle(format, options);
            boolean needTextMode = needSpecialStyle;
            // For example, an inverted format with "合计" takes this branch, while "合计 12" contains
            // ASCII and goes to the styled branch.
            if(needSpecialStyle && !hasAsciiChars(text)){
                // Double height is always set here. Format bold and underline set the underline
                // and double-width options, and any given options then overwrite bold, font size,
                // underline and double width.
                PrintOptions printOptions = new PrintOptions();
                printOptions.setDoubleHeight(needTextMode);
                if(format.isBold()){
                    printOptions.setUnderline(true);
                }
                if(format.isUnderline()){
                    printOptions.setDoubleWidth(true);
                }
                if(options != null){
                    printOptions.setBold(options.isBold());
                    printOptions.setFontSize(options.getFontSize());
                    printOptions.setUnderline(options.isUnderline());
                    printOptions.setDoubleWidth(options.isDoubleWidth());
                }
                return printTextWithOptions(text,format.getSecondaryFont().getWidth(),alignment,printOptions);
            }
            else {
                // The copy passes the secondary font first and the primary second, carrying over
                // bold, underline and inversion, so applyBoldFont below changes only this copy and
                // not the caller's format.
                TextFormat styledFormat = new TextFormat(format.getSecondaryFont(),
                        format.getPrimaryFont(),
                        format.isBold(),
                        format.isUnderline());
                styledFormat.setInverted(format.isInverted());
                PrintItem item = new PrintItem();
                item.setMode(MODE_TEXT);

                // 根据对齐方式设置缩进
                switch (alignment){
                    case LEFT:
                        item.setIndent(0);
                        break;
                    case CENTER:
                        item.setIndent(2);
                        break;
                    case RIGHT:
                        item.setIndent(1);
                        break;
                }
                item.setText(text);

                // needTextMode equals needSpecialStyle, so bold substitution happens only for
                // inverted formats or double-height options.
                applyBoldFont(styledFormat, needTextMode);

                item.setType((byte) ElementType2.FONT_SMALL.ordinal());
                item.setBold(false);
                item.setOptions(styledFormat);
                item.setMargin(density);
                // Format bold and underline set the item's double-height and inverse flags; when
                // options are given, the lines below overwrite both.
                if (styledFormat.isBold()){
                    item.setDoubleHeight(true);
                }
                if (styledFormat.isUnderline()){
                    item.setInverse(true);
                }

                if(options!=null) {
                    item.setUnderline(options.isBold());
                    item.setSpacing(options.getFontSize());
                    item.setDoubleHeight(options.isUnderline());
                    item.setInverse(options.isDoubleWidth());
                }

                // 处理多行文本
                if (text.contains("\n")) {
                    addMultiLineItems(text, item);
                } else {
                    pendingItems.add(item);
                }
            }
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1002;
        }
        return 0;
    }

    /**
     * Wraps the flag in PrintOptions and delegates.
     */
    @Override
    public int printTextWithFont(String text, String celText, int fontSize, boolean isDoubleHeight) {
        PrintOptions options = new PrintOptions();
        options.setDoubleHeight(isDoubleHeight);
        return printTextWithFontOptions(text, celText, fontSize, options);
    }

    /**
     * Queues one item holding both text and caption, always left-indented and never split at
     * newlines. Both strings must be non-null with at least one non-empty, and the font size must
     * be non-negative; these checks give -1006, and exceptions give -1002.
     */
    @Override
    public int printTextWithFontOptions(String text, String celText, int fontSize, PrintOptions options) {
        if (text == null || celText == null) {
            return -1006;
        }
        try {
            if (TextUtils.isEmpty(text) && TextUtils.isEmpty(celText)) {
                return -1006;
            }

            if (fontSize < 0) {
                return -1006;
            }
            PrintItem item = new PrintItem();
            item.setMode(MODE_TEXT);
            item.setFontSize(fontSize);
            item.setIndent(0);
            item.setText(text);
            item.setCaption(celText);
            item.setMargin(density);
            if(options!=null) {
                item.setUnderline(options.isBold());
                item.setSpacing(options.getFontSize());
                item.setBold(options.isDoubleHeight());
                item.setDoubleHeight(options.isUnderline());
                item.setInverse(options.isDoubleWidth());
            }

            // The bold-type check looks at text and caption together.
            item.setType(  item.isBold() && hasNonAsciiChars(text+celText)?(byte) ElementType2.FONT_BOLD.ordinal():(byte) ElementType2.FONT_SMALL.ordinal());

            pendingItems.add(item);
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1002;
        }
        return 0;
    }

    /**
     * Same as printStyledTextWithFontOptions with null options.
     */
    @Override
    public int printStyledTextWithFont(String text, String celText, TextFormat format) {
        return printStyledTextWithFontOptions(text, celText, format, null);
    }

    /**
     * Works like printStyledTextWithOptions for a text and caption pair. A null argument or two
     * empty strings give -1006. Special styling with no char in 0–127 in either string delegates
     * to printTextWithFontOptions with the secondary font's width. Otherwise one left-indented
     * styled item is queued without newline splitting.
     */
    @Override
    public int printStyledTextWithFontOptions(String text, String celText, TextFormat format,PrintOptions options) {
        if (text == null || celText == null || format == null) {
            return -1006;
        }
        try {
            if (TextUtils.isEmpty(text) && TextUtils.isEmpty(celText)) {
                return -1006;
            }

            boolean needSpecialStyle = this.needsSpecialStyle(format, options);
            boolean needTextMode = needSpecialStyle;
            if(needSpecialStyle && !hasAsciiChars(text+celText)){
                PrintOptions printOptions = new PrintOptions();
                printOptions.setDoubleHeight(needTextMode);
                if(format.isBold()){
                    printOptions.setUnderline(true);
                }
                if(format.isUnderline()){
                    printOptions.setDoubleWidth(true);
                }
                if(options != null){
                    printOptions.setBold(options.isBold());
                    printOptions.setFontSize(options.getFontSize());
                    printOptions.setUnderline(options.isUnderline());
                    printOptions.setDoubleWidth(options.isDoubleWidth());
                }
                return printTextWithFontOptions(text,celText,format.getSecondaryFont().getWidth(),printOptions);
            }else {
                TextFormat styledFormat = new TextFormat(format.getSecondaryFont(),
                        format.getPrimaryFont(),
                        format.isBold(),
                        format.isUnderline());
                styledFormat.setInverted(format.isInverted());
                PrintItem item = new PrintItem();
                item.setMode(MODE_TEXT);
                item.setIndent(0);
                applyBoldFont(styledFormat, needTextMode);

                item.setType((byte) ElementType2.FONT_SMALL.ordinal());
                item.setBold(false);
                item.setOptions(styledFormat);
                item.setText(text);
                item.setCaption(celText);
                item.setMargin(density);
                if (styledFormat.isBold()) {
                    item.setDoubleHeight(true);
                }
                if (styledFormat.isUnderline()) {
                    item.setInverse(true);
                }

                if(options!=null) {
                    item.setUnderline(options.isBold());
                    item.setSpacing(options.getFontSize());
                    item.setDoubleHeight(options.isUnderline());
                    item.setInverse(options.isDoubleWidth());
                }

                pendingItems.add(item);
            }
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1002;
        }
        return 0;
    }

    @Override
    public int printBitmap(Bitmap bitmap, Alignment alignment) {
        // Queued as IMAGE_SMALL.
        return addImageItem(bitmap, alignment, ElementType2.IMAGE_SMALL);
    }

    @Override
    public int printBarcode(String value, int width, int height, int type, BarcodeType codeType, Alignment alignment) {
        return printBarcodeWithText(value, width, height, type, codeType, alignment, true);
    }

    /**
     * Generates the barcode through GenCode into a temporary PNG in the app's files directory,
     * decodes it, deletes the file and queues the scaled image as BARCODE_BIG. Invalid arguments,
     * a null GenCode result or an exception give -1003.
     */
    @Override
    public int printBarcodeWithText(String value, int width, int height, int type, BarcodeType codeType, Alignment alignment, boolean isPrintText) {
        try {
            if (TextUtils.isEmpty(value) || width <= 0 || type < 0 || height < 0 || codeType == null || alignment == null) {
                return -1003;
            }
            // A type of 0 is passed to GenCode as 1.
            if (type == 0) {
                type = 1;
            }
            String file = context.getFilesDir().getAbsolutePath() + File.separator + "tmpBarcode.png";
            String ret = GenCode.genBarcode(value, width, height, type, codeType.getValue(), file);
            if (ret == null) {
                return -1003;
            }
            // A failed decode leaves bitmap null, so the getWidth call below throws and the method
            // returns -1003.
            Bitmap bitmap = BitmapFactory.decodeFile(file);
            new File(file).delete();
            Matrix matrix = new Matrix();
            float widthScale = 1f;
            // 宽度超过384时缩小
            if (bitmap.getWidth() > 384) {
                widthScale = (float) 384 / bitmap.getWidth();
            }
            float heightScale = (float) width / bitmap.getHeight();
            matrix.postScale(widthScale, heightScale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            ElementType2 bitmapType = ElementType2.BARCODE_BIG;
            int status = 0;
            // With text, the barcode is queued with margin 0 by zeroing density and then restoring
            // it. The string GenCode returned is then queued as size-20 text. That call's result
            // is not checked, so the returned status is the image's.
            if(isPrintText){
                int tmpDensity = density;
                setSpeed(0);
                status = addImageItem(bitmap, alignment, bitmapType);
                setSpeed(tmpDensity);
                printText(ret,20,alignment,false);
            }else {
                status = addImageItem(bitmap, alignment, bitmapType);
            }
            return status;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1003;
        }
    }

    /**
     * Generates a QR image with fixed GenCode arguments into a temporary PNG, scales it and queues
     * it. Widths of 180 and above use QRCODE_BIG, and smaller ones QRCODE_SMALL. An empty value,
     * width 0 or less, a null alignment, a nonzero GenCode result or an exception give -1003.
     */
    @Override
    public int printQrCode(String value, int width, Alignment alignment) {
        try {
            if (TextUtils.isEmpty(value) || width <= 0 || alignment == null) {
                return -1003;
            }
            String file = context.getFilesDir().getAbsolutePath() + File.separator + "tmpQrcode.png";
            int ret = GenCode.genQrcode(value, 1, 1, 2, file);
            if (ret != 0) {
                return -1003;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file);
            new File(file).delete();
            Matrix matrix = new Matrix();
            // 设置等比例缩放的比例
            float widthScale = (float) width / bitmap.getWidth();
            float heightScale = (float) width / bitmap.getWidth();
            matrix.postScale(widthScale, heightScale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);


            ElementType2 bitmapType = width>=180?ElementType2.QRCODE_BIG : ElementType2.QRCODE_SMALL;

            return addImageItem(bitmap, alignment, bitmapType);
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1003;
        }
    }

    /**
     * Same as printQrCode, but with caller-chosen GenCode arguments: type0 must be 0 to 40 and
     * becomes 1 when 0, and type1 must be 0 to 3. Only Exception is caught here, so a linkage
     * error is not turned into -1003.
     */
    @Override
    public int printQrCodeWithSize(String content, int width, int type0, int type1, Alignment alignment){
        try {
            if (TextUtils.isEmpty(content) || width <= 0 || type0 < 0 || type0 > 40 || type1 < 0 || type1 > 3 || alignment == null) {
                return -1003;
            }
            if (type0 == 0) {
                type0 = 1;
            }
            String file = context.getFilesDir().getAbsolutePath() + File.separator + "tmpQrcode.png";
            int ret = GenCode.genQrcode(content, type0, type1, 2, file);
            if (ret != 0) {
                return -1003;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file);
            new File(file).delete();
            Matrix matrix = new Matrix();
            // 设置等比例缩放的比例
            float widthScale = (float) width / bitmap.getWidth();
            float heightScale = (float) width / bitmap.getWidth();
            matrix.postScale(widthScale, heightScale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);


            ElementType2 bitmapType = width>=180? ElementType2.QRCODE_BIG : ElementType2.QRCODE_SMALL;

            return addImageItem(bitmap, alignment, bitmapType);
        }catch (Exception e){
            e.printStackTrace();
            return -1003;
        }
    }

    /**
     * Negative lengths are ignored. Opens the printer, feeds, waits only if the feed call returned
     * 0, and closes it; exceptions are only logged.
     */
    @Override
    public void feedPaper(int length) {
        if (length < 0) {
            return;
        }
        try {
            if (length >= 0) {
                Ddi.ddi_thmprn_open();
                if (Ddi.ddi_thmprn_feed_paper(length) == 0) {
                    waitForPrinter();
                }
                Ddi.ddi_thmprn_close();
            }
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

    }

    /**
     * Feeds 90 on G870 and 140 elsewhere, waits on success and closes. On failure it closes,
     * reopens to read the status and closes again; the converted status is only logged by
     * convertStatus.
     */
    @Override
    public void resetPrinter() {
        try {
            Ddi.ddi_thmprn_open();
            if(Ddi.ddi_thmprn_feed_paper(Build.MODEL.equals("G870")?90:140) == 0) {
                waitForPrinter();
                Ddi.ddi_thmprn_close();
            } else {
                Ddi.ddi_thmprn_close();
                Ddi.ddi_thmprn_open();
                int status = Ddi.ddi_thmprn_get_status();
                Ddi.ddi_thmprn_close();
                convertStatus(status);
            }
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits text at each '\n' into clones of template, one per segment. Empty inner segments are
     * kept as blank items and an empty last segment is dropped: "A\n\nB" gives "A", "", "B", "\nA"
     * gives "", "A", and "A\n" gives only "A".
     */
    private void addMultiLineItems(String text, PrintItem template) {
        int start = 0;
        Matcher m = Pattern.compile("\n").matcher(text);

        while (m.find()) {
            String tempText = text.substring(start, m.start());
            // The two branches differ only in setting "" instead of an empty substring.
            if (!TextUtils.isEmpty(tempText)) {
                PrintItem tempItem = (PrintItem) template.clone();
                tempItem.setText(tempText);
                pendingItems.add(tempItem);
            }else{
                PrintItem tempItem = (PrintItem) template.clone();
                tempItem.setText("");
                pendingItems.add(tempItem);
            }
            start = m.start() + 1;
        }

        String finalText = text.substring(start);
        if (!TextUtils.isEmpty(finalText)) {
            PrintItem finalItem = (PrintItem) template.clone();
            finalItem.setText(finalText);
            pendingItems.add(finalItem);
        }
    }

    /**
     * Only the ordinals are used, as the type byte; the trailing numbers show each constant's
     * ordinal.
     */
    private enum ElementType2 {
        EXTEND,         //0
        FONT_SMALL,     //1
        FONT_BOLD,      //2
        BARCODE_BIG,    //3
        BARCODE_SMALL,  //4
        QRCODE_BIG,     //5
        QRCODE_SMALL,    //6
        IMAGE_SMALL,    //7
        IMAGE_BOLD,     //8
    }
}
