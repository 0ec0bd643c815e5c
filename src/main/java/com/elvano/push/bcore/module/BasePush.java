package com.elvano.push.bcore.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvano.push.bcore.config.YZRequestConfig;

/**
 * The calls YZPushManagerImpl passes to both of its modules; what a module does not override
 * does nothing.
 */
public abstract class BasePush {

    public void onApplicationOnCreate(Context applicationContext) {
    }

    public void init(Activity activity, YZRequestConfig config) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
