/*
 * Loads MoPub native ads and routes the result to a NativeAdCallback in one of three ways. It can
 * pass the raw NativeAd on. It can bind the ad into a caller-supplied view through
 * ViewBindingLoadListener. It can bind the ad into a view inflated from a layout through
 * InflatingLoadListener. Requests go out through loadAd with a built NativeRequest, or through the
 * parameterless makeRequest.
 */
package ads;

import android.content.Context;
import android.view.View;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

/**
 * Ad loader for native ad types.
 */
public class NativeAdLoader extends MoPubNative implements BaseNativeAd.NativeEventListener
{
    /**
     * Log tag used by the load and event listeners in this package.
     */
    static final String TAG = "b";

    public NativeAdLoader(Context context, String adUnitId, final NativeAdCallback callback)
    {
        // Both outcomes are forwarded unchanged, so the callback gets a NativeAd that nothing here
        // has prepared or rendered.
        super(context, adUnitId, new NativeLoadListener()
        {

            @Override
            public void onNativeFail(NativeErrorCode errorCode)
            {
                callback.onNativeFail(errorCode);
            }

            @Override
            public void onNativeLoad(NativeAd nativeAd)
            {
                callback.onNativeLoad(nativeAd);
            }

        });
    }

    /**
     * Only the requestParameters field of the request is used, and it is passed on as is.
     */
    public void loadAd(NativeRequest nativeRequest)
    {
        super.makeRequest(nativeRequest.requestParameters);
    }

    @Override
    public void makeRequest()
    {
        super.makeRequest();
    }

    public NativeAdLoader(Context context, String adUnitId, View adView, NativeAdCallback callback)
    {
        this(context, adUnitId, adView, "native_ad", callback);
    }

    /**
     * Renders the loaded ad into the given view.
     */
    public NativeAdLoader(Context context, String adUnitId, View adView, String adName, NativeAdCallback callback)
    {
        this(context, adUnitId, new ViewBindingLoadListener(callback, adView));
    }

    public NativeAdLoader(Context context, String adUnitId, int layoutId, NativeAdCallback callback)
    {
        this(context, adUnitId, layoutId, "native_ad", callback);
    }

    /**
     * Renders the loaded ad into a view inflated from the given layout.
     */
    public NativeAdLoader(Context context, String adUnitId, int layoutId, String adName, NativeAdCallback callback)
    {
        this(context, adUnitId, new InflatingLoadListener(context, layoutId, callback));
    }

    /**
     * Every view- and layout-based constructor ends here with the listener it built.
     */
    private NativeAdLoader(Context context, String adUnitId, MoPubNative.MoPubNativeNetworkListener listener)
    {
        super(context, adUnitId, listener);
    }

    /**
     * The loader's own click and impression hooks do nothing. The per-ad event listeners installed
     * on load deliver those events to callers.
     */
    @Override
    public void onAdClicked()
    {

    }

    @Override
    public void onAdImpressed()
    {
        // Method ignored.
    }

    /**
     * Loader's listener interface.
     */
    interface NativeLoadListener extends MoPubNative.MoPubNativeNetworkListener
    {
    }
}
