/*
 * Thin static wrappers over fastjson's JSON class that serialise objects and parse JSON text into
 * a typed object or a typed list.
 */
package com.example.bluetoothdoorapp.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 返回json的帮助类
 */
public class JsonUtils {

    /**
     * 将Object转换为json字符串
     */
    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * 将json解析成list
     */
    public static <T> List<T> parseJsonToList(String json, Class<T> cls) {
        // The text must be a JSON array, with each element mapped to cls.
        return JSON.parseArray(json, cls);
    }

    /**
     * 将json解析成obj
     */
    public static <T> T parseJsonToModel(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }
}
