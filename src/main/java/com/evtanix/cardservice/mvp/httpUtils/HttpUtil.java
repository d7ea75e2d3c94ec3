/*
 * Sends POST requests with OkHttp and hands every answer or failure to a MyStringCallBack on the
 * main thread. Each public method only builds a body, either JSON or multipart. All of them go
 * through post, which rewrites the url with target, adds the stored Authorization token and
 * enqueues the call on one shared client. Non-2xx statuses are turned into errors, so onResponse
 * sees only bodies of successful responses.
 */
package com.evtanix.cardservice.mvp.httpUtils;

import android.os.Handler;
import android.os.Looper;

import com.evtanix.cardservice.SPUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp requests to the server, with the stored "Authorization" token; answers arrive on the
 * main thread. The system property "cardservice.server" (for example http://127.0.0.1:8080)
 * sends every request to that server instead of the host in the url, keeping its path.
 */
public class HttpUtil {
    public static final String SERVER_PROPERTY = "cardservice.server";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.parse("application/octet-stream");
    /**
     * Shared by all instances so connections and threads are pooled. A connect taking over 15 s or
     * a read over 30 s ends in onError.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    /**
     * Callbacks are posted through this handler, which is why they run on the main thread whatever
     * thread OkHttp used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posts the JSON text as given; postHttpRequest does exactly the same.
     */
    public void postStrRequest(String url, String json, MyStringCallBack callBack) {
        post(url, RequestBody.create(JSON, json), callBack);
    }

    public void postHttpRequest(String url, String json, MyStringCallBack callBack) {
        post(url, RequestBody.create(JSON, json), callBack);
    }

    public void postSingleFile(String url, String filePath, MyStringCallBack callBack) {
        // Sends no form fields, only the file part.
        postActiveAuth(url, null, filePath, callBack);
    }

    /** A multipart form: each param as a field, and the file as "file". */
    public void postActiveAuth(String url, Map<String, String> params, String filePath, MyStringCallBack callBack) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // String.valueOf turns a null value into the text "null" instead of failing.
                body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        File file = new File(filePath);
        // The part's file name is the file's own name; the file contents are read when the request
        // is sent.
        body.addFormDataPart("file", file.getName(), RequestBody.create(FILE, file));
        post(url, body.build(), callBack);
    }

    /**
     * With the property unset or empty, the url is returned unchanged. Otherwise the scheme, host
     * and port come from the property, and the path and query from the url, so a path such as
     * /mspigx/tag/bind is kept as is. HttpUrl.get throws IllegalArgumentException if either text
     * is not a valid http url.
     */
    static String target(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl base = HttpUrl.get(server);
        return HttpUrl.get(url).newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    private void post(String url, RequestBody body, final MyStringCallBack callBack) {
        // An empty header value is sent when no token is stored.
        Request request = new Request.Builder().url(target(url))
                .header("Authorization", SPUtils.getInstance().getString("Authorization"))
                .post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // The id argument is always 0, on every path.
                handler.post(() -> callBack.onError(call, e, 0));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // The body is read in full before the status is checked, so an error can carry
                    // the server's text, for example "HTTP 500 ...".
                    final String text = response.body().string();
                    if (response.isSuccessful()) {
                        handler.post(() -> callBack.onResponse(text, 0));
                    } else {
                        final IOException e = new IOException("HTTP " + response.code() + " " + text);
                        handler.post(() -> callBack.onError(call, e, 0));
                    }
                } catch (IOException e) {
                    handler.post(() -> callBack.onError(call, e, 0));
                } finally {
                    // Closed on every path, including a failed read, so the connection returns to
                    // the pool.
                    response.close();
                }
            }
        });
    }
}
