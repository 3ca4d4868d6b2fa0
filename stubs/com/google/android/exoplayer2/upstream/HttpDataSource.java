// Stand-in for ExoPlayer 2.9's HttpDataSource (com.google.android.exoplayer2.upstream), which no
// package registry serves in this API. BaseFactory makes data sources that request the URI with the
// factory's user agent (request() is the stand-in's own hook for the HTTP stack), read its body and
// report each transfer to the factory's listener as a network transfer. An answer outside 2xx is an
// IOException, as is any URI that is not http or https.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;

public interface HttpDataSource extends DataSource {
    abstract class BaseFactory implements DataSource.Factory {
        private final String userAgent;
        private final TransferListener listener;

        protected BaseFactory(String userAgent, TransferListener listener) {
            this.userAgent = userAgent;
            this.listener = listener;
        }

        /** Sends a GET for the URI and returns the body of a 2xx answer; throws IOException otherwise. */
        protected abstract InputStream request(Uri uri, String userAgent) throws IOException;

        @Override
        public final HttpDataSource createDataSource() {
            return new HttpDataSource() {
                private DataSpec dataSpec;
                private InputStream body;

                @Override
                public long open(DataSpec dataSpec) throws IOException {
                    this.dataSpec = dataSpec;
                    listener.onTransferInitializing(this, dataSpec, true);
                    body = request(dataSpec.uri, userAgent);
                    listener.onTransferStart(this, dataSpec, true);
                    return C.LENGTH_UNSET;
                }

                @Override
                public int read(byte[] buffer, int offset, int readLength) throws IOException {
                    int read = body.read(buffer, offset, readLength);
                    if (read == -1) {
                        return C.RESULT_END_OF_INPUT;
                    }
                    listener.onBytesTransferred(this, dataSpec, true, read);
                    return read;
                }

                @Override
                public void close() throws IOException {
                    if (body != null) {
                        body.close();
                        body = null;
                        listener.onTransferEnd(this, dataSpec, true);
                    }
                }
            };
        }
    }
}
