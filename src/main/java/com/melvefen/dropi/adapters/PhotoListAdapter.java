/*
 * Builds each row fresh from photos_list_item, nests the row built by PlaceListAdapter inside it,
 * and hands the item's imageURL to the shared ImageLoader.
 */
package com.melvefen.dropi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvefen.dropi.R;
import com.melvefen.dropi.objects.ProviderData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The place row, set into photos_list_item beside the item's picture (imageURL). An item without
 * a picture shows the row alone.
 */
public class PhotoListAdapter extends PlaceListAdapter
{
	public PhotoListAdapter(Context context, ArrayList<ProviderData> v)
	{
		super(context, v);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = LayoutInflater.from(getContext()).inflate(R.layout.photos_list_item, parent, false);
		ViewGroup row = (ViewGroup) rowView.findViewById(R.id.photo_row);
		// Passing null makes the parent build a new inner row, so convertView is never reused. The
		// inner row is also laid out against photo_row as its parent.
		row.addView(super.getView(position, null, row));
		
		ImageView photoView = (ImageView) rowView.findViewById(R.id.photo_image);
		String url = getItem(position).imageURL;
		// GONE rather than INVISIBLE lets the text row take the picture's space when there is no
		// URL.
		photoView.setVisibility(url == null ? View.GONE : View.VISIBLE);
		ImageLoader.getInstance().displayImage(url, photoView);
		return rowView;
	}
}
