/*
 * Abstract callback contract that receives an HTTP status code and a text body on success or on
 * failure.
 */
package com.jaltalor.sdk;

public abstract class BaseTextHttpResponseHandler {
    private static final String TAG = BaseTextHttpResponseHandler.class.getName();
    public abstract void onSuccess(int statusCode, String response);
    public abstract void onFailure(int statusCode, String response);

}
