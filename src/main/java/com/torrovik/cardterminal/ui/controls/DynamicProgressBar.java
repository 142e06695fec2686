/*
 * Shows a spinning progress image configured from XML. parse picks an image from a file path, a
 * drawable resource or both, fades the view in and starts an endless spin. The Option argument is
 * not read; all settings come from two namespaced attributes.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.Nullable;

import com.sdk.common.entities.Option;
import com.sdk.common.ui.Utils;
import com.sdk.common.ui.ViewRegistry;
import com.sdk.common.ui.controls.XmlControl;
import com.sdk.common.ui.resources.ResourcesManager;

/**
 * DynamicProgressBar is an ImageView that displays a progress animation.
 *
 * It supports both:
 * - External file images (bitmap)
 * - Vector Drawables (from ResourcesManager)
 *
 * Includes alpha fade-in and a continuous rotation animation.
 */
public class DynamicProgressBar extends androidx.appcompat.widget.AppCompatImageView implements XmlControl {

    /**
     * Names a file under the resources path, decoded as a bitmap.
     */
    private static final String CUSTOM_PROGRESS_ATTR = "image_external_customProgress";
    /**
     * Names a drawable looked up in ResourcesManager's drawable resources.
     */
    private static final String VECTOR_PROGRESS_ATTR = "image_external_vectorProgress";

    protected String componentId;

    public DynamicProgressBar(Context context) {
        super(context);
    }

    public DynamicProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setId(String id) {
        this.componentId = id;
    }

    /**
     * Parses XML attributes and sets the progress image.
     * Starts an alpha animation and a continuous rotation animation.
     */
    @Override
    public void parse(XmlResourceParser parser, Option currentOption) {
        // The 250 ms fade-in below animates from this alpha of 0 up to 1.
        setAlpha(0.0f); // Start hidden

        String namespace = ViewRegistry.attributeNamespace;
        String customProgress = parser.getAttributeValue(namespace, CUSTOM_PROGRESS_ATTR);
        String vectorProgress = parser.getAttributeValue(namespace, VECTOR_PROGRESS_ATTR);

        if (customProgress != null) {
            setImageBitmap(
                    BitmapFactory.decodeFile(
                            Utils.getResourcesPath(getContext(), customProgress)
                    )
            );
        }

        // When both attributes are given, the vector drawable is set second and replaces the
        // bitmap.
        if (vectorProgress != null) {
            setImageDrawable(
                    Utils.getCurrentDrawable(
                            ResourcesManager.getInstance(getContext()).getResources(ResourcesManager.ResourceType.DRAWABLE),
                            vectorProgress,
                            "com.torrovik.svg_res"
                    )
            );
        }

        // Fade-in animation
        animate()
                .alpha(1.0f)
                .setDuration(250)
                .start();

        // Continuous rotation animation
        RotateAnimation rotate = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        // Linear timing keeps the speed constant: one full turn every 800 ms around the view's
        // center (0.5 of its own width and height), repeated without end.
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(800);

        // Calling parse again starts a new rotation in place of the running one.
        startAnimation(rotate);
    }
}
