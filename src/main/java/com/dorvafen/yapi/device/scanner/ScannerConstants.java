package com.dorvafen.yapi.device.scanner;

/**
 * Parameter keys and code tables for the scanner. Key strings are matched exactly and are
 * case-sensitive, so changing their text changes the key. In ShortConstants each name's number
 * equals its value, for example SHORT_CODE_300 is 300. The numbers are not contiguous, since 32,
 * 33 and 53 are absent, so none can be derived by counting. In ByteConstants, names from
 * BYTE_CODE_13 onward no longer match their values, and values repeat across groups. BYTE_CODE_13
 * and BYTE_CODE_16 are both 0x00, like BYTE_CODE_0. BYTE_CODE_14 is 0x07, like BYTE_CODE_7.
 * BYTE_CODE_17 and BYTE_CODE_19 are 0x01. A byte's meaning therefore depends on the setting it is
 * used with, and it cannot be told apart by value alone. All short values fit within a signed
 * short.
 */
public class ScannerConstants {

    /**扫码设备所用的模块*/
    public static final String KEY_SCANNER_TYPE = "scanner_type";

    /**是否使用默认配置*/
    public static final String KEY_USE_DEFAULT = "isUseDefault";

    /**扫码不退出*/
    public static final String KEY_KEEP_SCAN = "KEEP_SCAN";

    /**斑马设备的配置参数*/
    public static final String KEY_ZEBRA_PARAM = "ZEBRA_PARAM";

    /**所使用的摄像头的类型，可具体到哪个摄像头*/
    public static final String KEY_CAMERA_TYPE = "camera_type";


    /**
     * 设置扫码设备时，需要设置的参数类型(byte型)
     */
    public static class ByteConstants {

        /**开启缓存方式的字节常量*/
        public static final byte BYTE_CODE_0 = (byte)0x00;

        /**关闭缓存方式的字节常量*/
        public static final byte BYTE_CODE_1 = (byte)0x01;

        /**前置摄像头*/
        public static final byte BYTE_CODE_2 = (byte)0x02;

        /**后置摄像头*/
        public static final byte BYTE_CODE_3 = (byte)0x03;

        /**摄像头id*/
        public static final byte BYTE_CODE_4 = (byte)0x04;

        /**使用关闭模式*/
        public static final byte BYTE_CODE_5 = (byte)0x05;

        /**使用点亮二维码模式*/
        public static final byte BYTE_CODE_6 = (byte)0x06;

        /**使用唯冠的扫码模块*/
        public static final byte BYTE_CODE_7 = (byte)0x07;

        /**使用柯达扫码模块*/
        public static final byte BYTE_CODE_8 = (byte)0x08;

        /**使用斑马扫码模块*/
        public static final byte BYTE_CODE_9 = (byte)0x09;

        /******************设置斑马扫码模块参数*****************/
        /**自动对焦设置扫描模式*/
        public static final byte BYTE_CODE_10 = (byte)0x0A;

        /**持续扫描模式*/
        public static final byte BYTE_CODE_11= (byte)0x0B;

        /**单次扫描模式*/
        public static final byte BYTE_CODE_12= (byte)0x0C;


        /******************设置唯冠扫码模块参数*****************/
        /**关闭扫码*/
        public static final byte BYTE_CODE_13 = (byte)0x00;

        /**OEM模式*/
        public static final byte BYTE_CODE_14 = (byte)0x07;

        /**Scan2Key模式*/
        public static final byte BYTE_CODE_15 = (byte)0x09;

        /**单击扫码*/
        public static final byte BYTE_CODE_16 = (byte)0x00;

        /**持续扫码*/
        public static final byte BYTE_CODE_17 = (byte)0x01;

        /**自动扫码*/
        public static final byte BYTE_CODE_18 = (byte)0x02;

        /**省电模式*/
        public static final byte BYTE_CODE_19 = (byte)0x01;

        /**连续扫描最小间隔时间*/
        public static final byte BYTE_CODE_20 = (byte)0x03;

