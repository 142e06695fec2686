/*
 * Appends a key and value pair to a SpannableStringBuilder, with indentation and key styling
 * applied through spans.
 */
package com.sdk.common.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

public class SpannableUtils {
    public static void appendKeyValue(SpannableStringBuilder sb, String key, boolean addNewLineAfterKey, int keyTabs, String value, int valueTabs, int valueEmtyLines) {
        int start = sb.length();
        sb.append(key);
        // The separator is a newline when requested, otherwise a space only for a non-empty key.
        // Either way it falls inside the key's styled range.
        if (addNewLineAfterKey) {
            sb.append("\n");
        } else if (key != null && !key.isEmpty()) {
            sb.append(" ");
        }

        // Each key tab shrinks the text by a tenth, floored at half size: 2 tabs give 0.8 and 6
        // give 0.5.
        float keyTextSize = 1 - 0.1f * keyTabs;
        if (keyTextSize < 0.5f) {
            keyTextSize = 0.5f;
        }

        int end = sb.length();
        sb.setSpan(
                new StyleSpan(Typeface.BOLD),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        sb.setSpan(
                new RelativeSizeSpan(keyTextSize),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // The indent is 30 pixels per tab. Exclusive spans keep text inserted later at either edge
        // unstyled.
        sb.setSpan(
                new LeadingMarginSpan.Standard(keyTabs * 30),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );


        start = sb.length();
        sb.append(value);

        // The trailing blank lines fall inside the value's indented range.
        for (int i = 0; i < valueEmtyLines; i++) {
            sb.append("\n");
        }

        end = sb.length();
        sb.setSpan(
                new LeadingMarginSpan.Standard(valueTabs * 30),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }
}
