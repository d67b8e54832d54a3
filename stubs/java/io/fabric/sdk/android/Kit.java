/*
 * Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK, which no reachable registry serves:
 * the type of what Fabric.with is started with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
