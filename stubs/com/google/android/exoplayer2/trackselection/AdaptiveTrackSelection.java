// Stand-in for ExoPlayer 2.9's AdaptiveTrackSelection (com.google.android.exoplayer2.trackselection),
// which no package registry serves in this API: the stand-in player selects no tracks, so the
// factory only takes the bandwidth meter.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {
    public static final class Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }

    private AdaptiveTrackSelection() {
    }
}
