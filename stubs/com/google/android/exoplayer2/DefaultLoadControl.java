// Stand-in for ExoPlayer 2.9's DefaultLoadControl (com.google.android.exoplayer2), which no package
// registry serves in this API: the stand-in player buffers nothing ahead, so the buffer durations
// are accepted and not used.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
    public static final class Builder {
        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                int bufferForPlaybackAfterRebufferMs) {
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl();
        }
    }
}
