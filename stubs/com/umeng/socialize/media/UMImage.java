/*
 * Stand-in for the Umeng share SDK, for runs and tests here: an image to share, from a drawable
 * resource or a bitmap, with an optional thumbnail.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    /** How the image would be shrunk before sending; null sends it as it is. The stand-in sends nothing. */
    public CompressStyle compressStyle = CompressStyle.SCALE;

    private final int resId;
    private final Bitmap bitmap;
    private UMImage thumb;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.resId = 0;
        this.bitmap = bitmap;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public enum CompressStyle {
        SCALE,
        QUALITY
    }
}
