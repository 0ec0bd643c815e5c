package com.elvano.push.bcore.module;

import java.util.Map;

/**
 * Base of the remote push module named by the meta-data push_type.
 */
public abstract class BaseRemotePush extends BasePush {

    public void registerPush(Map<String, Object> params) {
    }

    public void bindUser(Map<String, Object> params) {
    }
}
