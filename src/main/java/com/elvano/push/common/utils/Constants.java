package com.elvano.push.common.utils;

import android.os.Environment;

public class Constants {
    /** Shared storage, so that the notification service can read the sounds kept there. */
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/upush";
}