        /**连续+聚焦模式*/
        public static final byte BYTE_CODE_21 = (byte)0x04;

    }

    /**
     * 设置扫码设置时，需要设置的参数类型(short型)
     */
    public static class ShortConstants {

        /**QR Code*/
        public static final short SHORT_CODE_0 = (short)0;

        /**Aztec Code*/
        public static final short SHORT_CODE_1 = (short)1;

        /**Datamatrix Code*/
        public static final short SHORT_CODE_2 = (short)2;

        /**MaxiCode*/
        public static final short SHORT_CODE_3 = (short)3;

        /**Micro QR code*/
        public static final short SHORT_CODE_4 = (short)4;

        /**Micro PDF417*/
        public static final short SHORT_CODE_5 = (short)5;

        /**Aztec Runes*/
        public static final short SHORT_CODE_6 = (short)6;

        /**Code 128*/
        public static final short SHORT_CODE_7 = (short)7;

        /**GS1-128*/
        public static final short SHORT_CODE_8 = (short)8;

        /**ISBT128*/
        public static final short SHORT_CODE_9 = (short)9;

        /**Code 39*/
        public static final short SHORT_CODE_10 = (short)10;

        /**Code93*/
        public static final short SHORT_CODE_11 = (short)11;

        /**UPC/EAN*/
        public static final short SHORT_CODE_12 = (short)12;

        /**UPC-A*/
        public static final short SHORT_CODE_13 = (short)13;

        /**UPC-A Check digit*/
        public static final short SHORT_CODE_14 = (short)14;

        /**UPC-A Preamble*/
        public static final short SHORT_CODE_15 = (short)15;

        /**UCB-A Number system*/
        public static final short SHORT_CODE_16 = (short)16;

        /**UCB-E*/
        public static final short SHORT_CODE_17 = (short)17;

        /**UCB-E1*/
        public static final short SHORT_CODE_18 = (short)18;

        /**EAN-8*/
        public static final short SHORT_CODE_19 = (short)19;

        /**EAN-13*/
        public static final short SHORT_CODE_20 = (short)20;

        /**EAN-8 Zero Extend*/
        public static final short SHORT_CODE_21 = (short)21;

        /**ISSN(EAN-13)*/
        public static final short SHORT_CODE_22 = (short)22;

        /**Interleaved 2 of 5*/
        public static final short SHORT_CODE_23 = (short)23;

        /**Interleaved 2 of 5 Length1[1-80]*/
        public static final short SHORT_CODE_24 = (short)24;

        /**Interleaved 2 of 5 Length2[1-80]*/
        public static final short SHORT_CODE_25 = (short)25;

        /**Interleaved 2 of 5 check digit*/
        public static final short SHORT_CODE_26 = (short)26;

        /**Interleaved 2 of 5 Reduced Quiet Zone*/
        public static final short SHORT_CODE_27 = (short)27;

        /**Interleaved 2 of 2 Convert to EAN/UPC*/
        public static final short SHORT_CODE_28 = (short)28;

        /**Matrix 2 of 5*/
        public static final short SHORT_CODE_29 = (short)29;

        /**Matrix 2 of 5 Length 1 [1-80]*/
        public static final short SHORT_CODE_30 = (short)30;

        /**Matrix 2 of 5 Length 2 [1-80]*/
        public static final short SHORT_CODE_31 = (short)31;

        /**Matrix 2 of 5 Check digit*/
        public static final short SHORT_CODE_34 = (short)34;

        /**Matrix 2 of 5 Reduced Quiet Zone*/
        public static final short SHORT_CODE_35 = (short)35;

        /**Matrix 2 of 5 Convert to EAN/UPC*/
        public static final short SHORT_CODE_36 = (short)36;

        /**Codabar*/
        public static final short SHORT_CODE_37 = (short)37;

        /**Codabar ABC Concatenation*/
        public static final short SHORT_CODE_38 = (short)38;

