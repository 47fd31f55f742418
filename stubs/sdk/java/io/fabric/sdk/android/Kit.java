/*
 * Stand-in for Kit of the Fabric SDK, which no package registry serves. The type of what
 * Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
