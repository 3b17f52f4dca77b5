/*
 * Watches the device position against the points of the user's routes and posts a notification the
 * first time the user comes within 250 m of each one. initLocation must store an Activity in
 * context before an intent is handled, because the location and notification services are both
 * looked up through it. Each work intent registers one static listener if needed and then checks
 * the stored fix. After that, every fix the listener receives is checked the same way, and
 * onDestroy unregisters it so the next start registers again.
 */
package com.melvefen.dropi.support;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.melvefen.dropi.R;
import com.melvefen.dropi.RoutesActivity;
import com.melvefen.dropi.objects.Route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyRoutePointObserverService extends IntentService {
	
	/**
	 * Set through initLocation; if it is still null here, initUserLocation fails and
	 * onHandleIntent only logs the error.
	 */
	public static Activity context = null;
	
	static boolean isInitialized = false;
	static String provider = null;
	/**
	 * Newest fix, taken from the listener or from the best provider's last-known location; stays
	 * null until one of them yields a fix.
	 */
	static Location lastLocation = null;
	static LocationManager locationManager = null;
	static LocationListener locationListener = null;

	public NearbyRoutePointObserverService() {
		super("NearbyRoutePointObserverService");
	}

	public NearbyRoutePointObserverService(String name) {
		super(name);
	}

	@Override
	protected final void onHandleIntent(Intent workIntent) {
		try {
			Log.e("Service", "Working!");
			initUserLocation();	
			// A null fix here is resolved by the fallbacks in updateLocation.
			updateLocation(lastLocation);
		} catch (Exception ex) {
			Log.e("NearbyRoutePoint", "Error: " + ex.getMessage());
		}
	}//onHandleIntent

	@Override
	public void onDestroy() {
		// The updates are bound to this service's worker looper, which ends with it; the next
		// start registers them again.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		isInitialized = false;
		super.onDestroy();
	}

	
	public static void initLocation(Activity contextOfApp) {
		context = contextOfApp;
	}
	
	/**
	 * Initializes user location services once, registering for updates from all providers.
	 */
	public static void initUserLocation() {		
		// The flag is set before setup, so every later call until onDestroy returns at once, even
		// if the setup below threw.
		if (!isInitialized) {
			isInitialized = true;
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			locationListener = new LocationListener() {
				// Stores each fix and checks it at once, so route points are tested on every
				// update from any provider.
				public void onLocationChanged(Location location) {
					lastLocation = location;
					updateLocation(location);
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {}
				public void onProviderEnabled(String provider) {}
				public void onProviderDisabled(String provider) {}
			};
			
			Criteria criteria = new Criteria();
			provider = locationManager.getBestProvider(criteria, true);
			// Every provider is registered, enabled or not, with zero minimum time and distance;
			// the best enabled provider picked above is used only for the last-known reading.
			for (String p: locationManager.getAllProviders()) {
				locationManager.requestLocationUpdates(p, 0, 0, locationListener);	
			}
			
			if (provider != null) {
				Location lastKnown = locationManager.getLastKnownLocation(provider);
				if (lastKnown != null) {
					lastLocation = lastKnown;
				}
			}
		}
	}
	
	/**
	 * Resolves a null location through the best provider's last-known fix, then a connected
	 * Globals.currentLocationClient, then Globals.lastKnownLocation, and returns without checking
	 * anything if all are null; otherwise measures the distance to every point of every route in
	 * Globals.myRoutes.
	 */
	public static void updateLocation(Location location) {
		if (location == null) {
			// No provider fits the criteria when none is enabled; the fallbacks below are tried then.
			location = provider == null ? null : locationManager.getLastKnownLocation(provider);
			
			if (location == null) {							
				if (Globals.currentLocationClient != null && Globals.currentLocationClient.isConnected()) {
					location = Globals.currentLocationClient.getLastLocation();
				}
				
				if (location == null) {
					if (Globals.lastKnownLocation == null) {
						return;
					} else {
						location = Globals.lastKnownLocation;
					}
				}
			}
		}
		
		Log.w("Nearby service", "New location: " + location.getLatitude() + ", " + location.getLongitude());
		for (Route route : Globals.myRoutes) {
			JSONArray points = route.points;
			
			for (int i = 0; i < points.length(); i++) {
				JSONObject point;
				try {
					point = points.getJSONObject(i);
					int id = point.getInt("id");
					double lat = point.getDouble("lat");
					double lon = point.getDouble("lon");
					float[] distance = new float[1];
					Location.distanceBetween(location.getLatitude(), location.getLongitude(), lat, lon, distance);
					
					// distanceBetween writes metres into distance[0], so a point counts as near within
					// 250 m.
					if (distance[0] < 250) {
						// The per-id flag limits each point to one notification while it stays
						// true; later visits within range are only logged.
						if (!Globals.notifications.get(id)) {
							createNotification(point.getString("title"));
							Globals.notifications.put(id, true);
						}
						
						Log.e("NearbyRoutePoint", "User is near to " + point.getString("title"));
					}				
					
				} catch (JSONException e) {
					
				}
				
			}
			
		}
	}
	
	/**
	 * Builds a notification that opens RoutesActivity when tapped, clears itself on tap and plays
	 * the default sound and vibration.
	 */
	static void createNotification(String title) {
		String notificationTitle = "Taggeo - Routes";
        String text;
        
        if(title != null) {
            text = "You are near a route point: " + title + ". Check it out now on Taggeo!";
        } else {
        	text = "You are near a route point! Check it out now on Taggeo!";
        }
        
        Intent intent = new Intent(context, RoutesActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 	    
        
        Notification notification = new Notification.Builder(context).setContentTitle(notificationTitle).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
				.setSmallIcon(R.drawable.icon).setOnlyAlertOnce(true)
				.setContentText(text).setContentIntent(pIntent).getNotification();
        
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
 	   	notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The notification is newly built, so number goes from 0 to 1.
        notification.number += 1;
        
        // Every call posts under id 0, so a new route-point notification replaces the one already
        // shown instead of adding a second.
        mNotificationManager.notify(0, notification);
	}
}
