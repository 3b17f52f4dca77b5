/*
 * Turns a server record into a Message. It copies the provider details into a new provider object,
 * then parses the embedded "data" string to fill the title, subtitle, date, link, location and
 * image fields.
 */
package com.melvefen.dropi.objects;

import com.melvefen.dropi.support.Globals;

import org.json.JSONException;
import org.json.JSONObject;

public class Message extends ProviderData {
	
	public static Message fromJSON(JSONObject obj) throws JSONException {
		JSONObject provider = new JSONObject();
		// A missing provider key or a missing "data" key throws JSONException here and no Message
		// is built.
		provider.put("types", obj.getString("provider_type"));
		provider.put("id", obj.getString("provider_id"));
		provider.put("color", obj.getString("color"));
		provider.put("name", obj.getString("provider_name"));
		String dataString = obj.getString("data");
		// The item's fields live in a JSON string, not a nested object, so they need this second
		// parse.
		JSONObject data = new JSONObject(dataString);
		
		Message m = new Message();
		m.title = Globals.getStringFromObject(data, "title");
		m.subtitle = Globals.getStringFromObject(data, "subtitle");
		m.startDate = Globals.getStringFromObject(data, "start_date");
		// The colour is taken from the record level, while the other fields are read from data.
		m.color = provider.getString("color");
		m.url = Globals.getStringFromObject(data, "url");
		m.objectID = Globals.getStringFromObject(data, "id");
		m.lat = Globals.getDoubleFromObject(data, "lat");
		m.lon = Globals.getDoubleFromObject(data, "lon");
		m.provider = provider;
		// Kept so like() can send the original item data to the server.
		m.providerData = data;
		m.premium = Globals.getStringFromObject(data, "premium");
		m.imageURL = Globals.getStringFromObject(data, "image_url");
		
		return m;
	}

}
