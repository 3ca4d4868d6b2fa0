package ads.mopub.helper.views;

import android.app.Activity;

import com.mopub.mobileads.MoPubInterstitial;

/**
 * MoPub interstitial of one ad unit, loaded through AdManager and shown by its screen.
 */
public class InterstitialAd extends MoPubInterstitial
{
    public InterstitialAd(Activity activity, String adUnitId)
    {
        super(activity, adUnitId);
    }
}