        /**Codabar ABC Format*/
        public static final short SHORT_CODE_39 = (short)39;

        /**Codabar ABCD/TN*E-a-b-c-d/TN*ESlra*b*c*d Format*/
        public static final short SHORT_CODE_40 = (short)40;

        /**Codabar Length 1[1-80]*/
        public static final short SHORT_CODE_41 = (short)41;

        /**Codabar Length 2[1-80]*/
        public static final short SHORT_CODE_42 = (short)42;

        /**Codabar Send Start/Stop*/
        public static final short SHORT_CODE_43 = (short)43;

        /**Codabar Check Digit*/
        public static final short SHORT_CODE_44 = (short)44;

        /**Codabar Clocked Start/Stop Transmit*/
        public static final short SHORT_CODE_45 = (short)45;

        /**Codabar Reduced Quiet Zone*/
        public static final short SHORT_CODE_46 = (short)46;

        /**MSI*/
        public static final short SHORT_CODE_47 = (short)47;

        /**MSI Length 1[1-80]*/
        public static final short SHORT_CODE_48 = (short)48;

        /**MSI Length 2[1-80]*/
        public static final short SHORT_CODE_49 = (short)49;

        /**MSI Check digit*/
        public static final short SHORT_CODE_50 = (short)50;

        /**MSI Transmit check digit*/
        public static final short SHORT_CODE_51 = (short)51;

        /**MSI Two Check Digits*/
        public static final short SHORT_CODE_52 = (short)52;

        /**GS1 DataBar-14*/
        public static final short SHORT_CODE_54 = (short)54;

        /**GS1 DataBar Limited*/
        public static final short SHORT_CODE_55 = (short)55;

        /**Chinese 2 of 5*/
        public static final short SHORT_CODE_77 = (short)77;

        /**Korea 3 of 5*/
        public static final short SHORT_CODE_78 = (short)78;

        /**Bookland EAN-13*/
        public static final short SHORT_CODE_80 = (short)80;

        /**GS1 DataBar Expanded*/
        public static final short SHORT_CODE_82 = (short)82;

        /**US POSTNET*/
        public static final short SHORT_CODE_83 = (short)83;

        /**US Planet*/
        public static final short SHORT_CODE_84 = (short)84;

        /**UK POSTAL (CODE39)*/
        public static final short SHORT_CODE_85 = (short)85;

        /**Japan POSTAL*/
        public static final short SHORT_CODE_86 = (short)86;

        /**Australlia POSTAL(CUSturner Barcode C)*/
        public static final short SHORT_CODE_89 = (short)89;

        /**Netherlands KIX(CUSturner Barcode C)*/
        public static final short SHORT_CODE_90 = (short)90;

        /**USPS 4 State (CUSturner Barcode C)*/
        public static final short SHORT_CODE_91 = (short)91;

        /**UPU FICS POSTAL*/
        public static final short SHORT_CODE_93 = (short)93;

        /**Composite Codes*/
        public static final short SHORT_CODE_94 = (short)94;

        /**Composite Codes C*/
        public static final short SHORT_CODE_95 = (short)95;

        /**Supplemental 2*/
        public static final short SHORT_CODE_96 = (short)96;

        /**PDF 417*/
        public static final short SHORT_CODE_123 = (short)123;

        /**Chinese Sensible (Han Xin) Code*/
        public static final short SHORT_CODE_136 = (short)136;

        /**Global Prefix*/
        public static final short SHORT_CODE_137 = (short)137;

        /**Global Suffix*/
        public static final short SHORT_CODE_138 = (short)138;

        /**Transmit UPC-A Check Digit*/
        public static final short SHORT_CODE_209 = (short)209;

        /**Transmit UPC-E Check Digit*/
        public static final short SHORT_CODE_210 = (short)210;

        /**QR Code Orientation Requirement*/
        public static final short SHORT_CODE_223 = (short)223;

        /**Code 128 Emulation*/
        public static final short SHORT_CODE_227 = (short)227;

