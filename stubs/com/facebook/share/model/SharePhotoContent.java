// Stand-in for the Facebook SDK's SharePhotoContent (com.facebook.share.model): photos and a hashtag to
// share.
package com.facebook.share.model;

public final class SharePhotoContent {

    public static class Builder {
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
