/*
 * Stand-in for Api of Google Play services, which no package registry serves. Names an API given
 * to GoogleApiClient.Builder.addApi; the only one is LocationServices.API.
 */
package com.google.android.gms.common.api;

public class Api {
}
