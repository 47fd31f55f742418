/*
 * Stand-in for the Crashlytics kit, which no package registry serves. Reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
