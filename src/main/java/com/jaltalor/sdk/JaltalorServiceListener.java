/*
 * Result of SDK initialisation: success carries a url and a default channel id and name, failure a
 * message and a code.
 */
package com.jaltalor.sdk;

/**
 * sdk初始化回调
 */
public interface JaltalorServiceListener {

    void onSuccess(String url, String defaultChannelId, String defaultChannelName);

    void onError(String message, int code);
}
