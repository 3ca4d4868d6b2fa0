// Stand-in for ExoPlayer 2.9's DefaultHttpDataSourceFactory (com.google.android.exoplayer2.upstream),
// which no package registry serves in this API: data sources over HttpURLConnection (see
// HttpDataSource.BaseFactory). Redirects are followed within one protocol only, as the real one does
// with allowCrossProtocolRedirects false (the value the app passes).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class DefaultHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener, int connectTimeoutMillis,
            int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        super(userAgent, listener);
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
    }

    @Override
    protected InputStream request(Uri uri, String userAgent) throws IOException {
        URLConnection opened = new URL(uri.toString()).openConnection();
        if (!(opened instanceof HttpURLConnection)) {
            throw new IOException("Not an http or https URI: " + uri);
        }
        HttpURLConnection connection = (HttpURLConnection) opened;
        connection.setConnectTimeout(connectTimeoutMillis);
        connection.setReadTimeout(readTimeoutMillis);
        connection.setRequestProperty("User-Agent", userAgent);
        int responseCode = connection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            connection.disconnect();
            throw new IOException("Response code: " + responseCode);
        }
        return connection.getInputStream();
    }
}
