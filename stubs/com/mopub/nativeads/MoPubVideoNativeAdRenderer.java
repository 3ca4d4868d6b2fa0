// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubVideoNativeAdRenderer (not served by any
// registry): inflates the MediaViewBinder's layout and fills its title, text, call-to-action and
// icon views; no video plays.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MoPubVideoNativeAdRenderer implements MoPubAdRenderer {
    private final MediaViewBinder mediaViewBinder;

    public MoPubVideoNativeAdRenderer(MediaViewBinder mediaViewBinder) {
        this.mediaViewBinder = mediaViewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mediaViewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, BaseNativeAd ad) {
        MediaViewBinder b = mediaViewBinder;
        ad.fill(view, b.titleId, b.textId, b.callToActionId, b.iconImageId, 0);
    }
}
