// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): app events go nowhere.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
