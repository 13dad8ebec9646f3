/*
 * Crops a Glide bitmap to its centred largest square, paints that square as a filled circle, then
 * strokes a ring of the given width and colour over its edge. The constructor builds the border
 * Paint once, and each transform call reuses it through cropCircle, which takes its output bitmap
 * from Glide's pool when it can. Every CircleBorderTransform counts as equal, and the hash and
 * disk cache key use only the class name, so different border widths or colours produce the same
 * cache identity.
 */
package cn.ixtatia.bookkeeping.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 圆形裁剪并绘制边框
 */
public class CircleBorderTransform extends BitmapTransformation {

    private final String className = CircleBorderTransform.class.getName();
    private Paint borderPaint;
    private float borderWidth;
    private int borderColor;

    public CircleBorderTransform(float borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setDither(true);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool, toTransform);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleBorderTransform;
    }

    @Override
    public int hashCode() {
        return className.hashCode();
    }

    private Bitmap cropCircle(BitmapPool pool, Bitmap toTransform) {
        // The square side is the shorter edge and the offsets centre it: a 200x100 source gives
        // size 100, x 50, y 0.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);

        // A new ARGB_8888 bitmap is created when the pool returns none.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP shading maps the square's pixels from the canvas origin, which lines up because
        // the square and the result are both size x size.
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        // A stroke is centred on its path, so the radius is pulled in by half the width to keep
        // the ring inside the bitmap: size 100 and width 8 give r 50, rb 46, and a ring covering
        // radii 42 to 50.
        float rb = (size - borderWidth) / 2f;
        canvas.drawCircle(r, r, r, paint);
        canvas.drawCircle(r, r, rb, borderPaint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Only the class name goes into the key, with nothing from borderWidth or borderColor.
        messageDigest.update(className.getBytes(Key.CHARSET));
    }
}
