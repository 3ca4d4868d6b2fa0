/*
 * Owns one SimpleExoPlayer and fans its events out to lists of Kotlin callbacks. The private
 * constructor, reached through Builder.build, wires PlayerListenerBridge callbacks to those lists,
 * builds an adaptive track selector around ForwardingBandwidthMeter and creates the player.
 * prepareHls or prepareProgressive builds an HTTP data source factory, applies track-selection
 * settings from PlayerConfig and stores a media source, but does not prepare the player. play
 * prepares the player only while prepareNeeded is set. An error sets that flag again, so the next
 * play re-prepares the same source. release frees the player and detaches the listeners.
 */
package app.player

import android.content.Context

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.util.EventLogger

import okhttp3.OkHttpClient

import java.io.IOException

/**
 * The constructor is private, so instances come from Builder.build, which fills in default
 * renderers and load control and no DRM.
 */
class PlayerController private constructor(
        private val context: Context,
        private val enableLogging: Boolean,
        private val renderersFactory: RenderersFactory,
        private val loadControl: LoadControl,
        private val drmSessionManager: DrmSessionManager<FrameworkMediaCrypto>?
) {
    /**
     * Shared by the adaptive track selection, which reads its estimate, and by every HTTP factory
     * created here, which reports transfers to it, so estimates come from this player's own
     * downloads.
     */
    private val forwardingBandwidthMeter: ForwardingBandwidthMeter = ForwardingBandwidthMeter()
    /**
     * One bridge is registered as both the player listener and the analytics listener. Its
     * callbacks are assigned in init.
     */
    private val componentListener: PlayerListenerBridge = PlayerListenerBridge()
    /**
     * Each list is iterated in insertion order when its event fires. A listener added twice is
     * called twice, and no remove method is shown.
     */
    private val onLoadListeners: MutableList<(eventTime: AnalyticsListener.EventTime?, loadEventInfo: MediaSourceEventListener.LoadEventInfo?, mediaLoadData: MediaSourceEventListener.MediaLoadData?, error: IOException?, wasCanceled: Boolean) -> Unit> = ArrayList()
    private val onMetadataListeners: MutableList<(eventTime: AnalyticsListener.EventTime?, metadata: Metadata?) -> Unit> = ArrayList()
    private val onPlaybackParametersListeners: MutableList<(parameters: PlaybackParameters?) -> Unit> = ArrayList()
    private val onErrorListeners: MutableList<(error: Exception?) -> Unit> = ArrayList()
    private val onPlayerStateListeners: MutableList<(playWhenReady: Boolean, playbackState: Int) -> Unit> = ArrayList()
    private val onRepeatModeListeners: MutableList<(repeatMode: Int) -> Unit> = ArrayList()
    private val onTracksSelectedListeners: MutableList<(trackSelections: TrackSelectionArray?) -> Unit> = ArrayList()
    private val onVideoSizeChangedListeners: MutableList<(eventTime: AnalyticsListener.EventTime?, width: Int, height: Int, rotationDegrees: Int, pixelWidthHeightRatio: Float) -> Unit> = ArrayList()
    private val onDecoderListeners: MutableList<(enabled: Boolean) -> Unit> = ArrayList()
    /**
     * Null after release. Every call goes through ?., so play, pause and prepare become no-ops
     * once the player is gone.
     */
    private var player: SimpleExoPlayer? = null
    private var eventLogger: EventLogger? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var mediaSource: MediaSource? = null
    /**
     * Set by initPlayer, by both prepare methods and by any player error, and cleared by play
     * after it prepares the player.
     */
    private var prepareNeeded: Boolean = false
    /**
     * These two flags are passed to player.prepare as resetPosition and resetState.
     */
    private var resetPosition: Boolean = false
    private var resetState: Boolean = false
    /**
     * Must run while player is still non-null, which is why release calls it before clearing the
     * field.
     */
    private fun removeListeners() {
        if (player != null) {
            player?.removeListener(componentListener)
            player?.removeAnalyticsListener(componentListener)
            if (eventLogger != null) {
                player?.removeAnalyticsListener(eventLogger)
            }
        }
    }

    /**
     * The callbacks are assigned before initPlayer registers the bridge, so events from the new
     * player already find their fan-out in place.
     */
    init {
        componentListener.setLoadErrorCallback { eventTime, loadEventInfo, mediaLoadData, error, wasCanceled ->
            onLoadListeners.forEach({ it -> it(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled) })
        }
        componentListener.setMetadataCallback { eventTime, metadata ->
            onMetadataListeners.forEach({ it -> it(eventTime, metadata) })
        }
        componentListener.setPlaybackParametersCallback { parameters ->
            onPlaybackParametersListeners.forEach({ it -> it(parameters) })
        }
        componentListener.setErrorCallback { error ->
            // after an error the media source has to be prepared again
            prepareNeeded = true
            // prepareNeeded is set before the handlers run, so a handler that calls play()
            // re-prepares the source.
            onErrorListeners.forEach({ errorHandler ->
                errorHandler(error)
            })
        }
        componentListener.setPlayerStateCallback { playWhenReady, playbackState ->
            onPlayerStateListeners.forEach({ it -> it(playWhenReady, playbackState) })
        }
        componentListener.setRepeatModeCallback { repeatMode ->
            onRepeatModeListeners.forEach({ it -> it(repeatMode) })
        }
        componentListener.setTracksSelectedCallback { trackSelections -> onTracksSelectedListeners.forEach({ it -> it(trackSelections) }) }
        componentListener.setVideoSizeCallback { eventTime, width, height, rotationDegrees, pixelWidthHeightRatio ->
            onVideoSizeChangedListeners.forEach({ it -> it(eventTime, width, height, rotationDegrees, pixelWidthHeightRatio) })
        }
        componentListener.setDecoderCallback { enabled ->
            onDecoderListeners.forEach({ it -> it(enabled) })
        }
        // Created before initPlayer because the player and the EventLogger both take this
        // selector.
        trackSelector = DefaultTrackSelector(AdaptiveTrackSelection.Factory(forwardingBandwidthMeter))
        initPlayer()
    }

    private fun initPlayer() {
        // drmSessionManager may be null, which the Builder passes by default.
        player = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl, drmSessionManager)
        player?.addListener(componentListener)
        player?.addAnalyticsListener(componentListener)
        if (enableLogging) {
            // Only created when logging is enabled; otherwise eventLogger stays null and
            // removeListeners skips it.
            eventLogger = EventLogger(trackSelector)
            player?.addAnalyticsListener(eventLogger)
        }
        // Set even though no media source exists yet; play checks mediaSource first, so nothing is
        // prepared until a prepare method has run.
        prepareNeeded = true
    }

    /**
     * Stores an HLS source without preparing it; call play afterwards. The track-selector
     * parameters come from a fresh builder, so settings from an earlier call are not kept unless
     * config repeats them.
     */
    fun prepareHls(config: PlayerConfig) {
        var dataSourceFactory: DataSource.Factory = createHttpFactory(config.userAgent,
                this.forwardingBandwidthMeter,
                config.okHttpClient)
        trackSelector?.setParameters(DefaultTrackSelector.ParametersBuilder()
                .setPreferredAudioLanguage(config.preferredAudioLanguage)
                .setPreferredTextLanguage(config.preferredTextLanguage)
                .setSelectUndeterminedTextLanguage(config.selectUndeterminedText)
                .setDisabledTextTrackSelectionFlags(config.disabledTextTrackSelectionFlags)
                .setForceLowestBitrate(config.forceLowestBitrate)
                .setAllowMixedMimeAdaptiveness(config.allowMixedMimeAdaptiveness)
                .setAllowNonSeamlessAdaptiveness(config.allowNonSeamlessAdaptiveness)
                .setMaxVideoSize(config.maxVideoWidth, config.maxVideoHeight)
                .setMaxVideoBitrate(config.maxVideoBitrate)
                .setExceedVideoConstraintsIfNecessary(config.exceedVideoConstraintsIfNecessary)
                .setExceedRendererCapabilitiesIfNecessary(config.exceedRendererCapabilitiesIfNecessary)
                .setViewportSize(config.viewportWidth,
                        config.viewportHeight, config.viewportOrientationMayChange)
                .build())
        if (config.factoryWrapper != null) {

            // A wrapper that returns null leaves the unwrapped HTTP factory in use.
            var wrappedDataSourceFactory: DataSource.Factory? = config.factoryWrapper.wrap(context, dataSourceFactory)
            if (wrappedDataSourceFactory != null)
                dataSourceFactory = wrappedDataSourceFactory
        }
        // Replaces any previous source. The player keeps the old one until the next play prepares
        // this one.
        mediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(config.mediaUri)
        prepareNeeded = true
        // A new source starts at its beginning, with none of the previous one's state.
        resetPosition = true
        resetState = true
    }

    /**
     * Calling this twice is harmless: the second time player is already null, and removeListeners
     * checks for that.
     */
    fun release() {
        player?.release()
        removeListeners()
        player = null
    }

    fun setPlayerView(playerView: PlayerView) {
        // After release this gives the view a null player.
        playerView.player = player
    }

    /**
     * Same steps as prepareHls, but builds an ExtractorMediaSource that uses
     * DefaultExtractorsFactory to read progressive container formats.
     */
    fun prepareProgressive(config: PlayerConfig) {
        var dataSourceFactory: DataSource.Factory = createHttpFactory(config.userAgent,
                this.forwardingBandwidthMeter,
                config.okHttpClient)
        trackSelector?.setParameters(DefaultTrackSelector.ParametersBuilder()
                .setPreferredAudioLanguage(config.preferredAudioLanguage)
                .setPreferredTextLanguage(config.preferredTextLanguage)
                .setSelectUndeterminedTextLanguage(config.selectUndeterminedText)
                .setDisabledTextTrackSelectionFlags(config.disabledTextTrackSelectionFlags)
                .setForceLowestBitrate(config.forceLowestBitrate)
                .setAllowMixedMimeAdaptiveness(config.allowMixedMimeAdaptiveness)
                .setAllowNonSeamlessAdaptiveness(config.allowNonSeamlessAdaptiveness)
                .setMaxVideoSize(config.maxVideoWidth, config.maxVideoHeight)
                .setMaxVideoBitrate(config.maxVideoBitrate)
                .setExceedVideoConstraintsIfNecessary(config.exceedVideoConstraintsIfNecessary)
                .setExceedRendererCapabilitiesIfNecessary(config.exceedRendererCapabilitiesIfNecessary)
                .setViewportSize(config.viewportWidth,
                        config.viewportHeight, config.viewportOrientationMayChange)
                .build())
        if (config.factoryWrapper != null) {

            var wrappedDataSourceFactory: DataSource.Factory? = config.factoryWrapper.wrap(context, dataSourceFactory)
            if (wrappedDataSourceFactory != null)
                dataSourceFactory = wrappedDataSourceFactory
        }
        mediaSource = ExtractorMediaSource.Factory(dataSourceFactory)
                .setExtractorsFactory(DefaultExtractorsFactory()).createMediaSource(config.mediaUri)
        prepareNeeded = true
        // A new source starts at its beginning, with none of the previous one's state.
        resetPosition = true
        resetState = true
    }

    /**
     * Trace: prepareHls sets all three flags, and play prepares with (true, true) and then clears
     * them. A later error sets only prepareNeeded, so the next play prepares the same source with
     * (false, false), keeping its position and state.
     */
    fun play() {
        if (mediaSource != null) {
            // Without a media source this method does nothing.
            if (prepareNeeded) {
                player?.prepare(mediaSource, resetPosition, resetState)
                prepareNeeded = false
                // Preparing the same source again (after an error) keeps its position and state.
                resetPosition = false
                resetState = false
            }
            // Playback starts once enough is buffered; pause clears this flag but keeps the
            // prepared source.
            player?.playWhenReady = true
        }
    }

    fun pause() {
        player?.playWhenReady = false
    }

    /**
     * Only the bridge's load-error callback feeds this list, so these listeners run for load
     * errors and cancellations, not for every load.
     */
    fun addLoadListener(listener: (eventTime: AnalyticsListener.EventTime?, loadEventInfo: MediaSourceEventListener.LoadEventInfo?, mediaLoadData: MediaSourceEventListener.MediaLoadData?, error: IOException?, wasCanceled: Boolean) -> Unit) {
        onLoadListeners.add(listener)
    }

    /**
     * Transfers made through OkHttp are reported to listener, which here is the bandwidth meter.
     */
    private fun createOkHttpFactory(userAgent: String, listener: TransferListener, okHttpClient: OkHttpClient): OkHttpDataSourceFactory {
        return OkHttpDataSourceFactory(okHttpClient, userAgent, listener)
    }

    fun addErrorListener(listener: (error: Exception?) -> Unit) {
        onErrorListeners.add(listener)
    }

    fun addPlayerStateListener(listener: (playWhenReady: Boolean, playbackState: Int) -> Unit) {
        onPlayerStateListeners.add(listener)
    }

    /**
     * Holds only the Context; each build call creates a new, independent controller with its own
     * player.
     */
    data class Builder(private val context: Context) {
        fun createRenderersFactory(): DefaultRenderersFactory {
            return DefaultRenderersFactory(context)
        }

        /**
         * All values are in milliseconds. With the defaults, the player keeps between 15 s and 50
         * s buffered, starts playing once 2.5 s is buffered, and needs 5 s after a rebuffer.
         */
        fun createLoadControl(minBufferMs: Int = 15000, maxBufferMs: Int = 50000, bufferForPlaybackMs: Int = 2500, bufferForPlaybackAfterRebufferMs: Int = 5000): DefaultLoadControl {
            return DefaultLoadControl.Builder()
                    .setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs)
                    .createDefaultLoadControl()
        }

        /**
         * The defaults mean no event logging, DefaultRenderersFactory, the load control above with
         * its default durations, and no DRM.
         */
        fun build(enableLogging: Boolean = false, renderersFactory: RenderersFactory = createRenderersFactory(), loadControl: LoadControl = createLoadControl(), drmSessionManager: DrmSessionManager<FrameworkMediaCrypto>? = null): PlayerController {
            return PlayerController(context, enableLogging, renderersFactory, loadControl, drmSessionManager)
        }

    }

    /**
     * A non-null OkHttpClient selects the OkHttp-backed factory; otherwise the platform HTTP stack is used.
     * Both report transfers to the given listener.
     */
    private fun createHttpFactory(userAgent: String, listener: TransferListener, okHttpClient: OkHttpClient?): HttpDataSource.BaseFactory {
        if (okHttpClient != null) {
            return createOkHttpFactory(userAgent, listener, okHttpClient)
        }
        return createDefaultHttpFactory(userAgent, listener)
    }

    private fun createDefaultHttpFactory(userAgent: String, listener: TransferListener, allowCrossProtocolRedirects: Boolean = false): DefaultHttpDataSourceFactory {
        // Both connect and read timeouts are 8000 ms. createHttpFactory never passes the last
        // argument, so redirects across protocols stay disabled.
        return DefaultHttpDataSourceFactory(userAgent, listener, 8000, 8000, allowCrossProtocolRedirects)
    }
}
