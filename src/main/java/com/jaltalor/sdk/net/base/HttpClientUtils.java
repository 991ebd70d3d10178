/*
 * Performs blocking HTTP GET and form-encoded POST requests with retries over HttpURLConnection,
 * plus an asynchronous POST that reports back on the main thread. Every request goes through
 * openConnection for shared timeouts. POST bodies come from getPostBody and encodeParameters, and
 * replies are read by getStringFromInputStream, which can decompress and URL-decode them. Results
 * come back in an HttpEntity holding the status code and text of the last response read.
 */
package com.jaltalor.sdk.net.base;

import android.os.Handler;
import android.os.Looper;

import com.jaltalor.sdk.util.CompressUtils;
import com.jaltalor.sdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpClientUtils {
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    private static final int TIMEOUT = 5000;
    /**
     * Fixed attempt count for getInfoPost; get takes its own count instead.
     */
    private static final int retryNum = 3;
    private static HttpClientUtils mInstance;
    /**
     * Bound to the main looper, so callbacks posted through it run on the UI thread whatever
     * thread made the request.
     */
    private Handler mDelivery;

    /**
     * Callbacks from post, invoked on the main thread with the response text and the requested
     * URL.
     */
    public interface RequestListener {
        void onSuccess(String content, String url);

        void onError(String content, String url);
    }

    private HttpClientUtils() {
        this.mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Writes a body only when params are non-empty, so a POST with no params is sent without one.
     * setDoOutput and the content type must be set before getOutputStream opens the request.
     */
    private void addBodyIfExists(HttpURLConnection connection, Map<String, String> params) throws IOException {
        byte[] body = this.getPostBody(params);
        if (body != null) {
            connection.setDoOutput(true);
            connection.addRequestProperty(HEADER_CONTENT_TYPE, this.getBodyContentType());
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(body);
            out.close();
        }

    }

    /**
     * Joins URL-encoded key=value pairs with '&' and drops the trailing separator, so {a:"1",
     * b:null} becomes "a=1&b=". Pair order follows the map's iteration order.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();

        try {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }

            String tmp = encodedParams.toString();
            if (tmp.endsWith("&")) {
                tmp = tmp.substring(0, tmp.length() - 1);
                LogUtil.e(tmp);
                return tmp.getBytes(paramsEncoding);
            } else {
                return tmp.getBytes(paramsEncoding);
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, e);
        }
    }

    private String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + this.getParamsEncoding();
    }

    /**
     * Lazily creates the single instance, repeating the null check inside a class lock so that
     * concurrent first calls construct only one.
     */
    public static HttpClientUtils getInstance() {
        if (mInstance == null) {
            synchronized (HttpClientUtils.class) {
                if (mInstance == null) {
                    mInstance = new HttpClientUtils();
                }
            }
        }

        return mInstance;
    }

    private String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    /**
     * A null or empty map returns null, which tells addBodyIfExists to send no body.
     */
    private byte[] getPostBody(Map<String, String> params) {
        if (params != null && params.size() > 0) {
            return this.encodeParameters(params, DEFAULT_PARAMS_ENCODING);
        }
        return null;
    }

    /**
     * Reads the whole stream into memory and closes it. With ispost true, the bytes go through
     * CompressUtils.strByteUnCompress and the result is URL-decoded as UTF-8, or null is returned
     * if that call gives null. Otherwise the bytes become text in the platform default charset. A
     * null stream returns null.
     */
    private static String getStringFromInputStream(InputStream is, boolean ispost) throws IOException {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int len;
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }

        is.close();
        String state;
        if (ispost) {
            byte[] byteArray = baos.toByteArray();
            baos.close();
            state = CompressUtils.strByteUnCompress(byteArray);
            if (state == null) {
                return null;
            } else {
                state = URLDecoder.decode(state, "UTF-8");
                return state;
            }
        } else {
            state = baos.toString();
            baos.close();
            return state;
        }
    }

    /**
     * Every request shares these settings: 5-second connect and read timeouts, no caching, and
     * input enabled.
     */
    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    /**
     * Makes retryCount attempts, at least one, and stops at the first 200. A non-200 reply is
     * recorded and then retried, so the entity holds the last response read; an attempt that
     * throws leaves it as earlier attempts set it. Example: retryCount 0 gives one attempt, and a
     * 500 followed by a 200 yields 200.
     */
    public HttpEntity get(String url, int retryCount) {
        URL u = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        HttpEntity entity = new HttpEntity();
        int len = retryCount <= 0 ? 1 : retryCount;
        boolean sucess = false;

        for (int i = 0; i < len && !sucess; ++i) {
            try {
                u = new URL(url);
                LogUtil.e(url);
                connection = this.openConnection(u);
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                // getResponseCode returns -1 when the reply is not valid HTTP. That case is turned
                // into an IOException so the attempt counts as failed.
                if (responseCode != -1) {
                    if (responseCode == 200) {
                        sucess = true;
                    }

                    // Error statuses make getInputStream throw, so the error stream is read
                    // instead to keep the server's body.
                    try {
                        is = connection.getInputStream();
                    } catch (IOException e) {
                        is = connection.getErrorStream();
                    }

                    entity.setStatusCode(responseCode);
                    entity.setContent(getStringFromInputStream(is, false));
                    // continue still runs the finally block, which disconnects before the loop
                    // re-checks success.
                    continue;
                }

                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }

            }
        }

        return entity;
    }

    /**
     * Follows the same retry rules as get, but with a fixed three attempts. The body is rewritten
     * on each attempt because each attempt opens a new connection, and zip selects decompression
     * of the reply.
     */
    public HttpEntity getInfoPost(Map<String, String> params, String url, boolean zip) {
        URL u = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        HttpEntity entity = new HttpEntity();
        boolean sucess = false;

        for (int i = 0; i < retryNum && !sucess; ++i) {
            try {
                u = new URL(url);
                LogUtil.e(url);
                connection = this.openConnection(u);
                connection.setRequestMethod("POST");
                this.addBodyIfExists(connection, params);
                int responseCode = connection.getResponseCode();
                if (responseCode != -1) {
                    if (responseCode == 200) {
                        sucess = true;
                    }

                    try {
                        is = connection.getInputStream();
                    } catch (IOException e) {
                        is = connection.getErrorStream();
                    }

                    entity.setStatusCode(responseCode);
                    entity.setContent(getStringFromInputStream(is, zip));
                    continue;
                }

                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }

            }
        }

        return entity;
    }

    /**
     * Runs getInfoPost on a new thread and posts the outcome to the main thread: status 200 calls
     * onSuccess and any other status calls onError. A null listener still sends the request but
     * reports nothing.
     */
    public void post(final String url, final Map<String, String> params, final boolean zip, final HttpClientUtils.RequestListener listener) {
        (new Thread(new Runnable() {
            public void run() {
                final HttpEntity entity = HttpClientUtils.this.getInfoPost(params, url, zip);
                if (listener != null) {
                    if (entity.getStatusCode() == 200) {
                        HttpClientUtils.this.mDelivery.post(new Runnable() {
                            public void run() {
                                listener.onSuccess(entity.getContent(), url);
                            }
                        });
                    } else {
                        HttpClientUtils.this.mDelivery.post(new Runnable() {
                            public void run() {
                                listener.onError(entity.getContent(), url);
                            }
                        });
                    }
                }

            }
        })).start();
    }
}
