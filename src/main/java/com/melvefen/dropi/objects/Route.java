/*
 * Extends the shared item fields with route data: time, author, image objects, points, images, a
 * price and a flag for user routes, which starts false.
 */
package com.melvefen.dropi.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Route extends ProviderData{
	public String time, author;
	public ArrayList<JSONObject> imageObjects;
	public JSONArray points, images;
	public float price;
	public boolean userRoute = false;
	
	public Route() {
	
	}
	
}
