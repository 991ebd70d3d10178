/*
 * Gives helpers for files on external storage and in app storage. createSDDir resolves a directory
 * under the external storage root. download streams an HTTP response into a temporary file beside
 * the target and renames it into place, and DownloadFromUrlToData uses it to save into the app
 * files directory.
 */
package com.lorlebex.recovery.utils.record;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件帮助类：SD卡目录、从网络下载文件
 */
public class FileHelper {

	/**
	 * 在SD卡根目录下创建目录，已存在则直接返回，创建不了返回null
	 */
	public static File createSDDir(String dirName) {
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Returns null both when mkdirs fails and when the name already exists as a plain file.
		return dir.isDirectory() ? dir : null;
	}

	/**
	 * 下载文件保存到应用数据目录，在子线程调用
	 */
	public static File DownloadFromUrlToData(String url, String fileName, Context context) throws IOException {
		File file = new File(context.getFilesDir(), fileName);
		download(url, file);
		return file;
	}

	/**
	 * 下载url到同目录的临时文件，下完后改名为file，读者不会读到未下完的文件；失败时删除临时文件
	 */
	public static void download(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		InputStream in = null;
		OutputStream out = null;
		// The temp file sits in the target's own directory, so the final renameTo stays within one
		// file system.
		File part = File.createTempFile("download", ".part", file.getParentFile());
		try {
			// Any status other than 200 counts as failure, and the code is put in the message.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("下载失败：" + conn.getResponseCode());
			}
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			if (out != null) {
				out.close();
				// Cleared so the finally block does not close the stream a second time.
				out = null;
			}
			part.delete();
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			conn.disconnect();
		}
		if (!part.renameTo(file)) {
			part.delete();
			throw new IOException("下载失败：" + file.getName());
		}
	}
}
