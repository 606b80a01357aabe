// Stand-in for the Fabric SDK entry point: starting kits does nothing, nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Object... kits) {
        return INSTANCE;
    }
}
