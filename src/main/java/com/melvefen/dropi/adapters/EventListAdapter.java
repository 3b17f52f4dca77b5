/*
 * Renders a list of ProviderData items, choosing for each item between an event row and an
 * advertisement row according to its isAd flag. Event rows show the title, start date, an optional
 * premium badge and a colour strip. Ad rows show the title, subtitle and a remote image loaded
 * through the Universal Image Loader singleton.
 */
package com.melvefen.dropi.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvefen.dropi.R;
import com.melvefen.dropi.objects.ProviderData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class EventListAdapter extends ArrayAdapter<ProviderData>
{
	private final Context context;
	private ArrayList<ProviderData> values;
	
	public EventListAdapter(Context context, ArrayList<ProviderData> v)
	{
		super(context, R.layout.events_list_item, v);
		this.context = context;
		this.values = v;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView;
		ProviderData ev = values.get(position);
		// Each call inflates a fresh row from the layout that matches the item type, so event and
		// ad rows never share a view.
		if (!ev.isAd)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.events_list_item, parent, false);
			TextView titleView = (TextView) rowView.findViewById(R.id.event_title);
			TextView subtitleView = (TextView) rowView.findViewById(R.id.event_subtitle);
			LinearLayout colorView = (LinearLayout) rowView.findViewById(R.id.color_view);
			View premiumImage = rowView.findViewById(R.id.premium);
			
			// Only the strings "true" and "1" show the badge; null, "0", "false" or any other
			// value hides it, and GONE also removes the badge from the layout.
			if (ev.premium != null && (ev.premium.equals("true") || ev.premium.equals("1")))
				premiumImage.setVisibility(View.VISIBLE);
			else
				premiumImage.setVisibility(View.GONE);
			
			Typeface font = Typeface.createFromAsset(context.getAssets(), "ColabReg.otf");
			Typeface subfont = Typeface.createFromAsset(context.getAssets(), "ColabThi.otf");
			titleView.setTypeface(font);
			subtitleView.setTypeface(subfont);
			titleView.setText(ev.title);
			subtitleView.setText(ev.startDate);
			// Color.parseColor fails on a null or unrecognised value, so color must look like
			// "#RRGGBB", "#AARRGGBB" or a named colour such as "red".
			colorView.setBackgroundColor(Color.parseColor(ev.color));
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.ad_list_item, parent, false);
			TextView titleView = (TextView) rowView.findViewById(R.id.ad_title);
			TextView subtitleView = (TextView) rowView.findViewById(R.id.ad_subtitle);
			ImageView photoView = (ImageView) rowView.findViewById(R.id.ad_photo);
			
			Typeface font = Typeface.createFromAsset(context.getAssets(), "ColabReg.otf");
			Typeface subfont = Typeface.createFromAsset(context.getAssets(), "ColabThi.otf");
			titleView.setTypeface(font);
			subtitleView.setTypeface(subfont);
			titleView.setText(ev.title);
			subtitleView.setText(ev.subtitle);
			
			// Caching on disk lets ad rows that are scrolled back into view reload the image
			// without fetching it again. The ImageLoader singleton must be initialised with a
			// configuration before the first ad row is drawn.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.build();
			ImageLoader imgLoader = ImageLoader.getInstance();
			imgLoader.displayImage(ev.imageURL, photoView, options);
		}
		
		return rowView;
	}
}
