/*
 * Builds a JSON request body from key/value pairs. Callers chain addParam calls into one shared
 * JSONObject, call collect to serialise it with Gson, and then pass that string to getBody.
 */
package com.lorlebex.recovery.util;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 用于拼接请求参数时
 */
public class NetParameter {

    public static final String OPERATION_TYPE = "operationType";
    public static final String PNOW = "pNow";
    public static final String PROJECT_ID = "projectId";
    public static final String KEY_WORDS = "keywords";
    public static final String TASK_TYPE = "taskType";

    private JSONObject content;

    public NetParameter() {
        content = new JSONObject();
    }

    /**
     * Returns this so that calls can chain, and putting an existing key replaces its earlier
     * value.
     */
    public NetParameter addParam(String key, Object value) {
        content.put(key, value);
        return this;
    }

    public Object getParam(String key) {
        return content.get(key);
    }

    public String collect() {
        return GsonUtils.toJson(content);
    }

    /**
     * Wraps whatever string it is given rather than the stored content, so pass it the result of
     * collect.
     */
    public RequestBody getBody(String collect){
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), collect);
    }
}
