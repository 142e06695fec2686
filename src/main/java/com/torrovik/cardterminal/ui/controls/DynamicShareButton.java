package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;
import com.sdk.common.Translator;

/**
 * A custom image button that handles sharing or saving the current receipt as an image.
 *
 * Supported actions (via logical codes):
 * - 1001 → Share via apps (default share intent)
 * - 1002 → Save receipt to file and notify gallery
 * - 1003 → Share receipt via email
 */
public class DynamicShareButton extends DynamicImageButton {

    private static final String LOG_TAG = "DynamicShareButton";

    /**
     * Codes are matched as exact strings from getCode(). Any other code is left to
     * DynamicImageButton's normal handling.
     */
    private static final String SHARE_CODE = "1001";
    private static final String SAVE_CODE  = "1002";
    private static final String MAIL_CODE  = "1003";

    protected String componentId;

    public DynamicShareButton(Context context) {
        super(context);
    }

    public DynamicShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicShareButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows a custom snackbar with a green message.
     *
     * @param msg the message to display
     */
    private void showSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(DynamicShareButton.this, msg, Snackbar.LENGTH_SHORT);
        // The text view id comes from the Material library's snackbar layout. The snackbar itself
        // is anchored to this button.
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.GREEN);
        snackbar.show();
    }

    /**
     * Handles the button click and executes the selected share/save/email action.
     */
    @Override
    protected void handleClick(View v) {
        String actionCode = getCode();

        if (!SHARE_CODE.equals(actionCode) && !SAVE_CODE.equals(actionCode) && !MAIL_CODE.equals(actionCode)) {
            super.handleClick(v);
            return;
        }

        // The receipt is written before any of the three actions, so each one has a URI to use. On
        // failure the user sees an error and the callback at the end is not invoked.
        if (!DynamicTextView.ReceiptStore.saveReceipt(getContext())) {
            Log.e(LOG_TAG, "Error saving image receipt");
            showSnackbar(Translator.getInstance().get("ERROR_SAVING_RECEIPT"));
            return;
        }

        Uri otaImage = DynamicTextView.ReceiptStore.getReceiptUri();
        Intent sendIntent;
        Intent chooser;

        switch (actionCode) {
            case SHARE_CODE:
                // Share via general apps
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, otaImage);
                // Lets the receiving app read the content URI, which it could not open without
                // this grant.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getContext().startActivity(
                        Intent.createChooser(sendIntent, Translator.getInstance().get("SHARE_TITLE"))
                );
                break;

            case SAVE_CODE:
                // Save to gallery/media store
                MediaScannerConnection.scanFile(
                        getContext(),
                        new String[]{otaImage.toString()},
                        null,
                        (path, uri) -> Log.d(LOG_TAG, "[" + otaImage + "] receipt saved")
                );
                showSnackbar(Translator.getInstance().get("SAVE_RECEIPT"));
                break;

            case MAIL_CODE:
                // Share via email only
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setData(Uri.parse("mailto:"));
                sendIntent.putExtra(Intent.EXTRA_STREAM, otaImage);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                chooser = Intent.createChooser(sendIntent, Translator.getInstance().get("SHARE_TITLE"));
                getContext().startActivity(chooser);
                break;
        }

        // Callback support
        if (action != null) {
            // Fires with a null result after any of the three actions, whether or not the user
            // completes the share.
            action.onResult(null);
        }
    }
}
