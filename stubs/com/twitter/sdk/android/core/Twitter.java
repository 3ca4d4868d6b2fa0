// Stand-in for Twitter Kit's Twitter (com.twitter.sdk.android.core): initialisation does nothing.
package com.twitter.sdk.android.core;

public class Twitter {
    private Twitter() {
    }

    public static void initialize(TwitterConfig config) {
    }
}
