// Stand-in for Facebook Audience Network's com.facebook.ads.AudienceNetworkAds (not served by any
// registry): initialising does nothing; the app never runs in a separate ads process.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }

    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
