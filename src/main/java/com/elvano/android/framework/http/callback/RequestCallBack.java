package com.elvano.android.framework.http.callback;

import com.elvano.android.framework.exception.HttpException;

/**
 * Result of a background request, called on the main thread.
 */
public abstract class RequestCallBack<T> {

    public void onSuccess(T response) {
    }

    public void onFailure(HttpException error, String msg) {
    }

    public void onCancelled() {
    }
}
