/*
 * Callbacks that report a loaded native ad or its error code, plus impressions, clicks and loads
 * on views.
 */
package ads

import android.view.View
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode

interface NativeAdCallback {
    fun onNativeLoad(nativeAd: NativeAd?)
    fun onNativeFail(errorCode: NativeErrorCode)
    fun onAdImpression(view: View?)
    fun onAdClicked(view: View?)
    fun onAdLoaded(view: View?)
}
