/*
 * Groups scanner constants: camera IDs, Bundle keys for the scan dialog, numeric error codes and
 * barcode type names. InnerScannerImpl defaults to CameraID.BACK and writes the "timeOut" and
 * "cameraId" entries itself, using the same strings as the keys here.
 */
package com.selderix.sdk.scanner.utils;

public interface Constant {

    // 摄像头ID
    interface CameraID {
        //前置
        static int FRONT = 0;
        //后置
        static int BACK = 1;
    }




    /**
     * Keys in the Bundle given to startScan, which reaches CaptureDialog with only timeOut and
     * cameraId replaced by the handler.
     */
    interface Scankey {
       // 扫描界面上文字提示
        String upPromptString = "upPromptString";
        String downPromptString = "downPromptString";
        String title = "title";

        // 局部刷新
        String view_custom = "view_custom";

        //设置条码识别超时时间
        String timeOut="timeOut";
        String cameraId="cameraId";

        //禁用码制
        String codeType_disable="codeType_disable";

    }




    /**
     * Positive codes, kept apart from the negative ScannerErrorCode values passed to the listener.
     */
    interface  ErrorCode{
        int ERROR_INIT_FAIL=1;
        //重复初始化
        int ERROR_ALREADY_INIT=2;
        int ERROR_INIT_ENGINE=3;
        int ERROR_AUTH_LICENSE=4;
        int ERROR_OPEN_CAMERA=5;

    }

    /**
     * Each value is the exact string to pass, which can differ from the field name; QR_CODE, for
     * example, is "QR CODE" with a space.
     */
    public interface CodeType{
        /********************************** 一维码 ***************************************/
        String UPC_EAN_JAN = "UPC";                     // UPC/EAN/JAN
        String CODE39 = "C39";                          // CODE 39
        String CODE128 = "C128";                        // CODE 128
        String I25 = "I25";                             // Interleaved 2 of 5
        String CODE93 = "C93";                          // CODE 93
        String GS1_DATABAR = "GS1 DATABAR";             // GS1 DataBar
        String MSI_PLESSEY = "MSI";                     // MSI/PLESSEY
        String CODEBLOCK_F = "CODEBLOCK F";             // CODEBLOCK F
        /********************************** 二维码 ***************************************/
        String PDF417 = "PDF417";                       // PDF417
        String MICRO_PDF = "MICROPDF";                  // MICRO PDF
        String MAXI_CODE = "MAXICODE";                  // MAXI CODE
        String QR_CODE = "QR CODE";                     // QR CODE
        String DATA_MATRIX = "DATA MATRIX";             // DATA MATRIX
        String AZTEC = "AZTEC";                         // AZTEC
        String HANXIN = "HAXIN";                        // HANXIN
        /********************************** 其他 ***************************************/
        String MATRIX2OF5 = "MATRIX 25";                // MATRIX 25
        String TRIOPTIC = "TRIOPTIC";                   // TRIOPTIC
        String STRT25 = "STRAIGHT 25";                  // STR-T25
        String TELEPEN = "TELEPEN";                     // TELEPEN
        String CODE_11 = "C11";                         // CODE 11
    }

}
