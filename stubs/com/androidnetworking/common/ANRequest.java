// Stand-in for Fast Android Networking's ANRequest (com.androidnetworking.common), which no package
// registry serves: a working replacement over OkHttp 3 (AndroidNetworking's client). A request runs
// on a shared background pool; its result (or ANError) is delivered on the executor the builder was
// given, else on the main looper. Headers set twice keep the last value; doNotCacheResponse and
// getResponseOnlyFromNetwork become the request's Cache-Control (no-store, no-cache).
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool();

    /** Turns the answer into what the caller asked for, on the network thread. */
    protected interface Outcome<T> {
        T of(Response response, String body) throws ANError;
    }

    private final String url;
    private final Map<String, String> headers;
    /** Form fields of a POST; null for a GET. */
    private final Map<String, String> bodyParameters;
    private final CacheControl cacheControl;
    private final Executor executor;

    public ANRequest(GetRequestBuilder<?> builder) {
        url = builder.url;
        headers = builder.headers;
        bodyParameters = null;
        cacheControl = builder.cacheControl.build();
        executor = builder.executor;
    }

    public ANRequest(PostRequestBuilder builder) {
        url = builder.url;
        headers = builder.headers;
        bodyParameters = builder.bodyParameters;
        cacheControl = new CacheControl.Builder().build();
        // POST results always land on the main looper here; the library's POST builder also
        // accepts an executor.
        executor = null;
    }

    public void getAsString(StringRequestListener listener) {
        submit((response, body) -> () -> listener.onResponse(body), listener::onError);
    }

    public void getAsOkHttpResponseAndString(OkHttpResponseAndStringRequestListener listener) {
        submit((response, body) -> () -> listener.onResponse(response, body), listener::onError);
    }

    public void getAsOkHttpResponseAndJSONObject(OkHttpResponseAndJSONObjectRequestListener listener) {
        submit((response, body) -> {
            JSONObject json = parseJson(body);
            return () -> listener.onResponse(response, json);
        }, listener::onError);
    }

    /** Runs the request on the calling thread; a failure or a status of 400 or more is an ANError. */
    protected final <T> T execute(Outcome<T> outcome) throws ANError {
        Response response;
        String body;
        try {
            Request.Builder request = new Request.Builder().url(url).cacheControl(cacheControl);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            if (bodyParameters != null) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> parameter : bodyParameters.entrySet()) {
                    form.add(parameter.getKey(), parameter.getValue());
                }
                request.post(form.build());
            }
            response = AndroidNetworking.okHttpClient.newCall(request.build()).execute();
            body = response.body().string();
        } catch (IOException | IllegalArgumentException e) {
            throw new ANError("connectionError", e);
        }
        if (response.code() >= 400) {
            // The error body and status code are dropped here, while the library's ANError carries
            // them for a server error.
            throw new ANError("responseFromServerError", null);
        }
        return outcome.of(response, body);
    }

    protected static JSONObject parseJson(String body) throws ANError {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new ANError("parseError", e);
        }
    }

    private void submit(Outcome<Runnable> outcome, Consumer<ANError> onError) {
        NETWORK.execute(() -> {
            Runnable delivery;
            try {
                delivery = execute(outcome);
            } catch (ANError error) {
                delivery = () -> onError.accept(error);
            }
            if (executor != null) {
                executor.execute(delivery);
            } else {
                new Handler(Looper.getMainLooper()).post(delivery);
            }
        });
    }

    public static class GetRequestBuilder<T extends GetRequestBuilder<T>> {
        private final String url;
        private final Map<String, String> headers = new HashMap<>();
        private final CacheControl.Builder cacheControl = new CacheControl.Builder();
        private Executor executor;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public T addHeaders(String key, String value) {
            headers.put(key, value);
            return self();
        }

        public T setExecutor(Executor executor) {
            this.executor = executor;
            return self();
        }

        public T doNotCacheResponse() {
            cacheControl.noStore();
            return self();
        }

        public T getResponseOnlyFromNetwork() {
            cacheControl.noCache();
            return self();
        }

        public ANRequest build() {
            return new ANRequest(this);
        }

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new HashMap<>();
        private final Map<String, String> bodyParameters = new HashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
