// Stand-in for ExoPlayer 2.9's DataSpec (com.google.android.exoplayer2.upstream), which no package
// registry serves in this API: the URI a data source opens.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
