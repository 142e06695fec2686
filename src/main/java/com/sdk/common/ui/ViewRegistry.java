/*
 * Builds, once at class load, the set of view class names kept in dynamicViewClassNames, along
 * with fixed package, namespace and archive names. The static block chooses one of two modes from
 * an AppConfig flag. In one mode it picks layoutsv2.apk and fills the set by reflection from
 * public String fields marked SensitiveField. In the other it picks layouts.apk, stores the
 * canonical name of each control class in its own field and adds all 21 to the set. All state is
 * static, and nothing here clears or rebuilds the set later.
 */
package com.sdk.common.ui;

import com.torrovik.cardterminal.ui.controls.ActionbarMenuButton;
import com.torrovik.cardterminal.ui.controls.BottomBarSerialNumberTextView;
import com.torrovik.cardterminal.ui.controls.CustomQrScanner;
import com.torrovik.cardterminal.ui.controls.DynamicAnimatedRelativeLayout;
import com.torrovik.cardterminal.ui.controls.DynamicAnimatedView;
import com.torrovik.cardterminal.ui.controls.DynamicButton;
import com.torrovik.cardterminal.ui.controls.DynamicEditableTextView;
import com.torrovik.cardterminal.ui.controls.DynamicEditableTextViewWithKeyboardForAmount;
import com.torrovik.cardterminal.ui.controls.DynamicEditableTextViewWithKeyboardForPan;
import com.torrovik.cardterminal.ui.controls.DynamicImageButton;
import com.torrovik.cardterminal.ui.controls.DynamicImageView;
import com.torrovik.cardterminal.ui.controls.DynamicListView;
import com.torrovik.cardterminal.ui.controls.DynamicProgressBar;
import com.torrovik.cardterminal.ui.controls.DynamicTextView;
import com.torrovik.cardterminal.ui.controls.DynamicalEditText;
import com.torrovik.cardterminal.ui.controls.MCSuccessView;
import com.torrovik.cardterminal.ui.controls.PinpadBackDynamicButton;
import com.torrovik.cardterminal.ui.controls.PinpadCancelDynamicButton;
import com.torrovik.cardterminal.ui.controls.PinpadNumericDynamicButton;
import com.torrovik.cardterminal.ui.controls.PinpadSuccessDynamicButton;
import com.torrovik.cardterminal.ui.controls.VisaSuccessLayout;
import com.sdk.common.AppConfig;

import annotations.SensitiveField;

import app.config2.ClassNameTable;

import java.lang.reflect.Field;
import java.util.HashSet;

/**
 * Lists the class names of views built from layouts; the name fields of the Tap2Phone
 * layouts are inherited from ClassNameTable.
 */
public class ViewRegistry extends ClassNameTable {

    /**
     * Full names of the dynamic view classes, set by registerDynamicViewNames.
     */
    public static String dynamicButtonClass;
    /**
     * This and every name field down to visaSuccessLayoutClass, like dynamicButtonClass, is
     * assigned only in registerDynamicViewNames, so all of them stay null in the reflective mode.
     */
    public static String dynamicImageButtonClass;
    public static String pinpadBackButtonClass;
    public static String pinpadCancelButtonClass;
    public static String pinpadSuccessButtonClass;
    public static String pinpadNumericButtonClass;
    public static String bottomBarSerialNumberTextViewClass;
    public static String actionbarMenuButtonClass;
    public static String dynamicProgressBarClass;
    public static String dynamicAnimatedRelativeLayoutClass;
    public static String dynamicAnimatedViewClass;
    public static String dynamicTextViewClass;
    public static String dynamicalEditTextClass;
    public static String dynamicImageViewClass;
    public static String dynamicEditableTextViewClass;
    public static String dynamicListViewClass;
    public static String amountKeyboardTextViewClass;
    public static String panKeyboardTextViewClass;
    public static String customQrScannerClass;
    public static String mcSuccessViewClass;
    public static String visaSuccessLayoutClass;


    /**
     * These AppConfig values are read once while the class initializes; later AppConfig changes
     * are not seen here.
     */
    public static final String schemaNamespace = AppConfig.getDefaultNamespace();
    /**
     * XML namespace of the custom attributes
     */
    public static final String attributeNamespace = AppConfig.getCustomNamespace();
    /**
     * Prefix of the id resource names of the components.
     */
    public static final String idResourcePrefix = AppConfig.getApplicationId() + ":id/";
    /**
     * Name of the APK with the layouts
     */
    public static String layoutsArchiveName;
    /**
     * Name of the APK with the drawables
     */
    public static final String drawablesArchiveName = "drawables.apk";
    public static final String cardTerminalPackage = "com.torrovik.cardterminal";
    /**
     * Package in which the dimen resources are looked up
     */
    public static final String svgResourcesPackage = "com.torrovik.svg_res";
    /**
     * List of the full names of the dynamic view classes.
     * This list is initialized on loading of this class.
     */
    public static HashSet<String> dynamicViewClassNames = new HashSet<String>();

