// Stand-in for ExoPlayer 2.9's DefaultExtractorsFactory (com.google.android.exoplayer2.extractor),
// which no package registry serves in this API: the stand-in media sources extract nothing.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
