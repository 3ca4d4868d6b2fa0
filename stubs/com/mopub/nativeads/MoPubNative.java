// Stand-in for the MoPub SDK's native ad loader com.mopub.nativeads.MoPubNative (not served by any
// registry). A request ends in onNativeFail(NETWORK_NO_FILL), posted on the main looper, unless a
// test has queued an ad with queueAd(); then onNativeLoad gets a NativeAd drawn by the first
// registered renderer.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private static final ArrayDeque<BaseNativeAd> queuedAds = new ArrayDeque<>();

    /** Test hook: the next native request (of any MoPubNative with a renderer) gets this ad. */
    public static void queueAd(String title, String text, String callToAction) {
        queuedAds.add(new BaseNativeAd(title, text, callToAction));
    }

    private final List<MoPubAdRenderer> renderers = new ArrayList<>();
    private MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void makeRequest() {
        makeRequest(null);
    }

    /** The parameters only shape what a server would send; there is no server here. */
    public void makeRequest(RequestParameters requestParameters) {
        final BaseNativeAd ad = renderers.isEmpty() ? null : queuedAds.poll();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (ad != null) listener.onNativeLoad(new NativeAd(renderers.get(0), ad));
            else listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
        });
    }

    /** No callbacks reach the listener after this. */
    public void destroy() {
        listener = null;
    }
}
