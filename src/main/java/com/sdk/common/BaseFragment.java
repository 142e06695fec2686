/*
 * Abstract fragment base: onCreateView inflates the subclass layout, then fills the toolbar and
 * header texts using view ids the subclass supplies, so those ids must exist in that layout. It
 * also offers shared helpers for the soft keyboard, an info dialog, a password dialog and PIN
 * fields driven by hardware keys. Back navigation goes through the router from StateRouter's init
 * logic, and onPrepare and onRelease are empty hooks for subclasses.
 */
package com.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.logics.common.staterouter.StateRouter;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = "com.sdk.common.b";

    /**
     * Keys passed to Translator; when no translation exists, the key text itself is shown on the
     * button.
     */
    protected static final String OK_KEY = "OK";
    protected static final String CANCEL_KEY = "CANCEL";
    private static final String TEL_KEY = "TEL";
    private static final String INPUT_PASSWORD_KEY = "INPUT_PASSWORD";
    private static final String PASSWORD_KEY = "PASSWORD";

    protected final Translator translator = Translator.getInstance();
    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be assigned before the two setup calls below, because both look up views
        // in it.
        rootView = inflater.inflate(getLayoutId(), container, false);
        setupToolbar();
        setupHeaderTexts();
        return rootView;
    }

    @Override
    public void onStop() {
        // Hides the keyboard before the fragment stops, while the activity and its focus are still
        // available.
        hideKeyboard();
        super.onStop();
    }


    public void goBack() {
        StateRouter.getInstance().getInitLogic().getRouter().navigatePrevious();
    }

    public void onPrepare() {

    }

    public void onRelease() {

    }


    protected abstract int getLayoutId();

    protected abstract int getToolbarId();

    protected abstract int getSnTextViewId();

    protected abstract int getTelTextViewId();

    /**
     * Assumes the layout contains the toolbar id; a missing view makes findViewById return null
     * and this throws. The title is blanked, and the navigation icon leads to goBack.
     */
    protected void setupToolbar() {
        Toolbar toolbar = rootView.findViewById(getToolbarId());
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(v -> goBack());
    }

    protected void focusAndShowKeyboard(View view) {
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
        // up can hide it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Uses the focused view's window token; when nothing has focus, a new View is used instead so
     * the call still goes through. getContext must be non-null here.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = null;
        if (getActivity() != null) {
            view = getActivity().getCurrentFocus();
            if (view == null) {
                view = new View(getActivity());
            }
        }
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Only UnsupportedOperationException from the serial-number call is caught; any other
     * exception propagates out of onCreateView.
     */
    protected void setupHeaderTexts() {
        try {
            ((TextView) rootView.findViewById(getSnTextViewId())).setText(String.format("SN: %1$s", AbstractTerminal.getInstance().getSN()));
        } catch (UnsupportedOperationException e) {
            Logger.instance().w(TAG, "Failed to get terminal`s SN. Check terminal`s permissions");
        }
        // Translator.get returns the key when it is missing, so with no TEL entry this shows
        // "tel"; only an entry whose value is empty hides the view.
        final String tel = Translator.getInstance().get(TEL_KEY).toLowerCase();
        if (tel.isEmpty()) {
            rootView.findViewById(getTelTextViewId()).setVisibility(View.GONE);
        } else {
            ((TextView) rootView.findViewById(getTelTextViewId())).setText(tel);
        }
    }

    /**
     * Not cancelable, with a single OK button, so the dialog closes only through that button; with
     * a null context, nothing is shown and an error is logged.
     */
    protected void showInfoDialog(String message, DialogInterface.OnClickListener clickListener) {
        if (getContext() != null) {
            androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getContext())
                    .setTitle("")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(Translator.getInstance().get(OK_KEY), clickListener)
                    .create();
            dialog.show();
        } else {
            Logger.instance().e(TAG, "Can't show info. Context is null");
        }
    }

    /**
     * Always posts to the main looper, even when already on the main thread, so the runnable runs
     * later rather than inline; null is ignored.
     */
    protected void runOnMainThread(Runnable runnable) {
        if (runnable != null) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    protected abstract boolean shouldPrefillPassword();
    protected abstract int getPasswordLayoutId();

    protected abstract int getPasswordInputId();

    /**
     * The confirm action gets the input view itself and reads the text from it. It fires from the
     * OK button, or from Enter or the Done action, which also dismisses the dialog. Cancel just
     * dismisses, and touching outside does not.
     */
    protected void showPasswordDialog(PasswordConfirmAction dialogAction, String password) {
        View alertView = LayoutInflater.from(getContext()).inflate(getPasswordLayoutId(), null);
        TextView pinEdit = alertView.findViewById(getPasswordInputId());

        pinEdit.setHint(Translator.getInstance().get(PASSWORD_KEY));

        if (shouldPrefillPassword()) {
            pinEdit.setText(password);
        }

        String message = Translator.getInstance().get(INPUT_PASSWORD_KEY);

        AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(alertView).setTitle(message).setCancelable(true)
                .setPositiveButton(Translator.getInstance().get(OK_KEY), (dialog1, which) -> {
                    if (dialogAction != null) dialogAction.onConfirm(pinEdit);
                })
                .setNegativeButton(Translator.getInstance().get(CANCEL_KEY), null)
                .create();
        // Forces the keyboard visible when the dialog opens; getWindow is non-null because
        // create() has already run.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setOnShowListener(dialog1 -> {
            if (getActivity() != null) {
                // While the dialog is shown, the activity stops resizing for the keyboard. The
                // dismiss listener below sets ADJUST_RESIZE rather than any earlier mode.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(dialog1 -> {
            if (getActivity() != null) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });

        pinEdit.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                if (dialogAction != null) {
                    dialogAction.onConfirm(pinEdit);
                }
                dialog.dismiss();
            }
            // Returning false leaves the event unconsumed, so default editor handling still runs
            // after the confirm.
            return false;
        });
        dialog.show();
    }

    /**
     * The on-screen keyboard no longer opens on focus, so input comes from hardware keys,
     * including the symbol mapping below.
     */
    protected void configurePinField(EditText fieldEdit) {
        fieldEdit.setShowSoftInputOnFocus(false);
        fieldEdit.setOnKeyListener(createSymbolKeyListener());
    }

    /**
     * The cast assumes the listener is attached to an EditText.
     */
    protected static View.OnKeyListener createSymbolKeyListener() {
        return (v, keyCode, event) -> {
            EditText edit = (EditText) v;
            // On key down, D-pad up types '.' and D-pad down types '#'
            if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    edit.append(".");
                    // Returning true consumes the key so it is not handled twice; every other key,
                    // and every key-up, returns false.
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    edit.append("#");
                    return true;
                }
            }
            return false;
        };
    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * Receives the password input view, so the implementer reads its text directly.
     */
    protected interface PasswordConfirmAction {
        void onConfirm(TextView editText);
    }
}
