// Stand-in for Twitter Kit's DefaultLogger (com.twitter.sdk.android.core): Twitter Kit logs nothing here.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    public DefaultLogger(int logLevel) {
    }
}
