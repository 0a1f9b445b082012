package com.galrodex.utils;

public class ObjectUtil {
    /**
     * True for null or an empty string.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
