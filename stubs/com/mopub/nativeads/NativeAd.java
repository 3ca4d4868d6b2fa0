// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeAd (not served by any registry): an ad a
// test queued with MoPubNative.queueAd(), drawn by its renderer. prepare() records one impression
// (posted on the main looper, as once the view is shown) and reports a click on the view.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final MoPubAdRenderer renderer;
    private final BaseNativeAd ad;
    private MoPubNativeEventListener listener;

    NativeAd(MoPubAdRenderer renderer, BaseNativeAd ad) {
        this.renderer = renderer;
        this.ad = ad;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    public void renderAdView(View view) {
        renderer.renderAdView(view, ad);
    }

    public void prepare(final View view) {
        view.setOnClickListener(v -> {
            if (listener != null) listener.onClick(view);
        });
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onImpression(view);
        });
    }
}
