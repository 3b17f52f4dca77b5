// Stand-in for Google Maps' GoogleMap (a renderer): draws nothing, keeps its markers, camera
// target and zoom for the stand-in MapFragment to list as text, and redraws those rows on change.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public final class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	/** Camera moves end at once, so no callback is ever made. */
	public interface CancelableCallback {
	}

	final ArrayList<Marker> markers = new ArrayList<Marker>();
	final UiSettings uiSettings = new UiSettings();
	OnInfoWindowClickListener infoWindowClickListener;
	LatLng target;
	float zoom = 2;
	Runnable onChange;

	GoogleMap(Runnable onChange) {
		this.onChange = onChange;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void clear() {
		markers.clear();
		onChange.run();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options, onChange);
		markers.add(m);
		onChange.run();
		return m;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null)
			target = update.target;
		zoom = update.zoom;
		onChange.run();
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
	}
}
