package com.torrovik.cardterminal.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.sdk.common.AppConfig;
import com.sdk.common.entities.Option;
import com.sdk.common.ui.FormResult;
import com.sdk.common.ui.ViewRegistry;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Controls of the dynamic forms set themselves up from the attributes of their layout element (in
 * the custom namespace) and from the form's option.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicControlsParseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The layout element's attributes as the inflating parser hands them over. */
    private static XmlResourceParser element(String... namesAndValues) {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                new Class<?>[]{XmlResourceParser.class}, (proxy, method, args) -> {
                    boolean ours = args != null && args.length >= 2 && ViewRegistry.attributeNamespace.equals(args[0]);
                    String value = ours ? values.get((String) args[1]) : null;
                    switch (method.getName()) {
                        case "getAttributeValue":
                            return value;
                        case "getAttributeBooleanValue":
                            return value == null ? args[2] : Boolean.parseBoolean(value);
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? false : type == int.class ? 0 : type == float.class ? 0f : null;
                    }
                });
    }

    private static Option.Params param(String id, String value) {
        Option.Params param = new Option.Params();
        param.setParamId(id);
        param.setValue(value);
        return param;
    }

    @Test
    public void buttonReportsItsClickCodeAndMenuButtonsReportGoToMenu() {
        List<FormResult> results = new ArrayList<>();
        DynamicButton ok = new DynamicButton(context);
        ok.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
        ok.setId("btn_ok");
        ok.setAction(results::add);
        ok.parse(element("button_click_code", "17", "can_ignore_validation", "true"), null);
        DynamicButton menu = new DynamicButton(context);
        menu.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
        menu.setId("menu_00_back");
        menu.setAction(results::add);
        menu.parse(element("button_click_code", "5"), null);

        ok.performClick();
        menu.performClick();

        assertEquals("", results.get(0).getIdControl());
        assertEquals("17", results.get(0).getErrorCode());
        assertTrue(results.get(0).isCanIgnoreValidation());
        assertEquals(DynamicButton.GO_TO_MENU_CODE, results.get(1).getIdControl());
        assertEquals("5", results.get(1).getErrorCode());
        assertFalse(results.get(1).isCanIgnoreValidation());
    }

    @Test
    public void toggleImageButtonReportsOnThenOff() {
        List<FormResult> results = new ArrayList<>();
        DynamicImageButton flash = new DynamicImageButton(context);
        flash.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
        flash.setId("btn_flash");
        flash.setAction(results::add);
        flash.parse(element("button_click_code", "555"), null);

        flash.performClick();
        flash.performClick();

        assertEquals(2, results.size());
        assertEquals("true", results.get(0).getValue());
        assertEquals("false", results.get(1).getValue());
    }

    @Test
    public void buttonOfAnotherControlTypeIsHidden() {
        Option option = new Option();
        option.setControlType("EDIT");
        DynamicButton button = new DynamicButton(context);
        button.parse(element(), option);

        assertEquals(DynamicButton.INVISIBLE, button.getVisibility());
    }

    @Test
    public void pinpadDigitKeySendsItsLabel() {
        List<String> digits = new ArrayList<>();
        PinpadNumericDynamicButton seven = new PinpadNumericDynamicButton(context);
        seven.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
        seven.setText("7");
        seven.setCallback(new PinpadBaseButton.PinpadButtonListener() {
            @Override public void onDigitPressed(String digit) { digits.add(digit); }
            @Override public void onBackPressed() { }
            @Override public void onClearPressed() { }
            @Override public void onOkPressed() { }
            @Override public void onCancelPressed() { }
        });
        seven.parse(element(), null);

        seven.performClick();

        assertEquals(Arrays.asList("7"), digits);
    }

    @Test
    public void listShowsOneRowAParamAndARowClickReportsItsPosition() {
        AppConfig.setActivityClass(context.getClass());
        Option option = new Option();
        option.setParams(Arrays.asList(param("p0", "Sale"), param("p1", "Refund"), param("p2", "Void"), param("p3", "Report")));
        List<FormResult> results = new ArrayList<>();
        DynamicListView list = new DynamicListView(context);
        list.setId("list_ops");
        list.setAction(results::add);
        list.parse(element("list_cell_layout", "cell"), option);

        list.performItemClick(null, 3, 3);

        assertEquals(4, list.getAdapter().getCount());
        assertEquals("p3", results.get(0).getValue());
        assertEquals("8003", results.get(0).getErrorCode());
    }

    @Test
    public void editTextKeepsToTheLengthsOfItsEditMask() {
        Option option = new Option();
        option.setEditMask("NUM_2_4");
        DynamicalEditText edit = new DynamicalEditText(context);
        edit.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
        edit.parse(element(), option);

        edit.setText("1");
        assertFalse(edit.isValid());
        edit.setText("123456");
        assertEquals("1234", edit.getText().toString());
        assertTrue(edit.isValid());
        assertEquals("1234", edit.getData());
    }

    private static PinpadBaseImageButton.PinpadButtonListener countingOk(int[] oks) {
        return new PinpadBaseImageButton.PinpadButtonListener() {
            @Override public void onDigitPressed(String digit) { }
            @Override public void onBackPressed() { }
            @Override public void onClearPressed() { }
            @Override public void onOkPressed() { oks[0]++; }
            @Override public void onCancelPressed() { }
        };
    }

    @Test
    public void keyboardFieldsConfirmOncePerEnterPress() {
        int[] amountOks = {0};
        DynamicEditableTextViewWithKeyboardForAmount amount = new DynamicEditableTextViewWithKeyboardForAmount(context);
        amount.setCallback(countingOk(amountOks));
        int[] panOks = {0};
        DynamicEditableTextViewWithKeyboardForPan pan = new DynamicEditableTextViewWithKeyboardForPan(context);
        pan.setCallback(countingOk(panOks));

        amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        pan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        pan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        assertEquals(1, amountOks[0]);
        assertEquals(1, panOks[0]);
    }
}
