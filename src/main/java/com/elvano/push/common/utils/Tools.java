/*
 * Static accessors over one private preferences file, plus two in-memory mirrors: a user map
 * filled whenever a user is read or written with a context, and the parsed gate list. Writers use
 * commit, so each change is on disk when the call returns. The gate list works in two steps:
 * setIP2Pre stores the text and raises the reset flag, setConnectIPPortFromPre parses it into the
 * list that getConnectIPPort hands out, and the flag stays raised until setConnectIPPortReset
 * clears it.
 */
package com.elvano.push.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.elvano.push.PushService;
import com.elvano.pushUtils.utils.PackageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push client's settings, kept in preferences: push state, users per app id, message ids
 * already shown, the gate list and when it was fetched. Users and the gate list in use are also
 * held in memory for the callers that have no context.
 */
public class Tools {
    /**
     * Same file name that ShareDBUtil reads its periods from, so both use one preferences file.
     */
    private static final String PREFS = "upush";
    private static final String KEY_PUSH_STATE = "push_state";
    private static final String KEY_USER = "user_";
    private static final String KEY_MSG_IDS = "msg_ids";
    private static final String KEY_IP_PORT = "ip_port";
    private static final String KEY_HTTP_IP_TIME = "http_ip_time";

    /**
     * Concurrent map, since it is read and written outside the class lock.
     */
    private static final Map<String, String> sUsers = new ConcurrentHashMap<String, String>();
    private static ArrayList<IpPort> sConnectIPPort = new ArrayList<IpPort>();
    private static boolean sConnectIPPortReset = false;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getPushState(Context context) {
        return prefs(context).getBoolean(KEY_PUSH_STATE, false);
    }

    public static void setPushState(Context context, boolean pushState) {
        prefs(context).edit().putBoolean(KEY_PUSH_STATE, pushState).commit();
    }

    /**
     * The meta-data push_app_id of the application, or 0.
     */
    public static int getAppId(Context context) {
        // Bundle.getInt yields 0 when the key is missing or holds a non-int value.
        return PackageUtils.getApplicationMetaData(context).getInt("push_app_id");
    }

    public static String getUser(Context context, String appId) {
        // Reading with a context also refreshes the in-memory copy, so later context-free reads
        // see it.
        String user = prefs(context).getString(KEY_USER + appId, "");
        sUsers.put(appId, user);
        return user;
    }

    public static String getUser(String appId) {
        String user = sUsers.get(appId);
        // "" until a user for that app has been read or set with a context in this process.
        return user == null ? "" : user;
    }

    public static void setUser(Context context, String appId, String userId) {
        // null is stored as "", since ConcurrentHashMap rejects null values.
        String user = userId == null ? "" : userId;
        sUsers.put(appId, user);
        prefs(context).edit().putString(KEY_USER + appId, user).commit();
    }

    public static boolean isMsgIdExist(Context context, int msgId) {
        return prefs(context).getStringSet(KEY_MSG_IDS, new HashSet<String>()).contains(String.valueOf(msgId));
    }

    public static void setMsgId(Context context, int msgId) {
        // Copied before adding, because the set that getStringSet returns must not be modified.
        Set<String> ids = new HashSet<String>(prefs(context).getStringSet(KEY_MSG_IDS, new HashSet<String>()));
        ids.add(String.valueOf(msgId));
        prefs(context).edit().putStringSet(KEY_MSG_IDS, ids).commit();
    }

    /**
     * Stores the gate list ("ip_port" entries) and drops the list in use, so that it is loaded
     * again from preferences.
     */
    public static synchronized void setIP2Pre(Context context, ArrayList<String> ipPorts) {
        // Entries are joined by commas: ["a_1","b_2"] is stored as "a_1,b_2", and an empty list
        // stores "".
        prefs(context).edit().putString(KEY_IP_PORT, TextUtils.join(",", ipPorts)).commit();
        // The list is swapped, not cleared, so a reference a caller already got keeps the old
        // entries.
        sConnectIPPort = new ArrayList<IpPort>();
        sConnectIPPortReset = true;
    }

    public static synchronized void setConnectIPPortFromPre(Context context) {
        ArrayList<IpPort> list = new ArrayList<IpPort>();
        String stored = prefs(context).getString(KEY_IP_PORT, "");
        // Empty pieces are skipped, so a stored "" yields an empty list rather than one entry.
        for (String ipPort : stored.split(",")) {
            if (!TextUtils.isEmpty(ipPort)) {
                list.add(new IpPort(ipPort));
            }
        }
        sConnectIPPort = list;
    }

    public static synchronized ArrayList<IpPort> getConnectIPPort() {
        // Returns the live list without copying.
        return sConnectIPPort;
    }

    public static synchronized boolean isConnectIPPortReset() {
        return sConnectIPPortReset;
    }

    public static synchronized void setConnectIPPortReset(boolean reset) {
        sConnectIPPortReset = reset;
    }

    public static long getLastHttpIPTime(Context context) {
        return prefs(context).getLong(KEY_HTTP_IP_TIME, 0);
    }

    public static void setLastHttpIPTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_HTTP_IP_TIME, time).commit();
    }

    /**
     * The package of the first push service installed on the device, or "".
     */
    public static String getFirstPushServiceInSystem(Context context) {
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent(PushService.ACTION_SEND_PACKET), 0);
        // Order is whatever PackageManager returns; "" when no service answers the action.
        return services == null || services.isEmpty() ? "" : services.get(0).serviceInfo.packageName;
    }
}
