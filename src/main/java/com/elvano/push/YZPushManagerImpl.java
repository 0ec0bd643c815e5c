/*
 * Routes push calls from the host to up to two backends, one remote and one local, each chosen at
 * runtime from application metadata and loaded by reflection. attachBaseContext must run first so
 * the backends exist. After that, onApplicationOnCreate, init and the activity lifecycle forwards
 * reach whichever backends loaded, and any backend that failed to load is silently skipped.
 * registerPush and bindUser go only to the remote backend, while savePush, fetchPush, deletePush
 * and deleteAllPush go only to the local one. One lazily created instance serves the process, and
 * init stores the request config in a static field that initSuccess reads.
 */
package com.elvano.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvano.push.bcore.config.YZRequestConfig;
import com.elvano.push.bcore.entity.BackGameEntity;
import com.elvano.push.bcore.module.BaseLocalPush;
import com.elvano.push.bcore.module.BaseRemotePush;
import com.elvano.push.config.Config;
import com.elvano.pushUtils.utils.GsonUtils;
import com.elvano.pushUtils.utils.LogUtils;
import com.elvano.pushUtils.utils.PackageUtils;
import com.elvano.pushUtils.utils.ReflectUtil;

import java.util.Map;

public class YZPushManagerImpl extends YZPushManager {
    private BaseRemotePush mRemotePush;
    private BaseLocalPush mLocalPush;
    private Activity mActivity;
    private static YZPushManagerImpl instance;
    /**
     * Static, so the config passed to init is held at class level; initSuccess reads it to find
     * the listener.
     */
    private static YZRequestConfig mConfig;

    /**
     * Lazy singleton; synchronized so two threads calling it first at the same moment cannot
     * create two instances.
     */
    public static synchronized YZPushManagerImpl getInstance() {
        if (instance == null) {
            instance = new YZPushManagerImpl();
        }
        return instance;
    }

    private YZPushManagerImpl() {
    }

    @Override
    public void attachBaseContext(Application application, Context context) {
        parseRemotePush(context);
        parseLocalPush(context);
    }

    /**
     * Builds the class name by formatting Config.IMPL_PACKAGE_PATH with the lowercased metadata
     * value and then the value unchanged, so push_type Foo supplies foo and Foo. The class's
     * static getInstance is then invoked reflectively with a null target and cast to
     * BaseRemotePush.
     */
    private void parseRemotePush(Context context) {
        String metaData = PackageUtils.getApplicationStrMetaData(context, "push_type");
        if (metaData == null) {
            LogUtils.e("can not find metadata(push_type) in application");
        } else {
            try {
                mRemotePush = (BaseRemotePush) ReflectUtil.invoke(
                        Class.forName(String.format(Config.IMPL_PACKAGE_PATH,
                                metaData.toLowerCase(), metaData)),
                        null,
                        "getInstance");
            } catch (Exception e) {
                // Any failure (class not found, no getInstance, wrong type) leaves mRemotePush
                // unchanged, which is null on a first call, so later remote calls are skipped.
                LogUtils.e("mRemotePush is null:" + e.getMessage());
            }

        }
    }

    /**
     * Same lookup as parseRemotePush, but keyed on local_type and calling the static method
     * newIntance; a missing value or failed load is logged only as a warning.
     */
    private void parseLocalPush(Context context) {
        String metaData = PackageUtils.getApplicationStrMetaData(context, "local_type");
        if (metaData == null) {
            LogUtils.w("can not find metadata(local_type) in application");
        } else {
            try {
                mLocalPush = (BaseLocalPush) ReflectUtil.invoke(
                        Class.forName(String.format(Config.IMPL_PACKAGE_PATH,
                                metaData.toLowerCase(), metaData)),
                        null,
                        "newIntance");
            } catch (Exception e) {
                LogUtils.w("no local push");
            }
        }
    }

