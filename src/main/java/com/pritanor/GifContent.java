/*
 * Plain holder for one saved item's listing data: name, time, thumbnail bitmap and size. It also
 * has path, effect id and packed rotation fields that are set after construction.
 */
package com.pritanor;

import android.graphics.Bitmap;

public class GifContent {
    public String name = null;
    public long time = 0;
    public Bitmap thumb = null;
    public String filePath = null;
    public int width;
    public int height;
    public int effectId = 0;
    public int packedRotation;

    public GifContent(String name, long time, Bitmap thumb, int width,
            int height) {
        super();
        this.name = name;
        this.time = time;
        this.thumb = thumb;
        this.width = width;
        this.height = height;
    }

    /**
     * Width and height default to 0.
     */
    public GifContent(String name, long time, Bitmap thumb) {
        this(name, time, thumb, 0, 0);
    }

    /**
     * Frees the thumbnail's pixel memory and drops the reference, so a second call does nothing.
     */
    public void recycleBitmap() {
        if (thumb != null) {
            thumb.recycle();
            thumb = null;
        }
    }

    @Override
    public String toString() {
        // filePath, effectId and packedRotation are not included.
        return "GifContent [name=" + name + ", time=" + time + ", thumb="
                + thumb + ", width=" + width + ", height=" + height + "]";
    }

}
