/*
 * Lazily created singleton that turns NotifyEntity entries into RTC_WAKEUP alarms. Each alarm's
 * PendingIntent is a broadcast identified by action, category, package and the entry's game id as
 * request code, so scheduling and cancelling the same game id address one alarm slot.
 */
package com.elvano.push.localpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvano.pushUtils.utils.LogUtils;

import java.util.List;

/**
 * Schedules one alarm per stored entry, keyed by its identifier. The alarm is the broadcast that
 * AlarmReceiver takes, with the entry in the extra "bundle".
 */
public class LocalAlarmManager {
    private static LocalAlarmManager instance;
    private final Context mContext;
    private final AlarmManager mAlarmManager;

    private LocalAlarmManager(Context context) {
        // Holds the application context, so the singleton keeps no Activity alive.
        mContext = context.getApplicationContext();
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public static synchronized LocalAlarmManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalAlarmManager(context);
        }
        return instance;
    }

    /**
     * A one-shot entry fires at its fireDate; a repeating one at the next hour or day from it.
     */
    public void startAlarm(NotifyEntity entity) {
        long fireTime = entity.getFireDate();
        if (entity.getRepeat() == 1) {
            fireTime = LocalUtils.getHourTime(fireTime);
        } else if (entity.getRepeat() == 2) {
            fireTime = LocalUtils.getDayTime(fireTime);
        }
        LogUtils.d("startAlarm " + entity.getGameId() + " at " + fireTime);
        // set on an equal PendingIntent replaces the earlier alarm for that game id instead of
        // adding a second one.
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, fireTime, getPendingIntent(entity));
    }

    public void cancelAlarmByEntity(NotifyEntity entity) {
        PendingIntent pendingIntent = getPendingIntent(entity);
        mAlarmManager.cancel(pendingIntent);
        // Cancels the PendingIntent itself as well, so it is no longer valid for any holder.
        pendingIntent.cancel();
    }

    public void deleteAllAlarm(List<NotifyEntity> entities) {
        for (NotifyEntity entity : entities) {
            cancelAlarmByEntity(entity);
        }
    }

    private PendingIntent getPendingIntent(NotifyEntity entity) {
        Intent intent = new Intent(Config.RECEIVER_ACTION);
        intent.addCategory(Config.RECEIVER_CATEGORY);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("bundle", entityBundle(entity));
        // FLAG_UPDATE_CURRENT swaps in the newest entry's extras; extras play no part in matching,
        // so any entry with the same game id matches.
        return PendingIntent.getBroadcast(mContext, entity.getGameId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static Bundle entityBundle(NotifyEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("notifyEntity", entity);
        return bundle;
    }
}
