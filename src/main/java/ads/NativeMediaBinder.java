package ads;

import com.mopub.nativeads.MediaViewBinder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builder for view binder, it contains method to bind title, text, etc
 */
public class NativeMediaBinder
{
    /**
     * Set once in the private constructor, so a built NativeMediaBinder always holds a binder.
     */
    public MediaViewBinder binder;

    /**
     * Builder used to create binder to know layout and all elements inside the
     * mopub native ad
     */
    public static final class Builder
    {
        /**
         * Holds the media layout id from setMediaLayoutId().
         */
        private int mediaLayoutId;
        private MediaViewBinder.Builder binderBuilder;
        private int titleId;
        private int textId;
        private int callToActionId;
        /**
         * Holds the icon image id from setIconImageId(); both this and mediaLayoutId reach the
         * binder.
         */
        private int iconImageId;
        private int privacyInformationIconImageId;
        /**
         * The constructor replaces this with an empty HashMap. No method here adds entries, so
         * addExtras() receives an empty map.
         */
        private Map<String, Integer> extras = Collections.emptyMap();


        /**
         * The layout id goes straight into the MediaViewBinder builder. Ids without a setter call
         * stay 0 and are passed on as 0.
         */
        public Builder(int layoutId)
        {
            binderBuilder
                     = new MediaViewBinder.Builder(layoutId);
            this.extras = new HashMap<String, Integer>();
        }

        /**
         * Bind layout to a view.
         */
        public final Builder setMediaLayoutId(final int mediaLayoutId)
        {
            // The constructor passes it to the binder builder's mediaLayoutId().
            this.mediaLayoutId = mediaLayoutId;
            return this;
        }

        /**
         * Bind icon image ID to a view.
         */
        public final Builder setIconImageId(final int iconImageId)
        {
            this.iconImageId = iconImageId;
            return this;
        }

        /**
         * Bind title to a view.
         */
        public final Builder setTitleId(final int titleId)
        {
            this.titleId = titleId;
            return this;
        }

        public final Builder setTextId(final int textId)
        {
            this.textId = textId;
            return this;
        }

        /**
         * Bind call to action to a view.
         */
        public final Builder setCallToActionId(final int callToActionId)
        {
            this.callToActionId = callToActionId;
            return this;
        }

        /**
         * Bind privacy information to a view.
         */
        public final Builder setPrivacyInformationIconImageId(final int privacyInformationIconImageId)
        {
            this.privacyInformationIconImageId = privacyInformationIconImageId;
            return this;
        }


        /**
         * Each call wraps the same MediaViewBinder.Builder, so repeated builds reuse its
         * accumulated settings.
         */
        public final NativeMediaBinder build()
        {
            return new NativeMediaBinder(this);
        }

    }

    /**
     * Bind all elements of the builder.
     */
    private NativeMediaBinder(final Builder builder)
    {
        // Maps each stored id onto the matching MediaViewBinder setter.
        this.binder = builder.binderBuilder
                                             .mediaLayoutId(builder.mediaLayoutId)
                                             .titleId(builder.titleId)
                                             .textId(builder.textId)
                                             .callToActionId(builder.callToActionId)
                                             .iconImageId(builder.iconImageId)
                                             .privacyInformationIconImageId(builder.privacyInformationIconImageId)
                                             .addExtras(builder.extras)
                                             .build();
    }


}
