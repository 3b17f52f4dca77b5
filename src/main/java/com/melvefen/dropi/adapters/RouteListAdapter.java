/*
 * Builds each route row from scratch, without reusing convertView. show sets one of the two
 * bundled typefaces and the text on each field, and the shared image loader fills in the route's
 * picture.
 */
package com.melvefen.dropi.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvefen.dropi.R;
import com.melvefen.dropi.objects.Route;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One row per route: image, title, author, estimated time and price. A price below 0 (none given)
 * is left blank.
 */
public class RouteListAdapter extends ArrayAdapter<Route>
{
	public RouteListAdapter(Context context, Route[] v)
	{
		super(context, R.layout.routes_list_item, v);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Route r = getItem(position);
		View rowView = LayoutInflater.from(getContext()).inflate(R.layout.routes_list_item, parent, false);
		// Both typefaces are loaded from the assets again for every row drawn.
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "ColabReg.otf");
		Typeface subfont = Typeface.createFromAsset(getContext().getAssets(), "ColabThi.otf");
		show(rowView, R.id.route_title, font, r.title);
		show(rowView, R.id.route_author, subfont, r.author);
		show(rowView, R.id.route_time, subfont, r.time);
		// Two decimals in the device's default locale: a price of 3.5 shows as "3.50", and -1
		// shows as blank.
		show(rowView, R.id.route_price, font, r.price < 0 ? "" : String.format("%.2f", r.price));
		ImageLoader.getInstance().displayImage(r.imageURL, (ImageView) rowView.findViewById(R.id.route_image));
		
		return rowView;
	}
	
	/**
	 * The id must name a TextView in routes_list_item, or the cast fails.
	 */
	void show(View rowView, int id, Typeface font, String text)
	{
		TextView textView = (TextView) rowView.findViewById(id);
		textView.setTypeface(font);
		textView.setText(text);
	}
}
