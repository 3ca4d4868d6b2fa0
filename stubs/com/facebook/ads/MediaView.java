// Stand-in for Facebook Audience Network's com.facebook.ads.MediaView (not served by any
// registry): an empty frame in the ad layouts; no media plays, so its listener is never called.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MediaViewListener listener) {
    }
}
