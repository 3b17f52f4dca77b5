/*
 * Renders each friend JSON object as a row with the friend's name and a photo loaded
 * asynchronously through the Universal Image Loader. Disk caching means rows that come back into
 * view need not download the photo again.
 */
package com.melvefen.dropi.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvefen.dropi.R;
import com.melvefen.dropi.support.Globals;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListAdapter extends ArrayAdapter<JSONObject>
{
	private final Context context;
	private final ArrayList<JSONObject> values;
	
	public FriendListAdapter(Context context, ArrayList<JSONObject> v)
	{
		super(context, R.layout.friends_list_item, v);
		this.context = context;
		this.values = v;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// values is the same list given to ArrayAdapter, so changes made through the adapter's add
		// or remove show up here too.
		JSONObject ev = values.get(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.friends_list_item, parent, false);
		TextView titleView = (TextView) rowView.findViewById(R.id.friends_title);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.friends_user_image);
		
		Typeface font = Typeface.createFromAsset(context.getAssets(), "ColabReg.otf");
		titleView.setTypeface(font);
		// If "name" or "original_picture" is missing, getString throws, the error is logged, and
		// the row is returned without a photo. A missing name also leaves the title at its layout
		// default.
		try {
			titleView.setText(ev.getString("name"));
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.build();
			// The photo URL is the server's base path plus the file name, e.g. "abc.jpg" becomes
			// ".../userphotos/abc.jpg".
			String url = Globals.serverURL + "/userphotos/" + ev.getString("original_picture");
			// The shared loader must be initialised with a configuration before any row is drawn,
			// otherwise displayImage fails.
			ImageLoader imgLoader = ImageLoader.getInstance();
			imgLoader.displayImage(url, imageView, options);
		} catch (JSONException ex) {
			Log.e("FriendListAdapter", "JSON Exception occurred while generating view: " + ex.getMessage());
		}

		return rowView;
	}
}
