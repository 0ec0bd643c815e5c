/*
 * Lazily created singleton around a cached thread pool, which starts threads as tasks arrive and
 * reuses idle ones.
 */
package com.elvano.push.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work of the push SDK.
 */
public class ThreadManager {
    private static ThreadManager instance;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
