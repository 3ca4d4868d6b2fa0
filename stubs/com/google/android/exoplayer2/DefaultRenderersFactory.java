// Stand-in for ExoPlayer 2.9's DefaultRenderersFactory (com.google.android.exoplayer2), which no
// package registry serves in this API: the stand-in player renders nothing, so it makes nothing.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
