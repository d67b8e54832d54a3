/*
 * Stand-in for com.crashlytics.android.Crashlytics of the Fabric SDK, which no reachable registry
 * serves: the crash-reporting kit Splash starts Fabric with. It reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
