/*
 * Runs HTTP requests over HttpURLConnection. sendSync fetches a body on the calling thread and
 * retries after I/O failures. download streams a body into a file on a shared background pool and
 * reports to a RequestCallBack on the main thread. Both go through fetch, which accepts only
 * status 200 and copies the response into whatever stream it is given.
 */
package com.elvano.android.framework;

import android.os.Handler;
import android.os.Looper;

import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP on HttpURLConnection, so the JVM's proxy settings apply.
 */
public class HttpUtils {
    /**
     * Milliseconds, used for both the connect timeout and the read timeout of every attempt.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Static, so every HttpUtils instance shares this one cached pool for its downloads.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whatever thread posts
     * them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Extra attempts after the first; the default of 3 means up to 4 requests.
     */
    private int retryTimes = 3;

    public HttpUtils configRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
        return this;
    }

    /**
     * The response body, after as many more tries as configured.
     */
    public <T> T sendSync(HttpRequest.HttpMethod method, String url, RequestParams params, Class<T> responseType)
            throws HttpException {
        // Keeps the latest attempt's failure as the cause of the exception thrown after the loop;
        // with a negative retry count the loop never runs and the cause stays null.
        IOException last = null;
        for (int i = 0; i <= retryTimes; i++) {
            // A fresh buffer for each attempt, so bytes half-read before a failure are not
            // prepended to the next attempt's body.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                fetch(method, url, body);
                // The body is decoded as UTF-8 into a String, which is then cast to responseType.
                return responseType.cast(body.toString("UTF-8"));
            } catch (IOException e) {
                // Any IOException, including the one fetch throws for a non-200 status, counts as
                // a failed attempt and leads to another try.
                last = e;
            }
        }
        throw new HttpException(last);
    }

    /**
     * Saves the body of url in the file target, in the background; the callback is called on the
     * main thread.
     */
    public void download(final String url, final String target, final RequestCallBack<File> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                try {
                    // Creates missing parent directories; if that fails, the FileOutputStream
                    // below throws and the failure path runs.
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        fetch(HttpRequest.HttpMethod.GET, url, out);
                    } finally {
                        // Closed before success is posted, so the callback always sees a complete
                        // file.
                        out.close();
                    }
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file);
                        }
                    });
                } catch (final IOException e) {
                    // Removes a partly written file, so a failed download leaves nothing at
                    // target.
                    file.delete();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new HttpException(e), e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens a new connection on each call and always disconnects it; the caller owns out and must
     * close it.
     */
    private static void fetch(HttpRequest.HttpMethod method, String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            // Only 200 counts as success; every other code, including other 2xx codes, becomes an
            // IOException.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            byte[] buf = new byte[4096];
            int len;
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
        } finally {
            connection.disconnect();
        }
    }
}
