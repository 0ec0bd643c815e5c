package com.elvano.android.framework.http;

/**
 * Parameters of a request; the requests made so far carry none.
 */
public class RequestParams {
}
