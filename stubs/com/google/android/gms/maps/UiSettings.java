// Stand-in for Google Maps' UiSettings: the real one switches controls drawn on the device's map;
// this one only remembers the my-location button switch.
package com.google.android.gms.maps;

public class UiSettings {

	/**
	 * Starts off; the real button starts on.
	 */
	boolean myLocationButtonEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
