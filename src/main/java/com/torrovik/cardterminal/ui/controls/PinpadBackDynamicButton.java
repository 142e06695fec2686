/*
 * Pinpad image button that, once parsed, reports each click to its listener as onBackPressed.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;

import com.sdk.common.entities.Option;

public class PinpadBackDynamicButton extends PinpadBaseImageButton {
    public PinpadBackDynamicButton(Context context) {
        super(context);
    }

    public PinpadBackDynamicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinpadBackDynamicButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void parse(XmlResourceParser xpp, Option option) {
        super.parse(xpp, option);
        // The listener is read at click time, so setCallback may come before or after parse, and
        // clicks do nothing while none is set. This replaces any click listener set earlier,
        // including one set by super.parse.
        this.setOnClickListener(view -> {
            if (callback != null) {
                callback.onBackPressed();
            }
        });
    }
}
