package com.melvefen.dropi.support;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

/**
 * Sets a marker's icon from a URL, downloading each URL once and keeping the picture for the
 * next marker that names it.
 */
public class MarkerImageDownloader extends ImageDownloader {

	static HashMap<String, Bitmap> icons = new HashMap<String, Bitmap>();

	Marker marker = null;

	/**
	 * False when there is nothing to download: no URL, or a kept icon, which is set at once.
	 */
	public boolean shouldExecute(String url, Marker marker) {
		if (url == null) {
			return false;
		}
		Bitmap icon = icons.get(url);
		if (icon != null) {
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
			return false;
		}
		this.url = url;
		this.marker = marker;
		return true;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			icons.put(url, result);
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(result));
		}
	}

	public void removeAll() {
		icons.clear();
	}
}
