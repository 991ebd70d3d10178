/*
 * Shrinks a bitmap in two steps. comp decodes it again with a sample size taken from the longer
 * side against 480x800. compressImage then lowers JPEG quality in steps of 10 until the encoded
 * size is at most 100 KB or quality reaches 10, and decodes the result.
 */
package com.lorlebex.recovery.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片压缩：先按尺寸采样，再按质量压缩
 */
public class MyCompressImageFactory {
	private static final float MAX_WIDTH = 480f;
	private static final float MAX_HEIGHT = 800f;
	private static final int MAX_KB = 100;

	public static Bitmap comp(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] data = baos.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only decode reads width and height without allocating pixels.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int w = options.outWidth;
		int h = options.outHeight;
		// 缩放比，只按宽高中超出较多的一边计算
		int be = 1;
		if (w > h && w > MAX_WIDTH) {
			// For example, 1920x1080 gives 1920/480 = 4, and 1000x800 gives (int)2.08 = 2.
			be = (int) (w / MAX_WIDTH);
		} else if (w <= h && h > MAX_HEIGHT) {
			be = (int) (h / MAX_HEIGHT);
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = be <= 0 ? 1 : be;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		return compressImage(bitmap);
	}

	private static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Integer division, so up to 101*1024-1 bytes passes. A 250 KB image steps down through
		// 90, 80 and so on, stopping at the first quality that fits, or at 10 regardless.
		while (baos.toByteArray().length / 1024 > MAX_KB && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}
}
