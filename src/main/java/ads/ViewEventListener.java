/*
 * Forwards the impression and click events of an ad bound by ViewBindingLoadListener to that
 * listener's callback, logging each under the loader's tag first.
 */
package ads;

import android.util.Log;
import android.view.View;

import com.mopub.nativeads.NativeAd;

class ViewEventListener implements NativeAd.MoPubNativeEventListener
{
    final ViewBindingLoadListener owner;

    ViewEventListener(ViewBindingLoadListener owner)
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
