// Stand-in for Google Maps' GoogleMap: the real one is Play services' map renderer on the device;
// this one draws nothing. It keeps its markers, camera and listeners, and the gestures a user
// would make on the map (long press, marker drag, my-location button) are plain calls that fire
// the stored listeners.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraUpdate camera;
	private boolean myLocationEnabled;
	private OnMarkerDragListener markerDragListener;
	private OnMyLocationButtonClickListener myLocationButtonClickListener;
	private OnMapLongClickListener mapLongClickListener;

	public Marker addMarker(MarkerOptions options) {
		return new Marker(options, markers);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		myLocationButtonClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	// What the user's touches would do on a real map.

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public LatLng getCameraTarget() {
		return camera == null ? null : camera.target;
	}

	public void longPress(LatLng point) {
		if (mapLongClickListener != null) {
			mapLongClickListener.onMapLongClick(point);
		}
	}

	public void dragMarker(Marker marker, LatLng to) {
		if (!marker.isDraggable() || !markers.contains(marker)) {
			return;
		}
		if (markerDragListener != null) {
			markerDragListener.onMarkerDragStart(marker);
		}
		// The marker jumps straight to the end point, so onMarkerDrag fires once, where the real
		// map calls it repeatedly while the finger moves.
		marker.setPosition(to);
		if (markerDragListener != null) {
			markerDragListener.onMarkerDrag(marker);
			markerDragListener.onMarkerDragEnd(marker);
		}
	}

	// The button shows only with my-location on and the button enabled; when the listener does not
	// consume the click the map centres on the user's location, which this map does not know.
	public boolean clickMyLocationButton() {
		// UiSettings starts with the button off, so the app must switch it on for clicks to reach
		// the listener here, while the real map shows the button by default.
		if (!myLocationEnabled || !uiSettings.myLocationButtonEnabled) {
			return false;
		}
		return myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick();
	}
}
