// Stand-in for ExoPlayer 2.9's PlaybackParameters (com.google.android.exoplayer2), which no package
// registry serves in this API: only a type in listener signatures; the stand-in player never
// changes speed or pitch.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    private PlaybackParameters() {
    }
}
