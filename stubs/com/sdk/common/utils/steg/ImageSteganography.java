// Stand-in for the image carrier of the key hidden in the logo (the class and the logo are not in
// the tree): it loads no image, so nothing can be extracted from it.
package com.sdk.common.utils.steg;

import android.content.Context;

public class ImageSteganography {
    public void loadLogo(Context context) {
    }
}