        /**Convert UPC-A to EAN-13*/
        public static final short SHORT_CODE_231 = (short)231;


        /**GT Series(GT1000/GT1001),AN Series(AN60,AN30,AN210,AN220)*/
        public static final short SHORT_CODE_290 = (short)290;

        /**Trigger Link Mode*/
        public static final short SHORT_CODE_291 = (short)291;

        /**Conversion of Code39 to Codabar*/
        public static final short SHORT_CODE_292 = (short)292;

        /**Decode mirror image(reversed)barcodes*/
        public static final short SHORT_CODE_293 = (short)293;

        /**Transmit Code 39 Check Digit*/
        public static final short SHORT_CODE_294 = (short)294;

        /**Disable Auto Rotation*/
        public static final short SHORT_CODE_298 = (short)298;


        /**Scan Mode*/
        public static final short SHORT_CODE_300 = (short)300;


        /**Aimer Mode Timeout*/
        public static final short SHORT_CODE_301 = (short)301;


        /**Illumination Mode*/
        public static final short SHORT_CODE_302 = (short)302;


        /**Trigger Mode Timeout*/
        public static final short SHORT_CODE_303 = (short)303;


        /**Trigger Mode Timeout*/
        public static final short SHORT_CODE_304 = (short)304;


        /**Scan Angle*/
        public static final short SHORT_CODE_305 = (short)305;


        /**Decode Session TimeOut*/
        public static final short SHORT_CODE_306 = (short)306;

        /**Decode LED Mode*/
        public static final short SHORT_CODE_313 = (short)313;


        /**Get Scan Times*/
        public static final short SHORT_CODE_314 = (short)314;

        /**Set Scan Times*/
        public static final short SHORT_CODE_315 = (short)315;

        /**Get Scanner Cycle*/
        public static final short SHORT_CODE_316 = (short)316;

        /**Set Scanner Cycle*/
        public static final short SHORT_CODE_317 = (short)317;

        /**Scanner Sleep*/
        public static final short SHORT_CODE_318 = (short)318;

        /**UPC symbology GTIN-13*/
        public static final short SHORT_CODE_323 = (short)323;

        /**UPC symbology GTIN-13 Lead Function*/
        public static final short SHORT_CODE_324 = (short)324;

        /**UPC symbology GTIN-13 Lead Function 2*/
        public static final short SHORT_CODE_326 = (short)326;

        /**Get white balance*/
        public static final short SHORT_CODE_338 = (short)338;

        /**Gray bar threshold*/
        public static final short SHORT_CODE_339 = (short)339;

        /**Auto focus*/
        public static final short SHORT_CODE_340 = (short)340;

        /**Zoom*/
        public static final short SHORT_CODE_341 = (short)341;

        /**CONTRAST*/
        public static final short SHORT_CODE_342 = (short)342;

        /**UPC symbology GTIN-128*/
        public static final short SHORT_CODE_344 = (short)344;

        /**query the suspense time of the scan head*/
        public static final short SHORT_CODE_361 = (short)361;

        /**DPM IMAGE THRESHOLD(P100)*/
        public static final short SHORT_CODE_366 = (short)366;

        /**SCANNING ANGLE*/
        public static final short SHORT_CODE_367 = (short)367;

        /**ILLUMINATION SWITCHING*/
        public static final short SHORT_CODE_371 = (short)371;

        /**Sound Volume(Zebra)*/
        public static final short SHORT_CODE_381 = (short)381;

        /**Imager lighting mode*/
        public static final short SHORT_CODE_397 = (short)397;

        /**Whether to switch the underlying algorithm in OEM mode*/
        public static final short SHORT_CODE_402 = (short)402;

        /**Get the type of the scan*/
        public static final short SHORT_CODE_408 = (short)408;

        /**AIMING LINE WIDTH(P100)*/
        public static final short SHORT_CODE_421 = (short)421;

        /**GET CODE CONSOLE VERSION*/
        public static final short SHORT_CODE_427 = (short)427;

