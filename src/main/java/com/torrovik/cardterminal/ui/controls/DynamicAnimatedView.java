/*
 * A Lottie animation view that, when its XML names an animation file through animation_name, reads
 * that file as UTF-8 JSON and plays it on an endless loop; with no name it returns without loading
 * anything.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.torrovik.common.utils.FilesUtils;
import com.sdk.common.entities.Option;
import com.sdk.common.ui.ViewRegistry;
import com.sdk.common.ui.controls.XmlControl;

import java.nio.charset.StandardCharsets;

public class DynamicAnimatedView extends LottieAnimationView implements XmlControl {

    protected String elementId;

    private static final String animationNameAttr = "animation_name";

    public DynamicAnimatedView(Context context) {
        super(context);
    }

    public DynamicAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicAnimatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing null as the cache key keeps the parsed composition out of Lottie's cache, and a
     * repeat count of -1 repeats the animation indefinitely.
     */
    private void loadAnimation(String imageName) {
        byte[] animationBytes = FilesUtils.readBytesFromFile(getContext(), imageName);
        setAnimationFromJson(new String(animationBytes, StandardCharsets.UTF_8), null);
        setRepeatCount(-1);
        playAnimation();
    }

    @Override
    public void setId(String elementId) {
        this.elementId = elementId;
    }

    @Override
    public void parse(XmlResourceParser parser, Option options) {
        final String animationName = parser.getAttributeValue(ViewRegistry.attributeNamespace, animationNameAttr);
        if (animationName == null || animationName.isEmpty()) {
            return;
        }

        loadAnimation(animationName);

    }
}
