package com.elvano.push.bcore.config;

/**
 * What the game hands to YZPushManager.init: the listener that every result goes back through.
 */
public class YZRequestConfig {

    public interface Listener {
        void onResult(String funcName, String result);
    }

    private final Listener listener;

    public YZRequestConfig(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }
}
