/*
 * Keeps process-wide typefaces, drawables and bitmaps in three separate concurrent maps keyed by
 * name, so one name can hold a different entry in each. Entries stay until clear empties all
 * three; nothing evicts or replaces them except another put under the same name.
 */
package com.sdk.common.ui;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of Typefaces, Drawables and Bitmaps, looked up by name.
 */
public class ResourceCache {

    /**
     * Built when the class loads, so getInstance needs no locking and always returns the same
     * object.
     */
    private static final ResourceCache instance = new ResourceCache();

    /**
     * The map of the Typeface objects
     */
    private ConcurrentHashMap<String, Typeface> typefaces;

    /**
     * The map of the Drawable objects
     */
    private ConcurrentHashMap<String, Drawable> drawables;

    /**
     * The map of the Bitmap objects
     */
    private ConcurrentHashMap<String, Bitmap> bitmaps;


    public static ResourceCache getInstance(){
        return instance;
    }

    private ResourceCache(){
        typefaces = new ConcurrentHashMap<String, Typeface>();
        drawables = new ConcurrentHashMap<String, Drawable>();
        bitmaps = new ConcurrentHashMap<String, Bitmap>();
    }

    public boolean hasTypeface(String typefaceName) {
        return typefaces.containsKey(typefaceName);
    }

    public void putTypeface(String typefaceName, Typeface typeface) {
        // Skips null because ConcurrentHashMap rejects null values; for the same reason
        // getTypeface returning null means the name is not cached. A null name still throws.
        if (typeface != null) {
            typefaces.put(typefaceName, typeface);
        }
    }

    public Typeface getTypeface(String typefaceName) {
        return typefaces.get(typefaceName);
    }

    public boolean hasDrawable(String drawableName) {
        return drawables.containsKey(drawableName);
    }

    public void putDrawable(String drawableName, Drawable image) {
        if (image != null) {
            drawables.put(drawableName, image);
        }
    }

     public Bitmap getBitmap(String drawableName) {
        return bitmaps.get(drawableName);
    }


    public boolean hasBitmap(String drawableName) {
        return bitmaps.containsKey(drawableName);
    }

    public void putBitmap(String drawableName, Bitmap image) {
        if (image != null) {
            bitmaps.put(drawableName, image);
        }
    }


    public Drawable getDrawable(String drawableName) {
        return drawables.get(drawableName);
    }

    /**
     * Clear the cache.
     */
    public void clear(){
        // The maps are emptied one after another, so a concurrent reader may briefly see typefaces
        // gone while drawables remain.
        typefaces.clear();
        drawables.clear();
        bitmaps.clear();
    }
}
