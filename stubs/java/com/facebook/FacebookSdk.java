// Stand-in for the Facebook SDK setup: nothing to initialise, nothing is sent.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
