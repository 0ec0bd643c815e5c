package com.elvano.push.util;

import android.content.Context;

/**
 * The application's label and icon from the manifest.
 */
public class ReadManifestData {

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static int getAppIconId(Context context) {
        return context.getApplicationInfo().icon;
    }
}
