// Stand-in for the MoPub SDK's com.mopub.nativeads.AdapterHelper (not served by any registry):
// builds the view of a loaded native ad with the ad's own renderer.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdapterHelper {
    private final Context context;

    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
    }

    /** The view binder is not needed: the ad is drawn by the renderer it was loaded with. */
    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        View view = convertView != null ? convertView : nativeAd.createAdView(context, parent);
        nativeAd.prepare(view);
        nativeAd.renderAdView(view);
        return view;
    }
}
