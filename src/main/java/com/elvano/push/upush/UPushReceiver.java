/*
 * Receives push broadcasts and forwards only those addressed to this app, checked by action,
 * package name and app id, to UpushManager. The message extra is turned into a map and reported to
 * the game as "receiveRemoteNotification" with code 1.
 */
package com.elvano.push.upush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvano.push.common.utils.Tools;
import com.elvano.pushUtils.utils.GsonUtils;
import com.elvano.pushUtils.utils.LogUtils;

public class UPushReceiver extends BroadcastReceiver {

    public static final String GAME_MESSAGE_RECEIVED = "com.elvano.upush.action.GAME_MESSAGE_RECEIVED";
    public static final String KEY_GAME_MESSAGE = "key_game_message";
    public static final String KEY_PACKAGE_NAME = "key_package_name";
    public static final String KEY_APPID = "key_appid";

    @Override
    public void onReceive(Context context, Intent intent) {

		LogUtils.i("upush onReceive");

        try {
			LogUtils.d("action - " + intent.getAction());
			LogUtils.d("packageName - " + intent.getStringExtra(KEY_PACKAGE_NAME));
			// A missing app id extra reads as 0, so it only matches when Tools.getAppId also
			// returns 0.
			LogUtils.d("appId - " + intent.getIntExtra(KEY_APPID, 0));
            if (GAME_MESSAGE_RECEIVED.equals(intent.getAction())
                    && context.getPackageName().equals(intent.getStringExtra(KEY_PACKAGE_NAME))
                    && Tools.getAppId(context) == intent.getIntExtra(KEY_APPID, 0)) {     //是否本app的消息
                //读取传进来的消息
				String msg=intent.getStringExtra(KEY_GAME_MESSAGE);
                // The message extra is a JSON string that GsonUtils.toMaps converts before
                // backGame posts it to the game listener on the main thread.
                UpushManager.getInstance().
                        backGame("receiveRemoteNotification", 1, "收到远程推送消息", GsonUtils.toMaps(msg));

            }else{
                LogUtils.d("unknown action："+intent.getAction());
            }
        } catch (Exception e) {
            // Any exception while reading extras or forwarding is printed and dropped, so the
            // broadcast never crashes the receiver.
            e.printStackTrace();
        }

    }
}
