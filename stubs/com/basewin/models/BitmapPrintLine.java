// Stand-in for the P2000L vendor SDK's bitmap print line.
package com.basewin.models;

import android.graphics.Bitmap;

public class BitmapPrintLine extends PrintLine {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
