/*
 * Holds the fields shared by Event, Message, Photo, Place and Route, and sends a like for the
 * item. like() posts the provider id, the object id and the URL-encoded providerData through a
 * PostRequest with this object as its delegate. The request callbacks pass the outcome to
 * ProviderDataDelegate only for the "like" identifier, so the delegate must be set before like()
 * is called.
 */
package com.melvefen.dropi.objects;

import android.util.Log;

import com.melvefen.dropi.support.Globals;
import com.melvefen.dropi.support.PostRequest;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviderData implements PostRequest.PostRequestDelegate {

	public String title, subtitle, startDate, endDate, objectID, color, url, premium;
	public double lat, lon;
	public JSONObject provider, providerData;
	public boolean isAd = false;
	public String imageURL;
	
	public interface ProviderDataDelegate {
		void onLikeSuccessful(String response);
		void onLikeError(String response);
	}
	
	public ProviderDataDelegate delegate = null;
	
	
	/**
	 * Returns true as soon as the request is started, not when it succeeds. It returns false when
	 * the provider is null or has no "id".
	 */
	public boolean like() {
		if (provider == null) {
			Log.e("like","Provider is null");
			return false;
		}
		
		try {
			PostRequest r = new PostRequest();
			
			r.url = Globals.serverURL + "/index.php/api_v3/like";
			r.params = new ArrayList<NameValuePair>();
			r.params.add(new BasicNameValuePair("provider_id",provider.getString("id")));
			r.params.add(new BasicNameValuePair("id",objectID));
			// The item's JSON text is URL-encoded before being sent as a form value.
			r.params.add(new BasicNameValuePair("data",URLEncoder.encode(providerData.toString())));
			// The identifier tells the callbacks below which request finished.
			r.identifier = "like";
			r.delegate = this;
			
			r.execute();
			return true;
			
		} catch (JSONException e) {
			Log.e("like",e.getMessage());
			return false;
		}
	}

	@Override
	public void onRequestCompleted(String response, String identifier) {
		// Responses with any other identifier are ignored.
		if (identifier.equals("like")) {
			if (delegate != null) {
				delegate.onLikeSuccessful(response);
			}
		}
	}

	@Override
	public void onRequestError(String error, String identifier) {
		if (identifier.equals("like")) {
			if (delegate != null) {
				delegate.onLikeError(error);
			}
		}
	}
	
}
