/*
 * Turns ExoPlayer's player events and analytics events into a few optional Kotlin lambdas. The
 * class implements both listener interfaces, so one instance can be attached in either role. Each
 * lambda has its own setter. When an event arrives and its lambda is set, the arguments are
 * forwarded, and otherwise the event is dropped. Video decoder enable and disable events become a
 * single Boolean, and all other forwarded events pass their arguments through unchanged. The
 * remaining overrides have empty bodies, and the callback fields are plain unsynchronized vars, so
 * a replaced lambda takes effect from the next delivered event.
 */
package app.player

import android.view.Surface
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.MediaSourceEventListener.LoadEventInfo
import com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import java.io.IOException

/**
 * Several events exist in both interfaces: state change, player error, playback parameters, repeat
 * mode and tracks. For each of these only the overload without EventTime forwards anything, and
 * the EventTime twin is empty. As a result, these five callbacks fire only when the instance
 * receives Player.EventListener events, and each event reaches its lambda once rather than twice.
 */
class PlayerListenerBridge : Player.EventListener, AnalyticsListener {

    /**
     * Typed as Exception? rather than ExoPlaybackException?, so a handler written for any
     * Exception can be set; onPlayerError passes its ExoPlaybackException in unchanged.
     */
    private var errorCallback: ((Exception?) -> Unit)? = null
    private var metadataCallback: ((AnalyticsListener.EventTime?, Metadata?) -> Unit)? = null
    private var loadErrorCallback: ((AnalyticsListener.EventTime?, LoadEventInfo?, MediaLoadData?, IOException?, Boolean) -> Unit)? = null
    /**
     * Argument order is eventTime, width, height, unapplied rotation degrees, pixel
     * width-to-height ratio, matching onVideoSizeChanged.
     */
    private var videoSizeCallback: ((AnalyticsListener.EventTime?, Int, Int, Int, Float) -> Unit)? = null
    private var tracksSelectedCallback: ((TrackSelectionArray?) -> Unit)? = null
    /**
     * Receives playWhenReady first and then the raw playbackState int, with no mapping applied.
     */
    private var playerStateCallback: ((Boolean, Int) -> Unit)? = null
    private var repeatModeCallback: ((Int) -> Unit)? = null
    private var playbackParametersCallback: ((PlaybackParameters?) -> Unit)? = null
    /**
     * Receives true when a video decoder is enabled and false when it is disabled; decoder events
     * for other track types never reach it.
     */
    private var decoderCallback: ((Boolean) -> Unit)? = null

    /**
     * Each setter replaces the single stored lambda for its event, and passing null stops
     * forwarding. Only one listener per event is supported.
     */
    fun setPlaybackParametersCallback(callback: ((PlaybackParameters?) -> Unit)?) {
        playbackParametersCallback = callback
    }

    fun setPlayerStateCallback(callback: ((Boolean, Int) -> Unit)?) {
        playerStateCallback = callback
    }

    fun setRepeatModeCallback(callback: ((Int) -> Unit)?) {
        repeatModeCallback = callback
    }

    fun setTracksSelectedCallback(callback: ((TrackSelectionArray?) -> Unit)?) {
        tracksSelectedCallback = callback
    }

    fun setDecoderCallback(callback: ((Boolean) -> Unit)?) {
        decoderCallback = callback
    }

    override fun onDecoderDisabled(
        eventTime: AnalyticsListener.EventTime?,
        trackType: Int,
        decoderCounters: DecoderCounters?
    ) {
        // Filters on track type, so enabling an audio decoder (trackType C.TRACK_TYPE_AUDIO)
        // produces no callback at all.
        if (trackType == C.TRACK_TYPE_VIDEO) {
            decoderCallback?.invoke(false)
        }
    }

