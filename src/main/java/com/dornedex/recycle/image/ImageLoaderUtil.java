/*
 * Wraps Universal Image Loader with one shared options object, so every image is cached in memory
 * and on disk and decoded as RGB_565. The ImageLoader singleton must be initialised before any
 * method here runs.
 */
package com.dornedex.recycle.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * 图片显示与同步加载(Universal Image Loader，由 Application 初始化)
 */
public class ImageLoaderUtil {

    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public static void display(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 同步加载图片，须在子线程调用
     */
    public static Bitmap loadBitmap(String url) {
        // Blocks until the image is loaded, which is why it must not run on the main thread.
        return ImageLoader.getInstance().loadImageSync(url);
    }

    /**
     * 内存缓存中有该图片时直接返回；否则异步加载到 imageView 并返回 null
     */
    public static Bitmap loadBitmap(String url, ImageView imageView) {
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                ImageLoader.getInstance().getMemoryCache());
        // Returns the first cached bitmap found for the uri, whatever size it was cached at.
        if (!cached.isEmpty()) {
            return cached.get(0);
        }
        // On a cache miss the null return tells the caller that the image will appear in imageView
        // once it loads.
        display(imageView, url);
        return null;
    }
}
