/*
 * Forwards the impression and click events of a native ad rendered by InflatingLoadListener to
 * that listener's callback, logging each under the loader's tag first. The owner is its only
 * state.
 */
package ads;

import android.util.Log;
import android.view.View;

import com.mopub.nativeads.NativeAd;

class InflatedEventListener implements NativeAd.MoPubNativeEventListener
{
    final InflatingLoadListener owner;

    InflatedEventListener(InflatingLoadListener owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onImpression(View view)
    {
        Log.d(NativeAdLoader.TAG, "onAdImpressed()");
        owner.callback.onAdImpression(view);
    }

    @Override
    public void onClick(View view)
    {
        Log.d(NativeAdLoader.TAG, "onAdClicked()");
        owner.callback.onAdClicked(view);
    }

}
