/*
 * Ties a LocationClient to the activity's lifecycle: it is created in onCreate, connected in
 * onStart and disconnected in onStop. On each connection it publishes the client and its last fix
 * to Globals for other screens. Disconnects and connection failures are ignored.
 */
package com.melvefen.dropi.support;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

/**
 * An activity connected to the location services while it is started.
 */
public class LocationAwareActivity extends Activity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	protected LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocationClient = new LocationClient(this, this, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mLocationClient.connect();
	}

	@Override
	protected void onStop() {
		// Pairs with connect in onStart, so each time the activity is started again it reconnects
		// and refreshes the fix.
		mLocationClient.disconnect();
		super.onStop();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Globals.currentLocationClient = mLocationClient;
		// getLastLocation returns null when no fix is known; MainActivity then sends no
		// coordinates.
		Globals.lastKnownLocation = mLocationClient.getLastLocation();
	}

	@Override
	public void onDisconnected() {}

	@Override
	public void onConnectionFailed(ConnectionResult result) {}
}
