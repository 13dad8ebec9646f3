/*
 * Static helpers that start Glide requests for the app's image slots. Most methods pass the url
 * through an ImageUrlUtils mapping (srcUrl, photoUrl or avatarUrl), set a placeholder drawable and
 * apply a crop: centre crop, centre crop plus rounded corners of cornerRadius, Glide's circleCrop,
 * or CircleBorderTransform with an 8 px white ring. loadImage(ImageView, String) and
 * loadImageWithPlaceholder use the raw url, and loadBitmapCircle loads a Bitmap that is already in
 * memory. Each request is bound to the given Context, or to the ImageView's own context when none
 * is passed.
 */
package cn.ixtatia.bookkeeping.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.ixtatia.base.util.GlideApp;
import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.BookkeepingApplication;
import cn.ixtatia.bookkeeping.app.ImageUrlUtils;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * 图片加载工具
 *
 */
public class ImageLoaderUtils {


    /**
     * This is computed once when the class loads, so BookkeepingApplication.getInstance() must
     * already be usable before any of these methods is first called.
     */
    private static final int cornerRadius = ScreenUtils.dp2px(BookkeepingApplication.getInstance(), 9.0F);

    /**
     * 加载图片
     *
     * @param imageView
     * @param url
     */
    public static void loadImage(ImageView imageView, String url) {
        // Any exception thrown while building or starting the request is caught and ignored, so
        // the caller sees no error and the view keeps whatever it showed before.
        try {
            DrawableTransitionOptions transitionOptions = DrawableTransitionOptions.withCrossFade();
            // The request uses the view's own context, decodes as ARGB_8888 and cross-fades the
            // loaded image in over the old content.
            GlideApp.with(imageView.getContext())
                    .load(url)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .centerCrop()
                    .transition(transitionOptions)
                    .into(imageView);
        } catch (Exception ex) {

        }
    }

    /**
     * Loads a category icon; the url goes through srcUrl, like the icons of loadImagePlace1.
     */
    public static void loadImage(Context context, ImageView imageView, String url) {
        // This request has no placeholder and no transformation.
        GlideApp.with(context)
                .load(ImageUrlUtils.srcUrl(url))
                .into(imageView);
    }

    /**
     * 添加圆角
     *
     * @param context
     * @param url
     * @param glideImageView
     */
    public static void loadRoundedImage(final Context context, ImageView glideImageView, String url) {
        // Corners are rounded after a centre crop, so they fall on the edges of the cropped image.
        GlideApp.with(context)
                .load(ImageUrlUtils.photoUrl(url))
                .placeholder(R.drawable.place3)
                .centerCrop()
                .transform(new CenterCrop(), new RoundedCorners(cornerRadius))
                .into(glideImageView);
    }

    /**
     * 加载带边框的圆形图片
     */
    public static void loadBorderedCircle(final Context context, ImageView glideImageView, String url) {
        // The border width is passed to setStrokeWidth, so the 8 is in pixels and does not scale
        // with screen density.
        GlideApp.with(context)
                .load(ImageUrlUtils.avatarUrl(url))
                .transform(new CircleBorderTransform(8, context.getResources().getColor(android.R.color.white)))
                .into(glideImageView);
    }

    /**
     * This is the same as loadRoundedImage except that it shows place2 while loading.
     */
    public static void loadRoundedImagePlace2(final Context context, ImageView glideImageView, String url) {
        GlideApp.with(context)
                .load(ImageUrlUtils.photoUrl(url))
                .placeholder(R.drawable.place2)
                .centerCrop()
                .transform(new CenterCrop(), new RoundedCorners(cornerRadius))
                .into(glideImageView);
    }

    /**
     * The url goes through srcUrl, and place1 shows while loading, with no crop applied.
     */
    public static void loadImagePlace1(final Context context, ImageView glideImageView, String url) {
        GlideApp.with(context)
                .load(ImageUrlUtils.srcUrl(url))
                .placeholder(R.drawable.place1)
                .into(glideImageView);
    }

    /**
     * 加载用户头像
     */
    public static void loadUserAvatar(final Context context, ImageView glideImageView, String url) {
        // The same drawable serves as placeholder and error image, so a failed load leaves the
        // default avatar showing.
        GlideApp.with(context)
                .load(ImageUrlUtils.avatarUrl(url))
                .placeholder(R.drawable.user_01img01)
                .error(R.drawable.user_01img01)
                .circleCrop()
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

        // The url is loaded as given, without any ImageUrlUtils mapping.
        GlideApp.with(context)
                .load(url)
                .transform(new CenterCrop(), new RoundedCorners(cornerRadius))
                .placeholder(R.drawable.place3)
                .into(imageView);
    }

    /**
     * Draws the same 8 px white border as loadBorderedCircle.
     */
    public static void loadBitmapCircle(final Context context, ImageView glideImageView, Bitmap bitmap) {
        // An in-memory Bitmap still goes through Glide, so it gets the same circle crop and border
        // as a url load.
        GlideApp.with(context)
                .load(bitmap)
                .transform(new CircleBorderTransform(8, context.getResources().getColor(android.R.color.white)))
                .into(glideImageView);
    }
}
