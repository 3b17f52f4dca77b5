// Stand-in for Play services' LocationClient (needs a device): connect() reports onConnected(null)
// on the main thread; getLastLocation() hands on to Android's LocationManager, returning the newest
// last known fix of its providers (null when it has none).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
	final Context context;
	final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	boolean connecting;
	boolean connected;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
	}

	public void connect() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (connecting && !connected) {
					connected = true;
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public Location getLastLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : lm.getAllProviders()) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (newest == null || l.getTime() > newest.getTime()))
				newest = l;
		}
		return newest;
	}
}
