// Stand-in for ExoPlayer 2.9's MediaSourceEventListener (com.google.android.exoplayer2.source),
// which no package registry serves in this API: the load outcomes of the stand-in media sources
// (without the window index and period id of the real events) and their data classes.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public interface MediaSourceEventListener {
    final class LoadEventInfo {
        public final DataSpec dataSpec;
        public final Uri uri;
        public final long elapsedRealtimeMs;

        public LoadEventInfo(DataSpec dataSpec, long elapsedRealtimeMs) {
            this.dataSpec = dataSpec;
            this.uri = dataSpec.uri;
            this.elapsedRealtimeMs = elapsedRealtimeMs;
        }
    }

    final class MediaLoadData {
        public final long mediaStartTimeMs;
        /** The end of the loaded media (its duration), or C.TIME_UNSET when it is unknown. */
        public final long mediaEndTimeMs;

        public MediaLoadData(long mediaStartTimeMs, long mediaEndTimeMs) {
            this.mediaStartTimeMs = mediaStartTimeMs;
            this.mediaEndTimeMs = mediaEndTimeMs;
        }
    }

    void onLoadCompleted(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    void onLoadError(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error,
            boolean wasCanceled);
}
