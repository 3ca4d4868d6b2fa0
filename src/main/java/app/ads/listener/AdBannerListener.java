/*
 * Extends MoPubView.BannerAdListener and adds no methods of its own.
 */
package app.ads.listener;

import com.mopub.mobileads.MoPubView;

public interface AdBannerListener extends MoPubView.BannerAdListener
{

}
