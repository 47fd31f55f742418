/*
 * Stand-in for ConnectionResult of Google Play services, which no package registry serves. The
 * GoogleApiClient stand-in never fails to connect, so none is ever made.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
