// Stand-in for ExoPlayer 2.9's BandwidthMeter (com.google.android.exoplayer2.upstream), which no
// package registry serves in this API.
package com.google.android.exoplayer2.upstream;

import android.os.Handler;

public interface BandwidthMeter {
    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }

    /** The estimated bitrate in bits per second. */
    long getBitrateEstimate();

    /** The listener that data sources report their transfers to, or null. */
    TransferListener getTransferListener();

    void addEventListener(Handler eventHandler, EventListener eventListener);

    void removeEventListener(EventListener eventListener);
}
