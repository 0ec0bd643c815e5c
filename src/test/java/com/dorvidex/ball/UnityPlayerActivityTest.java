/*
 * Robolectric tests of UnityPlayerActivity as a launched game: window flags and content view,
 * forwarding of lifecycle events, routing of keys and touches, the clipboard, and the init error
 * dialog. No push server is started here, so AppHarness runs no services, and most results are
 * read from log lines under the SDK tags or from the game messages logged under the Unity tag.
 */
package com.dorvidex.ball;

import static com.dorvidex.ball.AppHarness.app;
import static com.dorvidex.ball.AppHarness.gameMessage;
import static com.dorvidex.ball.AppHarness.gameMessages;
import static com.dorvidex.ball.AppHarness.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * The rule resets SDK statics and Unity settings before each test.
     */
    @Rule
    public AppHarness harness = new AppHarness();

    @Test
    public void launchIsFullscreenWithUnityAsContentAndInitsTheSdks() {
        UnityPlayerActivity activity = harness.launch();

        // Without any stored setting, launch turns fullscreen on.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // gameMessage returns the first init message's argument, so any later init message is not
        // checked.
        assertEquals("{\"code\":1,\"msg\":\"初始化成功\"}", gameMessage("init"));
        assertTrue(logged("MobSDK", "init com.dorvidex.ball"));
    }

    @Test
    public void statusBarStaysWhenUnitySaysNotToHideIt() {
        // The setting is stored before launch so the activity reads it while it is being created.
        new UnityPlayer(app()).getSettings().putBoolean("hide_status_bar", false);

        UnityPlayerActivity activity = harness.launch();

        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void lifecycleReachesUnityAndSuperSdk() {
        // setup() plus this chain drives every callback checked below: a full pause-to-resume
        // round, a new intent, a configuration change, a focus change, an activity result and
        // destruction.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        controller.newIntent(new Intent());
        controller.configurationChange(new Configuration());
        controller.windowFocusChanged(true);
        // Request code 7 with result 0, which is RESULT_CANCELED, and no data.
        shadowOf(controller.get()).callOnActivityResult(7, 0, null);
        controller.pause().stop().destroy();

        // Each name needs only to appear in some log line under the tag; the order is not checked.
        for (String call : new String[]{"onStart", "onResume", "onPause", "onSaveInstanceState", "onStop",
                "onRestart", "onNewIntent", "onConfigurationChanged", "onActivityResult", "onDestroy"}) {
            assertTrue(call, logged("SuperSDK", call));
        }
        // "quit" is expected to come from the destroy at the end of the chain.
        for (String call : new String[]{"pause", "resume", "configurationChanged", "windowFocusChanged true", "quit"}) {
            assertTrue(call, logged("Unity", call));
        }
    }

    @Test
    public void keysAndTouchesGoToUnityAndOnlyAFirstBackTellsTheGame() {
        UnityPlayerActivity activity = harness.launch();
        long now = SystemClock.uptimeMillis();

        // A back press with repeat count 0 must be consumed and tell the game.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0)));
        // The same key with repeat count 1 is still injected into Unity but must not tell the game
        // again.
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertTrue(activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        // This constructor builds an ACTION_MULTIPLE event that carries the text "x".
        activity.dispatchKeyEvent(new KeyEvent(now, "x", 0, 0));

        int backs = 0;
        for (String message : gameMessages()) {
            // The message must match exactly, with an empty argument after the method name.
            backs += message.equals("YouZoo onBackPressed ") ? 1 : 0;
        }
        assertEquals(1, backs);
        int injected = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            injected += item.msg.startsWith("injectEvent") ? 1 : 0;
        }
        // Five equals two back presses, the A release, the touch and the text event, so every
        // event reaches Unity, including the repeated back.
        assertEquals(5, injected);
    }

    @Test
    public void copyTextToClipboardPutsTheTextOnTheClipboard() {
        UnityPlayerActivity activity = harness.launch();

        activity.CopyTextToClipboard("invite code 42");
        // The copy is checked only after the main looper idles, so a copy posted to it has run.
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void initErrorDialogCannotBeCancelledAndItsButtonQuitsTheGame() {
        UnityPlayerActivity activity = harness.launch();

        activity.OnInitYouZooError();
        // Idling runs the posted work that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(dialog.isShowing());
        // Quitting must wait for the button, so nothing is sent while the dialog is up.
        assertEquals(null, gameMessage("DoApplicationQuit"));

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // "" means the quit message was sent with an empty argument.
        assertEquals("", gameMessage("DoApplicationQuit"));
    }
}
