// Stand-in for ExoPlayer 2.9's TrackSelectionArray (com.google.android.exoplayer2.trackselection),
// which no package registry serves in this API: only a type in listener signatures; the stand-in
// player selects no tracks.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    private TrackSelectionArray() {
    }
}
