package app.player

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer2.upstream.DataSource

import okhttp3.OkHttpClient

/**
 * What PlayerController needs to prepare one media URI: the HTTP client and user agent its data
 * sources use, and the track selection constraints. Fields left out keep ExoPlayer's own defaults
 * (no preferred language, no size or bitrate limit, constraints may be exceeded when nothing fits).
 */
data class PlayerConfig(
        val userAgent: String,
        val mediaUri: Uri,
        val okHttpClient: OkHttpClient? = null,
        val preferredAudioLanguage: String? = null,
        val preferredTextLanguage: String? = null,
        val selectUndeterminedText: Boolean = false,
        val disabledTextTrackSelectionFlags: Int = 0,
        val forceLowestBitrate: Boolean = false,
        val allowMixedMimeAdaptiveness: Boolean = false,
        val allowNonSeamlessAdaptiveness: Boolean = true,
        val maxVideoWidth: Int = Int.MAX_VALUE,
        val maxVideoHeight: Int = Int.MAX_VALUE,
        val maxVideoBitrate: Int = Int.MAX_VALUE,
        val exceedVideoConstraintsIfNecessary: Boolean = true,
        val exceedRendererCapabilitiesIfNecessary: Boolean = true,
        val viewportWidth: Int = Int.MAX_VALUE,
        val viewportHeight: Int = Int.MAX_VALUE,
        val viewportOrientationMayChange: Boolean = true,
        val factoryWrapper: FactoryWrapper? = null
) {
    /**
     * Puts a data source factory around the HTTP one (a cache, for example); returning null keeps
     * the HTTP factory.
     */
    fun interface FactoryWrapper {
        fun wrap(context: Context, factory: DataSource.Factory): DataSource.Factory?
    }

    /**
     * A URL to play with the user agent to request it with; config is the default configuration
     * for it.
     */
    class Source(val url: String, val userAgent: String) {
        val config: PlayerConfig = PlayerConfig(userAgent, Uri.parse(url))
    }
}
