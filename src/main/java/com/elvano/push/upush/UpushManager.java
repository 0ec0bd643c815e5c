/*
 * A single shared push bridge between the game and PushInterface. init stores the config and
 * activity, enables push and starts PushInterface. bindUser then tags the device with the user id,
 * and backGame delivers results to the game listener on the main thread. init must come first:
 * bindUser passes the stored activity, and backGame silently drops results while the config is
 * null. Loading the class also loads the native library "upush".
 */
package com.elvano.push.upush;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elvano.push.PushInterface;
import com.elvano.push.bcore.config.YZRequestConfig;
import com.elvano.push.bcore.entity.BackGameEntity;
import com.elvano.push.bcore.module.BaseRemotePush;
import com.elvano.pushUtils.utils.GsonUtils;
import com.elvano.pushUtils.utils.LogUtils;
import com.elvano.pushUtils.utils.StringUtils;

import java.util.Map;

/**
 *     推送相关功能接入类
 *
 */
public class UpushManager extends BaseRemotePush {
    private static UpushManager instance;
    public YZRequestConfig mConfig;
    public Activity mActivity;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread calls
     * backGame, including the broadcast receiver.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());


    private UpushManager() {
    }

    /**
     * Synchronized so that two threads making the first call concurrently still create only one
     * instance.
     */
    public synchronized static UpushManager getInstance() {
        if (instance == null) {
            instance = new UpushManager();
        }
        return instance;
    }

    @Override
    public void init(Activity activity, YZRequestConfig config) {
        LogUtils.d("upush init");
        mConfig = config;
        mActivity = activity;
        PushInterface.setPushState(activity, true);
        PushInterface.init(activity);
    }

    @Override
    public void bindUser(Map<String, Object> params) {
        LogUtils.d("upush bindUser:" + params);
        // A null map, a missing key or an empty value stops the binding with only a warning.
        if (params == null || TextUtils.isEmpty(StringUtils.toString(params.get("osdk_user_id")))) {
            LogUtils.w("bind user failed, osdk_user_id is empty");
            return;
        }

        PushInterface.setTag(mActivity, StringUtils.toString(params.get("osdk_user_id")));
    }

    /**
     * 在主线程把结果回调给游戏的监听器
     * @param code
     * @param msg
     */
    public void backGame(final String funcName, final int code, final String msg, final Map<String, Object> data) {
        LogUtils.d("backgame:" + mConfig);
        // Results sent before init set the config are not queued; they are lost.
        if (mConfig != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The code, message and data are wrapped in a BackGameEntity and serialized to
                    // a JSON string for the listener.
                    mConfig.getListener().onResult(funcName, GsonUtils.toString(new BackGameEntity(code, msg, data)));
                }
            });
        }
    }

    static {
        // Runs once when the class is initialized, so the first getInstance call fails with
        // UnsatisfiedLinkError if the library is absent.
        System.loadLibrary("upush");
    }

}
