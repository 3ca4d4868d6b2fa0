// Stand-in for ExoPlayer 2.9's BaseMediaSource (com.google.android.exoplayer2.source), which no
// package registry serves in this API. It decodes nothing. Preparing opens the source's URI through
// a DataSource from the factory the caller gave, on a thread of its own, and lets the subclass read
// what it needs (nothing for progressive media, the playlist for HLS).
//
// "Cannot be loaded" means: opening or reading fails with an IOException. With the HTTP factories
// that is any URI that is empty or unparsable or not http/https, a connection failure, an answer
// outside 2xx, and for HLS a body that is not an #EXTM3U playlist. The source then reports a load
// error; otherwise it reports the load completed, with the duration when the playlist gives one.
// Either outcome is posted to the main looper.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public abstract class BaseMediaSource implements MediaSource {
    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;

    protected BaseMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    /**
     * Reads what the source needs from the opened data source, on the loading thread; returns the
     * duration in milliseconds or C.TIME_UNSET.
     */
    protected abstract long readDurationMs(DataSource dataSource) throws IOException;

    @Override
    public final void prepareSource(final MediaSourceEventListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            DataSpec dataSpec = new DataSpec(uri);
            MediaSourceEventListener.LoadEventInfo loadEventInfo =
                    new MediaSourceEventListener.LoadEventInfo(dataSpec, SystemClock.elapsedRealtime());
            DataSource dataSource = dataSourceFactory.createDataSource();
            try {
                dataSource.open(dataSpec);
                long durationMs;
                try {
                    durationMs = readDurationMs(dataSource);
                } finally {
                    dataSource.close();
                }
                MediaSourceEventListener.MediaLoadData loaded = new MediaSourceEventListener.MediaLoadData(0, durationMs);
                mainHandler.post(() -> listener.onLoadCompleted(loadEventInfo, loaded));
            } catch (IOException error) {
                MediaSourceEventListener.MediaLoadData failed = new MediaSourceEventListener.MediaLoadData(0, C.TIME_UNSET);
                mainHandler.post(() -> listener.onLoadError(loadEventInfo, failed, error, false));
            }
        }, "MediaSource load").start();
    }
}
