/*
 * Mutable holder for image bytes, stored by reference and passed through ImageListener.onImage.
 */
package com.mf.mpos.lefu;

public class ImageHolder
{
    private byte[] image;

    public void setImage(byte[] image)
    {
        this.image = image;
    }

    public byte[] getImage() {
        return this.image;
    }
}
