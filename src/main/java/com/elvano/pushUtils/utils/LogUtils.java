/*
 * Logging under the tag YZPush at the level each method names, apart from the UPush tag of the
 * other LogUtils.
 */
package com.elvano.pushUtils.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "YZPush";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
