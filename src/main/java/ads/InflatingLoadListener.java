/*
 * Handles native ad load results by inflating a fresh view from a layout resource for each loaded
 * ad, binding the ad to it and handing the view to the callback. Failures pass straight through.
 * Click and impression events go through InflatedEventListener, which reads this listener's
 * callback field.
 */
package ads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

class InflatingLoadListener implements NativeAdLoader.NativeLoadListener
{
    final Context context;
    final int layoutId;
    final NativeAdCallback callback;

    InflatingLoadListener(Context context, int layoutId, NativeAdCallback callback)
    {
        super();
        this.context = context;
        this.layoutId = layoutId;
        this.callback = callback;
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
        // With a null parent the inflated view is detached, so the callback is responsible for
        // placing it in the hierarchy.
        final View view = LayoutInflater.from(context).inflate(layoutId, null);
        nativeAd.setMoPubNativeEventListener(new InflatedEventListener(this));
        nativeAd.prepare(view);
        nativeAd.renderAdView(view);
        // The callback receives the view only after prepare and renderAdView have filled it with
        // the ad's content.
        callback.onAdLoaded(view);
    }

}
