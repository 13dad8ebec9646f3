package cn.ixtatia.bookkeeping.image;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedCornersTransformTest {

    @Test
    public void eachTransformRoundsWithItsOwnRadius() {
        RoundedCornersTransform small = new RoundedCornersTransform();
        RoundedCornersTransform large = new RoundedCornersTransform(40);
        Bitmap square = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        // 10 px in from the corner: kept by a 4 dp corner, cut off by a 40 dp one (density 1)
        assertEquals(Color.RED, small.transform(new BitmapPoolAdapter(), square, 200, 200).getPixel(10, 10));
        assertEquals(0, Color.alpha(large.transform(new BitmapPoolAdapter(), square, 200, 200).getPixel(10, 10)));
    }
}
