// Stand-in for the ZBar image class (the ZBar Android library and its native code are not served
// by a registry): a frame of 8-bit grey ("Y800") pixels, or of NV21 data whose first plane is grey.
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void destroy() {
        data = null;
    }
}
