// Stand-in for ExoPlayer 2.9's Metadata (com.google.android.exoplayer2.metadata), which no package
// registry serves in this API: only a type in listener signatures; the stand-in player reads no
// metadata.
package com.google.android.exoplayer2.metadata;

public final class Metadata {
    private Metadata() {
    }
}
