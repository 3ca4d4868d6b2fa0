// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubAdRenderer (not served by any registry):
// what MoPubNative.registerAdRenderer takes; it inflates the ad layout and fills it.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface MoPubAdRenderer {
    View createAdView(Context context, ViewGroup parent);

    void renderAdView(View view, BaseNativeAd ad);
}
