package com.melvefen.dropi.adapters;

import android.content.Context;
import android.graphics.Color;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per feed entry: the friend's name and photo, the item's title (from the JSON string in
 * "data"), the provider name and its colour.
 */
public class SocialFeedListAdapter extends ArrayAdapter<JSONObject>
{
	public SocialFeedListAdapter(Context context, ArrayList<JSONObject> v)
	{
		super(context, R.layout.social_feed_list_item, v);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		JSONObject ev = getItem(position);
		View rowView = LayoutInflater.from(getContext()).inflate(R.layout.social_feed_list_item, parent, false);
		TextView nameView = (TextView) rowView.findViewById(R.id.social_feed_name);
		TextView titleView = (TextView) rowView.findViewById(R.id.social_feed_item_title);
		TextView providerView = (TextView) rowView.findViewById(R.id.social_feed_provider);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.social_feed_user_image);
		
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "ColabReg.otf");
		Typeface subfont = Typeface.createFromAsset(getContext().getAssets(), "ColabThi.otf");
		nameView.setTypeface(font);
		titleView.setTypeface(font);
		providerView.setTypeface(subfont);
		// Fields are read in order; a missing one, or data that is not JSON, leaves the rest of
		// the row empty. The row is returned either way.
		try {
			nameView.setText(ev.getString("name"));
			providerView.setText(ev.getString("provider_name"));
			rowView.findViewById(R.id.color_view).setBackgroundColor(Color.parseColor(ev.getString("color")));
			titleView.setText(new JSONObject(ev.getString("data")).optString("title"));
			ImageLoader.getInstance().displayImage(Globals.serverURL + "/userphotos/" + ev.getString("original_picture"), imageView);
		} catch (JSONException ex) {
			Log.e("SocialFeedListAdapter", "JSON Exception occurred while generating view: " + ex.getMessage());
		}
		
		return rowView;
	}
}
