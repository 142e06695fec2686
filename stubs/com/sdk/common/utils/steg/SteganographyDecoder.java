// Stand-in for the extractor of the key hidden in the logo (not in the tree): it returns no key,
// an empty PEM text, so the registrar stores no generic key and goes on with the request.
package com.sdk.common.utils.steg;

public class SteganographyDecoder {
    public byte[] decode(ImageSteganography image) {
        return new byte[0];
    }
}
