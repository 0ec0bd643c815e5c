package com.elvano.push.bcore.module;

import java.util.Map;

/**
 * Base of the local push module named by the meta-data local_type.
 */
public abstract class BaseLocalPush extends BasePush {

    public void savePush(Map<String, Object> params) {
    }

    public void fetchPush(int identifier) {
    }

    public void deletePush(int identifier) {
    }

    public void deleteAllPush() {
    }
}
