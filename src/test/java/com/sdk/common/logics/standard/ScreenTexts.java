package com.sdk.common.logics.standard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The texts a window shows, as the user reads them: each shown, non-empty text view's text in brackets. */
public final class ScreenTexts {
    private ScreenTexts() {
    }

    /** The texts shown in the view and its children, in layout order, "[text] [text]". */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return texts.toString().trim().replaceAll("\\s+", " ");
    }
}
