/*
 * End-to-end tests of remote notifications. Before each test, logIn starts two loopback icon
 * servers (plain HTTP and HTTPS) and a push server for app 10001, launches the game and waits for
 * the login "10001::1". Tests then push JSON messages through the server and check three things:
 * the notifications held by the shadow NotificationManager, the receipts the server got back, and
 * the messages sent to the game. The HTTPS icon server uses a self-signed certificate that the
 * JVM's default HttpsURLConnection factory is made to trust; stopIcons puts the previous factory
 * back.
 */
package com.elvano.push;

import static com.dorvidex.ball.AppHarness.app;
import static com.dorvidex.ball.AppHarness.gameMessage;
import static com.dorvidex.ball.AppHarness.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorvidex.ball.AppHarness;
import com.dorvidex.ball.UnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the icon servers' TLS runs on the JDK's own providers
public class RemoteNotificationTest {
    @Rule
    public AppHarness harness = new AppHarness();
    private PushServer server;
    private HttpServer icons;
    private HttpsServer secureIcons;
    /**
     * Static, so keytool runs at most once per JVM and later tests reuse the same context.
     */
    private static SSLContext tls;
    /**
     * Captured when the instance is built, before logIn replaces the default, so stopIcons can
     * restore it.
     */
    private final SSLSocketFactory defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory();
    /**
     * One counter for both icon servers.
     */
    private final AtomicInteger iconRequests = new AtomicInteger();
    /**
     * The path is relative to the working directory, which must be the module root.
     */
    private final byte[] icon = Files.readAllBytes(new File("src/main/res/drawable/app_icon.png").toPath());

    /**
     * Declared only so that the field initialisers, which read a file and open nothing else, may
     * throw checked exceptions.
     */
    public RemoteNotificationTest() throws Exception {
    }

