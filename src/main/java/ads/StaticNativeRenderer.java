package ads;

import com.mopub.nativeads.MoPubStaticNativeAdRenderer;

/**
 * Ad-Renderer
 * Renderer of static view of native ads.
 */
public class StaticNativeRenderer extends MoPubStaticNativeAdRenderer
{

    /**
     * Uses the ViewBinder built by ViewBinderHolder for static layouts.
     */
    public StaticNativeRenderer(ViewBinderHolder viewBinderHolder)
    {
        super(viewBinderHolder.binder);
    }

}
