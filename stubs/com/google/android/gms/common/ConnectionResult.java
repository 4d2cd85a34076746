// Stand-in for com.google.android.gms.common.ConnectionResult (Play services cannot be used with this
// app's support library). Not the library's code: only the type of the connection-failed callback's
// argument; this stand-in's GoogleApiClient never reports a failed connection.
package com.google.android.gms.common;

public final class ConnectionResult {
}
