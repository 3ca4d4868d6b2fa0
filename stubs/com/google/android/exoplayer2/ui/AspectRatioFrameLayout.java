// Stand-in for ExoPlayer 2.9's AspectRatioFrameLayout (com.google.android.exoplayer2.ui), which no
// package registry serves in this API: a plain FrameLayout with the resize mode constant the app
// uses.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
    public static final int RESIZE_MODE_FIT = 0;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
