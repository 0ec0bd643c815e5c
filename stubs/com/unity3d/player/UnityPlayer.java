package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;

/**
 * Stand-in for the Unity engine's player view: no game runs in it. It logs what the activity
 * and the SDKs hand to the game, under the tag "Unity", so that a run can read it.
 */
public class UnityPlayer extends View {
    private static final String TAG = "Unity";
    private static final Bundle SETTINGS = new Bundle();

    public UnityPlayer(Context context) {
        super(context);
    }

    /** The engine's settings; a run may put hide_status_bar here before the activity starts. */
    public Bundle getSettings() {
        return SETTINGS;
    }

    public static void UnitySendMessage(String object, String method, String arg) {
        Log.i(TAG, "UnitySendMessage " + object + " " + method + " " + arg);
    }

    public boolean injectEvent(InputEvent event) {
        Log.i(TAG, "injectEvent " + event);
        return true;
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void quit() {
        Log.i(TAG, "quit");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged " + newConfig.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }
}
