// Stand-in for ExoPlayer 2.9's Format (com.google.android.exoplayer2), which no package registry
// serves in this API: only a type in listener signatures; the stand-in player reports no formats.
package com.google.android.exoplayer2;

public final class Format {
    private Format() {
    }
}
