/*
 * Builds the push notifications the app shows and acts when the user taps them. resolveContent
 * turns a server JSON object of type "1" into a notification whose tap fires an
 * OPEN_NOTIFY_RECEVICED broadcast carrying the bundle from getPendingIntent. onReceive acts on
 * that broadcast only when its app id and package match this app. It then reports the open through
 * PushInterface.pushC2S with result 2, opens the app or a web page, and forwards any extra string
 * as a GAME_MESSAGE_RECEIVED broadcast.
 */
package com.elvano.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.common.utils.Tools;
import com.elvano.push.localpush.LocalUtils;
import com.elvano.push.util.NotifyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UPushReceiver extends BroadcastReceiver {

    public static final String MESSAGE_RECEIVED = "com.elvano.upush.action.MESSAGE_RECEIVED";
    public static final String DEVICE_TOKEN_RECEIVED = "com.elvano.upush.action.DEVICE_TOKEN_RECEIVED";

    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_MESSAGE_ID = "key_message_id";
    public static final String KEY_PROTO_MESSAGE_ID = "key_proto_message_id";
    public static final String KEY_EXTRAS = "key_extra";
    public static final String KEY_DEVICE_TOKEN = "key_device_token";
    public static final String KEY_GAME_MESSAGE = "key_game_message";
    public static final String GAME_MESSAGE_RECEIVED = "com.elvano.upush.action.GAME_MESSAGE_RECEIVED";
    public static final String KEY_ACTION_TYPE = "key_action_type";
    public static final String KEY_WEB_URL = "key_web_url";
    public static final String ACTION_TYPE_OPEN_GAME = "open_game";
    public static final String ACTION_TYPE_OPEN_WEB = "web";

    public static final String ACTION_MESSAGE_RECEIVED = "com.elvano.upush.action.ACTION_MESSAGE_RECEIVED";
    public static final String OPEN_NOTIFY_RECEVICED = "com.elvano.upush.action.ACTION_OPEN_NOTIFY_RECEIVED";

    private static int notifyId = 101;

    public static final String KEY_APPID = "key_appid";
    public static final String KEY_PACKAGE_NAME = "key_package_name";

    public static final String KEY_USER_ID = "key_user_id";

    private static final String TAG = "UPush";
    private static final String TYPE_MESSAGE = "message";
    private static final String TYPE_NOTIFY = "notify";

    public static final int INTENT_REQUEST_CODE = 1009;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LogUtils.print("[UpushReceiver] onReceive - " + intent.getAction());
            // MESSAGE_RECEIVED and DEVICE_TOKEN_RECEIVED pass this test and do nothing. Only
            // OPEN_NOTIFY_RECEVICED is acted on, and any other action is just logged.
            if (!MESSAGE_RECEIVED.equals(intent.getAction()) && !DEVICE_TOKEN_RECEIVED.equals(intent.getAction())) {
                if (OPEN_NOTIFY_RECEVICED.equals(intent.getAction())) {
                    LogUtils.print("OPEN_NOTIFY_RECEVICED");
                    Bundle bundle = intent.getExtras();
                    int appId = bundle.getInt(KEY_APPID);
                    String pkgName = bundle.getString(KEY_PACKAGE_NAME);
                    // Drops taps whose bundle carries a different app id or package. A bundle
                    // without a package name throws here, and the catch below prints the
                    // exception.
                    if (appId == Tools.getAppId(context) && pkgName.equals(context.getPackageName())) {
                        int protoMsgId = bundle.getInt(KEY_PROTO_MESSAGE_ID);
                        String uid =bundle.getString(KEY_USER_ID);
                        // pushC2S returns without reporting when push is off, but the tap is still
                        // handled by startIntent.
                        PushInterface.pushC2S(context, uid, protoMsgId, 2);
                        startIntent(context, bundle);
                    }
                } else {
                    LogUtils.print("unknown action：" + intent.getAction());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only type "1" produces a notification; an empty or unknown type is logged and ignored. A
     * message without an action object gets one of type open_game, written back into jsonMsg, so
     * getPendingIntent and the later tap open the app. If that write fails, no notification is
     * shown.
     */
    public void resolveContent(Context context, JSONObject jsonObj,int protoMsgId,String uid) {
        String type = jsonObj.optString("type", "");
        if (TextUtils.isEmpty(type)) {
            LogUtils.print("type is empty");
        } else if (type.equals("1")) {

            JSONObject jsonMsg = jsonObj.optJSONObject("msg");
            if (jsonMsg == null) {
                LogUtils.print("json msg is null ");
                return;
            }
            JSONObject jsonAction = jsonMsg.optJSONObject("action");
            if (jsonAction == null) {
                jsonAction = new JSONObject();
                try {
                    jsonAction.put("type", ACTION_TYPE_OPEN_GAME);
                    jsonMsg.put("action", jsonAction);
                } catch (JSONException e) {

                    e.printStackTrace();
                    return;
                }

            }
            // optInt gives 0 when id is missing. Messages that share an id also share the
            // notification slot and the PendingIntent request code, so a later message replaces an
            // earlier one.
            int id = jsonMsg.optInt("id");
            String content = jsonMsg.optString("content");
            String icon = jsonMsg.optString("icon");
            String sound = jsonMsg.optString("sound");
            String title = jsonMsg.optString("title");
            PendingIntent pintent = getPendingIntent(context, jsonMsg, jsonAction,protoMsgId,uid);
            NotifyUtil.showNotify(context, id, title, content, icon, sound, pintent);

        } else {
            LogUtils.print("unknow type, type = " + type);
        }
    }

    /**
     * Builds the broadcast fired on tapping a notification. The notification id is the request
     * code, so each shown notification keeps its own extras; FLAG_UPDATE_CURRENT replaces them only
     * for a notification shown again under the same id.
     */
    public PendingIntent getPendingIntent(Context context, JSONObject jsonMsg, JSONObject jsonAction,int protoMsgId,String uid) {
        int id = jsonMsg.optInt("id", 0);
        String extra = jsonMsg.optString("extra");
        String actionType = jsonAction.optString("type");
        String url = jsonAction.optString("url");
        Intent intent = new Intent(OPEN_NOTIFY_RECEVICED);
        Bundle bundle = new Bundle();
        intent.setPackage(context.getPackageName());
        bundle.putInt(KEY_MESSAGE_ID, id);
        bundle.putString(KEY_ACTION_TYPE, actionType);
        bundle.putString(KEY_WEB_URL, url);
        bundle.putInt(KEY_APPID, Tools.getAppId(context));
        bundle.putString(KEY_PACKAGE_NAME, context.getPackageName());
        bundle.putString(KEY_USER_ID, uid);
        // The extra is stored only when it is non-empty, so for an absent or empty extra
        // startIntent reads null and sends no game broadcast.
        if (!TextUtils.isEmpty(extra)) bundle.putString(KEY_EXTRAS, extra);
        bundle.putInt(KEY_PROTO_MESSAGE_ID, protoMsgId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void startIntent(Context context, String extra, String url, String actionType) {
        LogUtils.print("actionType:" + actionType + "; webUrl:" + url + "; extra:" + extra);
        Intent intent = null;
        if (ACTION_TYPE_OPEN_GAME.equals(actionType)) {

        } else if (ACTION_TYPE_OPEN_WEB.equals(actionType)) {

        } else {
            LogUtils.print("unknown actionType:" + actionType);
        }

        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Reads back the fields getPendingIntent stored. open_game launches the app, web opens the
     * URL, and any other value is logged. The extra broadcast is sent whenever an extra is
     * present, whatever the action type.
     */
    private void startIntent(Context context, Bundle bundle) {
        String url = bundle.getString(KEY_WEB_URL);
        String actionType = bundle.getString(KEY_ACTION_TYPE);
        String extra = bundle.getString(KEY_EXTRAS);
        LogUtils.print("actionType:" + actionType + "; webUrl:" + url + "; extra:" + extra);
        if (ACTION_TYPE_OPEN_GAME.equals(actionType)) {
            //start game
            openGameAction(context);
        } else if (ACTION_TYPE_OPEN_WEB.equals(actionType)) {
            openWebAction(context, url);
        } else {
            LogUtils.print("unknown actionType:" + actionType);
        }

        if (extra != null) {
            extraAction(context, extra);
        }
    }

    public void openGameAction(Context context) {
        // The launcher class comes from LocalUtils, and the intent mimics a launcher tap. NEW_TASK
        // is required because the context is a receiver, not an activity.
        Class<?> launcherClass = LocalUtils.getLauncherActivity(context);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, launcherClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    public void openWebAction(Context context, String webUrl) {
        if (!TextUtils.isEmpty(webUrl)) {
            if (!webUrl.startsWith("http://") && !webUrl.startsWith("https://")) webUrl = "http://" + webUrl;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(webUrl));
            // Needed because startActivity is called from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
    }

    /**
     * Sends the extra as a broadcast limited to this package. The app id and package name go with
     * it, so a listener can make the same check that onReceive makes.
     */
    public void extraAction(Context context, String extra) {
        Intent intent = new Intent();
        intent.setAction(GAME_MESSAGE_RECEIVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_GAME_MESSAGE, extra);
        intent.putExtra(KEY_APPID, Tools.getAppId(context));
        intent.putExtra(KEY_PACKAGE_NAME, context.getPackageName());
        context.sendBroadcast(intent);
    }

    private Intent getActivityIntent(Context context, String extr) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra is attached under KEY_EXTRAS to the package's launch intent, with NEW_TASK
        // added for a start from a receiver.
        launchIntent.putExtra(KEY_EXTRAS, extr);
        return launchIntent;
    }

}
