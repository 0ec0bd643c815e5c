package com.elvano.push.localpush;

import com.elvano.push.bcore.module.BaseLocalPush;

/**
 * The local push module that the meta-data local_type "LocalPush" names.
 */
public abstract class LocalPushManager extends BaseLocalPush {

    public static LocalPushManager newIntance() {
        return LocalPushManagerImpl.getInstance();
    }
}
