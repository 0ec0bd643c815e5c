/*
 * A JUnit rule that gives each Robolectric test a clean push SDK, drives the services the app asks
 * to start, and reads back what the app logged. before() resets static fields of the listed SDK
 * classes by reflection and clears the Unity settings. after() destroys every service it started
 * and closes every push server. startServer() must come before launch(), because the proxy
 * properties it sets are what send the app's HTTP traffic to the server. pump() and waitFor() run
 * the main looper and turn pending service intents into live services, while the static helpers
 * only read ShadowLog.
 */
package com.dorvidex.ball;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.util.Log;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import pushserver.PushServer;

/**
 * The host's part in tests: clears the SDK's singletons, runs the services that the app starts,
 * and reads what the game was told. With -Dapp.log=true the app's log goes to standard out.
 */
public class AppHarness extends ExternalResource {
    /**
     * Classes whose static, non-final fields before() resets. Each name must load, because
     * Class.forName throws otherwise and the test fails during setup.
     */
    private static final String[] SINGLETONS = {
            "com.elvano.push.YZPushManagerImpl", "com.elvano.push.upush.UpushManager",
            "com.elvano.push.localpush.LocalPushManagerImpl", "com.elvano.push.localpush.DBManager",
            "com.elvano.push.localpush.LocalAlarmManager", "com.elvano.push.util.NotifyUtil",
            "com.elvano.push.common.utils.Tools"};

    /**
     * Controllers are keyed by service class name, so a second start of the same service reaches
     * the same instance and only gets another onStartCommand.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Every server startServer() opened, all closed in after().
     */
    private final List<PushServer> servers = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        // Boolean.getBoolean reads a system property and is true only for the text "true",
        // ignoring case.
        if (Boolean.getBoolean("app.log")) {
            ShadowLog.stream = System.out;
        }
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    // Boolean fields go back to false, ArrayList fields to a new empty list and
                    // the rest to null, so state stored by one test's SDK calls does not reach the
                    // next.
                    field.set(null, field.getType() == boolean.class ? false
                            : field.getType() == ArrayList.class ? new ArrayList<>() : null);
                }
            }
        }
        // The loop above skips final fields, so this map is cleared in place rather than replaced.
        Class<?> tools = Class.forName("com.elvano.push.common.utils.Tools");
        Field users = tools.getDeclaredField("sUsers");
        users.setAccessible(true);
        ((Map<?, ?>) users.get(null)).clear();
        // Clears values a test stored, such as hide_status_bar, before the next launch reads them.
        new com.unity3d.player.UnityPlayer(app()).getSettings().clear();
    }

    @Override
    protected void after() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        for (PushServer server : servers) {
            // A failing close is swallowed, so after() never throws and the remaining servers
            // still close.
            try {
                server.close();
            } catch (Exception ignored) {
            }
        }
        // Removing the proxy lets a later test's connections go direct unless it starts its own
        // server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A push server stand-in for the given app ids, reached through the proxy settings. */
    public PushServer startServer(Integer... appIds) throws Exception {
        // Each call overwrites the proxy port, so the app reaches only the newest server, while
        // earlier ones stay open until after().
        PushServer server = PushServer.start(appIds);
        servers.add(server);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getGatesPort()));
        return server;
    }

    public UnityPlayerActivity launch() {
        // setup() takes the activity through create, start, post-create and resume and makes it
        // visible.
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** The running instance of a service that the app started. */
    public <T extends Service> T service(Class<T> type) {
        // Works only after pump() has started the service; with no map entry the get() throws a
        // NullPointerException.
        return type.cast(services.get(type.getName()).get());
    }

    /** Each UnitySendMessage as "object method arg". */
    public static List<String> gameMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // For example, "UnitySendMessage YouZoo init {...}" becomes "YouZoo init {...}".
            if (item.msg.startsWith("UnitySendMessage ")) {
                messages.add(item.msg.substring("UnitySendMessage ".length()));
            }
        }
        return messages;
    }

    /**
     * Returns the argument of the first message sent to YouZoo with that method: "" when the
     * argument is empty, null when there was no such message.
     */
    public static String gameMessage(String method) {
        for (String message : gameMessages()) {
            if (message.startsWith("YouZoo " + method + " ")) {
                return message.substring(("YouZoo " + method + " ").length());
            }
        }
        return null;
    }

    /**
     * Matches text anywhere in any message logged under the tag.
     */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the main looper's tasks and, once a push server runs, the services started so far,
     * stopping those that stopped themselves.
     */
    @SuppressWarnings("unchecked")
    public void pump() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // No service is run while no server exists. Intents queued by a service's own start are
        // picked up by later rounds of this loop.
        while (!servers.isEmpty() && (intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            if (name == null) {
                // An intent without a component is resolved to the manifest's service class name.
                ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
                name = info.serviceInfo.name;
            }
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // onCreate runs only on the first start of each class name; later starts only
                // deliver the intent.
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
            // Idling after every start lets work posted by onStartCommand run before the next
            // intent is handled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Iterates over a copy because removing entries from the live key set would throw
        // ConcurrentModificationException.
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                // A service that called stopSelf is destroyed and forgotten, so a later start
                // builds a new instance and runs onCreate again.
                services.remove(name).destroy();
            }
        }
    }

    /** Pumps until the condition holds, for ten seconds at most. */
    public void waitFor(String what, BooleanSupplier condition) throws Exception {
        // The condition is checked only after each pump, so even an already-true condition costs
        // one pump. The 20 ms sleep gives threads outside the main looper time to run before the
        // next round.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            pump();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    public static void log(String msg) {
        Log.i("Test", msg);
    }
}
