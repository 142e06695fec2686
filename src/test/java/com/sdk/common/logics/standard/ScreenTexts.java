package com.sdk.common.logics.standard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.ui.fragment.LayoutFragment;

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

    /** The fragment that shows the form with this id on the program's activity in front, or null. */
    public static Fragment shownForm(String formId) {
        AppCompatActivity front = StateRouter.getInstance().getGlobalManager().getActivityManager().getActivity();
        if (front == null) {
            return null;
        }
        for (Fragment fragment : front.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && formId.equals(fragment.getArguments().getString(LayoutFragment.KEY_LAYOUT_ID))) {
                return fragment;
            }
        }
        return null;
    }
}
