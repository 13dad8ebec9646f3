/*
 * Centre-crops a Glide bitmap to the requested output size, then redraws it into a bitmap of the
 * same size shaped as a rounded rectangle. The corner radius is fixed in pixels at construction
 * from a dp value, and the no-argument constructor uses 4 dp. getId combines the class name with
 * the rounded radius, while updateDiskCacheKey writes nothing to the digest.
 */
package cn.ixtatia.bookkeeping.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class RoundedCornersTransform extends BitmapTransformation {

    private float radius = 0f;

    public RoundedCornersTransform() {
        this(4);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first makes the rounded rectangle match the output bounds.
        Bitmap centerCropBitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return roundCorners(pool, centerCropBitmap);
    }

    public RoundedCornersTransform(int dp) {
        // The system display density converts dp to pixels: density 2.0 and the default 4 dp give
        // a radius of 8.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        // A null source gives a null result.
        if (source == null) return null;

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // The shader fills only the rounded shape, so the source pixels appear everywhere except
        // the four corners.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    public String getId() {
        // A radius of 8.0 gives the class name followed by "8".
        return RoundedCornersTransform.class.getName() + Math.round(radius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