    @Before
    public void logIn() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 takes the system default.
        icons = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secureIcons = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secureIcons.setHttpsConfigurator(new HttpsConfigurator(trustedTls()));
        // The same context serves the HTTPS icons and is the trust source for the app's HTTPS
        // connections.
        HttpsURLConnection.setDefaultSSLSocketFactory(trustedTls().getSocketFactory());
        for (HttpServer server : new HttpServer[]{icons, secureIcons}) {
            // Both servers serve the same bytes, and each request adds one to the counter.
            server.createContext("/icon.png", exchange -> {
                iconRequests.incrementAndGet();
                exchange.sendResponseHeaders(200, icon.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(icon);
                }
            });
            server.start();
        }
        // The server is started before launch so its proxy settings are in place when the SDK
        // first connects.
        server = harness.startServer(10001);
        harness.launch();
        harness.waitFor("login", () -> server.getLogins().contains("10001::1"));
    }

    /** TLS with a certificate for 127.0.0.1, made once a run, which the app's connections are made to trust. */
    private static SSLContext trustedTls() throws Exception {
        if (tls != null) {
            return tls;
        }
        File store = new File(Files.createTempDirectory("tls").toFile(), "keys.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start();
        // A nonzero exit code from keytool fails the test here, before the store file is read.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(Files.newInputStream(store.toPath()), "secret".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, "secret".toCharArray());
        // The same key store is both key and trust material, so the self-signed certificate acts
        // as its own trust anchor.
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
        trustManagers.init(keys);
        // The provider is named explicitly, in line with the Conscrypt setting on the class.
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        tls = context;
        return tls;
    }

    @After
    public void stopIcons() {
        icons.stop(0);
        secureIcons.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
    }

    /**
     * info(7, "") gives {"type":"1","msg":{"id":7,"title":"Title 7","content":"Content 7"}}. The
     * value of more is spliced inside msg, so it must start with a comma.
     */
    private static String info(int id, String more) {
        return "{\"type\":\"1\",\"msg\":{\"id\":" + id + ",\"title\":\"Title " + id + "\",\"content\":\"Content " + id
                + "\"" + more + "}}";
    }

    /** Pushes the message and waits until the app has handled it. */
    private void push(int messageId, String info) throws Exception {
        // server.push must report true. Handling counts as done when either log line appears: the
        // handler logged the whole info, or it logged this message id.
        assertTrue(server.push(messageId, 10001, info));
        harness.waitFor("message " + messageId + " handled", () -> logged("UPush", "PushHandler:" + info)
                || logged("UPush", "msgId = " + messageId));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification shown(int id) throws Exception {
        // The id is the one inside the JSON msg, not the push message id.
        harness.waitFor("notification " + id, () -> shadowOf(notifications()).getNotification(id) != null);
        return shadowOf(notifications()).getNotification(id);
    }

    /**
     * In these tests state 1 follows delivery and state 2 follows a tap.
     */
    private boolean receipt(int messageId, int state) {
        for (Cs.C2S_PushMessage receipt : server.getReceipts()) {
            if (receipt.getMessageId() == messageId && receipt.getAppId() == 10001 && receipt.getState() == state) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPushedMessageIsAcknowledgedAndShownOnceWithItsIconAndSound() throws Exception {
        // The icon address has no scheme, while the next message gives https explicitly. Both must
        // be fetched.
        push(501, info(7, ",\"icon\":\"127.0.0.1:" + icons.getAddress().getPort() + "/icon.png\",\"sound\":\"ding.ogg\""));
        Notification first = shown(7);
        push(502, info(8, ",\"icon\":\"https://127.0.0.1:" + secureIcons.getAddress().getPort() + "/icon.png\""));
        shown(8);
        // Message id 501 is reused with new content, then come a type 1 message without msg and a
        // type 2 message; none of the three may add a notification.
        push(501, info(9, ""));
        push(503, "{\"type\":\"1\"}");
        push(504, "{\"type\":\"2\",\"msg\":{\"id\":10}}");

        assertEquals("Title 7", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Content 7", first.extras.getString(Notification.EXTRA_TEXT));
        // Two requests: one per icon. The repeat of 501 causes no further fetch.
        assertEquals(2, iconRequests.get());
        // The sound is served from a file under the package's sound directory whose bytes must
        // equal the test sound.
        assertTrue(first.sound.getPath().endsWith("com.dorvidex.ball/sound/ding.ogg"));
        assertArrayEquals("OggS test sound\n".getBytes(), Files.readAllBytes(new File(first.sound.getPath()).toPath()));
        // Only notifications 7 and 8 exist.
        assertEquals(2, shadowOf(notifications()).size());
        // Receipts with state 1 are needed for 501, 502 and 504; 503 is not checked.
        harness.waitFor("receipts", () -> receipt(501, 1) && receipt(502, 1) && receipt(504, 1));
    }

    @Test
    public void noPushAndSilencePeriodsHoldNotificationsAndSoundsBack() throws Exception {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // Both windows run from the current minute to two hours later. laterThisHour starts two
        // minutes later, so it does not cover the current time.
        String around = "{\"startHour\":" + hour + ",\"startMinute\":" + minute + ",\"endHour\":" + (hour + 2) + ",\"endMinute\":0}";
        String laterThisHour = "{\"startHour\":" + hour + ",\"startMinute\":" + (minute + 2) + ",\"endHour\":" + (hour + 2) + ",\"endMinute\":0}";
        app().getSharedPreferences("upush", Context.MODE_PRIVATE).edit()
                .putString("no_push_time", around).putString("silence_time", around).commit();
        // Message 11 falls inside the no-push window and must not be shown.
        push(601, info(11, ""));
        // Only the no-push window moves ahead, so the silence window still covers the next
        // message.
        app().getSharedPreferences("upush", Context.MODE_PRIVATE).edit().putString("no_push_time", laterThisHour).commit();
        push(602, info(12, ",\"sound\":\"ding.ogg\""));

        assertNull(shadowOf(notifications()).getNotification(11));
        Notification silent = shown(12);
        // Notification 12 is shown, but the silence window strips its sound.
        assertNull(silent.sound);
    }

    @Test
    public void tappingReportsItOpensTheGameAndHandsTheExtraToTheGame() throws Exception {
        // The extra field is a JSON string that itself holds escaped JSON.
        push(701, info(13, ",\"extra\":\"{\\\"gift\\\":\\\"gold\\\"}\""));
        // A second message is shown before the tap, so tapping 13 must hand over 13's own extra,
        // not the latest one.
        push(703, info(15, ",\"extra\":\"{\\\"gift\\\":\\\"gems\\\"}\""));
        shown(15);

        // Sending the content PendingIntent stands for the user's tap.
        shown(13).contentIntent.send();
        harness.waitFor("opened receipt", () -> receipt(701, 2));

        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The game gets code 1 with the extra of message 13 parsed into data.
        assertEquals("{\"code\":1,\"msg\":\"收到远程推送消息\",\"data\":{\"gift\":\"gold\"}}",
                gameMessage("receiveRemoteNotification"));
    }

    @Test
    public void tappingAWebMessageViewsItsPage() throws Exception {
        push(702, info(14, ",\"action\":{\"type\":\"web\",\"url\":\"example.com/News?token=AbC\"}"));

        shown(14).contentIntent.send();
        harness.waitFor("opened receipt", () -> receipt(702, 2));

        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://example.com/News?token=AbC", started.getDataString());
        // A web tap opens the page and tells the game nothing.
        assertNull(gameMessage("receiveRemoteNotification"));
    }

    @Test
    public void aTapIntentOfAnotherAppOrPackageDoesNothing() throws Exception {
        // Two tap broadcasts that must both be ignored: one for app 10002 with this package, and
        // one for app 10001 with another package.
        for (int appId : new int[]{10002, 10001}) {
            Intent tap = new Intent(UPushReceiver.OPEN_NOTIFY_RECEVICED).setPackage(app().getPackageName());
            tap.putExtra(UPushReceiver.KEY_APPID, appId);
            tap.putExtra(UPushReceiver.KEY_PACKAGE_NAME, appId == 10001 ? "com.other.game" : app().getPackageName());
            tap.putExtra(UPushReceiver.KEY_ACTION_TYPE, UPushReceiver.ACTION_TYPE_OPEN_GAME);
            tap.putExtra(UPushReceiver.KEY_PROTO_MESSAGE_ID, 801);
            app().sendBroadcast(tap);
        }
        // Idling delivers the broadcasts; the pump then starts any service they requested.
        shadowOf(Looper.getMainLooper()).idle();
        harness.pump();

        // Neither tap started an activity or left a service start pending.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertNull(shadowOf(app()).peekNextStartedService());
    }
}
