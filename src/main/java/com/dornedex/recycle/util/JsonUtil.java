/*
 * Thin wrappers over one shared Gson instance, for parsing JSON into objects or lists and for
 * serializing objects back.
 */
package com.dornedex.recycle.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON 解析工具类(Gson)
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * JSON 数组转为 List；json 为 null 或空串时返回 null
     */
    public static <T> List<T> jsonArray2List(String json, Class<T> clazz) {
        // Generic types are erased at runtime, so TypeToken.getParameterized builds List<clazz>;
        // with DistrictNameBean.class, a JSON array yields a List<DistrictNameBean>.
        return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public static String toJSON(Object obj) {
        return gson.toJson(obj);
    }
}
