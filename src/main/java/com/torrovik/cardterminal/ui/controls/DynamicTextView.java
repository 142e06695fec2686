package com.torrovik.cardterminal.ui.controls;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;

import com.torrovik.common.utils.FilesUtils;
import com.torrovik.utils.logger.Logger;
import com.sdk.R;
import com.sdk.common.AppConfig;
import com.sdk.common.Translator;
import com.sdk.common.entities.Option;
import com.sdk.common.ui.LayoutAttributes;
import com.sdk.common.ui.ResourceCache;
import com.sdk.common.ui.ViewRegistry;
import com.sdk.common.ui.controls.XmlControl;
import com.sdk.common.utils.OptionsParser;

import error.codes.DesktopErrorCode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;

/**
 * DynamicTextView is an advanced TextView that supports dynamic content injection,
 * receipt image capture, and receipt storage to media/shared directories.
 *
 *  Features:
 * - Dynamic text replacement based on option `%PARAM%` usage.
 * - Bold span formatting for specific lines.
 * - Snapshot of the view into a Bitmap (used for receipts).
 * - Persistence of receipt images via {@link ReceiptStore}.
 */
public class DynamicTextView extends AppCompatTextView implements XmlControl {

    private final String logTag = DynamicTextView.class.getName();
    private static final String FONT_ATTR = "text_font_custom";

    protected String componentId;
    /**
     * Set during parse from the params. It switches on bold-line formatting, receipt capture and
     * receipt clearing on detach.
     */
    private boolean checkValue = false;

    public DynamicTextView(Context context) {
        super(context);
    }

    public DynamicTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets a custom font loaded from the configuration files, if present in XML.
     *
     * @param parser resource XML resource that contains font reference.
     */
    private void setFont(XmlResourceParser parser) {
        if (parser == null) return;

        String fontName = parser.getAttributeValue(ViewRegistry.attributeNamespace, FONT_ATTR);
        if (fontName != null && !fontName.isEmpty()) {
            // Typefaces are cached by font name, so each file under conffiles is loaded only once.
            if (ResourceCache.getInstance().hasTypeface(fontName)) {
                setTypeface(
                        ResourceCache.getInstance().getTypeface(fontName),
                        getTypeface().getStyle()
                );
            } else {
                try {
                    Typeface tf = Typeface.createFromFile(FilesUtils.getFile(getContext(), "conffiles", fontName));
                    ResourceCache.getInstance().putTypeface(fontName, tf);

                    if (tf != null) {
                        setTypeface(tf, getTypeface().getStyle());
                        Logger.instance().w(logTag, DesktopErrorCode.ERROR_FONT_NOT_FOUND + " not found font: " + fontName);
                    }
                } catch (RuntimeException e) {
                    Logger.instance().w(
                            logTag,
                            DesktopErrorCode.ERROR_FONT_NOT_FOUND + " = " + Log.getStackTraceString(e)
                    );
                }
            }
        }
    }

    /**
     * Converts plain text with formatting markers into Spannable instance,
     * applying bold to lines recognised as bold by the options parser.
     *
     * @param message The raw text with formatting markers.
     * @return Styled {@link Spannable} instance.
     */
    private Spannable buildSpannedText(String message) {
        String end = "\r\n";
        // Limit -1 keeps trailing empty strings, but empty lines are skipped below, so blank lines
        // disappear from the result.
        String[] lines = message.split(end, -1);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        for (String line : lines) {
            int start = stringBuilder.length();
            // An empty line adds nothing, not even a line break.
            if (line.isEmpty()) continue;

            switch (OptionsParser.getLineType(line)) {
                case BOLD:
                    // The first character is dropped as the bold marker, and the span covers only
                    // the remaining text. For example, a 6-character line gives a 5-character bold
                    // span beginning at start.
                    String newLine = line.substring(1);
                    stringBuilder.append(newLine);
                    stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, start + newLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case NORMAL:
                    stringBuilder.append(line);
                    break;
            }
            // Every kept line, including the last, ends with \r\n. Line types other than BOLD and
            // NORMAL add no text but still get this break.
            stringBuilder.append(end);
        }
        return stringBuilder;
    }

    @Override
    public void setId(String id) {
        this.componentId = id;
    }

