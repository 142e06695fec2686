/*
 * Base for image pinpad buttons. Subclasses set click handlers in parse that forward to the
 * PinpadButtonListener held here, and each layout pass notifies an optional layout listener.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

public abstract class PinpadBaseImageButton extends DynamicImageButton {
    protected PinpadButtonListener callback;
    private PinpadLayoutListener layoutListener;

    public PinpadBaseImageButton(Context context) {
        super(context);
    }

    public PinpadBaseImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinpadBaseImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener runs after super.onLayout on every layout pass, not only when the bounds
     * change.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (layoutListener != null) {
            layoutListener.onLayoutDone();
        }
    }

    /**
     * A separate type from PinpadBaseButton.PinpadButtonListener, so image buttons need an
     * implementation of this interface.
     */
    public interface PinpadButtonListener {
        void onDigitPressed(String digit);

        void onBackPressed();

        void onClearPressed();

        void onOkPressed();

        void onCancelPressed();
    }

    public interface PinpadLayoutListener {
        void onLayoutDone();
    }

    public void setCallback(PinpadButtonListener callback) {
        this.callback = callback;
    }

    public void setLayoutListener(PinpadLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }
}
