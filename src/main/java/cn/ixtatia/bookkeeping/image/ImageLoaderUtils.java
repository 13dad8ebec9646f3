package cn.ixtatia.bookkeeping.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.ixtatia.base.util.GlideRequests;
import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.BookkeepingApplication;
import cn.ixtatia.bookkeeping.app.ImageUrlUtils;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.r.d.c0;
import com.bumptech.glide.load.r.d.l_2;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * 图片加载工具
 *
 */
public class ImageLoaderUtils {


    /**
     * This is 9 dp in pixels, computed once when the class loads. The application instance must
     * exist before this class is first touched.
     */
    private static final int cornerRadius = ScreenUtils.dp2px(BookkeepingApplication.getInstance(), 9.0F);

    /**
     * 加载图片
     *
     * @param imageView
     * @param url
     */
    public static void loadImage(ImageView imageView, String url) {
        // Any exception while building the request is caught and ignored, so the call just returns
        // without loading.
        try {
            DrawableTransitionOptions transitionOptions = DrawableTransitionOptions.withCrossFade();
            // The request is tied to the view's own context.
            GlideRequests.with(imageView.getContext())
                    .load(url)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .b()
                    .transition(transitionOptions)
                    .into(imageView);
        } catch (Exception ex) {

        }
    }

    /**
     * 添加圆角
     *
     * @param context
     * @param url
     * @param glideImageView
     */
    public static void loadRoundedImage(final Context context, ImageView glideImageView, String url) {
        // This is the same chain as loadRoundedImagePlace2 with a different drawable resource.
        GlideRequests.with(context)
                .load(ImageUrlUtils.photoUrl(url))
                .e(R.drawable.place3)
                .b()
                .b(new Transformation[]{new l_2(), new c0(cornerRadius)})
                .into(glideImageView);
    }

    /**
     * 加载带边框的圆形图片
     */
    public static void loadBorderedCircle(final Context context, ImageView glideImageView, String url) {
        // The border width 8 is passed as pixels, not dp, and the border is white.
        GlideRequests.with(context)
                .load(ImageUrlUtils.avatarUrl(url))
                .b(new CircleBorderTransform(8, context.getResources().getColor(android.R.color.white)))
                .into(glideImageView);
    }

    public static void loadRoundedImagePlace2(final Context context, ImageView glideImageView, String url) {
        GlideRequests.with(context)
                .load(ImageUrlUtils.photoUrl(url))
                .e(R.drawable.place2)
                .b()
                .b(new Transformation[]{new l_2(), new c0(cornerRadius)})
                .into(glideImageView);
    }

    /**
     * The url is mapped through srcUrl and no transformation is applied.
     */
    public static void loadImagePlace1(final Context context, ImageView glideImageView, String url) {
        GlideRequests.with(context)
                .load(ImageUrlUtils.srcUrl(url))
                .e(R.drawable.place1)
                .into(glideImageView);
    }

    /**
     * 加载用户头像
     */
    public static void loadUserAvatar(final Context context, ImageView glideImageView, String url) {
        GlideRequests.with(context)
                .load(ImageUrlUtils.avatarUrl(url))
                .e(R.drawable.user_01img01)
                .b(R.drawable.user_01img01)
                .d()
                .into(glideImageView);
    }

    /**
     * 加载placeholder图片
     *
     * @param context
     * @param imageView
     * @param url
     */
    public static void loadImageWithPlaceholder(final Context context, final ImageView imageView,
                                                String url) {

        // The url is loaded as given, without going through ImageUrlUtils like the other methods.
        GlideRequests.with(context)
                .load(url)
                .b(new Transformation[]{new l_2(), new c0(cornerRadius)})
                .e(R.drawable.place3)
                .into(imageView);
    }

    /**
     * This takes a Bitmap despite the parameter name, and draws the same 8 px white border as
     * loadBorderedCircle.
     */
    public static void loadBitmapCircle(final Context context, ImageView glideImageView, Bitmap url) {
        GlideRequests.with(context)
                .load(url)
                .b(new CircleBorderTransform(8, context.getResources().getColor(android.R.color.white)))
                .into(glideImageView);
    }
}