    @Override
    public void parse(XmlResourceParser parser, Option currentOption) {
        // On Tap2Phone, any component whose id contains "log" is hidden. Parsing still continues,
        // so its text is still set.
        if (AppConfig.isTap2Phone() && componentId != null && componentId.contains("log")) {
            setVisibility(View.GONE);
        }

        // The current text is used as a translation key, and the translated string becomes the
        // template for placeholder substitution.
        String text = Translator.getInstance().get(getText().toString());

        List<Option.Params> params = currentOption != null ? currentOption.getParams() : null;
        if (params != null && !params.isEmpty() && text.length() != 0 && text.contains("%")) {
            for (Option.Params option : params) {
                if (option.getParamId() != null && option.getValue() != null) {
                    // Any param with a non-null value and the id CHECK_VALUE switches checkValue on.
                    checkValue |= option.getParamId().equals("CHECK_VALUE");
                    // A placeholder is "%" plus the param id, with no closing mark, and params are
                    // replaced in list order. With AMOUNT=12, "Total %AMOUNT" becomes "Total 12".
                    // An id that is a prefix of another, such as A before AMOUNT, also matches
                    // inside the longer placeholder.
                    text = text.replace("%" + option.getParamId(), option.getValue());
                }
            }
        }

        if (text.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            // Only the first "%" is checked. If any character other than "%" follows it, a
            // placeholder was left unfilled and the whole text is blanked. Otherwise "%%"
            // collapses to "%", so "50%%" shows "50%". A "%" at the very end is kept as it is.
            int index = text.indexOf("%");
            if (index != -1 && index + 1 < text.length() && text.charAt(index + 1) != '%') {
                text = "";
            } else {
                text = text.replace("%%", "%");
            }

            if (checkValue) {
                setText(buildSpannedText(text));
            } else {
                setText(text);
            }

            // The font is applied after the text and keeps the style of the current typeface.
            setFont(parser);

            if (AppConfig.isTap2Phone() && checkValue) {
                // Capture is deferred with post so it runs after this pass, when the view may have
                // its laid-out size. A zero width or height makes createBitmap throw, and
                // captureView catches that.
                post(() -> ReceiptSnapshot.captureView(DynamicTextView.this));
            }
        }

        // Text size from the layout is applied only outside Tap2Phone.
        if (!AppConfig.isTap2Phone()) {
            LayoutAttributes.applyTextSize(this, parser, getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the screen recycles the snapshot and resets the URI, so the next save writes a
        // new file instead of reusing the old one.
        if (AppConfig.isTap2Phone() && checkValue) {
            ReceiptStore.clearReceipt();
        }
    }

    // ======================= INNER CLASSES ========================

    /**
     * ReceiptSnapshot captures the current view into a bitmap for receipt generation.
     */
    private static class ReceiptSnapshot {
        /**
         * ReceiptStore declares image/png as the MIME type, so change both together.
         */
        private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
        /**
         * These fields are static, so there is one snapshot per process, and each capture replaces
         * the previous one.
         */
        private static String receiptName;
        private static Bitmap receiptBitmap;

        /**
         * Captures the provided view as a bitmap, on a white background.
         *
         * @param view any View to capture.
         */
        public static void captureView(View view) {
            try {
                Bitmap viewBmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(viewBmp);
                // Filling with white first keeps the view's transparent areas white in the image.
                canvas.drawColor(Color.WHITE);
                view.draw(canvas);

                int w = viewBmp.getWidth();
                int h = viewBmp.getHeight();

                // Adds a 50 px white margin on every side. A 400 x 300 view gives a 500 x 400
                // receipt with the view drawn at (50, 50).
                receiptBitmap = Bitmap.createBitmap(w + 100, h + 100, Bitmap.Config.ARGB_8888);
                Canvas receiptCanvas = new Canvas(receiptBitmap);
                receiptCanvas.drawColor(Color.WHITE);

                int[] pixels = new int[w * h];
                // The stride equals the width because the array holds exactly w pixels per row.
                viewBmp.getPixels(pixels, 0, w, 0, 0, w, h);
                receiptBitmap.setPixels(pixels, 0, w, 50, 50, w, h);

                receiptName = buildReceiptName();
            } catch (Exception e) {
                receiptBitmap = null;
                e.printStackTrace();
            }
        }

        public static String getReceiptName() {
            return receiptName;
        }

        public static Bitmap getReceiptBitmap() {
            return receiptBitmap;
        }

        public static Bitmap.CompressFormat getCompressFormat() {
            return COMPRESS_FORMAT;
        }

        private static String buildReceiptName() {
            // The millisecond timestamp keeps names distinct between captures: "receipt_", the
            // current millis, then ".png".
            return "receipt_" + System.currentTimeMillis() + "." + COMPRESS_FORMAT.name().toLowerCase();
        }
    }

    /**
     * ReceiptStore handles saving a receipt image to external storage or media store.
     */
    public static class ReceiptStore {
        /**
         * Uri.EMPTY means nothing has been saved yet, and clearReceipt returns to this state.
         */
        private static Uri receiptUri = Uri.EMPTY;
        /**
         * PNG is lossless and ignores this quality value.
         */
        private static final int COMPRESS_QUALITY = 80;

        /**
         * Saves the receipt to disk, unless it was already saved.
         *
         * @param context Application context.
         * @return true if saved successfully.
         */
        public static boolean saveReceipt(Context context) {

            try {
                // An existing non-empty file is reused as it is, so repeated share actions do not
                // write new files.
                if (!hasReceiptContent(context)) {
                    return compressReceipt(context);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Checks if the current receipt file contains data.
         *
         * @param context Context used to access content resolver.
         * @return true if file exists and has size > 0.
         */
        private static boolean hasReceiptContent(Context context) {
            if (Uri.EMPTY.equals(receiptUri)) {
                return false;
            }
            ContentResolver resolver = context.getContentResolver();
            try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(receiptUri, "r")) {
                // A null descriptor throws NullPointerException. It is not caught here and reaches
                // the handler in saveReceipt.
                return Objects.requireNonNull(pfd).getStatSize() > 0;
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Creates the destination file for the receipt.
         *
         * @param context     Application context.
         * @param receiptName Filename to use.
         * @return OutputStream for writing.
         */
        private static OutputStream createReceiptStream(Context context, String receiptName) throws IOException {
            String storePath = "EXAMPLECO.T2P/receipts";
            ContentResolver resolver = context.getContentResolver();

            // From Android 10, the file goes under Pictures/storePath through MediaStore. Earlier
            // versions write under Downloads and expose the file through FileProvider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String relativeLocation = String.format("%s/%s", Environment.DIRECTORY_PICTURES, storePath);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, receiptName);
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativeLocation);
                // receiptUri is updated before the stream is opened, so hasReceiptContent later
                // checks this new entry.
                receiptUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                File externalStorage = Environment.getExternalStorageDirectory();
                File receiptDir = new File(String.format("%s/%s/%s", externalStorage, Environment.DIRECTORY_DOWNLOADS, storePath));

                // Checking exists() first keeps an existing directory from being treated as a
                // mkdirs failure.
                if (!receiptDir.exists() && !receiptDir.mkdirs()) {
                    throw new IOException("Failed to create receipts directory in " + receiptDir);
                }

                File receiptFile = new File(receiptDir, receiptName);
                // The authority comes from the provider_path string and must match the
                // FileProvider declared for the app.
                receiptUri = FileProvider.getUriForFile(context,
                        context.getString(R.string.provider_path),
                        receiptFile);
            }

            return resolver.openOutputStream(Objects.requireNonNull(receiptUri));
        }

        /**
         * Compresses the cached receipt bitmap to output stream.
         *
         * @param context Context used for output stream.
         * @return true if compression succeeded.
         */
        private static boolean compressReceipt(Context context) throws IOException {
            // With no snapshot there is nothing to write, and saveReceipt then reports false.
            if (ReceiptSnapshot.getReceiptBitmap() == null) return false;

            // A fresh timestamped name is built here rather than reusing the name stored at
            // capture.
            try (OutputStream stream = createReceiptStream(context, ReceiptSnapshot.buildReceiptName())) {
                return ReceiptSnapshot.getReceiptBitmap().compress(ReceiptSnapshot.getCompressFormat(), COMPRESS_QUALITY, stream);
            }
        }

        public static Uri getReceiptUri() {
            return receiptUri;
        }

        /**
         * Recycling frees the snapshot's pixels. The bitmap cannot be drawn or compressed again
         * until a new capture replaces it.
         */
        public static void clearReceipt() {
            if (ReceiptSnapshot.getReceiptBitmap() != null) {
                ReceiptSnapshot.getReceiptBitmap().recycle();
            }
            receiptUri = Uri.EMPTY;
        }
    }
}
