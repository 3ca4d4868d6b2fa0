// Stand-in for Fast Android Networking's OkHttpResponseAndJSONObjectRequestListener
// (com.androidnetworking.interfaces), which no package registry serves.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

import okhttp3.Response;

public interface OkHttpResponseAndJSONObjectRequestListener {
    void onResponse(Response okHttpResponse, JSONObject response);

    void onError(ANError anError);
}
