/*
 * Static entry points through which the app drives PushService by sending it Intents. Each sending
 * method first reads the stored push flag through Tools.getPushState and returns at once when it
 * is false. Otherwise it wraps a Command in a Serializable extra and starts the service with an
 * action that PushService.onStartCommand dispatches. init also arms a repeating wakeup alarm that
 * restarts the service, and onDestroy cancels it. setPushState stores the new flag before it tells
 * the service.
 */
package com.elvano.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.elvano.push.apollo.ConnectionManager;
import com.elvano.push.command.PushC2SCommand;
import com.elvano.push.command.StateCommand;
import com.elvano.push.command.TagCommand;
import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.common.utils.Tools;

import java.util.Random;

public final class PushInterface {
    private static final String TAG = PushInterface.class.getSimpleName();

    /**
     * Starts PushService with no action, which the service turns into a connect message, and then
     * arms the alarm. Any exception is printed and swallowed, so the caller never sees an error.
     */
    public static void init(Context context) {
        boolean pushState = Tools.getPushState(context);
        if (!pushState) {
            LogUtils.print("init pushState = false");
            return;
        }
        try {
            Intent intent = new Intent(context, PushService.class);
            context.startService(intent);
            startAlarm(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a TagCommand built from the stored app id, the given user id and the package name.
     * setPackage keeps the action-only intent inside this app.
     */
    public static void setTag(Context context, String UserId) {
        boolean pushState = Tools.getPushState(context);
        if (!pushState) {
            LogUtils.print("setTag pushState = false");
            return;
        }

        try {
            Intent intent = new Intent();
            TagCommand request = new TagCommand(Tools.getAppId(context),UserId,context.getPackageName());
            intent.setAction(PushService.ACTION_SEND_PACKET);
            intent.putExtra(PushService.KEY_SEND_PACKET, request);
            intent.setPackage(context.getPackageName());
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a result for a delivered message back through the service. UPushReceiver calls it
     * with result 2 when a notification is opened, which is why it is protected and so reachable
     * from this package.
     */
    protected static void pushC2S(Context context, String uid,int protoMsgId,int pushResult) {
        boolean pushState = Tools.getPushState(context);
        if (!pushState) {
            LogUtils.print("pushC2S pushState = false");
            return;
        }

        try {
            Intent intent = new Intent();
            PushC2SCommand request = new PushC2SCommand(Tools.getAppId(context), uid, protoMsgId, pushResult);
            intent.setAction(PushService.ACTION_SEND_PACKET);
            intent.putExtra(PushService.KEY_SEND_PACKET, request);
            intent.setPackage(context.getPackageName());
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other methods, this one does not require push to be on, since it is the way push
     * is turned back on. An unchanged value returns early, so repeated calls start nothing. There
     * is no try/catch here, so a failure in startService reaches the caller.
     */
    public static void setPushState(Context context, boolean newPushState) {
        LogUtils.print("setPushState new pushState = " + newPushState);
        boolean pushState = Tools.getPushState(context);
        if (pushState == newPushState) {
            return;
        }

        // The flag is written before the service is told. When the service later runs stopSelf for
        // a false state, PushService.onDestroy reads false and does not restart itself.
        Tools.setPushState(context, newPushState);

        Intent intent = new Intent();
        StateCommand request = new StateCommand(newPushState);
        intent.setAction(PushService.ACTION_PUSH_STATE);
        intent.putExtra(PushService.KEY_SET_PUSH_STATE, request);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    /**
     * Starts the service with no action, which queues a connect message. If the service is already
     * running, this only delivers another onStartCommand.
     */
    public static void onResume(Context context) {
        Intent intent = new Intent(context, PushService.class);
        context.startService(intent);
    }

    /**
     * Cancels only the alarm. The service itself is not stopped here.
     */
    public static void onDestroy(Context context) {
        unregisterAlarm(context);
    }

    private static void startAlarm(Context context) {
        LogUtils.print("startAlarm");
        Intent pingIntent = new Intent(context, PushService.class);
        // Uses request code 0, flags 0 and an intent naming PushService. unregisterAlarm builds an
        // equal intent, so its cancel matches this PendingIntent.
        PendingIntent pintent = PendingIntent.getService(context.getApplicationContext(), 0, pingIntent, 0);
        AlarmManager alarm = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        if (alarm == null) {
            LogUtils.print("alarm is null");
        } else {
            long firstime = SystemClock.elapsedRealtime();
            Random rand = new Random();
            // Gives a random first delay of 30 to 59 seconds, because nextInt(30) returns 0..29.
            // For example, 12 gives (12 + 30) * 1000 = 42000 ms. After the first fire, the alarm
            // repeats every ConnectionManager.AlarmTime ms.
            int interval = (rand.nextInt(30) + 30) * 1000;
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
            // device when the alarm fires.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime + interval, ConnectionManager.AlarmTime, pintent);
        }
    }

    private static void unregisterAlarm(Context context) {
        LogUtils.print("unregisterAlarm");
        Intent pingIntent = new Intent();
        pingIntent.setClass(context, PushService.class);
        // PendingIntent matching ignores extras and compares action, component and the other
        // filter fields. This intent names the same component as the one in startAlarm, so the
        // cancel finds that alarm.
        PendingIntent pintent = PendingIntent.getService(context.getApplicationContext(), 0, pingIntent, 0);
        AlarmManager alarm = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pintent);
    }

}
