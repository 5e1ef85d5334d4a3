// Stand-in for Google Maps' MapFragment: the real one hosts Play services' map renderer on the
// device; this one shows a plain empty view and hands out one GoogleMap stand-in that keeps its
// markers. Nothing is drawn.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	public GoogleMap getMap() {
		// Never null; the real getMap may give null.
		return map;
	}
}
