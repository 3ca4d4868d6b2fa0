// Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter (com.google.android.exoplayer2.upstream), which
// no package registry serves in this API. It starts at 1,000,000 bit/s; each finished network
// transfer sets the estimate to that transfer's own rate and is reported to the event listeners on
// their handlers.
package com.google.android.exoplayer2.upstream;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    private final Map<EventListener, Handler> eventListeners = new ConcurrentHashMap<>();
    private long bitrateEstimate = 1_000_000;
    private long transferStartMs;
    private long transferredBytes;

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public TransferListener getTransferListener() {
        return this;
    }

    @Override
    public void addEventListener(Handler eventHandler, EventListener eventListener) {
        eventListeners.put(eventListener, eventHandler);
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
        eventListeners.remove(eventListener);
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }

    /**
     * A new network transfer resets the clock and byte count even while another is still open,
     * unlike ExoPlayer, which counts open streams and times one sample across overlapping
     * transfers.
     */
    @Override
    public synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (isNetwork) {
            transferStartMs = SystemClock.elapsedRealtime();
            transferredBytes = 0;
        }
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork,
            int bytesTransferred) {
        if (isNetwork) {
            transferredBytes += bytesTransferred;
        }
    }

    @Override
    public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        int elapsedMs = (int) (SystemClock.elapsedRealtime() - transferStartMs);
        if (!isNetwork || elapsedMs <= 0) {
            return;
        }
        long bytes = transferredBytes;
        long bitrate = bytes * 8000 / elapsedMs;
        bitrateEstimate = bitrate;
        for (Map.Entry<EventListener, Handler> entry : eventListeners.entrySet()) {
            entry.getValue().post(() -> entry.getKey().onBandwidthSample(elapsedMs, bytes, bitrate));
        }
    }
}
