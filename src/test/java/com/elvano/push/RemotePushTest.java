/*
 * Tests of the push connection's life cycle against a PushServer: the startup alarm and
 * keep-alives, binding users, refused logins and a move to another gate list, and switching push
 * off and on. startAndLogIn starts a server for app 10001, launches the game and waits for the
 * first login. The server records logins as strings such as "10001:u42:1", counts keep-alives and
 * open connections, and the tests compare these after AppHarness has pumped the services.
 */
package com.elvano.push;

import static com.dorvidex.ball.AppHarness.app;
import static com.dorvidex.ball.AppHarness.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dorvidex.ball.AppHarness;
import com.elvano.push.common.utils.Tools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class RemotePushTest {
    @Rule
    public AppHarness harness = new AppHarness();

    private PushServer startAndLogIn() throws Exception {
        PushServer server = harness.startServer(10001);
        harness.launch();
        harness.waitFor("login", () -> server.getLogins().contains("10001::1"));
        return server;
    }

    @Test
    public void initStartsTheServiceAndItsAlarmThenConnectsLogsInAndKeepsAlive() throws Exception {
        PushServer server = startAndLogIn();

        // Startup schedules an alarm whose PendingIntent starts PushService and repeats every
        // 60000 ms.
        ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        Intent wakeUp = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PushService.class.getName(), wakeUp.getComponent().getClassName());
        assertEquals(60000, alarm.interval);
        // Exactly one keep-alive so far, and its 16-byte answer has been read back.
        harness.waitFor("keep-alive answered", () -> server.getKeepAlives() == 1 && logged("UPush", "read 16 bytes"));

        // Moving the shadow clock 30 s ahead brings the next keep-alive. The login list keeps one
        // entry, so keeping the connection alive never logs in again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        harness.waitFor("next keep-alive", () -> server.getKeepAlives() == 2);
        assertEquals(List.of("10001::1"), server.getLogins());
    }

    @Test
    public void bindUserLogsThatUserInThenAnotherAndAnEmptyIdSendsNothing() throws Exception {
        PushServer server = startAndLogIn();
        YZPushManager push = YZPushManager.newInstance();

        // Binding a user logs in again on the open connection with that user id.
        push.bindUser(Map.of("osdk_user_id", "u42"));
        harness.waitFor("u42 logged in", () -> server.getLogins().contains("10001:u42:1"));
        // Two binds that arrive while the service's thread is busy each log in once, in order.
        Field handler = PushService.class.getDeclaredField("mHander");
        handler.setAccessible(true);
        CountDownLatch busy = new CountDownLatch(1);
        ((Handler) handler.get(harness.service(PushService.class))).post(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        // An integer id shows up as "43" in the login string.
        push.bindUser(Map.of("osdk_user_id", 43));
        push.bindUser(Map.of("osdk_user_id", "u44"));
        // The pump delivers both start intents while the handler is blocked; countDown then
        // releases them in order.
        harness.pump();
        busy.countDown();
        harness.waitFor("u44 logged in", () -> server.getLogins().contains("10001:u44:1"));
        // An empty id is logged and dropped without starting the service. The sleep and pump give
        // any stray work time to appear.
        push.bindUser(Map.of("osdk_user_id", ""));
        Thread.sleep(300);
        harness.pump();

        assertNull(shadowOf(app()).peekNextStartedService());
        assertTrue(logged("YZPush", "osdk_user_id is empty"));
        // Each bind gives exactly one login, in the order the binds were made.
        assertEquals(List.of("10001::1", "10001:u42:1", "10001:43:1", "10001:u44:1"), server.getLogins());
    }

    @Test
    public void aRefusedLoginDisconnectsAndTheSameUserLogsInAgain() throws Exception {
        // This server is for app 20002, so each login from app 10001 ends with "0" and is refused.
        PushServer server = harness.startServer(20002);
        harness.launch();

        // Each refusal disconnects, and the next round of the service connects and logs in again.
        harness.waitFor("logins after refusals", () -> server.getLogins().size() >= 3);
        List<String> logins = List.copyOf(server.getLogins());
        assertEquals(Collections.nCopies(logins.size(), "10001::0"), logins);
        assertTrue(logged("UPush", "SetUserHandler:S2C_Login{ret=0}"));
        // The refusal is logged as ret=0, and the server then asks for a disconnect with request
        // type 2.
        assertTrue(logged("UPush", "onConnectionBehaviorRequest:br.requestType=2"));

        // The gates move to a server that takes the app: at the next fetch of the list it logs in there.
        PushServer moved = harness.startServer(10001);
        // Setting the last fetch time to 0 makes the next round fetch the gate list again and so
        // reach the new server.
        Tools.setLastHttpIPTime(app(), 0);
        harness.waitFor("login on the new gate", () -> moved.getLogins().contains("10001::1"));
    }

    @Test
    public void pushStateOffStopsTheServiceAndDisconnectsUntilItIsOnAgain() throws Exception {
        PushServer server = startAndLogIn();

        // Turning push off must close the connection and leave PushService stopped.
        PushInterface.setPushState(app(), false);
        harness.waitFor("disconnect", () -> server.getOpenConnections() == 0);
        harness.pump();
        harness.pump();
        // Two more pumps must not create the service again; onCreate stays logged once.
        assertEquals("the stopped service stays stopped", 1,
                ShadowLog.getLogsForTag("UPush").stream().filter(item -> item.msg.startsWith("service onCreate")).count());
        // Neither a bind, a resume nor a clock jump past the keep-alive interval may reconnect
        // while push is off.
        YZPushManager.newInstance().bindUser(Map.of("osdk_user_id", "u42"));
        PushInterface.onResume(app());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        harness.pump();
        Thread.sleep(300);
        harness.pump();
        assertEquals(0, server.getOpenConnections());
        assertEquals(List.of("10001::1"), server.getLogins());

        PushInterface.setPushState(app(), true);
        // Turning push back on gives one new login on a single connection.
        harness.waitFor("login again", () -> server.getLogins().size() == 2 && server.getOpenConnections() == 1);
    }
}
