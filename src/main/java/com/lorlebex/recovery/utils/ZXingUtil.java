/*
 * Encodes text as a 400x400 QR bitmap with a one-module margin, then writes it as qrcode.png into
 * the given folder. The bitmap is returned even if saving fails, and null only when encoding
 * fails.
 */
package com.lorlebex.recovery.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 生成二维码图片
 */
public class ZXingUtil {
	private static final int QR_SIZE = 400;

	/**
	 * @param content 二维码内容
	 * @param filePath 二维码图片保存的文件夹
	 * @return 二维码图片，生成失败返回null
	 */
	public static Bitmap createQRImage(String content, String filePath) {
		Bitmap bitmap = null;
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			// UTF-8 so non-ASCII content such as Chinese is encoded correctly.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
			int[] pixels = new int[QR_SIZE * QR_SIZE];
			for (int y = 0; y < QR_SIZE; y++) {
				for (int x = 0; x < QR_SIZE; x++) {
					// Row-major layout: pixel (x, y) sits at y*400+x and is black where the matrix
					// bit is set.
					pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
		} catch (WriterException e) {
			Log.e("lorlebex", "createQRImage: " + e.getMessage());
			return null;
		}
		saveImage(bitmap, filePath);
		return bitmap;
	}

	private static void saveImage(Bitmap bitmap, String filePath) {
		File dir = new File(filePath);
		// Creates the folder if needed; if that fails, nothing is saved.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		FileOutputStream out = null;
		try {
			// The file name is fixed, so each call overwrites the previous QR image in that
			// folder.
			out = new FileOutputStream(new File(dir, "qrcode.png"));
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e("lorlebex", "saveImage: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
