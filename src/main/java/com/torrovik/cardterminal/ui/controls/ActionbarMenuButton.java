/*
 * An image button, configured from layout XML, that shows one look while held and another
 * otherwise. parse reads up to four image names plus a flag, clears the image and background, then
 * shows the normal pair. Of each pair, one name is a file drawn as the image and the other a
 * drawable set as the background. onTouchEvent switches to the selected pair on down and restores
 * the normal pair on up or cancel, using the pressed field. Images come from the shared
 * ResourceCache, or are loaded and stored there on a miss, and a click is forwarded to the
 * terminal fragment logic through StateRouter.
 */
package com.torrovik.cardterminal.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.ui.ResourceCache;
import com.sdk.common.ui.Utils;
import com.sdk.common.ui.ViewRegistry;
import com.sdk.common.ui.controls.XmlControl;
import com.sdk.common.ui.resources.ResourcesManager;

public class ActionbarMenuButton extends AppCompatImageButton implements XmlControl {

    /**
     * Set on ACTION_DOWN and cleared on UP or CANCEL; it decides whether an UP or CANCEL restores
     * the normal images.
     */
    private boolean pressed = false;
    protected String elementId;

    private String normalCustomBg;
    private String selectedCustomBg;
    private String normalVectorBg;
    private String selectedVectorBg;

    private boolean ignoreValidation = false;

    private static final String customBgAttr = "ab_button_external_customBG";
    private static final String selectedCustomBgAttr = "ab_button_external_selected_customBG";
    private static final String vectorBgAttr = "ab_button_external_vectorBG";
    private static final String selectedVectorBgAttr = "ab_button_external_selected_vectorBG";
    private static final String ignoreValidationAttr = "can_ignore_validation";

    public ActionbarMenuButton(Context context) {
        super(context);
    }

    public ActionbarMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionbarMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows a named image file as the foreground image; a null name leaves the current image
     * unchanged. On a cache miss the file at the resources path is decoded and stored under the
     * same name, so later presses reuse it. The inner calls go to the Bitmap overload of
     * setImageBitmap, not back into this method.
     */
    private void setImageBitmap(String imageName) {
        if (imageName != null) {
            if (ResourceCache.getInstance().hasBitmap(imageName)) {
                setImageBitmap(ResourceCache.getInstance().getBitmap(imageName));
            } else {
                String destination = Utils.getResourcesPath(getContext(), imageName);
                Bitmap bitmap = BitmapFactory.decodeFile(destination);
                ResourceCache.getInstance().putBitmap(imageName, bitmap);
                setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Resolves a named drawable from the drawable resources and sets it as the background rather
     * than the image, so it can sit behind a foreground bitmap; a null name leaves the background
     * as it is.
     */
    private void setImageBitmapXml(String imageName) {
        if (imageName != null) {
            if (ResourceCache.getInstance().hasDrawable(imageName)) {
                setBackground(ResourceCache.getInstance().getDrawable(imageName));
            } else {
                Resources resources = ResourcesManager.getInstance(getContext()).getResources(ResourcesManager.ResourceType.DRAWABLE);
                Drawable bitmap = Utils.getCurrentDrawable(resources, imageName, "com.torrovik.svg_res");
                ResourceCache.getInstance().putDrawable(imageName, bitmap);
                setBackground(bitmap);
            }
        }
    }


    @Override
    public void setId(String elementId) {
        this.elementId = elementId;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void parse(XmlResourceParser parser, Option options) {
        normalCustomBg = parser.getAttributeValue(ViewRegistry.attributeNamespace, customBgAttr);
        selectedCustomBg = parser.getAttributeValue(ViewRegistry.attributeNamespace, selectedCustomBgAttr);
        normalVectorBg = parser.getAttributeValue(ViewRegistry.attributeNamespace, vectorBgAttr);
        selectedVectorBg = parser.getAttributeValue(ViewRegistry.attributeNamespace, selectedVectorBgAttr);
        ignoreValidation = parser.getAttributeBooleanValue(ViewRegistry.attributeNamespace, ignoreValidationAttr, false);
        // Clearing both first means a button whose XML names no images shows no image and no
        // default button background.
        setImageDrawable(null);
        setBackground(null);
        setImageBitmap(normalCustomBg);
        setImageBitmapXml(normalVectorBg);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass still handles the event so press state and click detection keep working;
        // its return value is ignored in favor of the values below.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressed = true;
                setImageBitmap(selectedCustomBg);
                setImageBitmapXml(selectedVectorBg);
                return true;
            }
            // An UP or CANCEL without a prior DOWN falls through to return false.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (pressed) {
                    pressed = false;
                    setImageBitmap(normalCustomBg);
                    setImageBitmapXml(normalVectorBg);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean performClick() {
        // super.performClick runs any registered click listener and accessibility handling; the
        // click is then always reported as handled.
        super.performClick();

        StateRouter.getInstance().getPaymentLogic().getTerminalFragmentLogic().onClickSandwich();

        return true;

    }

    /**
     * Value of the can_ignore_validation attribute, false when absent.
     */
    public boolean getIgnoreValidation() {
        return ignoreValidation;
    }

}
