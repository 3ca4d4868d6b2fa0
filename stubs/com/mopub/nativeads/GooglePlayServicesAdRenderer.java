// Stand-in for MoPub's AdMob adapter renderer com.mopub.nativeads.GooglePlayServicesAdRenderer
// (not served by any registry): inflates the MediaViewBinder's layout and fills its title, text,
// call-to-action and icon views.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer {
    private final MediaViewBinder mediaViewBinder;

    public GooglePlayServicesAdRenderer(MediaViewBinder mediaViewBinder) {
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
