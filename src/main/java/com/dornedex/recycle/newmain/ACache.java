/*
 * A file-backed string cache in which each key maps to one file in a cache subdirectory. The file
 * holds the expiry time in milliseconds, a newline, and then the value. put writes through write,
 * and getAsString reads the whole file back and splits it at the first newline. A file is deleted
 * only when a read finds its deadline has passed, so expiry is checked lazily on read.
 */
package com.dornedex.recycle.newmain;

import android.content.Context;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * 本地缓存：每个key存为缓存目录下的一个文件，第一行是过期时间（毫秒，-1为不过期），其后是内容
 */
public class ACache {
	private static final long NEVER = -1;
	private File cacheDir;

	public static ACache get(Context ctx) {
		return get(ctx, "ACache");
	}

	public static ACache get(Context ctx, String cacheName) {
		// Every call returns a new instance over the same directory, so instances with the same
		// cacheName see the same files.
		return new ACache(new File(ctx.getCacheDir(), cacheName));
	}

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public void put(String key, String value) {
		write(key, NEVER, value);
	}

	/**
	 * @param saveTime 保存时间，单位秒
	 */
	public void put(String key, String value, int saveTime) {
		// The multiplication by 1000L is done in long, so large second counts don't overflow int.
		// Example: saveTime 60 at now=1000 gives a deadline of 61000.
		write(key, System.currentTimeMillis() + saveTime * 1000L, value);
	}

	/**
	 * 读取缓存，不存在或已过期返回null
	 */
	public String getAsString(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		String content = read(file);
		if (content == null) {
			return null;
		}
		int index = content.indexOf('\n');
		// Only the first newline separates the header, so values that contain newlines come back
		// intact.
		long deadline = Long.parseLong(content.substring(0, index));
		if (deadline != NEVER && System.currentTimeMillis() > deadline) {
			file.delete();
			return null;
		}
		return content.substring(index + 1);
	}

	public boolean remove(String key) {
		return getFile(key).delete();
	}

	private File getFile(String key) {
		// The file name is the decimal String.hashCode of the key, so any key string gives a
		// usable file name.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	private void write(String key, long deadline, String value) {
		Writer out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(getFile(key)), "UTF-8");
			out.write(deadline + "\n" + value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private String read(File file) {
		Reader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				sb.append(buffer, 0, n);
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	private void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
