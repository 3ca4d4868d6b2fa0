// Stand-in for ExoPlayer 2.9's DrmSessionManager (com.google.android.exoplayer2.drm), which no
// package registry serves in this API: only a type; the stand-in player plays no protected media.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
