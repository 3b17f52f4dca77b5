/*
 * An AsyncTask: set url and, optionally, target, delegate, identifier and extraData, then call
 * execute. doInBackground opens and decodes the stream and records an error text on any failure.
 * onPostExecute runs on the UI thread, sets the bitmap and calls onImageLoaded or onImageError
 * with the caller's identifier and extraData.
 */
package com.melvefen.dropi.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the picture at url off the UI thread, shows it in target and tells delegate, when
 * they are set.
 */
public class ImageDownloader extends AsyncTask<Void, Void, Bitmap> {

	public interface ImageDownloaderDelegate {
		void onImageLoaded(Bitmap response, String identifier, Object extraData);
		void onImageError(String error, String identifier, Object extraData);
	}

	public ImageView target = null;
	public String url = null;
	public String identifier = null;
	public Object extraData = null;
	public ImageDownloaderDelegate delegate = null;
	String error = null;

	@Override
	protected Bitmap doInBackground(Void... v) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				Bitmap b = BitmapFactory.decodeStream(in);
				// decodeStream returns null instead of throwing for data that is not an image, so
				// the error text is set here.
				if (b == null) {
					error = "Not a picture: " + url;
				}
				return b;
			} finally {
				// Closed whether decoding succeeds or not.
				in.close();
			}
		} catch (Exception e) {
			Log.e("ImageDownloader", url + ": " + e);
			error = e.toString();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null && target != null) {
			target.setImageBitmap(result);
		}
		if (delegate != null) {
			if (result != null) {
				delegate.onImageLoaded(result, identifier, extraData);
			} else {
				// Gets the text recorded in doInBackground for either a bad picture or an
				// exception.
				delegate.onImageError(error, identifier, extraData);
			}
		}
	}
}
