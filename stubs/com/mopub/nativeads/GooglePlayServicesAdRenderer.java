// Stand-in for MoPub's AdMob adapter renderer com.mopub.nativeads.GooglePlayServicesAdRenderer
// (not served by any registry): draws a MediaViewBinder's layout as the video renderer does.
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer extends MoPubVideoNativeAdRenderer {

    public GooglePlayServicesAdRenderer(MediaViewBinder mediaViewBinder) {
        super(mediaViewBinder);
    }
}
