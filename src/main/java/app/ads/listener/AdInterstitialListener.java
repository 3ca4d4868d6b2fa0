/*
 * Extends MoPubInterstitial.InterstitialAdListener and adds no methods of its own.
 */
package app.ads.listener;

import com.mopub.mobileads.MoPubInterstitial;

public interface AdInterstitialListener extends MoPubInterstitial.InterstitialAdListener
{

}
