package com.supersdk.openapi;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the sign-in and billing SDK: its lifecycle hooks only log, under the tag
 * "SuperSDK".
 */
public class SuperSDK {

    public static final Lifecycle lifecycle = new Lifecycle();

    public static class Lifecycle {
        private static final String TAG = "SuperSDK";

        public void onStart() {
            Log.i(TAG, "onStart");
        }

        public void onRestart() {
            Log.i(TAG, "onRestart");
        }

        public void onResume() {
            Log.i(TAG, "onResume");
        }

        public void onPause() {
            Log.i(TAG, "onPause");
        }

        public void onStop() {
            Log.i(TAG, "onStop");
        }

        public void onDestroy() {
            Log.i(TAG, "onDestroy");
        }

        public void onNewIntent(Intent intent) {
            Log.i(TAG, "onNewIntent " + intent);
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
        }

        public void onSaveInstanceState(Bundle bundle) {
            Log.i(TAG, "onSaveInstanceState");
        }

        public void onConfigurationChanged(Configuration newConfig) {
            Log.i(TAG, "onConfigurationChanged " + newConfig.orientation);
        }
    }
}
