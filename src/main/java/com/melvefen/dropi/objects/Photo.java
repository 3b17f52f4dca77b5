/*
 * Creates a Photo from a server record in the same shape as the other items. Provider fields come
 * from the record's top level, and the photo's own fields come from parsing the JSON string stored
 * under "data".
 */
package com.melvefen.dropi.objects;

import com.melvefen.dropi.support.Globals;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo extends ProviderData {

	public static Photo fromJSON(JSONObject obj) throws JSONException {
		JSONObject provider = new JSONObject();
		// The provider type is kept under the key "types". A missing key throws and stops
		// construction.
		provider.put("types", obj.getString("provider_type"));
		provider.put("id", obj.getString("provider_id"));
		provider.put("color", obj.getString("color"));
		provider.put("name", obj.getString("provider_name"));
		String dataString = obj.getString("data");
		// The second parse of the "data" text throws JSONException if the text is not valid JSON.
		JSONObject data = new JSONObject(dataString);
		
		Photo p = new Photo();
		p.title = Globals.getStringFromObject(data, "title");
		p.subtitle = Globals.getStringFromObject(data, "subtitle");
		p.startDate = Globals.getStringFromObject(data, "start_date");
		// The colour is read back from the provider object built above rather than from data.
		p.color = provider.getString("color");
		p.url = Globals.getStringFromObject(data, "url");
		p.objectID = Globals.getStringFromObject(data, "id");
		p.lat = Globals.getDoubleFromObject(data, "lat");
		p.lon = Globals.getDoubleFromObject(data, "lon");
		p.provider = provider;
		// Retained so a later like() can post the full item data.
		p.providerData = data;
		p.premium = Globals.getStringFromObject(data, "premium");
		p.imageURL = Globals.getStringFromObject(data, "image_url");
		
		return p;
	}
	
}
