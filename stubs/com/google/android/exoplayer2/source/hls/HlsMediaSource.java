// Stand-in for ExoPlayer 2.9's HlsMediaSource (com.google.android.exoplayer2.source.hls), which no
// package registry serves in this API. It loads the playlist at the URI (see BaseMediaSource); a
// body that does not start with #EXTM3U, or a malformed #EXTINF, is a load error. The duration is the sum of the playlist's
// #EXTINF segment durations (unknown for a playlist without them); no segment is loaded.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class HlsMediaSource extends BaseMediaSource {
    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }

    private HlsMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    @Override
    protected long readDurationMs(DataSource dataSource) throws IOException {
        ByteArrayOutputStream playlist = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
            playlist.write(buffer, 0, read);
        }
        String text = new String(playlist.toByteArray(), StandardCharsets.UTF_8).trim();
        if (!text.startsWith("#EXTM3U")) {
            throw new IOException("Input does not start with the #EXTM3U header");
        }
        double seconds = 0;
        boolean segments = false;
        for (String line : text.split("\\r?\\n")) {
            if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                try {
                    seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma).trim());
                } catch (NumberFormatException e) {
                    throw new IOException("Malformed #EXTINF: " + line, e);
                }
                segments = true;
            }
        }
        return segments ? (long) (seconds * 1000) : C.TIME_UNSET;
    }
}
