package com.elvano.push.localpush;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvano.pushUtils.utils.LogUtils;

import java.util.List;

/**
 * Takes the local push broadcast. With an entry it shows the notification and schedules a
 * repeating entry again; without one (sent on init and resume) it schedules the stored entries,
 * leaving out one-shot entries already past.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra("bundle");
        NotifyEntity entity = bundle == null ? null : (NotifyEntity) bundle.getSerializable("notifyEntity");
        LocalAlarmManager alarmManager = LocalAlarmManager.getInstance(context);
        if (entity == null) {
            List<NotifyEntity> entities = DBManager.getInstance(context).getAllEntities();
            if (entities != null) {
                for (NotifyEntity stored : entities) {
                    if (stored.getRepeat() != 0 || stored.getFireDate() > System.currentTimeMillis()) {
                        alarmManager.startAlarm(stored);
                    }
                }
            }
            return;
        }
        LogUtils.d("local push fired: " + entity);
        LocalUtils.startNotification(context, entity.getAlertTitle(), entity.getAlertBody(), entity.isSound(),
                getContentIntent(context, entity), entity.getGameId());
        if (entity.getRepeat() != 0) {
            alarmManager.startAlarm(entity);
        }
    }

    /**
     * While the game runs, a tap goes to NotificationReceiver; else it starts the game with the
     * entry, which LocalPushManagerImpl reads on init.
     */
    private PendingIntent getContentIntent(Context context, NotifyEntity entity) {
        Bundle bundle = LocalAlarmManager.entityBundle(entity);
        if (LocalUtils.isMainActivityAlive(context)) {
            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.setPackage(context.getPackageName());
            intent.putExtra("isBackGame", false);
            intent.putExtra("bundle", bundle);
            return PendingIntent.getBroadcast(context, entity.getGameId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Intent intent = new Intent(context, LocalUtils.getLauncherActivity(context));
        intent.putExtra("localMsgId", true);
        intent.putExtra("bundle", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, entity.getGameId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
