// Stand-in for Google Maps' Marker: the real one is drawn by the map renderer on the device; this
// one only keeps its position and leaves the map's marker list when removed. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

	private final List<Marker> owner;
	private LatLng position;
	private final boolean draggable;

	// Made by GoogleMap.addMarker, which passes the list of markers the map keeps.
	public Marker(MarkerOptions options, List<Marker> owner) {
		this.owner = owner;
		// The options' title is dropped; the real Marker keeps it for getTitle.
		this.position = options.position;
		this.draggable = options.draggable;
		owner.add(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void remove() {
		owner.remove(this);
	}
}
