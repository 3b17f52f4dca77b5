package com.melvefen.dropi.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.melvefen.dropi.R;

/**
 * Page 0 holds the store routes, page 1 the user's routes. A page is built the first time the
 * pager asks for it and then kept in views, so views.get(position) is null until then.
 */
public class RoutePagerAdapter extends PagerAdapter {

	public interface RoutePagerDelegate {
		void onViewCreated(View v, int position);
	}
	
	int numPages = 0;
	Context context = null;
	public RoutePagerDelegate delegate = null;
	public SparseArray<View> views = new SparseArray<View>();
	
	public RoutePagerAdapter(Context c, int pages) {
		context = c;
		numPages = pages;
	}
	
	@Override
	public int getCount() {
		return numPages;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(View collection, int position) {
		View v = views.get(position);
		if (v == null) {
			v = LayoutInflater.from(context).inflate(position == 0 ? R.layout.fragment_store_routes : R.layout.fragment_my_routes, null, false);
			views.put(position, v);
		}
		// Runs each time the page is attached, as in the other pager adapters.
		if (delegate != null) {
			delegate.onViewCreated(v, position);
		}
		((ViewPager) collection).addView(v, 0);
		return v;
	}
	
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
