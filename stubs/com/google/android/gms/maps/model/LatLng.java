// Stand-in for Google Maps' LatLng: the real one comes with Play services on the device; this one
// is a plain latitude/longitude pair.
package com.google.android.gms.maps.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Unclamped; real LatLng clamps and wraps.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
