/*
 * Reports the bitrate estimate of a wrapped DefaultBandwidthMeter, capped at bitrateLimit, and
 * passes every transfer event and listener registration to that delegate unchanged. The class is
 * both a BandwidthMeter and a TransferListener, so one instance can feed transfer events to the
 * delegate and serve its estimate to a track selector. The delegate alone tracks transfers and
 * computes the estimate; the wrapper only takes the minimum.
 */
package app.player

import android.os.Handler

import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.TransferListener

import kotlin.math.min

class ForwardingBandwidthMeter(private val delegate: DefaultBandwidthMeter = DefaultBandwidthMeter()) : BandwidthMeter, TransferListener {
    /**
     * Long.MAX_VALUE means no cap, because min(estimate, Long.MAX_VALUE) is the estimate itself.
     */
    private var bitrateLimit: Long = Long.MAX_VALUE
    override fun getBitrateEstimate(): Long {
        // With a delegate estimate of 3_000_000 and a limit of 1_000_000, this returns 1_000_000;
        // with the default limit it returns the delegate's value as is.
        return min(delegate.bitrateEstimate, bitrateLimit)
    }

    override fun addEventListener(eventHandler: Handler, eventListener: BandwidthMeter.EventListener) {
        delegate.addEventListener(eventHandler, eventListener)
    }

    override fun getTransferListener(): TransferListener? {
        // This returns the delegate's own listener, not this wrapper, so transfers reported
        // through it reach the delegate directly.
        return delegate.transferListener
    }

    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {
        delegate.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred)
    }

    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        delegate.onTransferEnd(source, dataSpec, isNetwork)
    }

    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        delegate.onTransferInitializing(source, dataSpec, isNetwork)
    }

    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        delegate.onTransferStart(source, dataSpec, isNetwork)
    }

    override fun removeEventListener(eventListener: BandwidthMeter.EventListener) {
        delegate.removeEventListener(eventListener)
    }
}
