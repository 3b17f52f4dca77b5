package com.melvefen.dropi.support;

import android.graphics.Bitmap;
import android.location.Location;
import android.util.SparseBooleanArray;

import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.model.LatLng;
import com.melvefen.dropi.objects.ProviderData;
import com.melvefen.dropi.objects.Route;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State shared by every screen: the signed-in user, the loaded data and the last selections.
 */
public class Globals {

	// The backend; the dropi.server system property points it elsewhere.
	public static String serverURL = System.getProperty("dropi.server", "http://www.app-backend.example");

	public static String userID, token;
	public static JSONObject currentUser, lastSelectedRoutePoint;
	public static JSONArray friends = new JSONArray(), socialFeed, invites, friendSuggestions;
	public static ArrayList<ProviderData> events = new ArrayList<ProviderData>();
	public static ArrayList<ProviderData> places = new ArrayList<ProviderData>();
	public static ArrayList<ProviderData> photos = new ArrayList<ProviderData>();
	public static ArrayList<ProviderData> messages = new ArrayList<ProviderData>();
	public static ArrayList<Route> myRoutes = new ArrayList<Route>();
	public static ArrayList<Route> storeRoutes = new ArrayList<Route>();
	public static ArrayList<JSONObject> selectedFriends = new ArrayList<JSONObject>();
	public static HashMap<String, JSONObject> likes = new HashMap<String, JSONObject>();
	public static SparseBooleanArray notifications = new SparseBooleanArray();
	public static ProviderData lastSelectDataForDetails, lastSelectDataForComments;
	public static Route lastSelectedRoute;
	public static LatLng customLocation;
	public static Location lastKnownLocation;
	public static LocationClient currentLocationClient;
	public static boolean nearbyDataLoaded = false;

	/**
	 * The value as a string, or null when the key is missing or null.
	 */
	public static String getStringFromObject(JSONObject obj, String key) {
		if (obj == null || obj.isNull(key)) {
			return null;
		}
		return obj.optString(key);
	}

	/**
	 * 0 when the key is missing; throws JSONException when the value is not a number.
	 */
	public static double getDoubleFromObject(JSONObject obj, String key) throws JSONException {
		if (obj == null || obj.isNull(key)) {
			return 0;
		}
		return obj.getDouble(key);
	}

	public static double safeGetDoubleFromObject(JSONObject obj, String key) {
		try {
			return getDoubleFromObject(obj, key);
		} catch (JSONException e) {
			return 0;
		}
	}

	public static byte[] getBytesFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		return stream.toByteArray();
	}

	/**
	 * The marker icon that the backend serves for the item's provider types.
	 */
	public static String getIconForTypology(ProviderData data) throws JSONException {
		return serverURL + "/icons/" + data.provider.getString("types") + ".png";
	}
}
