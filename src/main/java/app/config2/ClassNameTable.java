package app.config2;

import annotations.SensitiveField;

// Fully qualified class names
public class ClassNameTable {

    /**
     * Each field holds a fully qualified class name of a control that the Tap2Phone layouts
     * (layoutsv2.apk) name as their tag: D the Dynamic controls, P the pin pad buttons, A, B, C, M
     * and V the action bar menu button, serial number bar, QR scanner and the two success views.
     * A value must match the package and class name exactly, including case. The fields are
     * public, static and not final, so any code can reassign them at runtime.
     */
    @SensitiveField
    public static String classD1 = "com.torrovik.cardterminal.ui.controls.DynamicAnimatedRelativeLayout";

    @SensitiveField
    public static String classD2 = "com.torrovik.cardterminal.ui.controls.DynamicAnimatedView";

    @SensitiveField
    public static String classD3 = "com.torrovik.cardterminal.ui.controls.DynamicButton";

    @SensitiveField
    public static String classD4 = "com.torrovik.cardterminal.ui.controls.DynamicEditableTextView";

    @SensitiveField
    public static String classD5 = "com.torrovik.cardterminal.ui.controls.DynamicEditableTextViewWithKeyboardForAmount";

    @SensitiveField
    public static String classD6 = "com.torrovik.cardterminal.ui.controls.DynamicEditableTextViewWithKeyboardForPan";

    @SensitiveField
    public static String classD7 = "com.torrovik.cardterminal.ui.controls.DynamicImageButton";

    @SensitiveField
    public static String classD8 = "com.torrovik.cardterminal.ui.controls.DynamicImageView";

    @SensitiveField
    public static String classD9 = "com.torrovik.cardterminal.ui.controls.DynamicListView";

    @SensitiveField
    public static String classD10 = "com.torrovik.cardterminal.ui.controls.DynamicProgressBar";

    @SensitiveField
    public static String classD11 = "com.torrovik.cardterminal.ui.controls.DynamicShareButton";

    @SensitiveField
    public static String classD12 = "com.torrovik.cardterminal.ui.controls.DynamicTextView";

    @SensitiveField
    public static String classD13 = "com.torrovik.cardterminal.ui.controls.DynamicalEditText";

    @SensitiveField
    public static String classP1 = "com.torrovik.cardterminal.ui.controls.PinpadBackDynamicButton";

    @SensitiveField
    public static String classP2 = "com.torrovik.cardterminal.ui.controls.PinpadCancelDynamicButton";

    @SensitiveField
    public static String classP4 = "com.torrovik.cardterminal.ui.controls.PinpadNumericDynamicButton";

    @SensitiveField
    public static String classP5 = "com.torrovik.cardterminal.ui.controls.PinpadSuccessDynamicButton";

    @SensitiveField
    public static String classA = "com.torrovik.cardterminal.ui.controls.ActionbarMenuButton";

    @SensitiveField
    public static String classC = "com.torrovik.cardterminal.ui.controls.CustomQrScanner";

    @SensitiveField
    public static String classM = "com.torrovik.cardterminal.ui.controls.MCSuccessView";

    @SensitiveField
    public static String classB = "com.torrovik.cardterminal.ui.controls.BottomBarSerialNumberTextView";

    @SensitiveField
    public static String classV = "com.torrovik.cardterminal.ui.controls.VisaSuccessLayout";

}
