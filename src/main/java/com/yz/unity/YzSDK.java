package com.yz.unity;

import android.app.Activity;

import com.elvano.push.YZPushManager;
import com.elvano.push.bcore.config.YZRequestConfig;
import com.unity3d.player.UnityPlayer;

/**
 * Joins the push SDK to the game: every result goes to the Unity object "YouZoo" under the
 * result's name.
 */
public class YzSDK {

    public static void init(Activity activity) {
        YZPushManager pushManager = YZPushManager.newInstance();
        pushManager.attachBaseContext(activity.getApplication(), activity);
        pushManager.onApplicationOnCreate(activity.getApplicationContext());
        pushManager.init(activity, new YZRequestConfig(new YZRequestConfig.Listener() {
            @Override
            public void onResult(String funcName, String result) {
                UnityPlayer.UnitySendMessage("YouZoo", funcName, result);
            }
        }));
    }
}
