// Stand-in for Fabric (io.fabric.sdk.android.Fabric): starting kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private Fabric() {
    }

    // The real parameter type is Kit...; the stand-in kits need no common type.
    public static void with(Context context, Object... kits) {
    }
}
