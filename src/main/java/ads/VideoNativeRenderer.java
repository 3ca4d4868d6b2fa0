package ads;

import com.mopub.nativeads.MoPubVideoNativeAdRenderer;

/**
 * Ad-Renderer
 * Renderer of dynamic view of native ads. (Video)
 * See {@link MoPubVideoNativeAdRenderer} for more information. 
 */
public class VideoNativeRenderer extends MoPubVideoNativeAdRenderer {

    /**
     * Uses the MediaViewBinder built by NativeMediaBinder, which holds the media layout id.
     */
    public VideoNativeRenderer(NativeMediaBinder nativeMediaBinder)
    {
        super(nativeMediaBinder.binder);
    }
}
