package com.mob;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the MobSDK: init only logs.
 */
public class MobSDK {

    public static void init(Context context) {
        Log.i("MobSDK", "init " + context.getPackageName());
    }
}
