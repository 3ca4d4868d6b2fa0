/*
 * Handles native ad load results by binding each loaded ad into one view supplied up front, then
 * handing that same view to the callback. Failures pass straight through. Click and impression
 * events go through ViewEventListener, which reads this listener's callback field.
 */
package ads;

import android.util.Log;
import android.view.View;

import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

class ViewBindingLoadListener implements NativeAdLoader.NativeLoadListener
{
    final NativeAdCallback callback;
    final View view;

    ViewBindingLoadListener(NativeAdCallback callback, View view)
    {
        super();
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode)
    {
        Log.d(NativeAdLoader.TAG, "onNativeFail()");
        callback.onNativeFail(errorCode);
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd)
    {
        Log.d(NativeAdLoader.TAG, "onNativeLoad()");
        nativeAd.setMoPubNativeEventListener(new ViewEventListener(this));
        // Every load reuses the same view, so a later ad is prepared and rendered into the view
        // that held the previous one.
        nativeAd.prepare(view);
        nativeAd.renderAdView(view);
        callback.onAdLoaded(view);
    }

}
