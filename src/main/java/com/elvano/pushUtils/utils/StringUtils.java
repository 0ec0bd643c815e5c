/*
 * Null-tolerant toString: null becomes "", anything else String.valueOf.
 */
package com.elvano.pushUtils.utils;

public class StringUtils {

    public static String toString(Object object) {
        return object == null ? "" : String.valueOf(object);
    }
}
