/*
 * Renders each invitation JSON object as a row showing its name and a user photo. The photo is
 * fetched by an ImageDownloader that is given the target view, a URL under the server's userphotos
 * path and an identifier, then started with execute.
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
import com.melvefen.dropi.support.ImageDownloader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationListAdapter extends ArrayAdapter<JSONObject>
{
	private final Context context;
	private final ArrayList<JSONObject> values;
	
	public InvitationListAdapter(Context context, ArrayList<JSONObject> v)
	{
		super(context, R.layout.invitations_list_item, v);
		this.context = context;
		values = v;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// values is the list passed to ArrayAdapter, so position indexes the same items the
		// adapter counts.
		JSONObject ev = values.get(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.invitations_list_item, parent, false);
		TextView titleView = (TextView) rowView.findViewById(R.id.invitation_title);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.invitation_user_image);
		
		Typeface font = Typeface.createFromAsset(context.getAssets(), "ColabReg.otf");
		titleView.setTypeface(font);
		// A missing "name" or "original_picture" key throws JSONException, which is logged; the
		// row is still returned, only without a downloaded photo.
		try {
			titleView.setText(ev.getString("name"));
			
			ImageDownloader imd = new ImageDownloader();
			imd.target = imageView;
			imd.url = Globals.serverURL + "/userphotos/" + ev.getString("original_picture");
			imd.identifier = "Photo";
			
			imd.execute();
		} catch (JSONException ex) {
			Log.e("InvitationListAdapter", "JSON Exception occurred while generating view: " + ex.getMessage());
		}
		
		return rowView;
	}
}
