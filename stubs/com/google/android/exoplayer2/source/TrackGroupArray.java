// Stand-in for ExoPlayer 2.9's TrackGroupArray (com.google.android.exoplayer2.source), which no
// package registry serves in this API: only a type in listener signatures; the stand-in player
// reports no tracks.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    private TrackGroupArray() {
    }
}