    static {
        // Static initializers run in text order, so dynamicViewClassNames above already holds an
        // empty set here. Declaring it below this block would leave it null and make either
        // register method throw NullPointerException.
        if (AppConfig.isTap2Phone()) {
            // Only the layouts archive name differs by mode; drawablesArchiveName is the same in
            // both.
            layoutsArchiveName = "layoutsv2.apk";
            registerAnnotatedViews();
        } else {
            layoutsArchiveName = "layouts.apk";
            registerDynamicViewNames();
        }
    }

    /**
     * Each class must appear three times: its field, its assignment and its add call, or it is
     * left out of the set. getCanonicalName gives the dotted form, so a nested class appears as
     * Outer.Inner rather than the Outer$Inner that getName gives.
     */
    private static void registerDynamicViewNames() {
        //register the names of the dynamic view classes
        dynamicButtonClass = DynamicButton.class.getCanonicalName();
        dynamicImageButtonClass = DynamicImageButton.class.getCanonicalName();
        pinpadBackButtonClass = PinpadBackDynamicButton.class.getCanonicalName();
        pinpadCancelButtonClass = PinpadCancelDynamicButton.class.getCanonicalName();
        pinpadSuccessButtonClass = PinpadSuccessDynamicButton.class.getCanonicalName();
        pinpadNumericButtonClass = PinpadNumericDynamicButton.class.getCanonicalName();
        bottomBarSerialNumberTextViewClass = BottomBarSerialNumberTextView.class.getCanonicalName();
        actionbarMenuButtonClass = ActionbarMenuButton.class.getCanonicalName();
        dynamicProgressBarClass = DynamicProgressBar.class.getCanonicalName();
        dynamicAnimatedRelativeLayoutClass = DynamicAnimatedRelativeLayout.class.getCanonicalName();
        dynamicAnimatedViewClass = DynamicAnimatedView.class.getCanonicalName();
        dynamicTextViewClass = DynamicTextView.class.getCanonicalName();
        dynamicalEditTextClass = DynamicalEditText.class.getCanonicalName();
        dynamicImageViewClass = DynamicImageView.class.getCanonicalName();
        dynamicEditableTextViewClass = DynamicEditableTextView.class.getCanonicalName();
        dynamicListViewClass = DynamicListView.class.getCanonicalName();
        amountKeyboardTextViewClass = DynamicEditableTextViewWithKeyboardForAmount.class.getCanonicalName();
        panKeyboardTextViewClass = DynamicEditableTextViewWithKeyboardForPan.class.getCanonicalName();
        customQrScannerClass = CustomQrScanner.class.getCanonicalName();
        mcSuccessViewClass = MCSuccessView.class.getCanonicalName();
        visaSuccessLayoutClass = VisaSuccessLayout.class.getCanonicalName();

        // All 21 names assigned above are added; since the set is a HashSet, the add order does
        // not matter and a repeated add would change nothing.
        dynamicViewClassNames.add(dynamicButtonClass);
        dynamicViewClassNames.add(dynamicImageButtonClass);
        dynamicViewClassNames.add(pinpadNumericButtonClass);
        dynamicViewClassNames.add(pinpadBackButtonClass);
        dynamicViewClassNames.add(pinpadCancelButtonClass);
        dynamicViewClassNames.add(pinpadSuccessButtonClass);
        dynamicViewClassNames.add(dynamicTextViewClass);
        dynamicViewClassNames.add(dynamicalEditTextClass);
        dynamicViewClassNames.add(dynamicImageViewClass);
        dynamicViewClassNames.add(dynamicEditableTextViewClass);
        dynamicViewClassNames.add(dynamicListViewClass);
        dynamicViewClassNames.add(amountKeyboardTextViewClass);
        dynamicViewClassNames.add(panKeyboardTextViewClass);
        dynamicViewClassNames.add(dynamicAnimatedViewClass);
        dynamicViewClassNames.add(bottomBarSerialNumberTextViewClass);
        dynamicViewClassNames.add(actionbarMenuButtonClass);
        dynamicViewClassNames.add(dynamicProgressBarClass);
        dynamicViewClassNames.add(dynamicAnimatedRelativeLayoutClass);
        dynamicViewClassNames.add(customQrScannerClass);
        dynamicViewClassNames.add(mcSuccessViewClass);
        dynamicViewClassNames.add(visaSuccessLayoutClass);
    }

    /**
     * getFields returns every public field of this class and its superclasses, which are
     * initialized first, so inherited static values are already set. Only fields carrying
     * SensitiveField are read, and none declared in this class carry it, so the 21 name fields
     * above are never added in this mode.
     */
    private static void registerAnnotatedViews() {
        for(Field field : ViewRegistry.class.getFields()) {
            SensitiveField sensitiveField = field.getAnnotation(SensitiveField.class);
            if(sensitiveField != null) {
                try {
                    // For a static field, get ignores its argument, so the empty string only fills
                    // the slot. An annotated field must be a static String; otherwise the cast or
                    // get throws an exception that is not caught here and aborts class
                    // initialization.
                    dynamicViewClassNames.add((String) field.get(""));
                } catch (IllegalAccessException e) {
                    // An access error only prints the stack trace; that field is skipped and the
                    // loop continues.
                    e.printStackTrace();
                }
            }
        }
    }
}
