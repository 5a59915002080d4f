/*
 * Runs the request described by XHRequestProxy's setters through one shared OkHttp client.
 * request() parses the URL, appends each query parameter and enqueues the call. OkHttp's callback
 * thread reads the body and posts the outcome to the main looper. A bad URL and a transport error
 * both arrive as failed with code -1.
 */
package com.xh.xhcore.common.http.strategy.xh.request;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the request with OkHttp off the main thread; a 2xx body goes to success, anything else to
 * failed, both on the main thread.
 */
public class XHRequestOkHttpProxy extends XHRequestProxy {
    /**
     * Shared by every request, so OkHttp can reuse its connections and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Empty by default, so a request without setQueryParams adds no parameters.
     */
    private Map<String, String> queryParams = new HashMap<>();

    public XHRequestOkHttpProxy setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
        return this;
    }

    @Override
    public void request() {
        // A null or unparsable url fails with -1 on the main thread before any network call is
        // made.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            fail(-1, "invalid url: " + url);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        // Sends no body, so only methods that OkHttp accepts without one, such as GET, can be used
        // here.
        Request request = new Request.Builder().url(builder.build()).method(method, null).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response whichever branch runs.
                try (Response r = response) {
                    // The body is read here, before the response is closed at the end of the try.
                    // Only the resulting string is posted.
                    final String body = r.body().string();
                    if (r.isSuccessful()) {
                        MAIN.post(() -> {
                            // The callback is checked when the post runs, so one cleared after
                            // enqueueing is skipped.
                            if (callback != null) {
                                callback.success(body);
                            }
                        });
                    } else {
                        // Example: a 404 with the reason phrase "Not Found" reports that phrase.
                        // With an empty phrase, as over HTTP/2, it reports the body instead.
                        fail(r.code(), r.message().isEmpty() ? body : r.message());
                    }
                }
            }
        });
    }

    private void fail(int code, String msg) {
        MAIN.post(() -> {
            if (callback != null) {
                callback.failed(code, msg);
            }
        });
    }
}
