// Stand-in for Google Play services' ConnectionResult: the stand-in client never fails to
// connect, so the app only meets this type in its onConnectionFailed signature.
package com.google.android.gms.common;

public final class ConnectionResult {
}
