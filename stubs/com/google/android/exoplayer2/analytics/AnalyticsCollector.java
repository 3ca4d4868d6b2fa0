// Stand-in for ExoPlayer 2.9's AnalyticsCollector (com.google.android.exoplayer2.analytics), which
// no package registry serves in this API: it listens to the player and to its media source and
// passes each event, with its EventTime, to the player's analytics listeners.
package com.google.android.exoplayer2.analytics;

import android.os.SystemClock;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Passes on only player state changes, player errors, completed loads and failed loads, each
 * stamped with the clock and the player's position; ExoPlayer's collector also relays timeline,
 * seek, decoder and other events.
 */
public class AnalyticsCollector implements Player.EventListener, MediaSourceEventListener {
    private final CopyOnWriteArraySet<AnalyticsListener> listeners = new CopyOnWriteArraySet<>();
    private final Player player;

    public AnalyticsCollector(Player player) {
        this.player = player;
    }

    public void addListener(AnalyticsListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AnalyticsListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        EventTime eventTime = eventTime();
        for (AnalyticsListener listener : listeners) {
            listener.onPlayerStateChanged(eventTime, playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        EventTime eventTime = eventTime();
        for (AnalyticsListener listener : listeners) {
            listener.onPlayerError(eventTime, error);
        }
    }

    @Override
    public void onLoadCompleted(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        EventTime eventTime = eventTime();
        for (AnalyticsListener listener : listeners) {
            listener.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData);
        }
    }

    @Override
    public void onLoadError(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error,
            boolean wasCanceled) {
        EventTime eventTime = eventTime();
        for (AnalyticsListener listener : listeners) {
            listener.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
        }
    }

    private EventTime eventTime() {
        return new EventTime(SystemClock.elapsedRealtime(), player.getCurrentPosition());
    }
}
