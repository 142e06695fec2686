/*
 * Shows one terminal screen chosen by a layout id and filled with per-control options, turning
 * user input into FormResult objects sent to the terminal fragment logic. newInstance packs the id
 * and option list into arguments. onCreate restores them, indexes the options by control id and
 * picks a ScreenMode. onCreateView inflates the named layout and, on the PIN screen, installs the
 * pin-pad callback; onViewCreated then walks the layout XML to bind the controls whose tags the
 * registry lists. The bound text field, edit field and keyboards are shared state that the button
 * listeners and handleFormResult read when deciding what data to report, while handleKeyEvent maps
 * physical keys to focus moves and clicks by ScreenMode.
 */
package com.sdk.common.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.ui.controls.ActionbarMenuButton;
import com.torrovik.cardterminal.ui.controls.DynamicEditableTextView;
import com.torrovik.cardterminal.ui.controls.DynamicEditableTextViewWithKeyboardForAmount;
import com.torrovik.cardterminal.ui.controls.DynamicEditableTextViewWithKeyboardForPan;
import com.torrovik.cardterminal.ui.controls.DynamicalEditText;
import com.torrovik.cardterminal.ui.controls.PinpadBackDynamicButton;
import com.torrovik.cardterminal.ui.controls.PinpadBaseButton;
import com.torrovik.cardterminal.ui.controls.PinpadBaseImageButton;
import com.torrovik.cardterminal.ui.controls.PinpadCancelDynamicButton;
import com.torrovik.cardterminal.ui.controls.PinpadNumericDynamicButton;
import com.torrovik.cardterminal.ui.controls.PinpadSuccessDynamicButton;
import com.torrovik.common.ErrorCode;
import com.torrovik.utils.logger.Logger;
import com.google.common.base.Objects;
import com.sdk.AppResources;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.ui.FormResult;
import com.sdk.common.ui.Utils;
import com.sdk.common.ui.ViewRegistry;
import com.sdk.common.ui.controls.ActionSettable;
import com.sdk.common.ui.controls.Editable;
import com.sdk.common.ui.controls.FlashListener;
import com.sdk.common.ui.controls.XmlControl;
import com.sdk.common.ui.resources.ResourcesManager;
import com.sdk.common.utils.FormatAmount;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LayoutFragment extends Fragment {
    private static final String TAG = "com.sdk.common.ui.fragment.a";
    /**
     * Bundle keys shared by newInstance, onCreate and onSaveInstanceState, so arguments and saved
     * state are read the same way.
     */
    public static final String KEY_LAYOUT_ID = "CURRENT_LAYOUT_ID";
    public static final String KEY_LAYOUT_OPTIONS = "CURRENT_LAYOUT_OPTIONS";
    /**
     * Error code that handleFormResult treats as a flash toggle instead of a result to forward;
     * value "true" turns the flash on, anything else turns it off.
     */
    public static final String FLASH_CODE = "555";

    /**
     * Set to "layout_" + layoutId in onCreate; used both to find the view and to open the layout
     * XML for binding.
     */
    private String layoutName;
    private String layoutId;
    /**
     * Options as restored from arguments or saved state, written back unchanged in
     * onSaveInstanceState.
     */
    private List<Option> layoutOptions;
    /**
     * Params copies keyed by control id; options whose params are null get no entry.
     */
    private HashMap<String, List<Option.Params>> optionParams;
    /**
     * Option objects keyed by control id, looked up in bindControls so each bound control can get
     * its option; an id with no option yields null.
     */
    private HashMap<String, Option> optionsById;
    /**
     * Together with idsByView, a two-way map between control ids parsed from resource names and
     * the bound views; idsByView supplies the id placed in FormResults.
     */
    private HashMap<String, View> viewsById = new HashMap<>();
    private HashMap<View, String> idsByView = new HashMap<>();
    /**
     * Bound controls, scanned by clickOkButton and clickMenuButton.
     */
    private HashSet<View> views = new HashSet<>();
    /**
     * Last DynamicEditableTextView bound in XML order; the button listeners and handleFormResult
     * read and report its data.
     */
    private DynamicEditableTextView textField;
    /**
     * Read by handleFormResult only when no textField was bound.
     */
    private DynamicalEditText editField;
    private Resources resources;
    private DynamicEditableTextViewWithKeyboardForAmount amountKeyboard;
    private DynamicEditableTextViewWithKeyboardForPan panKeyboard;
    /**
     * Last bound control implementing FlashListener; null means flash-coded results are dropped.
     */
    private FlashListener flashListener;


    /**
     * Installed on the online PIN entry handler only while this fragment shows the PIN screen.
     * Events are reposted to the main looper because they update views, and they only change the
     * text field while it is in PIN mode.
     */
    private PinPadCallback pinPadCallback = new PinPadCallback() {

        @Override
        public void onNumPressed() {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (textField != null && (textField.getMode() == Editable.InputMode.PIN)) {
                    // A space, not a digit, is appended, so the field counts presses without
                    // holding the entered value.
                    textField.appendSymbol(" ");
                }
            });
        }

        @Override
        public void onBackPressed() {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (textField != null && (textField.getMode() == Editable.InputMode.PIN)) {
                    textField.deleteLast();
                }
            });
        }

        @Override
        public void onClearPressed() {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (textField != null && (textField.getMode() == Editable.InputMode.PIN)) {
                    textField.clearAmount();
                }
            });
        }

        @Override
        public void onOkPressed() {

        }

        @Override
        public void onCancelPressed() {

        }
    };

    /**
     * Listener that setupButton attaches to bound PinpadBaseButtons; digits go into textField,
     * while OK and cancel report to terminal logic.
     */
    private PinpadBaseButton.PinpadButtonListener buttonCallback = new PinpadBaseButton.PinpadButtonListener() {
        @Override
        public void onDigitPressed(String number) {
            if (textField != null) {
                textField.appendSymbol(number);
            }
        }

        @Override
        public void onBackPressed() {
            if (textField != null) {
                // Back on an empty field cancels the entry in PIN mode and does nothing in other
                // modes. Back on a non-empty field, or one whose data is null, deletes the last
                // symbol.
                if (textField.getData() != null && textField.getData().isEmpty()) {
                    if (textField.getMode() == Editable.InputMode.PIN) {
                        getTerminalLogic().setFormResult(new FormResult("", "", ErrorCode.CommonErrorCode.ERROR_USER_CANCELLED.code()));
                    }
                } else {
                    textField.deleteLast();
                }
            }
        }

        @Override
        public void onClearPressed() {
            if (textField != null) {
                textField.clearAmount();
            }
        }

        @Override
        public void onOkPressed() {
            if (textField != null) {
                String id = idsByView.get(textField);
                String data;
                // OK is ignored until the field holds non-empty valid data; the result carries the
                // field's control id and its secure flag.
                if ((data = textField.getData()) != null && (data.length() > 0) && textField.isValid()) {
                    getTerminalLogic().setFormResult(new FormResult(id, data, ErrorCode.CommonErrorCode.ERROR_OK.code(), textField.isSecure()));
                }
            }
        }

        @Override
        public void onCancelPressed() {
            // Cancel always reports ERROR_USER_CANCELLED with an empty id and value, even when no
            // text field is bound.
            getTerminalLogic().setFormResult(new FormResult("", "", ErrorCode.CommonErrorCode.ERROR_USER_CANCELLED.code()));
        }

    };

    /**
     * Same behaviour as buttonCallback, for the image buttons wired up by setupImageButton.
     */
    private PinpadBaseImageButton.PinpadButtonListener imageButtonCallback = new PinpadBaseImageButton.PinpadButtonListener() {
        @Override
        public void onDigitPressed(String number) {
            if (textField != null) {
                textField.appendSymbol(number);
            }
        }

        @Override
        public void onBackPressed() {
            if (textField != null) {
                if (textField.getData() != null && textField.getData().isEmpty()) {
                    if (textField.getMode() == Editable.InputMode.PIN) {
                        getTerminalLogic().setFormResult(new FormResult("", "", ErrorCode.CommonErrorCode.ERROR_USER_CANCELLED.code()));
                    }
                } else {
                    textField.deleteLast();
                }
            }
        }

        @Override
        public void onClearPressed() {
            if (textField != null) {
                textField.clearAmount();
            }
        }

        @Override
        public void onOkPressed() {
            if (textField != null) {
                String id = idsByView.get(textField);
                String data;
                if ((data = textField.getData()) != null && (data.length() > 0) && textField.isValid()) {
                    getTerminalLogic().setFormResult(new FormResult(id, data, ErrorCode.CommonErrorCode.ERROR_OK.code(), textField.isSecure()));
                }
            }
        }

        @Override
        public void onCancelPressed() {
            getTerminalLogic().setFormResult(new FormResult("", "", ErrorCode.CommonErrorCode.ERROR_USER_CANCELLED.code()));
        }

    };

    /**
     * Set in onCreate from the layout id; decides how handleKeyEvent maps physical keys.
     */
    private ScreenMode mode = ScreenMode.DEFAULT;

    enum ScreenMode {
        STANDBY,
        TRANSACTION_SELECT,
        CHOICE_FROM_TWO,
        DEFAULT,
    }


    /**
     * Builds a fresh list of Option objects made with Option(Option), so the fragment does not
     * keep the caller's list; null options give an empty list.
     */
    public static LayoutFragment newInstance(String layoutId, List<Option> options) {
        LayoutFragment fragment = new LayoutFragment();
        ArrayList<Option> safeOptions = new ArrayList<>();
        if (options != null) {
            for (Option option : options) {
                safeOptions.add(new Option(option));
            }
        }
        Bundle args = new Bundle();
        args.putString(KEY_LAYOUT_ID, layoutId);
        args.putParcelableArrayList(KEY_LAYOUT_OPTIONS, safeOptions);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resolves the layout by name in the app package, using the layout resources set in onCreate;
     * onCreateView treats null as an unsupported screen.
     */
    private View findLayoutView(String layout) {
        return Utils.getCurrentView(resources, layout, "com.torrovik.cardterminal", getActivity());
    }

    /**
     * Walks the raw layout XML with a pull parser. At each start tag whose name ViewRegistry lists
     * as dynamic, it finds the view by the tag's id attribute and wires it up by type. It must run
     * after the view is inflated, since controls are located with findViewById on currentView.
     */
    private void bindControls(View currentView, String viewName) {
        XmlResourceParser parser;
        int layoutId = resources.getIdentifier(viewName, "layout", "com.torrovik.cardterminal");
        parser = resources.getXml(layoutId);

        // Starts at -1 so the first pass skips the tag check and calls next() to reach the first
        // event.
        int eventType = -1;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName != null && ViewRegistry.dynamicViewClassNames.contains(tagName)) {
                    String formId = parser.getAttributeValue(ViewRegistry.attributeNamespace, "id");
                    if (formId != null) {
                        // The id attribute is a resource reference such as "@123"; stripping "@"
                        // gives the numeric id, and ids that are not positive are skipped.
                        if (Integer.parseInt(formId.replace("@", "")) > 0) {
                            String parsedId = resources.getResourceName(Integer.parseInt(formId.replace("@", "")));
                            // Resource names look like package:id/control_<name>; removing that
                            // prefix leaves the key used in optionsById and the view maps, e.g.
                            // ".../control_amount" gives "amount".
                            parsedId = parsedId != null ? parsedId.replace("com.torrovik.cardterminal:id/control_", "") : parsedId;
                            View control = currentView.findViewById(Integer.parseInt(formId.replace("@", "")));
                            // Null when no option was supplied for this id, in which case
                            // XmlControl.parse receives null.
                            Option option = optionsById.get(parsedId);
                            viewsById.put(parsedId, control);
                            idsByView.put(control, parsedId);
                            views.add(control);
                            if (control instanceof XmlControl) {
                                XmlControl xmlControl = (XmlControl) control;
                                xmlControl.setId(parsedId);
                                // parse receives the parser positioned on this control's start
                                // tag, so it can read the element's own attributes.
                                xmlControl.parse(parser, option);
                            }
                            if (control instanceof PinpadBaseButton) {

                                // The dot key is shown only when the text field is in manual dot
                                // mode, labelled with the locale's decimal separator. This reads
                                // textField, so it relies on the text field being bound earlier in
                                // the XML.
                                if (parsedId != null && parsedId.contains("pinpad_dot")) {
                                    if (textField.getAmountMode() == DynamicEditableTextView.DotMode.MANUAL_DOT) {
                                        control.setVisibility(View.VISIBLE);
                                        ((PinpadBaseButton) control).setText(String.valueOf(FormatAmount.GetDecimalAmountSeparator(getContext())));
                                    }
                                }
                                setupButton((PinpadBaseButton) control);
                            }
                            if (control instanceof PinpadBaseImageButton) {
                                setupImageButton((PinpadBaseImageButton) control);
                            }
                            if (control instanceof DynamicEditableTextViewWithKeyboardForAmount) {
                                amountKeyboard = (DynamicEditableTextViewWithKeyboardForAmount) control;
                                // The amount keyboard takes focus as soon as it is bound.
                                amountKeyboard.requestFocus();
                                // Only OK does anything here: it reports non-empty valid amount
                                // data with the secure flag false; the other callbacks are empty.
                                amountKeyboard.setCallback(new PinpadBaseImageButton.PinpadButtonListener() {
                                    @Override
                                    public void onDigitPressed(String number) {

                                    }

                                    @Override
                                    public void onBackPressed() {

                                    }

                                    @Override
                                    public void onClearPressed() {

                                    }

                                    @Override
                                    public void onOkPressed() {
                                        String id = idsByView.get(amountKeyboard);
                                        String data;
                                        if ((data = amountKeyboard.getData()) != null && (data.length() > 0)
                                                && amountKeyboard.isValid()) {
                                            StateRouter.getInstance().getPaymentLogic().getTerminalFragmentLogic().setFormResult
                                                    (new FormResult(id, data, ErrorCode.CommonErrorCode.ERROR_OK.code(), false));
                                        }
                                    }

                                    @Override
                                    public void onCancelPressed() {

                                    }
                                });
                            }
                            // Same OK-only reporting as the amount keyboard, but without taking
                            // focus.
                            if (control instanceof DynamicEditableTextViewWithKeyboardForPan) {
                                panKeyboard = (DynamicEditableTextViewWithKeyboardForPan) control;
                                panKeyboard.setCallback(new PinpadBaseImageButton.PinpadButtonListener() {
                                    @Override
                                    public void onDigitPressed(String number) {

                                    }

                                    @Override
                                    public void onBackPressed() {

                                    }

                                    @Override
                                    public void onClearPressed() {

                                    }

                                    @Override
                                    public void onOkPressed() {
                                        String id = idsByView.get(panKeyboard);
                                        String data;
                                        if ((data = panKeyboard.getData()) != null && (data.length() > 0)
                                                && panKeyboard.isValid()) {
                                            StateRouter.getInstance().getPaymentLogic().getTerminalFragmentLogic()
                                                    .setFormResult(new FormResult(id, data, ErrorCode.CommonErrorCode.ERROR_OK.code(), false));
                                        }
                                    }

                                    @Override
                                    public void onCancelPressed() {

                                    }
                                });
                            }
                            // Also registers the field as the PIN echo view when this fragment
                            // shows the PIN screen.
                            if (control instanceof DynamicEditableTextView) {
                                textField = (DynamicEditableTextView) control;
                                bindPinEchoView(control);
                            }
                            if (control instanceof DynamicalEditText) {
                                editField = (DynamicalEditText) control;
                            }
                            // Controls that raise their own results route them through
                            // handleFormResult.
                            if (control instanceof ActionSettable) {
                                ((ActionSettable) control).setAction(this::handleFormResult);
                            }
                            if (control instanceof FlashListener) {
                                flashListener = (FlashListener) control;
                            }
                        }
                    }

                }
            }
            try {
                eventType = parser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Releases the parser once END_DOCUMENT is reached.
        parser.close();
    }

    /**
     * Decides what a control-raised result becomes. Null means cancel; the flash code toggles the
     * flash and reports nothing; GO_TO_MENU forwards only the error code. Otherwise the data of
     * the bound input field replaces the control's own value.
     */
    private void handleFormResult(FormResult result) {
        if (result == null) {
            result = new FormResult("", "", ErrorCode.CommonErrorCode.ERROR_USER_CANCELLED.code());
            getTerminalLogic().setFormResult(result);
            return;
        }
        // With no flash listener, a flash-coded result is dropped rather than forwarded.
        if (Objects.equal(result.getErrorCode(), FLASH_CODE)) {
            if (Objects.equal(result.getErrorCode(), FLASH_CODE) && flashListener != null) {
                if (Objects.equal(result.getValue(), "true")) {
                    flashListener.onFlashOn();
                } else {
                    flashListener.onFlashOff();
                }
                return;
            }
            return;
        }
        // getIdControl must be non-null for results that reach this point, since equals is called
        // on it.
        if (result.getIdControl().equals("GO_TO_MENU")) {
            getTerminalLogic().setFormResult(new FormResult("", "", result.getErrorCode()));
            return;
        }
        // Example: an action control raising error code X on a screen with valid text gives
        // FormResult(textField id, text, X, secure flag). With invalid or null text, a copy of the
        // original is sent only if the result allows ignoring validation; otherwise nothing is
        // sent and the screen stays.
        if (textField != null) {
            String data;
            if ((data = textField.getData()) != null && textField.isValid()) {
                getTerminalLogic().setFormResult(new FormResult(idsByView.get(textField), data, result.getErrorCode(), textField.isSecure()));
            } else {
                if (result.isCanIgnoreValidation()) {
                    getTerminalLogic().setFormResult(result.copy());
                }
            }
        } else if (editField != null) {
            String data;
            if ((data = editField.getData()) != null && editField.isValid()) {
                getTerminalLogic().setFormResult(new FormResult(idsByView.get(editField), data, result.getErrorCode(), editField.isSecure()));
            } else {
                if (result.isCanIgnoreValidation()) {
                    getTerminalLogic().setFormResult(result.copy());
                }
            }
        } else {
            // Screens without an input field forward a copy of the control's own result.
            getTerminalLogic().setFormResult(result.copy());
        }
    }

    /**
     * Attaches the shared image listener, and registers back, cancel and enter buttons with the
     * PIN entry handler under those names. Registration happens from the button's layout listener,
     * and only while this fragment's layout id equals the PIN screen id.
     */
    private void setupImageButton(PinpadBaseImageButton itemView) {
        itemView.setCallback(imageButtonCallback);
        String text = null;
        if (itemView instanceof PinpadBackDynamicButton) {
            text = "back";
        } else if (itemView instanceof PinpadCancelDynamicButton) {
            text = "cancel";
        } else if (itemView instanceof PinpadSuccessDynamicButton) {
            text = "enter";
        }
        if (text != null) {
            final String finalText = text;
            itemView.setLayoutListener(() -> {
                if (layoutId.equals(String.valueOf(AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinScreenId())))
                    AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().addPinPadButton(finalText, itemView);
            });
        }
    }

    /**
     * Attaches the shared listener; numeric buttons register with the PIN entry handler under
     * their label, e.g. label "5" becomes key "5", again only on the PIN screen.
     */
    private void setupButton(PinpadBaseButton itemView) {
        itemView.setCallback(buttonCallback);
        String text = null;
        if (itemView instanceof PinpadNumericDynamicButton) {
            text = ((PinpadNumericDynamicButton) itemView).getText().toString();
        }
        if (text != null) {
            final String finalText = text;
            itemView.setLayoutListener(() -> {
                if (layoutId.equals(String.valueOf(AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinScreenId())))
                    AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().addPinPadButton(finalText, itemView);
            });
        }
    }

    /**
     * On the PIN screen, hands the whole fragment view to the pin-pad configurator as the entered
     * view; called from onViewCreated before the controls are bound.
     */
    private void bindPinEnteredView(View currentView) {
        if (currentView != null && String.valueOf(AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinScreenId()).equals(layoutId))
            AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinPadViewConfigurator().setPinEnteredView(currentView);
    }

    /**
     * On the PIN screen, hands the bound text field to the pin-pad configurator as the echo view.
     */
    private void bindPinEchoView(View currentView) {
        if (currentView != null && String.valueOf(AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinScreenId()).equals(layoutId))
            AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinPadViewConfigurator().setPinEchoView(currentView);
    }

    /**
     * Hides the soft keyboard for whichever view has focus; does nothing when no view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Saved state wins over arguments, so a recreated fragment keeps its layout id and options.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            layoutId = savedInstanceState.getString(KEY_LAYOUT_ID);
            layoutOptions = savedInstanceState.getParcelableArrayList(KEY_LAYOUT_OPTIONS);
        } else if (getArguments() != null) {
            layoutId = getArguments().getString(KEY_LAYOUT_ID);
            layoutOptions = getArguments().getParcelableArrayList(KEY_LAYOUT_OPTIONS);
        }

        // Both maps are rebuilt from layoutOptions on every creation; a duplicate control id keeps
        // the later option.
        optionParams = new HashMap<>();
        optionsById = new HashMap<>();
        if (layoutOptions != null) {
            for (Option option : layoutOptions) {
                List<Option.Params> paramsList = new ArrayList<>();
                if (option.getParams() != null) {
                    for (Option.Params params : option.getParams()) {
                        paramsList.add(new Option.Params(params));
                    }
                    optionParams.put(option.getControlId(), paramsList);
                }
                optionsById.put(option.getControlId(), new Option(option));
            }
        }

        // Without a layout id nothing can be shown, so ERROR_NO_SUPPORT is reported and layoutName
        // stays null.
        if (layoutId != null) {
            layoutName = "layout_" + layoutId;
            resources = ResourcesManager.getInstance(getContext()).getResources(ResourcesManager.ResourceType.LAYOUT);
            Logger.instance().d(TAG, layoutName);
            try {
                int id = Integer.parseInt(layoutId);
                // Example: "150" gives TRANSACTION_SELECT, "105" gives CHOICE_FROM_TWO and "188"
                // gives STANDBY; any other number, or a non-numeric id, gives DEFAULT.
                mode = id == 150 ? ScreenMode.TRANSACTION_SELECT : id == 105 ? ScreenMode.CHOICE_FROM_TWO : id == 188 ? ScreenMode.STANDBY : ScreenMode.DEFAULT;
            } catch (NumberFormatException e) {
                String stackTraceString = Log.getStackTraceString(e);
                Logger.instance().e(TAG, stackTraceString);
                mode = ScreenMode.DEFAULT;
            }
            // Layouts 147 and 149 are PIN entry screens
            AriaCommand.setEnterPinFragment(layoutId.equals(String.valueOf(147))
                    || layoutId.equals(String.valueOf(149)));
        } else {
            getTerminalLogic().setFormResult
                    (new FormResult(
                            ""
                            , ""
                            , ErrorCode.CommonErrorCode.ERROR_NO_SUPPORT.code()));
        }
    }

    /**
     * Android calls this only when onCreateView returned a view, so bindControls can resolve
     * controls inside it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindPinEnteredView(view);
        bindControls(view, layoutName);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View currentView;
        if ((currentView = findLayoutView(layoutName)) != null) {
            if (layoutId.equals(String.valueOf(AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinScreenId())))
                AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().setPinPadCallback(pinPadCallback);
        } else {
            getTerminalLogic().setFormResult
                    (new FormResult(
                            ""
                            , ""
                            , ErrorCode.CommonErrorCode.ERROR_NO_SUPPORT.code()));
        }
        return currentView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored under the same keys onCreate reads first; the cast holds for lists from
        // newInstance or a Bundle, which are ArrayLists.
        outState.putString(KEY_LAYOUT_ID, layoutId);
        outState.putParcelableArrayList(KEY_LAYOUT_OPTIONS, (ArrayList<Option>) layoutOptions);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Removes the pin-pad callback installed in onCreateView, under the same PIN screen check.
        if (layoutId.equals(AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinScreenId() + ""))
            AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().setPinPadCallback(null);
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // Hides the soft keyboard before the fragment stops.
        hideKeyboard();
        super.onStop();
    }

    /**
     * Results go to the terminal fragment logic, fetched from the StateRouter singleton on each
     * call.
     */
    private TerminalFragmentLogic getTerminalLogic() {
        return StateRouter.getInstance().getPaymentLogic().getTerminalFragmentLogic();
    }

    /**
     * Returns the view bound under a control id, or null before binding or for unknown ids.
     */
    public View getControlById(String controlId) {
        return viewsById.get(controlId);
    }

    /**
     * Sends 20 D-pad up press/release pairs so that moveFocusDown counts its steps from the top.
     */
    private void moveFocusToTop(){
        KeyEvent keyEventDownDirectionalPad = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        KeyEvent keyEventUpDirectionalPad = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
        for (int i = 0; i < 20; i++) {
            this.requireActivity().dispatchKeyEvent(keyEventDownDirectionalPad);
            this.requireActivity().dispatchKeyEvent(keyEventUpDirectionalPad);
        }
    }

    /**
     * Focus ends count steps below the top, so a count of 0 selects the first item.
     */
    private void moveFocusDown(int count) {
        moveFocusToTop();
        KeyEvent keyEventDownDirectionalPad = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        KeyEvent keyEventUpDirectionalPad = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < count; i++) {
            this.requireActivity().dispatchKeyEvent(keyEventDownDirectionalPad);
            this.requireActivity().dispatchKeyEvent(keyEventUpDirectionalPad);
        }
    }

    /**
     * Sends an Enter press and release to the activity, activating whatever has focus.
     */
    private void sendEnterKey() {
        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
        this.requireActivity().dispatchKeyEvent(keyEventDown);
        this.requireActivity().dispatchKeyEvent(keyEventUp);
    }

    /**
     * Clicks the first bound view whose tag equals the ok_button string; when several match,
     * HashSet iteration order picks one.
     */
    private void clickOkButton() {
        if (getView() != null) {
            for (View view : views) {
                if (view.getTag() != null && view.getTag().equals(requireContext().getString(AppResources.string.ok_button))) {
                    view.performClick();
                    break;
                }
            }
        }
    }

    /**
     * Clicks the first bound ActionbarMenuButton found, if the view exists.
     */
    private void clickMenuButton() {
        if (getView() != null) {
            for (View view : views) {
                if (view instanceof ActionbarMenuButton) {
                    view.performClick();
                    break;
                }
            }
        }
    }

    /**
     * Returns true when the key was consumed. In STANDBY, any key acts as back. In DEFAULT, and
     * for keys a mode does not handle, it returns false.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        switch (mode) {
            case STANDBY:
                this.requireActivity().onBackPressed();
                return true;
            case TRANSACTION_SELECT:
                // Digit keys select a list position: key 3 gives 3 - 1 = 2 steps down from the
                // top, then Enter activates that item.
                if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
                    moveFocusDown(keyCode - KeyEvent.KEYCODE_1);
                    sendEnterKey();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    clickMenuButton();
                    sendEnterKey();
                    return true;
                }
                break;
            case CHOICE_FROM_TWO:
                // In a two-choice screen, Enter is turned into a click on the OK-tagged button.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    clickOkButton();
                    return true;
                }
                break;
            default:
                return false;
        }
        return false;
    }
}
