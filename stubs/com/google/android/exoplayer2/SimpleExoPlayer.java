// Stand-in for ExoPlayer 2.9's SimpleExoPlayer (com.google.android.exoplayer2), which no package
// registry serves in this API. It decodes and renders nothing and keeps the player's state:
// prepare(source) goes to STATE_BUFFERING at once and, when the source has loaded, to STATE_READY
// (see BaseMediaSource); a source that cannot be loaded reports the load error, then, unless a
// listener has prepared another source meanwhile, the player goes to STATE_IDLE and reports an
// ExoPlaybackException. The position runs with the clock while ready and playing, up to the
// duration the source gave (unknown: C.TIME_UNSET), where the player goes to STATE_ENDED. Events
// come on the main looper; state changes reach the event listeners and, through the analytics
// collector, the analytics listeners. release() drops pending events and goes to STATE_IDLE
// without events.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final AnalyticsCollector analyticsCollector = new AnalyticsCollector(this);
    private final Runnable endOfMedia = () -> update(getPlayWhenReady(), STATE_ENDED);
    /** Counts prepare() and release() calls, so events of an earlier source are dropped. */
    private int preparations;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;
    private long positionSinceMs;
    private long durationMs = C.TIME_UNSET;

    SimpleExoPlayer() {
        listeners.add(analyticsCollector);
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsCollector.addListener(listener);
    }

    public void removeAnalyticsListener(AnalyticsListener listener) {
        analyticsCollector.removeListener(listener);
    }

    public AnalyticsCollector getAnalyticsCollector() {
        return analyticsCollector;
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        int preparation = ++preparations;
        update(playWhenReady, STATE_BUFFERING);
        durationMs = C.TIME_UNSET;
        if (resetPosition) {
            positionMs = 0;
        }
        mediaSource.prepareSource(new MediaSourceEventListener() {
            @Override
            public void onLoadCompleted(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                if (preparation != preparations) {
                    return;
                }
                analyticsCollector.onLoadCompleted(loadEventInfo, mediaLoadData);
                durationMs = mediaLoadData.mediaEndTimeMs;
                update(playWhenReady, STATE_READY);
            }

            @Override
            public void onLoadError(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error,
                    boolean wasCanceled) {
                if (preparation != preparations) {
                    return;
                }
                analyticsCollector.onLoadError(loadEventInfo, mediaLoadData, error, wasCanceled);
                if (preparation != preparations) {
                    return;
                }
                update(playWhenReady, STATE_IDLE);
                ExoPlaybackException playbackError = ExoPlaybackException.createForSource(error);
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerError(playbackError);
                }
            }
        });
    }

    public void release() {
        preparations++;
        handler.removeCallbacks(endOfMedia);
        positionMs = getCurrentPosition();
        playbackState = STATE_IDLE;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        update(playWhenReady, playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public long getCurrentPosition() {
        if (!playWhenReady || playbackState != STATE_READY) {
            return positionMs;
        }
        long position = positionMs + SystemClock.elapsedRealtime() - positionSinceMs;
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    /** Fixes the position, applies the change, schedules the end and tells the listeners. */
    private void update(boolean playWhenReady, int playbackState) {
        if (playWhenReady == this.playWhenReady && playbackState == this.playbackState) {
            return;
        }
        positionMs = getCurrentPosition();
        positionSinceMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
        handler.removeCallbacks(endOfMedia);
        if (playWhenReady && playbackState == STATE_READY && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endOfMedia, durationMs - positionMs);
        }
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
