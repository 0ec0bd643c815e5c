/*
 * An abstract facade for the push SDK. The host forwards its Application and Activity lifecycle
 * callbacks here and calls the push operations declared below. newInstance hands out whatever
 * YZPushManagerImpl.getInstance() returns.
 */
package com.elvano.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvano.push.bcore.config.YZRequestConfig;

import java.util.Map;

public abstract class YZPushManager {

    /**
     * static synchronized locks on YZPushManager.class, so only calls made through this method are
     * serialized.
     */
    public static synchronized YZPushManager newInstance() {
        return YZPushManagerImpl.getInstance();
    }

    public abstract void onApplicationOnCreate(Context applicationContext);

    public abstract void attachBaseContext(Application application, Context baseContext);

    public abstract void init(Activity activity, YZRequestConfig requestConfig);

    public abstract void onRestart();

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onNewIntent(Intent intent);

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The push operations take loosely typed maps; which keys they read is decided by the
     * implementation.
     */
    public abstract void bindUser(Map<String, Object> map);

    public abstract void registerPush(Map<String, Object> map);

    public abstract void savePush(Map<String, Object> map);

    public abstract void fetchPush(int id);

    public abstract void deletePush(int id);

    public abstract void deleteAllPush();

}
