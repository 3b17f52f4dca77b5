/*
 * Renders each comment JSON object in an array as a list row showing the commenter's name followed
 * by a localized suffix, the comment text, and the commenter's photo. Each call inflates a row
 * from the item layout, and the photo goes to an ImageDownloader that is given the target view and
 * a server URL built from the object.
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

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsListAdapter extends ArrayAdapter<JSONObject>
{
	private final Context context;
	private final JSONObject[] values;
	
	public CommentsListAdapter(Context context, JSONObject[] v)
	{
		super(context, R.layout.comments_list_item, v);
		this.context = context;
		this.values = v;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		JSONObject ev = values[position];
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.comments_list_item, parent, false);
		TextView titleView = (TextView) rowView.findViewById(R.id.comment_title);
		TextView textView = (TextView) rowView.findViewById(R.id.comment_text);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.comment_user_image);
		
		Typeface font = Typeface.createFromAsset(context.getAssets(), "ColabReg.otf");
		titleView.setTypeface(font);
		try {
			// The name is joined to the string resource with no separator, so any spacing must
			// come from the resource. getString throws if "name" or "comment" is absent, which
			// also skips the photo load.
			titleView.setText(ev.getString("name") + context.getResources().getString(R.string.says));
			textView.setText(ev.getString("comment"));
			
			ImageDownloader imd = new ImageDownloader();
			imd.target = imageView;
			imd.url = Globals.serverURL + "/userphotos/" + ev.getString("original_picture");
			imd.identifier = "Photo";
			
			imd.execute();
		} catch (JSONException ex) {
			Log.e("CommentsListAdapter", "JSON Exception occurred while generating view: " + ex.getMessage());
		}
		
		return rowView;
	}
}
