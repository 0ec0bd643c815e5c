package com.elvano.pushUtils.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PackageUtils {

    /**
     * A string meta-data value of the application, or null when it is not there.
     */
    public static String getApplicationStrMetaData(Context context, String key) {
        return getApplicationMetaData(context).getString(key);
    }

    /**
     * The application's meta-data, empty when it has none.
     */
    public static Bundle getApplicationMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? new Bundle() : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }
}
