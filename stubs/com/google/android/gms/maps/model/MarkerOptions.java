// Stand-in for Google Maps' MarkerOptions: the real one comes with Play services on the device;
// this one only collects what the marker is built from.
package com.google.android.gms.maps.model;

public class MarkerOptions {

	LatLng position;
	String title;
	boolean draggable;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}
}
