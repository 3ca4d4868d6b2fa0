// Stand-in for the Facebook SDK's SharePhoto (com.facebook.share.model): a photo to share.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {

    public static final class Builder {
        public Builder setCaption(String caption) {
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
