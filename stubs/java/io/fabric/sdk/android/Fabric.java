/*
 * Stand-in for the crash-reporting setup the app calls at start: it takes the kits and reports
 * nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
