// Stand-in for the UVC camera library's Size (not served by any registry): one preview size.
package com.serenegiant.usb;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