    override fun onDecoderEnabled(
        eventTime: AnalyticsListener.EventTime?,
        trackType: Int,
        decoderCounters: DecoderCounters?
    ) {
        // Mirror of onDecoderDisabled: only the video track type reaches decoderCallback, here
        // with true.
        if (trackType == C.TRACK_TYPE_VIDEO) {
            decoderCallback?.invoke(true)
        }
    }

    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime?,
        loadEventInfo: LoadEventInfo?,
        mediaLoadData: MediaLoadData?,
        error: IOException?,
        wasCanceled: Boolean
    ) {
        // wasCanceled is passed through unchanged, so the receiver must check it itself to tell a
        // canceled load from a real failure.
        loadErrorCallback?.invoke(
            eventTime, loadEventInfo, mediaLoadData, error, wasCanceled
        )
    }

    override fun onMetadata(eventTime: AnalyticsListener.EventTime?, metadata: Metadata?) {
        // The analytics EventTime is forwarded together with the metadata, so the receiver can
        // place the metadata on the playback timeline.
        metadataCallback?.invoke(eventTime, metadata)
    }

    /**
     * This overload forwards; the EventTime overload further down is empty.
     */
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
        playbackParametersCallback?.invoke(playbackParameters)
    }

    /**
     * The player error reaches errorCallback only through this overload; the analytics
     * onPlayerError below ignores it.
     */
    override fun onPlayerError(error: ExoPlaybackException?) {
        errorCallback?.invoke(error)
    }

    /**
     * Called on playWhenReady or state changes; both values are forwarded as received.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        playerStateCallback?.invoke(playWhenReady, playbackState)
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        repeatModeCallback?.invoke(repeatMode)
    }

    /**
     * trackGroups is dropped, and only the selections reach tracksSelectedCallback.
     */
    override fun onTracksChanged(
        trackGroups: TrackGroupArray?,
        trackSelections: TrackSelectionArray?
    ) {
        tracksSelectedCallback?.invoke(trackSelections)
    }

    /**
     * Unlike the paired-interface events, this comes only from the analytics side, so eventTime is
     * available and forwarded.
     */
    override fun onVideoSizeChanged(
        eventTime: AnalyticsListener.EventTime?,
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
        videoSizeCallback?.invoke(
            eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio
        )
    }

    /**
     * Setters for the analytics-side callbacks follow the same replace-or-null rule as those
     * above.
     */
    fun setMetadataCallback(callback: ((AnalyticsListener.EventTime?, Metadata?) -> Unit)?) {
        metadataCallback = callback
    }

    fun setErrorCallback(callback: ((Exception?) -> Unit)?) {
        errorCallback = callback
    }

    fun setLoadErrorCallback(
        callback: ((AnalyticsListener.EventTime?, LoadEventInfo?, MediaLoadData?, IOException?, Boolean) -> Unit)?
    ) {
        loadErrorCallback = callback
    }

    fun setVideoSizeCallback(callback: ((AnalyticsListener.EventTime?, Int, Int, Int, Float) -> Unit)?) {
        videoSizeCallback = callback
    }

    /**
     * From here to the end every override has an empty body, and none of these events reach any
     * callback.
     */
    override fun onAudioSessionId(eventTime: AnalyticsListener.EventTime?, audioSessionId: Int) {
    }

    override fun onAudioUnderrun(
        eventTime: AnalyticsListener.EventTime?,
        bufferSize: Int,
        bufferSizeMs: Long,
        elapsedSinceLastFeedMs: Long
    ) {
    }

    override fun onBandwidthEstimate(
        eventTime: AnalyticsListener.EventTime?,
        totalLoadTimeMs: Int,
        totalBytesLoaded: Long,
        bitrateEstimate: Long
    ) {
    }

    override fun onDecoderInitialized(
        eventTime: AnalyticsListener.EventTime?,
        trackType: Int,
        decoderName: String?,
        initializedTimestampMs: Long
    ) {
    }

    override fun onDecoderInputFormatChanged(
        eventTime: AnalyticsListener.EventTime?,
        trackType: Int,
        format: Format?
    ) {
    }

    override fun onDownstreamFormatChanged(
        eventTime: AnalyticsListener.EventTime?,
        mediaLoadData: MediaLoadData?
    ) {
    }

    override fun onDrmKeysLoaded(eventTime: AnalyticsListener.EventTime?) {
    }

    override fun onDrmKeysRemoved(eventTime: AnalyticsListener.EventTime?) {
    }

    override fun onDrmKeysRestored(eventTime: AnalyticsListener.EventTime?) {
    }

    override fun onDrmSessionManagerError(eventTime: AnalyticsListener.EventTime?, error: Exception?) {
    }

    override fun onDroppedVideoFrames(
        eventTime: AnalyticsListener.EventTime?,
        droppedFrames: Int,
        elapsedMs: Long
    ) {
    }

    override fun onLoadCanceled(
        eventTime: AnalyticsListener.EventTime?,
        loadEventInfo: LoadEventInfo?,
        mediaLoadData: MediaLoadData?
    ) {
    }

    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime?,
        loadEventInfo: LoadEventInfo?,
        mediaLoadData: MediaLoadData?
    ) {
    }

    override fun onLoadStarted(
        eventTime: AnalyticsListener.EventTime?,
        loadEventInfo: LoadEventInfo?,
        mediaLoadData: MediaLoadData?
    ) {
    }

    override fun onLoadingChanged(eventTime: AnalyticsListener.EventTime?, isLoading: Boolean) {
    }

    override fun onMediaPeriodCreated(eventTime: AnalyticsListener.EventTime?) {
    }

    override fun onMediaPeriodReleased(eventTime: AnalyticsListener.EventTime?) {
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    /**
     * Empty analytics twin of onPlaybackParametersChanged; playbackParametersCallback is fed only
     * by the overload without EventTime.
     */
    override fun onPlaybackParametersChanged(
        eventTime: AnalyticsListener.EventTime?,
        playbackParameters: PlaybackParameters?
    ) {
    }

    /**
     * Empty, so errorCallback is not invoked a second time for the same error.
     */
    override fun onPlayerError(eventTime: AnalyticsListener.EventTime?, error: ExoPlaybackException?) {
    }

    /**
     * Empty; playerStateCallback is fed only by the overload without EventTime.
     */
    override fun onPlayerStateChanged(
        eventTime: AnalyticsListener.EventTime?,
        playWhenReady: Boolean,
        playbackState: Int
    ) {
    }

    override fun onPositionDiscontinuity(reason: Int) {
    }

    override fun onPositionDiscontinuity(
        eventTime: AnalyticsListener.EventTime?,
        reason: Int
    ) {
    }

    override fun onReadingStarted(eventTime: AnalyticsListener.EventTime?) {
    }

    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime?, surface: Surface?) {
    }

    /**
     * Empty; repeatModeCallback is fed only by the Player.EventListener overload.
     */
    override fun onRepeatModeChanged(eventTime: AnalyticsListener.EventTime?, repeatMode: Int) {
    }

    override fun onSeekProcessed() {
    }

    override fun onSeekProcessed(eventTime: AnalyticsListener.EventTime?) {
    }

    override fun onSeekStarted(eventTime: AnalyticsListener.EventTime?) {
    }

    override fun onShuffleModeChanged(
        eventTime: AnalyticsListener.EventTime?, shuffleModeEnabled: Boolean
    ) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    /**
     * Timeline and manifest changes are ignored in both overloads.
     */
    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {
    }

    override fun onTimelineChanged(eventTime: AnalyticsListener.EventTime?, reason: Int) {
    }

    /**
     * Empty; track selections are forwarded only by the overload without EventTime.
     */
    override fun onTracksChanged(
        eventTime: AnalyticsListener.EventTime?,
        trackGroups: TrackGroupArray?,
        trackSelections: TrackSelectionArray?
    ) {
    }

    override fun onUpstreamDiscarded(
        eventTime: AnalyticsListener.EventTime?,
        mediaLoadData: MediaLoadData?
    ) {
    }
}
