// Stand-in for Facebook app-event logging: activations are accepted and dropped.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
