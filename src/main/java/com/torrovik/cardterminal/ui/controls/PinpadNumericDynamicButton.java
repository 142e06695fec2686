/*
 * Text pinpad button that, once parsed, sends its own label as the entered digit on each click.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;

import com.sdk.common.entities.Option;

public class PinpadNumericDynamicButton extends PinpadBaseButton {
    public PinpadNumericDynamicButton(Context context) {
        super(context);
    }

    public PinpadNumericDynamicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinpadNumericDynamicButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void parse(XmlResourceParser xpp, Option option) {
        super.parse(xpp, option);
        // The current text is read at click time, so whatever the button shows then is what is
        // sent. A missing callback makes the click a no-op.
        this.setOnClickListener(view -> {
            if (callback != null) {
                callback.onDigitPressed(getText().toString());
            }
        });
    }
}
