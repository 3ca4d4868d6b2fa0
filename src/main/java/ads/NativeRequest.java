/*
 * Builds the RequestParameters that NativeAdLoader.loadAd sends with a native ad request. The
 * Builder holds a RequestParameters.Builder together with a location and keywords. build first
 * sets a fixed set of desired assets on it. The private constructor then adds the location and
 * keywords and builds the final parameters into the public field.
 */
package ads;

import android.location.Location;

import com.mopub.nativeads.RequestParameters;

import java.util.EnumSet;

/**
 * Builder for native request.
 */
public class NativeRequest
{
    /**
     * Read by NativeAdLoader.loadAd, which passes it to MoPubNative.makeRequest.
     */
    public RequestParameters requestParameters;

    /**
     * Builder for request parameter
     */
    public static final class Builder
    {

        private RequestParameters.Builder requestBuilder;
        private Location location;
        private String keywords;

        /**
         * Each Builder owns a fresh RequestParameters.Builder, so separate builders share no
         * settings.
         */
        public Builder()
        {
            this.requestBuilder = new RequestParameters.Builder();
        }


        /**
         * Build and creates the request
         */
        public final NativeRequest build()
        {
            /*
             * Requests only title, text, icon image, main image,
             * call-to-action text and star rating.
             */
            EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                                                                                RequestParameters.NativeAdAsset.TEXT,
                                                                                RequestParameters.NativeAdAsset.ICON_IMAGE,
                                                                                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                                                                                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                                                                                RequestParameters.NativeAdAsset.STAR_RATING);
            // This must happen before the constructor calls build on the same builder, or the
            // asset set would be missing from the parameters.
            this.requestBuilder.desiredAssets(desiredAssets);
            return new NativeRequest(this);
        }
    }

    /**
     * Create request based on the builder.
     */
    private NativeRequest(final Builder builder)
    {
        this.requestParameters =  builder.requestBuilder.location(builder.location)
                                        .keywords(builder.keywords)
                                        .build();
    }

}
