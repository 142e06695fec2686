package app.config2;

import annotations.SensitiveField;

// Fully qualified class names
public class ClassNameTable {

    /**
     * Each field holds a fully qualified class name, so a value must match the package and class
     * name exactly, including case. The fields are public, static and not final, so any code can
     * reassign them at runtime.
     */
    @SensitiveField
    public static String classD1 = "com.torrovik.cardterminal.z.w.d1";

    @SensitiveField
    public static String classD2 = "com.torrovik.cardterminal.z.w.d2";

    @SensitiveField
    public static String classD3 = "com.torrovik.cardterminal.z.w.d3";

    @SensitiveField
    public static String classD4 = "com.torrovik.cardterminal.z.w.d4";

    @SensitiveField
    public static String classD5 = "com.torrovik.cardterminal.z.w.d5";

    @SensitiveField
    public static String classD6 = "com.torrovik.cardterminal.z.w.d6";

    @SensitiveField
    public static String classD7 = "com.torrovik.cardterminal.z.w.d7";

    @SensitiveField
    public static String classD8 = "com.torrovik.cardterminal.z.w.d8";

    @SensitiveField
    public static String classD9 = "com.torrovik.cardterminal.z.w.d9";

    @SensitiveField
    public static String classD10 = "com.torrovik.cardterminal.z.w.d10";

    @SensitiveField
    public static String classD11 = "com.torrovik.cardterminal.z.w.d11";

    @SensitiveField
    public static String classD12 = "com.torrovik.cardterminal.z.w.d12";

    @SensitiveField
    public static String classD13 = "com.torrovik.cardterminal.z.w.d13";

    /**
     * The P entries follow the same package path as the D entries above.
     */
    @SensitiveField
    public static String classP1 = "com.torrovik.cardterminal.z.w.p1";

    @SensitiveField
    public static String classP2 = "com.torrovik.cardterminal.z.w.p2";

    @SensitiveField
    public static String classP4 = "com.torrovik.cardterminal.z.w.p4";

    @SensitiveField
    public static String classP5 = "com.torrovik.cardterminal.z.w.p5";

    @SensitiveField
    public static String classA = "com.torrovik.cardterminal.z.w.a";

    @SensitiveField
    public static String classC = "com.torrovik.cardterminal.z.w.c";

    @SensitiveField
    public static String classM = "com.torrovik.cardterminal.z.w.m";

    @SensitiveField
    public static String classB = "com.torrovik.cardterminal.z.w.b";

    @SensitiveField
    public static String classV = "com.torrovik.cardterminal.z.w.v";

}
