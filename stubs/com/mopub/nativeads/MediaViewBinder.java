// Stand-in for the MoPub SDK's com.mopub.nativeads.MediaViewBinder (not served by any registry):
// the layout and view ids a video native ad is drawn into.
package com.mopub.nativeads;

import java.util.Map;

public class MediaViewBinder {
    final int layoutId;
    final int titleId;
    final int textId;
    final int callToActionId;
    final int iconImageId;

    private MediaViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        titleId = builder.titleId;
        textId = builder.textId;
        callToActionId = builder.callToActionId;
        iconImageId = builder.iconImageId;
    }

    public static final class Builder {
        private final int layoutId;
        private int titleId;
        private int textId;
        private int callToActionId;
        private int iconImageId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        /** The stand-in plays no video, so the media layout stays empty. */
        public Builder mediaLayoutId(int mediaLayoutId) {
            return this;
        }

        public Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder textId(int textId) {
            this.textId = textId;
            return this;
        }

        public Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public Builder iconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        /** The stand-in draws no privacy icon. */
        public Builder privacyInformationIconImageId(int privacyInformationIconImageId) {
            return this;
        }

        /** The stand-in's ads have no extra assets. */
        public Builder addExtras(Map<String, Integer> resIds) {
            return this;
        }

        public MediaViewBinder build() {
            return new MediaViewBinder(this);
        }
    }
}
