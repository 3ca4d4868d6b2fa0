package ads;

import com.mopub.nativeads.ViewBinder;

/**
 * Builder for the native ad view binder which will contain all elements and information
 * about this view.
 */
public class ViewBinderHolder
{
    /**
     * View-binder for mopub with all elements refs (Image, title, text, etc).
     */
    public ViewBinder binder;

    /**
     * Builder for the mopub native ad to bind all differents elements to native ad view.
     */
    public static final class Builder
    {

        /**
         * Created with the layout id; receives all the other ids only when build() runs.
         */
        private ViewBinder.Builder binderBuilder;
        private int mainImageId;
        private int iconImageId;
        private int privacyInformationIconImageId;
        private int titleId;
        private int textId;
        private int callToActionId;

        /**
         * Ids that are not set stay 0 and are passed to ViewBinder as 0.
         */
        public Builder(int viewLayoutId)
        {
            this.binderBuilder = new ViewBinder.Builder(viewLayoutId);
        }


        /**
         * Sets the main image id to the view binder.
         */
        public final Builder setMainImageId(final int mainImageId)
        {
            // Main image id, unlike NativeMediaBinder, which takes a media layout id instead.
            this.mainImageId = mainImageId;
            return this;
        }

        /**
         * Sets the icon image id to the view binder.
         */
        public final Builder setIconImageId(final int iconImageId)
        {
            this.iconImageId = iconImageId;
            return this;
        }

        /**
         * Sets the privacy information icon image id to the view binder.
         */
        public final Builder setPrivacyInformationIconImageId(final int privacyInformationIconImageId)
        {
            this.privacyInformationIconImageId = privacyInformationIconImageId;
            return this;
        }

        /**
         * Sets the title id to the view binder.
         */
        public final Builder setTitleId(final int titleId)
        {
            this.titleId = titleId;
            return this;
        }

        /**
         * Sets the text id to the view binder.
         */
        public final Builder setTextId(final int textId)
        {
            this.textId = textId;
            return this;
        }

        /**
         * Sets the call to action id to the view binder.
         */
        public final Builder setCallToActionId(final int callToActionId)
        {
            this.callToActionId = callToActionId;
            return this;
        }

        /**
         * Build the binder
         */
        public final ViewBinderHolder build()
        {
            // Each call wraps the same ViewBinder.Builder, so repeated builds reuse its
            // accumulated settings.
            return new ViewBinderHolder(this);
        }

    }

    /**
     * Create view binder required for the native ad ref.
     */
    private ViewBinderHolder(final Builder builder)
    {
        // Copies every stored id into the ViewBinder builder; unlike NativeMediaBinder, no extras
        // are added.
        this.binder = builder.binderBuilder
                .titleId(builder.titleId)
                .textId(builder.textId)
                .callToActionId(builder.callToActionId)
                .mainImageId(builder.mainImageId)
                .iconImageId(builder.iconImageId)
                .privacyInformationIconImageId(builder.privacyInformationIconImageId)
                .build();
    }
}
