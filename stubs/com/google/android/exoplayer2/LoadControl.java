// Stand-in for ExoPlayer 2.9's LoadControl (com.google.android.exoplayer2), which no package
// registry serves in this API: only a type; the stand-in player buffers nothing.
package com.google.android.exoplayer2;

public interface LoadControl {
}
