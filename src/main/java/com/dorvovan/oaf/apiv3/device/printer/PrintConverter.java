/*
 * Turns a list of print items into monochrome BMP byte arrays on a background HandlerThread and
 * hands each one to a printer handler. start() walks the list one item per MSG_START. For each
 * item, enqueueItem splits long text into line clones that fit the width and queues one
 * MSG_CONVERT per line, then the next MSG_START, so every line of an item is converted before the
 * next item begins. Each MSG_CONVERT renders a 384-pixel-wide bitmap, encodes it as a 1-bit BMP
 * with the item's type byte appended, and sends it to the printer handler. When the list runs out,
 * MSG_OVER sends an end message and quits the thread; MSG_STOP drops pending work and quits at
 * once.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 打印转化器
 */
public class PrintConverter
{
    /**
     * These codes drive the converter's own handler. MSG_START and MSG_CONVERT are also used as
     * what values on the printer handler, where MSG_START carries one page of data and MSG_CONVERT
     * with arg1 0 marks the end of the run.
     */
    public static final int MSG_START = 0;
    public static final int MSG_CONVERT = 1;
    public static final int MSG_OVER = 2;
    public static final int MSG_STOP = 3;

    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    /**
     * Set to true by checkDdiSupport when the probed native call fails; encodeBmp then pads the
     * image height up to a multiple of 8 with white rows.
     */
    private boolean alignHeight = false;

    /**
     * Pairs a renderer with the item it must draw, so both travel in one MSG_CONVERT's obj.
     */
    private class ConvertTask
    {
        TextRenderer renderer;
        PrintItem item;

        ConvertTask(TextRenderer renderer, PrintItem item)
        {
            this.renderer = renderer;
            this.item = item;
        }
    }

    /**
     * Wrapped in a synchronized view backed by the caller's list; it is iterated on the converter
     * thread.
     */
    private List<PrintItem> items;
    /**
     * Shared by every item drawn: renderers measure and draw with it, so a typeface set on it
     * applies to all later items.
     */
    private final Paint paint;
    private Typeface typeface; //自定义字体
    /**
     * Bound to the converter thread's looper. enqueueItem, shutdown and finishAndQuit dereference
     * it with no null check, so they rely on a run being active.
     */
    private Handler handler;

