/*
 * Wraps Glide loading for image views and view backgrounds. Each instance holds a RequestManager
 * tied to a fragment, activity or context, plus a Context used to build transformations. The
 * with() factories pick a constructor; for a finishing activity they return an instance with no
 * RequestManager, so every show method does nothing. Show methods load a URL, bytes or a resource
 * with source disk caching, and some substitute a grey placeholder for empty input. Others deliver
 * results to a SimpleTarget that sets a bitmap, a started GIF, or a blurred and darkened
 * background; the club background is also converted by drawableToBitmap into a mirror-tiled
 * drawable.
 */
package com.dm.liuliu.common.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dm.liuliu.R;
import com.mitalia.commonutils.utils.FileUtils;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;

public class ImageHelper {

    /**
     * This is null only for the no-argument constructor; every show method checks it first.
     */
    private RequestManager rm;
    /**
     * Only the background methods read this, to build their transformations.
     */
    private Context context;

    /**
     * Receives encoded image bytes after a SimpleTarget load completes.
     */
    public interface ShowImageCallBack {
        void onLoadImageFinished(byte[] imageBytes);
    }

    public ImageHelper() {

    }

    public ImageHelper(Fragment fragment) {
        this.rm = Glide.with(fragment);
        this.context = fragment.getContext();
    }

    public ImageHelper(Activity activity) {
        this.rm = Glide.with(activity);
        this.context = activity;
    }

    public ImageHelper(Context context) {
        this.rm = Glide.with(context);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public ImageHelper(android.app.Fragment fragment) {
        this.rm = Glide.with(fragment);
        this.context = fragment.getContext();
    }

    public ImageHelper(FragmentActivity activity) {
        this.rm = Glide.with(activity);
        this.context = activity;
    }

    public static ImageHelper with(Fragment fragment) {
        return new ImageHelper(fragment);
    }

    public static ImageHelper with(android.app.Fragment fragment) {
        return new ImageHelper(fragment);
    }

    public static ImageHelper with(Context context) {
        return new ImageHelper(context);
    }

    public static ImageHelper with(FragmentActivity activity) {
        // A finishing activity gets an inert helper, so no request is started; the Context and
        // platform Fragment factories make no such check.
        if (activity.isFinishing()) {
            return new ImageHelper();
        } else {
            return new ImageHelper(activity);
        }
    }

    public static ImageHelper with(Activity activity) {
        if (activity.isFinishing()) {
            return new ImageHelper();
        } else {
            return new ImageHelper(activity);
        }
    }

    /**
     * 显示图片
     *
     * @param imageUrl
     * @param image
     */
    public void showImage(String imageUrl, ImageView image) {
        if (rm != null) {
            // A null or empty URL shows the grey placeholder without a fade.
            if (!TextUtils.isEmpty(imageUrl)) {
                rm.load(imageUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);
            } else {
                rm.load(R.drawable.image_grey_default).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);
            }
        }
    }

