/*
 * Shows the selected route's points on a Google map, placing one titled marker per point from
 * Globals.lastSelectedRoute and passing each point's image_url and marker to a
 * MarkerImageDownloader. When the location client inherited from LocationAwareActivity connects,
 * the camera jumps to the user's last known position and then zooms out.
 */
package com.melvefen.dropi;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvefen.dropi.support.Globals;
import com.melvefen.dropi.support.LocationAwareActivity;
import com.melvefen.dropi.support.MarkerImageDownloader;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteMapActivity extends LocationAwareActivity {

	/**
	 * Set once in setupMap. addMarker and onConnected both draw on it, so they assume setupMap has
	 * already run.
	 */
	GoogleMap map = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_map);
		
		setupMap();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		MarkerImageDownloader mid = new MarkerImageDownloader();
		mid.removeAll();
		
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.route_map, menu);
		return true;
	}
	
	void setupMap() {
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		
        // Walks the route's points JSON array. A point lacking lat, lon, title or description
        // throws JSONException and is skipped, and the other points still get markers.
        for(int i = 0; i < Globals.lastSelectedRoute.points.length(); i++) {
        	try {
				JSONObject point = Globals.lastSelectedRoute.points.getJSONObject(i);
				
				float lat = Float.parseFloat(point.getString("lat"));
				float lon = Float.parseFloat(point.getString("lon"));
				
				LatLng pos = new LatLng(lat, lon);
				addMarker(pos, point, point.getString("title"), point.getString("description"));
				
			} catch (JSONException e) {}
        }
	}
	
	void addMarker(final LatLng pos, JSONObject data, String title, String desc) {
		Marker marker = map.addMarker(new MarkerOptions().position(pos).title(title).snippet(desc));

		try {
			MarkerImageDownloader mid = new MarkerImageDownloader();
			// A point without image_url keeps its plain marker; otherwise execute runs only when
			// shouldExecute accepts the URL and marker.
			if (mid.shouldExecute(data.getString("image_url"), marker)) {
				mid.execute();
			}

		} catch (JSONException e) {}
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		Location location = mLocationClient.getLastLocation();
		
		if (location != null) {
			// center the camera on the user only if a location is known
			LatLng userPos = new LatLng(location.getLatitude(), location.getLongitude());
			// Jumps to zoom 15 on the user, then the next line animates out to zoom 10 over 2000
			// ms.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(userPos, 15));
			map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
			Log.w("RouteMap", "Client connected. Placing user...");
		}
	}
}
