/*
 * Debug logging under the tag UPush, including a hex dump of byte arrays.
 */
package com.elvano.push.common.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "UPush";

    public static void print(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Logs the bytes as hex, sixteen to a line.
     */
    public static void printByte(String label, byte[] bytes) {
        StringBuilder sb = new StringBuilder(label).append(" ").append(bytes.length).append(" bytes");
        // Each index divisible by 16 starts a new line: 20 bytes give a header, then a line of 16
        // pairs and a line of 4.
        for (int i = 0; i < bytes.length; i++) {
            sb.append(i % 16 == 0 ? "\n" : " ").append(String.format("%02x", bytes[i]));
        }
        Log.d(TAG, sb.toString());
    }
}