    @Override
    public void onApplicationOnCreate(Context applicationContext) {
        if (mRemotePush != null) {
            mRemotePush.onApplicationOnCreate(applicationContext);
        }
        if (mLocalPush != null) {
            mLocalPush.onApplicationOnCreate(applicationContext);
        }
    }

    /**
     * Stores the activity and config, passes both to each loaded backend (remote first), then
     * reports success. The success report runs even when neither backend loaded.
     */
    public void init(Activity mContext, YZRequestConfig mConfig) {
        this.mActivity = mContext;
        this.mConfig = mConfig;
        if (mRemotePush != null) {
            mRemotePush.init(mContext, mConfig);
        }
        if (mLocalPush != null) {
            mLocalPush.init(mContext, mConfig);
        }

        initSuccess();
    }

    private void initSuccess() {
        // Skipped when there is no config or no listener; otherwise the listener gets the action
        // name init and a JSON-serialised BackGameEntity with code 1, a fixed message and null
        // data.
        if (mConfig != null && mConfig.getListener() != null) {
            mConfig.getListener().onResult(
                    "init",
                    GsonUtils.toString(new BackGameEntity(1, "初始化成功",
                            null)));
        }
    }

    @Override
    public void registerPush(Map<String, Object> keys) {
        if (mRemotePush != null) {
            mRemotePush.registerPush(keys);
        }
    }

    @Override
    public void bindUser(Map<String, Object> keys) {

        if (mRemotePush != null) {
            mRemotePush.bindUser(keys);
        }
    }

    /**
     * Every lifecycle forward from here on calls the remote backend before the local one, each
     * only if it loaded.
     */
    public void onStart() {
        if (mRemotePush != null) {
            mRemotePush.onStart();
        }
        if (mLocalPush != null) {
            mLocalPush.onStart();
        }

    }

    public void onResume() {
        if (mRemotePush != null) {
            mRemotePush.onResume();
        }
        if (mLocalPush != null) {
            mLocalPush.onResume();
        }

    }

    public void onRestart() {
        if (mRemotePush != null) {
            mRemotePush.onRestart();
        }
        if (mLocalPush != null) {
            mLocalPush.onRestart();
        }

    }

    public void onNewIntent(Intent intent) {
        if (mRemotePush != null) {
            mRemotePush.onNewIntent(intent);
        }
        if (mLocalPush != null) {
            mLocalPush.onNewIntent(intent);
        }

    }

    @Override
    public void onPause() {
        if (mRemotePush != null) {
            mRemotePush.onPause();
        }
        if (mLocalPush != null) {
            mLocalPush.onPause();
        }

    }

    public void onStop() {
        if (mRemotePush != null) {
            mRemotePush.onStop();
        }
        if (mLocalPush != null) {
            mLocalPush.onStop();
        }
    }

    public void onDestroy() {
        if (mRemotePush != null) {
            mRemotePush.onDestroy();
        }
        if (mLocalPush != null) {
            mLocalPush.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mRemotePush != null) {
            mRemotePush.onActivityResult(requestCode, resultCode, data);
        }
        if (mLocalPush != null) {
            mLocalPush.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mRemotePush != null) {
            mRemotePush.onSaveInstanceState(outState);
        }
        if (mLocalPush != null) {
            mLocalPush.onSaveInstanceState(outState);
        }
    }

    @Override
    public void savePush(Map<String, Object> keys) {
        if (mLocalPush != null) {
            mLocalPush.savePush(keys);
        }
    }

    @Override
    public void fetchPush(int id) {
        if (mLocalPush != null) {
            mLocalPush.fetchPush(id);
        }
    }

    @Override
    public void deletePush(int id) {
        if (mLocalPush != null) {
            mLocalPush.deletePush(id);
        }
    }

    @Override
    public void deleteAllPush() {
        if (mLocalPush != null) {
            mLocalPush.deleteAllPush();
        }
    }

}
