// Stand-in for Play services' ConnectionResult: a failed connection (this stand-in never fails).
package com.google.android.gms.common;

public class ConnectionResult {
}
