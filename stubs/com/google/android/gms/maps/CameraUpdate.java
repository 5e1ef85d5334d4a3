// Stand-in for Google Maps' CameraUpdate: the real one moves the map renderer's camera on the
// device; this one holds where the camera should look and at which zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