    /**
     * 显示图片
     *
     * @param imageBytes
     * @param image
     */
    public void showImage(byte[] imageBytes, ImageView image) {
        if (rm != null) {
            // Only null selects the placeholder; an empty array is still passed to Glide.
            if (imageBytes != null) {
                rm.load(imageBytes).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);
            } else {
                rm.load(R.drawable.image_grey_default).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);
            }
        }
    }

    /**
     * 显示图片
     *
     * @param imageUrl
     * @param image
     */
    public void showImageWithSimpleTarget(String imageUrl, final ImageView image) {
        showImageWithSimpleTarget(imageUrl, image, null);
    }

    /**
     * 显示图片
     *
     * @param imageUrl
     * @param image
     * @param callBack
     */
    public void showImageWithSimpleTarget(String imageUrl, final ImageView image, final ShowImageCallBack callBack) {
        if (rm != null) {
            // There is no placeholder branch here. The bitmap goes straight to the view, and the
            // callback gets bytes re-encoded by FileUtils.bitmapToBytes, not the downloaded bytes.
            rm.load(imageUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    image.setImageBitmap(bitmap);
                    if (callBack != null) {
                        callBack.onLoadImageFinished(FileUtils.bitmapToBytes(bitmap));
                    }
                }
            });
        }
    }

    /**
     * 显示gif
     *
     * @param imageUrl
     * @param image
     */
    public void showGifWithSimpleTarget(String imageUrl, final ImageView image) {
        showGifWithSimpleTarget(imageUrl, image, null);
    }

    /**
     * 显示gif
     *
     * @param imageUrl
     * @param image
     * @param callBack
     */
    public void showGifWithSimpleTarget(String imageUrl, final ImageView image, final ShowImageCallBack callBack) {
        if (rm != null) {
            rm.load(imageUrl).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GifDrawable>() {
                @Override
                public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                    image.setImageDrawable(resource);
                    // Started by hand because the drawable goes to a plain target rather than an
                    // ImageView target; the callback receives the GIF's raw data.
                    resource.start();
                    if (callBack != null) {
                        callBack.onLoadImageFinished(resource.getData());
                    }
                }
            });
        }
    }

    /**
     * 显示图片
     *
     * @param imageId
     * @param image
     */
    public void showImage(int imageId, ImageView image) {
        if (rm != null) {
            rm.load(imageId).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);
        }
    }

    /**
     * 显示本地/网络图片, 主要显示discovery
     *
     * @param imageUrl
     * @param deviceWidth
     * @param imageHeight
     * @param image
     */
    public void showDiscoveryImage(String imageUrl, int deviceWidth, int imageHeight, ImageView image) {
        if (rm != null) {
            if (!TextUtils.isEmpty(imageUrl)) {
                // The image is decoded at the given size and center-cropped to it; e.g. 1080 by
                // 600 fills a 1080x600 box.
                rm.load(imageUrl).override(deviceWidth, imageHeight).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);
            } else {
                rm.load(R.drawable.image_grey_default).dontAnimate().override(deviceWidth, imageHeight).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);
            }
        }
    }

    /**
     * 显示背景
     *
     * @param imageUrl
     * @param deviceWidth
     * @param imageHeight
     * @param view
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showSelfPageBackgroundImage(String imageUrl, int deviceWidth, int imageHeight, final View view) {
        if (rm != null) {
            // The transforms run in order: crop to size, blur, then an alpha_black_30 overlay. The
            // result becomes the view background, not its image.
            rm.load(imageUrl).override(deviceWidth, imageHeight)
                    .bitmapTransform(new CenterCrop(context), new BlurTransformation(context), new ColorFilterTransformation(context, ContextCompat.getColor(context, R.color.alpha_black_30)))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                view.setBackground(resource);
                            } else {
                                view.setBackgroundDrawable(resource);
                            }
                        }
                    });
        }
    }

    /**
     * 显示背景
     *
     * @param imageUrl
     * @param deviceWidth
     * @param imageHeight
     * @param view
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showClubPageBackgroundImage(String imageUrl, int deviceWidth, int imageHeight, final View view) {
        if (rm != null) {
            rm.load(imageUrl).override(deviceWidth, imageHeight)
                    .bitmapTransform(new CenterCrop(context), new BlurTransformation(context), new ColorFilterTransformation(context, ContextCompat.getColor(context, R.color.alpha_black_30)))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // Converted to a bitmap so that a tile mode can be set; mirror tiling
                            // covers views larger than the bitmap.
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(drawableToBitmap(resource));
                            // 设置为平铺
                            bitmapDrawable.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                            bitmapDrawable.setDither(true);
                            //当本地的区域大于图片区域时，图片将会重复平铺
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                view.setBackground(bitmapDrawable);
                            } else {
                                view.setBackgroundDrawable(bitmapDrawable);
                            }
                        }
                    });
        }
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        // Bitmap.createBitmap throws for a width or height of 0 or less, which is what drawables
        // without an intrinsic size report.
        int width = drawable.getIntrinsicWidth();   // 取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables use 2 bytes per pixel; e.g. 1080x600 takes 1,296,000 bytes, against
        // twice that for ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;        // 取drawable的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应bitmap
        Canvas canvas = new Canvas(bitmap);         // 建立对应bitmap的画布
        // The bounds must match the bitmap so draw fills all of it; this also changes the
        // drawable's own bounds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      // 把drawable内容画到画布中
        return bitmap;
    }

}
