/*
 * Reads values from a raw parameter Map; the integer reader builds on the string reader, so a null
 * map or missing or null value gives null in both.
 */
package com.fenbevik.easysale.utils;

import java.util.Map;

/**
 * 读取H5传来的参数
 */
public class MapUtil {

    //没有该值时返回null
    public static String getStringMapValue(Map map, String key) {
        if (map == null || map.get(key) == null) {
            return null;
        }
        return String.valueOf(map.get(key));
    }

    //数字或数字字符串转为Integer，没有或不是数字时返回null
    public static Integer getIntegerMapValue(Map map, String key) {
        String value = getStringMapValue(map, key);
        if (value == null) {
            return null;
        }
        // Number values are truncated, so 3.7 gives 3, while strings are trimmed and parsed, so "
        // 12 " gives 12 but "3.7" gives null.
        if (map.get(key) instanceof Number) {
            return ((Number) map.get(key)).intValue();
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
