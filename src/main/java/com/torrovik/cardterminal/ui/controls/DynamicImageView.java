/*
 * Image view whose picture comes from form option params and XML attributes. parse walks the
 * params in order, and a PNG or FILE param that loads successfully returns at once, skipping later
 * params and the attribute images. FILE_ARRAY shows the first listed file, and SHOW_TIMEOUT starts
 * a Timer whose task posts showNextImage to the main thread to step through the list. If a list
 * file fails to load, the attribute images are used instead. The timer is cancelled on each parse
 * and on detach, and bitmaps and drawables are shared through ResourceCache.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.sdk.common.entities.Option;
import com.sdk.common.ui.ResourceCache;
import com.sdk.common.ui.Utils;
import com.sdk.common.ui.ViewRegistry;
import com.sdk.common.ui.controls.XmlControl;
import com.sdk.common.ui.resources.ResourcesManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.bouncycastle.util.encoders.Base64;

public class DynamicImageView extends AppCompatImageView implements XmlControl {
    private static final String PNG_TYPE = "PNG";
    private static final String FILE_TYPE = "FILE";
    private static final String FILE_ARRAY_TYPE = "FILE_ARRAY";
    private static final String SHOW_TIMEOUT_TYPE = "SHOW_TIMEOUT";
    private static final String CUSTOM_IMAGE_ATTR = "image_external_customImage";
    private static final String VECTOR_IMAGE_ATTR = "image_external_vectorImage";
    protected String viewId;
    private String[] imageFiles = null;
    private int currentIndex = 0;
    private int timeoutSeconds = 0;
    /**
     * Runs on its own thread; the view is only touched through the main-looper Handler.
     */
    private Timer refreshTimer = null;

    public DynamicImageView(Context context) {
        super(context);
    }

    public DynamicImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The file name is the cache key, so a cache hit skips disk. Nothing is cached when
     * BitmapFactory.decodeFile returns null.
     */
    private boolean setBitmapFromFile(String fileName){
        if (fileName == null){
            return false;
        }
        if (ResourceCache.getInstance().hasBitmap(fileName)) {
            this.setImageBitmap(ResourceCache.getInstance().getBitmap(fileName));
            return true;
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(Utils.getResourcesPath(this.getContext(), fileName));
            if (bitmap != null) {
                this.setImageBitmap(bitmap);
                ResourceCache.getInstance().putBitmap(fileName, bitmap);
                return true;
            }
        }
        return false;
    }

    private void showNextImage(final String customImage, final String vectorImage){
        if (this.imageFiles != null){
            // The index moves before the image is shown, so the first tick shows the second file;
            // with three files it goes 0, 1, 2, 0.
            this.currentIndex++;
            if (this.currentIndex >= this.imageFiles.length)
                this.currentIndex = 0;

            if (this.setBitmapFromFile(this.imageFiles[this.currentIndex]))
                return;
        }

        // Used when there is no list or the list file failed to load: the custom bitmap and the
        // vector background are both applied.
        this.setBitmapFromFile(customImage);
        this.setDrawableImage(vectorImage);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Cancelling on detach stops the timer thread from posting to a view that is gone.
        if (this.refreshTimer != null)
            this.refreshTimer.cancel();

        this.refreshTimer = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void setId(String id) {
        this.viewId = id;
    }

    /**
     * Parser building
     *
     * @param parser view parser
     */
    @Override
    public void parse(XmlResourceParser parser, Option option) {
        List<Option.Params> params = option != null ? option.getParams() : null;
        final String customImage = parser.getAttributeValue(ViewRegistry.attributeNamespace, CUSTOM_IMAGE_ATTR);
        final String vectorImage = parser.getAttributeValue(ViewRegistry.attributeNamespace, VECTOR_IMAGE_ATTR);

        // State from an earlier parse is cleared so a reused view does not keep an old list or
        // timer.
        this.imageFiles = null;
        this.timeoutSeconds = 0;
        if (this.refreshTimer != null)
            this.refreshTimer.cancel();
        this.refreshTimer = null;

        if (params != null && !params.isEmpty()) {
            for (Option.Params current : params) {
                if (current != null) {
                    String type = current.getParamId();
                    String data = current.getValue();
                    if (PNG_TYPE.equals(type)) {
                        // Success returns at once, so any later params, including a SHOW_TIMEOUT,
                        // are not processed.
                        if (this.setBase64Image(data))
                            return;
                    }
                    else if (FILE_TYPE.equals(type)) {
                        if (this.setBitmapFromFile(data))
                            return;
                    }
                    else if (FILE_ARRAY_TYPE.equals(type)) {
                        // Entries are separated by ';'. An input of only separators gives an empty
                        // array, and nothing is shown.
                        this.imageFiles = data.split(";");
                        this.currentIndex = 0;
                        if (this.imageFiles.length > 0)
                            this.setBitmapFromFile(this.imageFiles[this.currentIndex]);
                    }
                    else if (SHOW_TIMEOUT_TYPE.equals(type)) {
                        // Text that is not a number makes Integer.parseInt throw. A value of 0 or
                        // less starts no timer.
                        if (!data.isEmpty())
                            this.timeoutSeconds = Integer.parseInt(data);

                        if (this.timeoutSeconds > 0) {
                            if (this.refreshTimer != null)
                                this.refreshTimer.cancel();

                            this.refreshTimer = new Timer();
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    mainHandler.post(() -> DynamicImageView.this.showNextImage(customImage, vectorImage));
                                }
                            };
                            // The delay and period are the same, so 5 gives a first switch after
                            // 5000 ms and then one every 5000 ms.
                            this.refreshTimer.schedule(task, this.timeoutSeconds * 1000, this.timeoutSeconds * 1000);
                        }
                    }
                }
            }
        }

        // Reached when no PNG or FILE param succeeded. A non-null custom image replaces any bitmap
        // the FILE_ARRAY step showed, and the vector image goes to the background, not the image
        // content.
        this.setBitmapFromFile(customImage);
        this.setDrawableImage(vectorImage);
    }

    /**
     * Applies the drawable as the background and returns true for any non-null name, caching it by
     * name.
     */
    public boolean setDrawableImage(String fileName){
        if (fileName == null){
            return false;
        }
        if (ResourceCache.getInstance().hasDrawable(fileName)){
            super.setBackground(ResourceCache.getInstance().getDrawable(fileName));
            return true;
        }
        ResourcesManager instance = ResourcesManager.getInstance(this.getContext());
        Resources resources = instance.getResources(ResourcesManager.ResourceType.DRAWABLE);
        Drawable drawable = Utils.getCurrentDrawable(resources, fileName, "com.torrovik.svg_res");
        ResourceCache.getInstance().putDrawable(fileName, drawable);
        super.setBackground(drawable);
        return true;

    }

    public boolean setBase64Image(String base64Image){
        if (base64Image == null){
            return false;
        }
        byte[] decodedBytes = null;
        try {
            // A decode error is ignored and leaves decodedBytes null, so the method returns false.
            decodedBytes = Base64.decode(base64Image);
        } catch (Exception ignore) {

        }
        if (decodedBytes == null || decodedBytes.length == 0){
            return false;
        }
        // When the bytes are not a decodable image, decodeByteArray returns null and the method
        // returns false.
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        if (bitmap != null) {
            this.setImageBitmap(bitmap);
            return true;
        }
        return false;
    }

}
