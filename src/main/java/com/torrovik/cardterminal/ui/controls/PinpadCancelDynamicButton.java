/*
 * Pinpad image button that reports each click as onCancelPressed and marks itself as exempt from
 * validation.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;

import com.sdk.common.entities.Option;

public class PinpadCancelDynamicButton extends PinpadBaseImageButton {
    public PinpadCancelDynamicButton(Context context) {
        super(context);
    }

    public PinpadCancelDynamicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinpadCancelDynamicButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns true for every instance of this button, whatever the XML or Option says.
     */
    @Override
    public boolean isIgnoreValidation() {
        return true;
    }

    @Override
    public void parse(XmlResourceParser xpp, Option option) {
        super.parse(xpp, option);
        // Set after super.parse, replacing any earlier click listener. The callback is checked at
        // click time, so clicks are ignored until setCallback is called.
        this.setOnClickListener(view -> {
            if (callback != null) {
                callback.onCancelPressed();
            }
        });
    }
}
