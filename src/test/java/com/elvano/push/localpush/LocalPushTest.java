/*
 * Drives YZPushManager's local notifications in a game launched under Robolectric and checks what
 * the game is told and which alarms exist. savePush, fetchPush and the delete calls hand work to
 * DBManager's handler, so each step is followed by flushDb before results are read. Results come
 * back as game messages of the form "YouZoo <method> <json>". Scheduled alarms are recognised by
 * Config.RECEIVER_ACTION and a NotifyEntity in their intent. Firing an alarm shows a notification
 * whose id is the entry's identifier, and tapping it hands the entry to the game, either at once
 * or when the activity starts.
 */
package com.elvano.push.localpush;

import static com.dorvidex.ball.AppHarness.app;
import static com.dorvidex.ball.AppHarness.gameMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dorvidex.ball.AppHarness;
import com.dorvidex.ball.UnityPlayerActivity;
import com.elvano.push.YZPushManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    /**
     * Milliseconds in one hour, 3,600,000; fireDate values are epoch milliseconds offset from now.
     */
    private static final long HOUR = 3600000L;

    @Rule
    public AppHarness harness = new AppHarness();
    private YZPushManager push;
    private ShadowAlarmManager alarms;
    /**
     * Taken once per test instance, and every expected trigger time is computed from this same
     * value, so exact equality with alarm times holds.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void launchGame() {
        harness.launch();
        push = YZPushManager.newInstance();
        alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * As the tests use it, repeat is 0 for a one-shot, 1 hourly and 2 daily. userInfo is itself a
     * JSON string and comes back escaped inside fetch results.
     */
    private static Map<String, Object> entry(int identifier, long fireDate, int repeat) {
        Map<String, Object> map = new HashMap<>();
        map.put("identifier", identifier);
        map.put("alertTitle", "Title " + identifier);
        map.put("alertBody", "Body " + identifier);
        map.put("isSound", 1);
        map.put("userInfo", "{\"gift\":" + identifier + "}");
        map.put("fireDate", fireDate);
        map.put("repeat", repeat);
        return map;
    }

    /** The game's results of one kind, in order. */
    private static List<String> results(String method) {
        List<String> found = new ArrayList<>();
        for (String message : gameMessages()) {
            // The trailing space stops one method's prefix from matching a longer method name that
            // begins with it.
            if (message.startsWith("YouZoo " + method + " ")) {
                found.add(message.substring(("YouZoo " + method + " ").length()));
            }
        }
        return found;
    }

    /** Waits until the database thread has done what was asked of it so far, then for the results. */
    private static void flushDb() throws Exception {
        // mHandler is private, so it is read by reflection; it is the handler through which
        // DBManager runs its work.
        Field handler = DBManager.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        CountDownLatch done = new CountDownLatch(1);
        ((Handler) handler.get(DBManager.getInstance(app()))).post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Whatever the database work posted back to the main looper runs only when that looper is
        // idled here, and that includes the results sent to the game.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save(Map<String, Object> entry) throws Exception {
        push.savePush(entry);
        flushDb();
    }

    /** Trigger time per identifier of the local alarms scheduled. */
    private Map<Integer, Long> localAlarms() {
        Map<Integer, Long> found = new HashMap<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Other alarms the app may set are skipped. Only those carrying the receiver action
            // count, keyed by the NotifyEntity's game id, which matches the identifier saved.
            if (Config.RECEIVER_ACTION.equals(intent.getAction())) {
                NotifyEntity entity = (NotifyEntity) intent.getBundleExtra("bundle").getSerializable("notifyEntity");
                found.put(entity.getGameId(), alarm.triggerAtTime);
            }
        }
        return found;
    }

    private void fire(int identifier) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (Config.RECEIVER_ACTION.equals(intent.getAction()) && ((NotifyEntity) intent
                    .getBundleExtra("bundle").getSerializable("notifyEntity")).getGameId() == identifier) {
                // Only the first matching alarm fires. Idling the main looper then lets the
                // broadcast and whatever it posts run.
                alarms.fireAlarm(alarm);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no alarm for " + identifier);
    }

    private static Notification notification(int id) {
        // Looked up by notification id, which the tests expect to equal the entry's identifier.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void savePushStoresAndSchedulesEntriesAndRefusesDuplicatesAndBadMaps() throws Exception {
        save(entry(1, now + HOUR, 0));
        save(entry(2, now + 2 * HOUR, 0));
        // A second save with identifier 1 is refused with code -2 and leaves the first alarm at
        // now + HOUR, not now + 3 HOUR.
        save(entry(1, now + 3 * HOUR, 0));
        Map<String, Object> noTitle = entry(3, now + HOUR, 0);
        noTitle.remove("alertTitle");
        // Not followed by flushDb: the refusal of a map without alertTitle (code -1) is read after
        // only idling the main looper, and no alarm is made for 3.
        push.savePush(noTitle);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> saved = results("addLocalNotifcation");
        assertTrue(saved.get(0).startsWith("{\"code\":1,"));
        assertTrue(saved.get(1).startsWith("{\"code\":1,"));
        assertTrue(saved.get(2).startsWith("{\"code\":-2,"));
        assertTrue(saved.get(3).startsWith("{\"code\":-1,"));
        assertEquals(Map.of(1, now + HOUR, 2, now + 2 * HOUR), localAlarms());
    }

    @Test
    public void fetchPushGivesTheStoredEntryOrZero() throws Exception {
        save(entry(4, now + HOUR, 2));

        // Both fetches are queued before a single flush, and their results arrive in call order.
        push.fetchPush(4);
        push.fetchPush(99);
        flushDb();

        List<String> fetched = results("fetchLocalNotification");
        assertTrue(fetched.get(0), fetched.get(0).matches("\\{\"code\":1,.*\"data\":\\{.*\\}\\}"));
        for (String key : new String[]{"\"identifier\":4", "\"alertTitle\":\"Title 4\"", "\"alertBody\":\"Body 4\"",
                "\"isSound\":1", "\"userInfo\":\"{\\\"gift\\\":4}\"", "\"fireDate\":" + (now + HOUR), "\"repeat\":2"}) {
            assertTrue(key, fetched.get(0).contains(key));
        }
        // An identifier never saved gives code 0.
        assertTrue(fetched.get(1).startsWith("{\"code\":0,"));
    }

    @Test
    public void deletePushAndDeleteAllPushRemoveEntriesAndCancelTheirAlarms() throws Exception {
        for (int id = 1; id <= 3; id++) {
            save(entry(id, now + id * HOUR, 0));
        }

        push.deletePush(2);
        push.fetchPush(2);
        flushDb();
        assertTrue(results("fetchLocalNotification").get(0).startsWith("{\"code\":0,"));
        assertEquals(Map.of(1, now + HOUR, 3, now + 3 * HOUR), localAlarms());

        push.deleteAllPush();
        push.fetchPush(1);
        flushDb();
        // results keeps every message of the test, so this second fetch result is at index 1.
        assertTrue(results("fetchLocalNotification").get(1).startsWith("{\"code\":0,"));
        assertEquals(Collections.emptyMap(), localAlarms());
    }

    @Test
    public void firedAlarmShowsTheNotificationAndATapWhileTheGameRunsDeliversTheEntry() throws Exception {
        save(entry(5, now + HOUR, 0));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app(), UnityPlayerActivity.class);
        // Making UnityPlayerActivity the base and top of the one running task is what sets this
        // test apart from the not-running case below.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));

        fire(5);
        Notification notification = notification(5);
        assertEquals("Title 5", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body 5", notification.extras.getString(Notification.EXTRA_TEXT));
        // A fired one-shot entry leaves no alarm behind.
        assertEquals(Collections.emptyMap(), localAlarms());

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(results("receiveLocalNotification").get(0).contains("\"identifier\":5"));
        // The tap both reports the entry to the game and starts the game's activity.
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapWhenTheGameIsNotRunningStartsItWithTheEntry() throws Exception {
        save(entry(6, now + HOUR, 0));
        fire(6);

        notification(6).contentIntent.send();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        // With no running task, the tap only starts the activity, and nothing is reported yet.
        assertTrue(results("receiveLocalNotification").isEmpty());
        // Creating the activity from the started intent is what delivers entry 6 to the game.
        Robolectric.buildActivity(UnityPlayerActivity.class, started).setup();

        assertTrue(results("receiveLocalNotification").get(0).contains("\"identifier\":6"));
    }

    @Test
    public void repeatingEntriesAreScheduledAgainForTheNextHourOrDay() throws Exception {
        long past = now - 10 * 60000L;
        // With fireDate 10 minutes past, repeat 1 is scheduled at past + 1 hour (50 minutes from
        // now) and repeat 2 at past + 24 hours.
        save(entry(7, past, 1));
        save(entry(8, past, 2));
        assertEquals(Map.of(7, past + HOUR, 8, past + 24 * HOUR), localAlarms());

        fire(7);
        fire(8);

        // Firing leaves both entries with the same next trigger times as before, and the daily
        // entry's notification is still shown.
        assertEquals(Map.of(7, past + HOUR, 8, past + 24 * HOUR), localAlarms());
        assertEquals("Title 8", notification(8).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void resumeSchedulesTheStoredEntriesAgainButNotOneShotsAlreadyPast() throws Exception {
        save(entry(9, now + HOUR, 0));
        save(entry(10, now - HOUR, 0));
        save(entry(11, now - 10 * 60000L, 1));
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Cancelling every alarm directly leaves onResume as the only thing that can schedule
            // them again.
            alarmManager.cancel(alarm.operation);
        }
        push.registerPush(new HashMap<>());

        push.onResume();
        shadowOf(Looper.getMainLooper()).idle();

        // Entry 9 keeps now + HOUR. Entry 11, hourly from 10 minutes ago, is due at now + 50
        // minutes. Entry 10 is a one-shot already past and is not scheduled.
        assertEquals(Map.of(9, now + HOUR, 11, now + 50 * 60000L), localAlarms());
    }
}
