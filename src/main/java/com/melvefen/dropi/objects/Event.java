/*
 * Builds an Event from a server record. The provider fields are copied into a separate provider
 * object, and the "data" field, which holds JSON text, is parsed to fill the event's own fields
 * through the Globals helpers.
 */
package com.melvefen.dropi.objects;

import com.melvefen.dropi.support.Globals;

import org.json.JSONException;
import org.json.JSONObject;

public class Event extends ProviderData {

	public static Event fromJSON(JSONObject obj) throws JSONException {
		JSONObject provider = new JSONObject();
		// The provider type is stored under "types". Each getString throws JSONException if its
		// key is absent, which aborts the whole parse.
		provider.put("types", obj.getString("provider_type"));
		provider.put("id", obj.getString("provider_id"));
		provider.put("color", obj.getString("color"));
		provider.put("name", obj.getString("provider_name"));
		String dataString = obj.getString("data");
		// "data" is JSON carried as a string, so it is parsed a second time; malformed text throws
		// JSONException.
		JSONObject data = new JSONObject(dataString);
		
		Event e = new Event();
		e.title = Globals.getStringFromObject(data, "title");
		e.startDate = Globals.getStringFromObject(data, "start_date");
		// The colour comes from the outer record through the provider object, not from data.
		e.color = provider.getString("color");
		e.url = Globals.getStringFromObject(data, "url");
		e.objectID = Globals.getStringFromObject(data, "id");
		e.lat = Globals.getDoubleFromObject(data, "lat");
		e.lon = Globals.getDoubleFromObject(data, "lon");
		e.provider = provider;
		// The parsed data is kept whole; like() sends it back URL-encoded.
		e.providerData = data;
		e.premium = Globals.getStringFromObject(data, "premium");
		e.imageURL = Globals.getStringFromObject(data, "image_url");
		
		return e;
	}
	
}
