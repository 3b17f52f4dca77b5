package com.melvefen.dropi.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvefen.dropi.R;
import com.melvefen.dropi.objects.ProviderData;

import java.util.ArrayList;

/**
 * The event row with the item's subtitle where events show their start date.
 */
public class PlaceListAdapter extends EventListAdapter
{
	public PlaceListAdapter(Context context, ArrayList<ProviderData> v)
	{
		super(context, v);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = super.getView(position, convertView, parent);
		ProviderData p = getItem(position);
		// An ad row shows the subtitle already and has no event_subtitle.
		if (!p.isAd)
			((TextView) rowView.findViewById(R.id.event_subtitle)).setText(p.subtitle);
		return rowView;
	}
}
