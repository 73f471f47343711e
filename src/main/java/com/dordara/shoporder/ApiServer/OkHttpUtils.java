/*
 * Runs asynchronous GET and JSON POST requests through one shared OkHttp client and hands each
 * outcome to the caller on the Android main thread. Each request is enqueued, and OkHttp calls the
 * anonymous Callback on a background thread. That Callback sends network errors and non-success
 * responses to failure, and successful bodies to response. Both of those post a Runnable to the
 * main-looper Handler. The client and handler are static and shared by every call, and the connect
 * timeout is set once in the static block before any request can be built.
 */
package com.dordara.shoporder.ApiServer;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread whichever
     * thread posts it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    static {
        //设置连接超时时间为30秒
        client.setConnectTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * Each request ends in exactly one of these two calls, and it always runs on the main thread.
     */
    public interface HttpCallback {
        void onFailure(IOException e);

        void onResponse(String response);
    }

    public static void get(String url, final HttpCallback callback) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue returns at once; the callback below fires later on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                OkHttpUtils.failure(callback, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A status outside 200–299 is reported as an IOException whose message includes
                // the response description. The body is closed first so its connection is
                // released.
                if (!response.isSuccessful()) {
                    response.body().close();
                    OkHttpUtils.failure(callback,new IOException("Unexpected code " + response));
                } else {
                    // The whole body is read into a String here, off the main thread, before it is
                    // handed over.
                    OkHttpUtils.response(callback,response.body().string());
                }
            }
        });
    }

    public static void post(String url, String json, final HttpCallback callback) throws IOException {
        // The json string is sent unchanged as the request body, with the utf-8 JSON content type.
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                OkHttpUtils.failure(callback, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.body().close();
                    OkHttpUtils.failure(callback,new IOException("Unexpected code " + response));
                } else {
                    OkHttpUtils.response(callback,response.body().string());
                }
            }
        });
    }

    private static void failure(final HttpCallback callback, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }

    private static void response(final HttpCallback callback, final String response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }
}
