// Stand-in for ExoPlayer 2.9's DecoderCounters (com.google.android.exoplayer2.decoder), which no
// package registry serves in this API: only a type in listener signatures; the stand-in player
// decodes nothing.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
    private DecoderCounters() {
    }
}
