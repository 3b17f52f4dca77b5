// Stand-in for Play services' ConnectionResult: the stand-in LocationClient never fails to
// connect, so no instance is ever made; it only names the callback's parameter type.
package com.google.android.gms.common;

public final class ConnectionResult {
}
