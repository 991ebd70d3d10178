/*
 * One HTTP response as its status code and body text; until set they stay 0 and null.
 */
package com.jaltalor.sdk.net.base;

/**
 * 请求结果：状态码和返回内容
 */
public class HttpEntity {
    private int statusCode;
    private String content;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
