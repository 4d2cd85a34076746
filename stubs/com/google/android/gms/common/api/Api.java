// Stand-in for com.google.android.gms.common.api.Api (Play services cannot be used with this app's
// support library). Not the library's code: only a token passed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