        /**Brightness level (light)*/
        public static final short SHORT_CODE_537 = (short)537;

        /**Trigger continuous scan interval*/
        public static final short SHORT_CODE_564 = (short)564;

        /**Set the buzzer parameter (low level)*/
        public static final short SHORT_CODE_573 = (short)573;

        /**Set the buzzer parameter (high level)*/
        public static final short SHORT_CODE_574 = (short)574;

        /**Do buzzer, for BF3000*/
        public static final short SHORT_CODE_576 = (short)576;

        /**Global scan frame definition for Kedata module.*/
        public static final short SHORT_CODE_577 = (short)577;

        /**Rectangle frame parameter setting.*/
        public static final short SHORT_CODE_578 = (short)578;

        /**Custom point in the view frame.*/
        public static final short SHORT_CODE_579 = (short)579;

        /**Get custom point in the view frame.*/
        public static final short SHORT_CODE_580 = (short)580;

        /**Center point alignment switch.*/
        public static final short SHORT_CODE_581 = (short)581;

        /**Gain adjust sensitivity control.*/
        public static final short SHORT_CODE_586 = (short)586;

        /**Remove or keep 0 of numeric code.*/
        public static final short SHORT_CODE_587 = (short)587;

        /**Get remove or keep 0 of numeric code.*/
        public static final short SHORT_CODE_588 = (short)588;

        /**Sleep.*/
        public static final short SHORT_CODE_589 = (short)589;

        /**Set the light brightness.*/
        public static final short SHORT_CODE_590 = (short)590;

        /**Get common buzzer light configuration.*/
        public static final short SHORT_CODE_592 = (short)592;

        /**OEM (For module enumeration acquisition, custom OEM configuration parameters).*/
        public static final short SHORT_CODE_611 = (short)611;

        /**Set Scanner Enable.*/
        public static final short SHORT_CODE_617 = (short)617;

        /**Set Trigger Mode.*/
        public static final short SHORT_CODE_618 = (short)618;

        /**Get Trigger Mode.*/
        public static final short SHORT_CODE_619 = (short)619;

        /**Set Light Mode.*/
        public static final short SHORT_CODE_620 = (short)620;

        /**Get Light Mode.*/
        public static final short SHORT_CODE_621 = (short)621;

        /**Set Aim Mode.*/
        public static final short SHORT_CODE_622 = (short)622;

        /**Get Aim Mode.*/
        public static final short SHORT_CODE_623 = (short)623;

        /**Get Firmware Version.*/
        public static final short SHORT_CODE_672 = (short)672;

        /**Enable COB symbology.*/
        public static final short SHORT_CODE_716 = (short)716;

        /**Enable IATA Code-2of5 symbology.*/
        public static final short SHORT_CODE_718 = (short)718;

        /**Code 128 security.*/
        public static final short SHORT_CODE_728 = (short)728;

        /**Aztec security.*/
        public static final short SHORT_CODE_730 = (short)730;

        /**Get precision position(Dynasun, Kcosee).*/
        public static final short SHORT_CODE_761 = (short)761;

        /**Set precision position(Dynasun, Kcosee).*/
        public static final short SHORT_CODE_762 = (short)762;

        /**Set the BF3000 engine shutdown and boot*/
        public static final short SHORT_CODE_900 = (short)900;

        /**Allows to set up a delay before disabling illumination and aimer beams (C00).*/
        public static final short SHORT_CODE_901 = (short)901;

        /**Set up the controlled pause after each decoding of a label (C00).*/
        public static final short SHORT_CODE_902 = (short)902;

        /**Turn to reference position (C00).*/
        public static final short SHORT_CODE_905 = (short)905;

        /**Dynasun brightness adjustment, antiflash setting.*/
        public static final short SHORT_CODE_1121 = (short)1121;

        /**Set high sensitivity mode.*/
        public static final short SHORT_CODE_1167 = (short)1167;

        /**Set TE primary time.*/
        public static final short SHORT_CODE_1168 = (short)1168;
    }

}
