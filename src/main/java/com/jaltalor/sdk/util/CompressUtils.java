/*
 * Inflates gzip bytes into a UTF-8 string; it returns null for null or empty input or when the
 * data is not valid gzip.
 */
package com.jaltalor.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * 压缩数据的解压
 */
public class CompressUtils {

    /**
     * 解压gzip数据，失败返回null
     */
    public static String strByteUnCompress(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 1 KB chunks until read returns -1 at the end of the stream, so output of
            // any length is collected.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.e("解压失败：" + e.getMessage());
            return null;
        }
    }
}
