/*
 * Static helpers for local notifications. They build and post a notification, check entities for
 * null fields by reflection and roll a past fire time forward to the next hourly or daily step.
 * They also inspect running tasks and processes and find the package's launcher activity. None
 * keeps state; each works only from the context and values it is given.
 */
package com.elvano.push.localpush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elvano.pushUtils.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

public class LocalUtils {

    /**
     * 发送通知
     *
     * @param context
     * @param title
     * @param alertBody
     * @param isSound
     * @param pendingIntent
     * @param id
     */
    public static void startNotification(Context context, String title, String alertBody, boolean isSound, PendingIntent pendingIntent, int id) {

        // Uses the app's own icon, and vibration is the only default set; sound is added below
        // only when requested.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(alertBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE);
        // Visibility, priority, category and the heads-up full-screen flag are applied only on
        // Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置通知的锁屏可见性
            notificationBuilder.setVisibility(Notification.VISIBILITY_PRIVATE)
                    // 设定通知显示的优先级
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    // 设置通知的显示模式
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    // 设置通知的悬挂式显示
                    .setFullScreenIntent(null, true);
        }
        if (isSound) {
            Uri soundUrl = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder.setSound(soundUrl);
        }
        LogUtils.d("send Notification and id is" + id);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already shown replaces that notification instead of adding another.
        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * 判断实体是否包含空字段
     *
     * @param empty
     * @return
     */
    public static boolean checkEntityIsEmpty(Object empty) {
        boolean isEmpty = true;
        try {
            // Only fields declared on the object's own class are read, not inherited ones; the
            // first null one other than $change returns true at once.
            Class clazz = empty.getClass();
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);// 强制访问
                Object fieldObj = field.get(empty);
                String name = field.getName();
                if (fieldObj == null&&!name.equals("$change"))
                    return true; // 包含空值
            }
            isEmpty = false;
        } catch (IllegalAccessException e) {
            LogUtils.e("Entity is error, e:" + e.getMessage());
            // A field that cannot be read makes the object count as not empty.
            isEmpty = false;
        }
        return isEmpty;
    }

    /**
     * 获取小时确定时间
     *
     * @param alertTime
     * @return
     */
    public static long getHourTime(long alertTime) {
        long fireTime;
        long currentTime = System.currentTimeMillis();
        // A past time is moved to the next whole-hour step after now: alert 10:00 and now 12:20
        // give a difference of 2h20m and mod 20m, so it fires at 12:20 + 40m = 13:00. A future
        // time is returned unchanged, and an exact multiple gives now plus one hour.
        if (currentTime > alertTime) {
            long mod = (currentTime - alertTime) % (1000 * 60 * 60);
            fireTime = currentTime + (1000 * 60 * 60 - mod);
        } else {
            fireTime = alertTime;
        }
        LogUtils.d("hourTime is " + fireTime);
        return fireTime;
    }

    /**
     * 获取一天的确定时间
     *
     * @param alertTime
     * @return
     */
    public static long getDayTime(long alertTime) {
        long fireTime;
        long currentTime = System.currentTimeMillis();
        // Same rolling with a one-day step: alert yesterday 08:00 and now today 09:00 give a
        // difference of 25h and mod 1h, so it fires at now + 23h, tomorrow 08:00.
        if (currentTime > alertTime) {
            long mod = (currentTime - alertTime) % (1000 * 60 * 60 * 24);
            fireTime = currentTime + (1000 * 60 * 60 * 24 - mod);
        } else {
            fireTime = alertTime;
        }
        LogUtils.d("dayTime is " + fireTime);
        return fireTime;
    }

    /**
     * 判断app的主界面是否已经启动了
     */
    public static boolean isMainActivityAlive(Context context) {
        // Looks at up to 100 running tasks and matches either their top or base activity against
        // the launcher class.
        List<ActivityManager.RunningTaskInfo> tasks =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                        .getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            // The launcher is resolved again for each task; if it cannot be found, no task matches
            // and the result is false.
            Class launcherActivity = getLauncherActivity(context);
            if (launcherActivity != null &&
                    (task.topActivity.getClassName().equals(launcherActivity.getName()) ||
                            task.baseActivity.getClassName().equals(launcherActivity.getName()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前应用程序处于前台
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();

        // No process list from the system is treated as background.
        if (runningAppProcessInfoList == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
            // Only a process named exactly like the package counts, so other processes of the app
            // are not checked.
            if (processInfo.processName.equals(context.getPackageName())
                    && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取主Activity的Class
     *
     * @param context
     * @return
     */
    public static Class<?> getLauncherActivity(Context context) {
        try {
            Intent localIntent = new Intent(Intent.ACTION_MAIN, null);
            localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Of the MAIN/LAUNCHER activities, the first one from this package is loaded by name;
            // any failure, including a class that cannot be loaded, gives null.
            List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(localIntent, 0);

            for (int i = 0; i < appList.size(); i++) {
                ResolveInfo resolveInfo = appList.get(i);
                String packageStr = resolveInfo.activityInfo.packageName;
                if (packageStr.equals(context.getPackageName())) {
                    return Class.forName(resolveInfo.activityInfo.name);
                }
            }
        } catch (Exception e) {
            LogUtils.d("getLauncherActivity error ,e:" + e.getMessage());
        }
        return null;
    }

    /**
     * 判断接收器是否存活
     *
     * @param context
     * @param mIntent
     * @return
     */
    public static boolean receiverIsAlive(Context context, Intent mIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> broadcastReceivers = pm.queryBroadcastReceivers(mIntent, 0);
        // True when at least one receiver is registered in a package manifest for this intent, and
        // false for a null or empty result.
        if (broadcastReceivers == null || broadcastReceivers.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }
}
