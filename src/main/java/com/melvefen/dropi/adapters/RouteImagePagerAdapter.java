package com.melvefen.dropi.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.melvefen.dropi.objects.Route;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A page per picture of a route: the entries {id, point_id, url} of its images array, only those
 * of one point when a point id is given. A store route has no images array and shows its own
 * image (imageURL) as its one page.
 */
public class RouteImagePagerAdapter extends PagerAdapter {

	public interface RouteImagePagerDelegate {
		void onViewCreated(ImageView v, int position);
	}
	
	public RouteImagePagerDelegate delegate = null;
	Context context = null;
	ArrayList<String> urls = new ArrayList<String>();
	
	public RouteImagePagerAdapter(Context c, Route route) {
		this(c, route, -1);
	}
	
	/**
	 * pointId -1 keeps the images of the whole route.
	 */
	public RouteImagePagerAdapter(Context c, Route route, int pointId) {
		context = c;
		if (route.images == null) {
			urls.add(route.imageURL);
			return;
		}
		for (int i = 0; i < route.images.length(); i++) {
			JSONObject image = route.images.optJSONObject(i);
			if (pointId == -1 || image.optInt("point_id") == pointId)
				urls.add(image.optString("url"));
		}
	}
	
	@Override
	public int getCount() {
		return urls.size();
	}
	
	@Override
	public Object instantiateItem(View collection, int position) {
		ImageView v = new ImageView(context);
		v.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(urls.get(position), v);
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
