// Stand-in for Rx2ANRequest (com.rx2androidnetworking), Fast Android Networking's RxJava 2 request,
// which no package registry serves: an ANRequest whose single runs the request when subscribed, on
// the subscribing thread, and ends in the JSON object or the ANError.
package com.rx2androidnetworking;

import com.androidnetworking.common.ANRequest;

import org.json.JSONObject;

import io.reactivex.Single;

public class Rx2ANRequest extends ANRequest {
    public Rx2ANRequest(GetRequestBuilder builder) {
        super(builder);
    }

    public Single<JSONObject> getJSONObjectSingle() {
        return Single.fromCallable(() -> execute((response, body) -> parseJson(body)));
    }

    public static class GetRequestBuilder extends ANRequest.GetRequestBuilder<GetRequestBuilder> {
        public GetRequestBuilder(String url) {
            super(url);
        }

        @Override
        public Rx2ANRequest build() {
            return new Rx2ANRequest(this);
        }
    }
}
