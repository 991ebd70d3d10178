package com.dornedex.recycle.net;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dornedex.recycle.image.ImageLoader3;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * 头像显示与图片同步加载(Universal Image Loader)
 */
public class ImageLoader2 {

    public static void display(ImageView imageView, String url) {
        ImageLoader3.display(imageView, url);
    }

    /**
     * 同步加载图片，须在子线程调用
     */
    public static Bitmap loadBitmap(String url) {
        return ImageLoader.getInstance().loadImageSync(url);
    }

    /**
     * 内存缓存中有该图片时直接返回；否则异步加载到 imageView 并返回 null
     */
    public static Bitmap loadBitmap(String url, ImageView imageView) {
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                ImageLoader.getInstance().getMemoryCache());
        if (!cached.isEmpty()) {
            return cached.get(0);
        }
        display(imageView, url);
        return null;
    }
}
