/*
 * Adapts PictureSelector's ImageEngine to the app's Glide setup. Plain and long-image loads go
 * into the view as they are, while folder covers and grid cells are center-cropped. One shared
 * instance serves every picker.
 */
package cn.ixtatia.bookkeeping.android.ui.image;

import android.content.Context;
import android.widget.ImageView;

import cn.ixtatia.base.util.GlideApp;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Loads the picture picker's images with Glide; the picker refuses to open without an engine.
 */
public class GlideEngine implements ImageEngine {

    /**
     * The class has no fields, so one eagerly created instance is enough.
     */
    private static final GlideEngine INSTANCE = new GlideEngine();

    public static GlideEngine getInstance() {
        return INSTANCE;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        GlideApp.with(context).load(url).into(imageView);
    }

    /**
     * Loads into imageView the same way as the three-argument overload.
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        GlideApp.with(context).load(url).into(imageView);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        GlideApp.with(context).load(url).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        GlideApp.with(context).load(url).centerCrop().into(imageView);
    }
}
