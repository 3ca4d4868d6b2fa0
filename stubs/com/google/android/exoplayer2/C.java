// Stand-in for ExoPlayer 2.9's C (com.google.android.exoplayer2), which no package registry serves
// in this API: the constants the app and the stand-ins use.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int LENGTH_UNSET = -1;
    public static final int RESULT_END_OF_INPUT = -1;
    public static final int TRACK_TYPE_VIDEO = 2;

    private C() {
    }
}
