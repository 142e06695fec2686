/*
 * Public mutable fields that Decoder.decodeImage passes to its native call together with the image
 * bytes.
 */
package com.talrolia.decoder;

public class DecodeResult {
    public byte[] imageData;
    public String barcodeData;
    public byte codeId ;
    public byte aimId ;
    public byte aimModifier ;
    public int barcodeLength ;
    public int imageWidth ;
    public int imageHeight ;
    public int searchLimit ;
    public int attemptLimit ;
}
