// Stand-in for the MoPub SDK's banner view com.mopub.mobileads.MoPubView (not served by any
// registry). A load ends in onBannerFailed(NO_FILL), posted on the main looper, unless a test has
// queued a banner with queueAd(); then onBannerLoaded is posted instead. The banner shows nothing.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private static int queuedAds;

    /** Test hook: the next banner load (of any MoPubView) succeeds. */
    public static void queueAd() {
        queuedAds++;
    }

    private String adUnitId;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fill = queuedAds > 0;
        if (fill) queuedAds--;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (fill) listener.onBannerLoaded(this);
            else listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
        });
    }

    /** No callbacks reach the listener after this. */
    public void destroy() {
        listener = null;
    }
}
