// Stand-in for ExoPlayer 2.9's OkHttpDataSourceFactory (com.google.android.exoplayer2.ext.okhttp),
// which no package registry serves in this API: data sources over the given OkHttp call factory
// (see HttpDataSource.BaseFactory).
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests send only the User-Agent header, with no byte range, and an answer outside 2xx becomes
 * a plain IOException, where ExoPlayer raises InvalidResponseCodeException.
 */
public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    private final Call.Factory callFactory;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener) {
        super(userAgent, listener);
        this.callFactory = callFactory;
    }

    @Override
    protected InputStream request(Uri uri, String userAgent) throws IOException {
        HttpUrl url = HttpUrl.parse(uri.toString());
        if (url == null) {
            throw new IOException("Not an http or https URI: " + uri);
        }
        Response response = callFactory.newCall(new Request.Builder().url(url).header("User-Agent", userAgent).build())
                .execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Response code: " + response.code());
        }
        return response.body().byteStream();
    }
}
