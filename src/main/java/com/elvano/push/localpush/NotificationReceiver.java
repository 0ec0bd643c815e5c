/*
 * Receives local-notification broadcasts aimed at this package and brings the app forward by
 * starting its launcher activity. When the intent's isBackGame extra is false, it first reports
 * the notification's entity to the game.
 */
package com.elvano.push.localpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvano.pushUtils.utils.LogUtils;

import java.util.HashMap;

/**
 * 本地推送广播接收，启动应用的主Activity
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        LogUtils.v("receive message");

        String packageName = intent.getPackage();
        // An intent with no package, or with another package, is ignored because equals on the
        // context's package name fails.
        if (!context.getPackageName().equals(packageName)) {
            return;
        }
        LogUtils.v("package name is " + context.getPackageName() + " | " + packageName);
        Class<?> launcherClass = LocalUtils.getLauncherActivity(context);
        LogUtils.v("launcher " + launcherClass);
        if (launcherClass != null) {
            Intent hIntent = new Intent(Intent.ACTION_MAIN);
            hIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            hIntent.setClass(context, launcherClass);
            // A missing isBackGame extra defaults to true, which means no report is sent.
            boolean backStatus = intent.getBooleanExtra("isBackGame", true);
            if (!backStatus) {
                LocalPushManagerImpl.getInstance().backGame("receiveLocalNotification", 1, "收到本地推送消息",
                        intent.getBundleExtra("bundle").getSerializable("notifyEntity") == null ?
                        new HashMap<String, Object>() : ((NotifyEntity) intent.getBundleExtra("bundle").getSerializable("notifyEntity")).toJson());
            }
            // NEW_TASK is needed to start an activity from a receiver context;
            // RESET_TASK_IF_NEEDED brings an existing task forward.
            hIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(hIntent);
        }
    }
}
