// Stand-in for ExoPlayer 2.9's MediaSource (com.google.android.exoplayer2.source), which no package
// registry serves in this API. The stand-in player prepares a source through prepareSource, the
// stand-in's own simplified form (see BaseMediaSource).
package com.google.android.exoplayer2.source;

public interface MediaSource {
    /** Starts loading; the outcome reaches the listener once, on the main looper. */
    void prepareSource(MediaSourceEventListener listener);
}
