// Stand-in for Fast Android Networking's AndroidNetworking (com.androidnetworking), which no package
// registry serves: a working replacement over OkHttp 3. Requests run on a shared background pool;
// results come on the executor a request was given, else on the main looper.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class AndroidNetworking {
    /** The client every request runs on (the stand-in's own member). */
    public static OkHttpClient okHttpClient = new OkHttpClient();

    private AndroidNetworking() {
    }

    /** Gives the client a 10 MB response cache in the app's cache folder. */
    public static void initialize(Context context) {
        okHttpClient = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "cache_an"), 10 * 1024 * 1024))
                .build();
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
