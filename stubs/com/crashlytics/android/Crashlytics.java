// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), a Fabric kit: reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
