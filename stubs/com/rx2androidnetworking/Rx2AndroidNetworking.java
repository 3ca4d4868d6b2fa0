// Stand-in for Rx2AndroidNetworking (com.rx2androidnetworking), Fast Android Networking's RxJava 2
// variant, which no package registry serves: a working replacement over OkHttp 3 (see ANRequest).
package com.rx2androidnetworking;

public final class Rx2AndroidNetworking {
    private Rx2AndroidNetworking() {
    }

    public static Rx2ANRequest.GetRequestBuilder get(String url) {
        return new Rx2ANRequest.GetRequestBuilder(url);
    }
}
