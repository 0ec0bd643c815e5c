/*
 * Singleton front end that the game calls to add, fetch and delete local notifications. Each call
 * is either checked here or forwarded to DBManager, whose background results come back through
 * backGame. backGame posts results to the configured listener on the UI thread as a JSON string.
 * init must run first: it stores the activity and config, creates the database manager, sends the
 * wake-up broadcast and checks whether the launch intent came from a notification tap.
 */
package com.elvano.push.localpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvano.push.bcore.config.YZRequestConfig;
import com.elvano.push.bcore.entity.BackGameEntity;
import com.elvano.pushUtils.utils.GsonUtils;
import com.elvano.pushUtils.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class LocalPushManagerImpl extends LocalPushManager {
    private static LocalPushManagerImpl instance;
    private DBManager dbManager;
    private Activity mActivity;
    private YZRequestConfig mConfig;

    private LocalPushManagerImpl() {
    }

    public static synchronized LocalPushManagerImpl getInstance() {
        if (instance == null) {
            instance = new LocalPushManagerImpl();
        }
        return instance;
    }

    @Override
    public void init(Activity aty, YZRequestConfig config) {
        this.mConfig = config;
        this.mActivity = aty;
        dbManager = DBManager.getInstance(aty);
        sendReciever();
        dealIntent(aty.getIntent());
    }

    @Override
    public void savePush(Map<String, Object> params) {
        NotifyEntity entity;
        try {
            // Every key must be present and parseable; a missing key or a value like "abc" for
            // identifier throws and is answered with code -1 and an empty map.
            entity = new NotifyEntity(Integer.parseInt(params.get("identifier").toString()),
                    params.get("alertTitle").toString(),
                    params.get("alertBody").toString(),
                    Integer.parseInt(params.get("isSound").toString()),
                    params.get("userInfo").toString(),
                    Long.parseLong(params.get("fireDate").toString()),
                    Integer.parseInt(params.get("repeat").toString()));
        } catch (Exception e) {
            backGame("addLocalNotifcation", -1, "参数错误", new HashMap<String, Object>());
            return;
        }
        // The reflection check rejects an entity that still has any null field, answering code -1
        // with the entity.
        if (LocalUtils.checkEntityIsEmpty(entity)) {
            backGame("addLocalNotifcation", -1, "参数错误", entity.toJson());
        } else {
            dbManager.setEntity(entity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        dealIntent(intent);
    }

    @Override
    public void fetchPush(int identifier) {
        dbManager.getEntity(identifier);
    }

    @Override
    public void deletePush(int identifier) {
        dbManager.deleteEntity(identifier);
    }

    @Override
    public void deleteAllPush() {
        dbManager.deleteAllEntity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The broadcast is sent again on every resume, not just at init.
        sendReciever();
    }

    /**
     * 发送本地推送广播
     */
    private void sendReciever() {
        Intent intent = new Intent(Config.RECEIVER_ACTION);
        intent.addCategory(Config.RECEIVER_CATEGORY);
        mActivity.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * 通过配置的监听器把结果回传给游戏（在UI线程执行）
     *
     * @param type 方法
     * @param code 返回状态码
     * @param msg  提示消息
     * @param data 提示的body
     */
    public void backGame(final String type, final int code, final String msg, final Map<String, Object> data) {
        // Results produced before init, or with no listener configured, are only logged and
        // dropped.
        if (mActivity == null || mConfig == null || mConfig.getListener() == null) {
            LogUtils.e("back game ,but params is null " + type + "|" + code + "|" + msg + "|" + data);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConfig.getListener()
                        .onResult(type, GsonUtils.toString(new BackGameEntity(code, msg, data)));
            }
        });
    }

    /**
     * 处理按钮响应，用户点击推送消息进入应用
     *
     * @param intent
     */
    private void dealIntent(Intent intent) {
        LogUtils.v("dealIntent");
        if (intent != null) {
            LogUtils.v("dealIntent!=null");
            // The boolean extra localMsgId marks a launch from a tapped local notification;
            // without it nothing is reported.
            boolean fromLocalNotification = intent.getBooleanExtra("localMsgId", false);
            if (fromLocalNotification) {
                Bundle bundle = intent.getBundleExtra("bundle");
                NotifyEntity notifyEntity = (NotifyEntity) bundle.getSerializable("notifyEntity");
                // A bundle without an entity is still reported with code 1, with an empty map as
                // data.
                backGame("receiveLocalNotification", 1, "收到本地推送消息", notifyEntity == null ?
                        new HashMap<String, Object>() : notifyEntity.toJson());
            }
        }
    }
}