    public PrintConverter(List<PrintItem> items)
    {
        this.items = Collections.synchronizedList(items);
        paint = new Paint();
        paint.setTypeface(Typeface.create("宋体", Typeface.NORMAL));
        paint.setColor(Color.BLACK);
        paint.setLinearText(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Probed once here, so alignHeight stays fixed for the converter's lifetime.
        checkDdiSupport();
    }

    /**
     * 关闭转换器
     */
    private void shutdown()
    {
        // Removing the queued work before quit() means no further item is converted or sent;
        // unlike finishAndQuit, no end message reaches the printer handler.
        handler.removeMessages(MSG_START);
        handler.removeMessages(MSG_CONVERT);
        handler.removeMessages(MSG_OVER);
        handler.getLooper().quit();
        handler = null;
    }

    private void finishAndQuit(Handler printerHandler)
    {
        // arg1 0 and no obj set this end signal apart from data messages, which use MSG_START.
        printerHandler.sendMessage(printerHandler.obtainMessage(MSG_CONVERT, 0, 0));//发送结束消息
        // quitSafely lets messages that are already due finish before the looper stops.
        handler.getLooper().quitSafely();
        handler = null;
    }

    private void convertAndSend(TextRenderer renderer, PrintItem item, Handler printerHandler)
    {
        byte[] printData = buildPrintData(renderer, item);
        // arg1 carries the item mode, and obj carries the BMP bytes with the type byte last.
        printerHandler.sendMessage(printerHandler.obtainMessage(MSG_START, item.getMode(), 0, printData));
    }

    // 文本超出纸宽时按字符拆分为多行
    private void enqueueItem(PrintItem item)
    {
        int startIndex = 0;
        int widthCurrent = 0;
        TextRenderer renderer = RendererFactory.selectRenderer(item, typeface);
        if(item.getMode() == 0) { //文本
            // The whole string plus spacing is measured first; only text wider than the 384-pixel
            // paper goes through the per-character split.
            if(renderer.measureText(paint, item, item.getText()) + item.getSpacing() > 384) { //判断宽度是否大于384
                char [] charArray = item.getText().toCharArray();
                // Each line takes characters until the running width would pass 384 minus spacing,
                // and the character that overflows starts the next line. With spacing 0 and 20
                // characters of 24 pixels, character 16 brings the sum to 408, so characters 0 to
                // 15 form the first line and characters 16 to 19 form the tail.
                for (int i = 0; i < charArray.length; i++) {
                    int charWidth = renderer.measureChar(paint, item, charArray[i]);
                    widthCurrent += charWidth;
                    if (widthCurrent > 384 - item.getSpacing()) {
                        String lineText = item.getText().substring(startIndex, i);
                        PrintItem itemClone = (PrintItem)item.clone();
                        itemClone.setText(lineText);
                        // Only the last piece keeps the caption; every earlier line clone has it
                        // cleared.
                        itemClone.setCaption(null);
                        Message msg = handler.obtainMessage(MSG_CONVERT, new ConvertTask(renderer, itemClone));
                        handler.sendMessage(msg);
                        startIndex = i;
                        widthCurrent = charWidth;
                    }
                }
                // startIndex stays 0 when no character crossed the limit, which happens if the
                // per-character widths add up to less than the measureText total; the item is then
                // sent whole.
                if(startIndex != 0) {
                    String lineText = item.getText().substring(startIndex , item.getText().length());
                    PrintItem itemClone = (PrintItem)item.clone();
                    itemClone.setText(lineText);
                    Message msg = handler.obtainMessage(MSG_CONVERT, new ConvertTask(renderer, itemClone));
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(MSG_CONVERT, new ConvertTask(renderer, item));
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = handler.obtainMessage(MSG_CONVERT, new ConvertTask(renderer, item));
                handler.sendMessage(msg);
            }
        } else if (item.getMode() == 1) { //位图
            Message msg = handler.obtainMessage(MSG_CONVERT, new ConvertTask(renderer, item));
            handler.sendMessage(msg);
        }

        // Queued after this item's MSG_CONVERT messages on the same looper, so the next item is
        // fetched only after every line of this one has been converted.
        handler.sendEmptyMessage(MSG_START);
    }

    private Bitmap renderBitmap(TextRenderer renderer, PrintItem item)
    {
        int offy = 0;

        // The canvas is always 384 pixels wide, matching the split limit in enqueueItem. Height
        // comes from the renderer for text or from the source bitmap otherwise, with the item's
        // margin added once.
        int finalWidth = 384;
        int finalHeight = 0;
        if (item.getMode() == 0) {
            finalHeight = renderer.measureHeight(paint, item);
        }
        else {
            finalHeight = item.getBitmap().getHeight();
        }
        finalHeight += item.getMargin();

        Bitmap bitmap = Bitmap.createBitmap(finalWidth, finalHeight, bitmapConfig);
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.WHITE);
        // PaintFlagsDrawFilter(0, flags) clears nothing and turns on anti-aliasing and bitmap
        // filtering for every draw, whatever flags the renderer's paint has.
        c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        renderer.drawToBitmap(bitmap, c, paint, offy, item);

        return bitmap;
    }

    private void checkDdiSupport()
    {
        try {
            // Called with null and 0 only to test the native method. Any Exception it throws, or a
            // missing library or method, turns on height alignment.
            Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer_adjustSpacing(null, 0);
        }
        catch (Exception | UnsatisfiedLinkError | NoSuchMethodError ex) {
            Logger2.info("ddi_thmprn_print_oneBitBMPImageByBuffer_adjustSpacing is not exist");
            alignHeight = true;
        }
    }

    private byte[] buildPrintData(TextRenderer renderer, PrintItem item)
    {
        Bitmap bitmap = renderBitmap(renderer, item);
        byte[] data = encodeBmp(bitmap);
        // One extra byte holds the item type after the BMP data.
        byte[] printData = new byte[data.length + 1];
        System.arraycopy(data, 0, printData, 0, data.length);
        printData[data.length] = item.getType();
        return printData;
    }

    private byte[] encodeBmp(Bitmap bmp)
    {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        if (alignHeight) {
            // Rounds up to a multiple of 8: a height of 50 becomes 56.
            bmpHeight = (bmpHeight + 7) >> 3 << 3;    //ddi太旧，高度需要8整除
        }

        // Rows are padded to a 32-bit boundary. For the 384-pixel canvas this gives 384 bits, so w
        // is 48 bytes per row and no padding bits occur.
        int widthx8 = (bmpWidth + 31) & ~31;
        int w = widthx8 / 8;
        int size = w * bmpHeight;
        // 62 bytes come before the pixels: a 14-byte file header, a 40-byte info header and two
        // 4-byte palette entries. With height 56, size is 48 × 56 = 2688 and the file is 2750
        // bytes.
        int fileSize = 62 + size;
        ByteBuffer buffer = ByteBuffer.allocate(fileSize);
        //单色BMP文件头、信息头及调色板
        putUint16Le(buffer, 0x4D42);
        // The fields that follow are, in order: file size, two reserved words, pixel offset, info
        // header size, width, positive height (rows stored bottom-up), one plane, 1 bit per pixel,
        // no compression, image size, two resolution values, then zero used and important colors.
        putUint32Le(buffer, fileSize);
        putUint16Le(buffer, 0);
        putUint16Le(buffer, 0);
        putUint32Le(buffer, 62);
        putUint32Le(buffer, 40);
        putInt32Le(buffer, bmpWidth);
        putInt32Le(buffer, bmpHeight);
        putUint16Le(buffer, 1);
        putUint16Le(buffer, 1);
        putUint32Le(buffer, 0);
        putUint32Le(buffer, size);
        putInt32Le(buffer, 0);
        putInt32Le(buffer, 0);
        putUint32Le(buffer, 0);
        putUint32Le(buffer, 0);
        // Palette entry 0 is black and entry 1 is white, so a set bit prints white and a clear bit
        // prints black.
        putInt32Le(buffer, 0xFF000000L);
        putInt32Le(buffer, 0xFFFFFFFFL);

        // The padding rows come first in the pixel data; since rows run bottom-up, they form a
        // white strip under the image. A 50-row bitmap gets 6 × 48 = 288 bytes of 0xFF.
        if (alignHeight) {
            //copy一条纯白数据
            int alignLen = (bmpHeight - bmp.getHeight()) * w;
            byte[] align = new byte[alignLen];
            Arrays.fill(align, (byte)0xFF);//全白 0xFF
            buffer.put(align);
        }

        byte[] d = buffer.array();
        // Pixel rows are written relative to the position after the header and any padding rows.
        int offset = buffer.position();
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pix = new int[width * height];
        int pixel = 0x00000000;
        bmp.getPixels(pix, 0, width, 0, 0, width, height);

        // x walks source rows from the top while y counts file rows from the last, because the
        // bottom row is stored first: source row 0 lands in file row height - 1.
        int x = 0, y = height - 1;
        for (; x < height; x++) {
            int color = 0;
            for (int i = 0; i < widthx8; i++) {
                if (i < width) {
                    pixel = pix[x * width + i];
                    // A pixel becomes white (bit 1) when its RGB average is over 180; alpha is
                    // ignored.
                    int grey = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
                    color = color << 1;
                    if (grey > 180) {
                        color |= 0x0001;
                    }

                } else {
                    //padding
                    color = color << 1;
                }
                // Every eighth pixel writes out the byte: i = 7 writes column byte 0, and i = 15
                // writes byte 1.
                if ((i + 1) % 8 == 0) {
                    d[offset + y * w + ((i + 1) >> 3) - 1] = (byte) color;
                    color = 0;
                }
            }
            y--;
        }

        // Recycles only the bitmap made by renderBitmap; the item's own bitmap is left alone.
        bmp.recycle();

        return d;
    }

    /**
     * Writes the low 16 bits, least significant byte first.
     */
    private static void putUint16Le(ByteBuffer buffer, int v) {
        buffer.put((byte) (v & 0xFF));
        buffer.put((byte) ((v >> 8) & 0xFF));
    }

    private static void putUint32Le(ByteBuffer buffer, long v) {
        buffer.put((byte) (v & 0xFF));
        buffer.put((byte) ((v >> 8) & 0xFF));
        buffer.put((byte) ((v >> 16) & 0xFF));
        buffer.put((byte) ((v >> 24) & 0xFF));
    }

    /**
     * Writes the low 32 bits, least significant byte first; 0xFF000000L gives the bytes 00 00 00
     * FF.
     */
    private static void putInt32Le(ByteBuffer buffer, long v) {
        buffer.put((byte) (v & 0xFF));
        buffer.put((byte) ((v >> 8) & 0xFF));
        buffer.put((byte) ((v >> 16) & 0xFF));
        buffer.put((byte) ((v >> 24) & 0xFF));
    }

    /**
     * The field is also passed to RendererFactory.selectRenderer in enqueueItem, so setting it
     * before start makes every item use it.
     */
    public void setTypeface(Typeface tf) {
        this.typeface = tf;
        paint.setTypeface(typeface);//设置打印字体
    }

    /**
     * Returns null before start and after the run ends or is stopped. MSG_STOP is sent through
     * this handler.
     */
    public Handler getHandler()
    {
        return handler;
    }

    public void start(Handler printerHandler)
    {
        // The iterator lives in the handler's closure and is advanced only on the converter
        // thread, one item per MSG_START.
        Iterator<PrintItem> iterator = items.iterator();
        // Each call makes a new thread and looper, which end through MSG_OVER or MSG_STOP.
        HandlerThread thread = new HandlerThread("Printer_Convert");
        thread.start();
        handler = new Handler(thread.getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what) {
                    case MSG_START:
                        Logger2.info("sdk_handler_MSG_START, " + "当前线程：{}", new Object[]{Thread.currentThread()});
                        //判断缓存列表是否清空
                        if (iterator.hasNext()) {
                            PrintConverter.this.enqueueItem(iterator.next());
                        } else {
                            sendEmptyMessage(MSG_OVER);
                        }
                        break;
                    case MSG_CONVERT:
                        Logger2.info("sdK_handler_MSG_CONVERT, " + "当前线程：{}", new Object[]{Thread.currentThread()});
                        Object obj = msg.obj;
                        ConvertTask task = ConvertTask.class.cast(obj);
                        PrintConverter.this.convertAndSend(task.renderer, task.item, printerHandler);
                        break;
                    case MSG_OVER:
                        Logger2.info("sdK_handler_MSG_OVER");
                        PrintConverter.this.finishAndQuit(printerHandler);
                        break;
                    case MSG_STOP:
                        PrintConverter.this.shutdown();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Starts the first item; everything after this runs on the converter thread.
        handler.sendMessage(handler.obtainMessage(MSG_START));
    }
}
