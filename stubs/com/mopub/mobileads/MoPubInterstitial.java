// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubInterstitial (not served by any
// registry). A load ends in onInterstitialFailed(NO_FILL), posted on the main looper, unless a
// test has queued an interstitial with queueAd(); then it is ready and onInterstitialLoaded is
// posted. show() on a ready interstitial posts onInterstitialShown and, as the user closes it at
// once, onInterstitialDismissed. Nothing is drawn.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private static int queuedAds;

    /** Test hook: the next interstitial load (of any MoPubInterstitial) succeeds. */
    public static void queueAd() {
        queuedAds++;
    }

    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public InterstitialAdListener getInterstitialAdListener() {
        return listener;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean fill = queuedAds > 0;
        if (fill) queuedAds--;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            ready = fill;
            if (fill) listener.onInterstitialLoaded(this);
            else listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) return false;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.onInterstitialShown(this);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    /** No callbacks reach the listener after this. */
    public void destroy() {
        listener = null;
        ready = false;
    }
}
