/*
 * Renders friend JSON objects as checkable rows and keeps the global Globals.selectedFriends
 * collection in step with each checkbox, so the selection survives as rows are rebuilt while
 * scrolling. Each row reads its checked state from that collection when it is created, and
 * toggling the box adds or removes the same object.
 */
package com.melvefen.dropi.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvefen.dropi.R;
import com.melvefen.dropi.support.Globals;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendPickerListAdapter extends ArrayAdapter<JSONObject>
{
	private final Context context;
	private final JSONObject[] values;
	
	public FriendPickerListAdapter(Context context, JSONObject[] v)
	{
		super(context, R.layout.friends_picker_list_item, v);
		this.context = context;
		this.values = v;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		JSONObject ev = values[position];
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.friends_picker_list_item, parent, false);
		TextView titleView = (TextView) rowView.findViewById(R.id.friends_title);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.friends_user_image);
		
		Typeface font = Typeface.createFromAsset(context.getAssets(), "ColabReg.otf");
		titleView.setTypeface(font);
		
		CheckBox cb = (CheckBox) rowView.findViewById(R.id.friend_picker_check);
		
		// The check state is set before the listener is attached, so restoring it here does not
		// fire the listener and add or remove the friend again. Membership uses the collection's
		// equality, and JSONObject does not override equals, so only the same instances match.
		if (Globals.selectedFriends.contains(values[position]))
			cb.setChecked(true);
		else
			cb.setChecked(false);
		
		// The listener captures position, which is why the parameter is final, and acts on the
		// array entry at that index.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
					Globals.selectedFriends.add(values[position]);
				else
					Globals.selectedFriends.remove(values[position]);
			}
		});
		
		Log.e("FriendPickerAdapter", "Found friend: " + Globals.selectedFriends.contains(values[position]));
		
		// A missing "name" or "original_picture" key is logged and leaves the row without a photo,
		// but the checkbox still works.
		try {
			titleView.setText(ev.getString("name"));
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.build();
			String url = Globals.serverURL + "/userphotos/" + ev.getString("original_picture");
			ImageLoader imgLoader = ImageLoader.getInstance();
			imgLoader.displayImage(url, imageView, options);
		} catch (JSONException ex) {
			Log.e("FriendListAdapter", "JSON Exception occurred while generating view: " + ex.getMessage());
		}

		return rowView;
	}
	
	
}
