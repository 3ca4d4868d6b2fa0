// Stand-in for the Facebook SDK's ShareHashtag (com.facebook.share.model): the hashtag of shared content.
package com.facebook.share.model;

public class ShareHashtag {

    public static class Builder {
        public Builder setHashtag(String hashtag) {
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag();
        }
    }
}
