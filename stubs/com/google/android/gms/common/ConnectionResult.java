// Stand-in for Google Play services' ConnectionResult: the real one comes with Play services on the
// device; this one only holds the status code the app compares against.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
