/*
 * Shows the details of Globals.lastSelectedRoutePoint: its title in an asset font, its description
 * as HTML in a WebView or as scrollable linkified text, and an image pager with a circle indicator
 * built from the selected route and the point's id. The action-bar directions item opens a Google
 * Maps URL that runs from the user's last known location to the point, using the location client
 * inherited from LocationAwareActivity.
 */
package com.melvefen.dropi;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvefen.dropi.adapters.RouteImagePagerAdapter;
import com.melvefen.dropi.support.Globals;
import com.melvefen.dropi.support.LocationAwareActivity;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONException;

public class RoutePointDetailsActivity extends LocationAwareActivity
		implements RouteImagePagerAdapter.RouteImagePagerDelegate {

	RouteImagePagerAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_point_details);

		try {
			TextView title = (TextView) findViewById(R.id.route_point_title);
			title.setText(Globals.getStringFromObject(
					Globals.lastSelectedRoutePoint, "title"));
			Typeface font = Typeface.createFromAsset(getAssets(),
					"ColabThi.otf");
			title.setTypeface(font);

			TextView description = (TextView) findViewById(R.id.route_point_description);

			WebView htmlDescription = (WebView) findViewById(R.id.route_point_html_description);

			// html5_enabled is read as a number; any value above zero switches to the HTML view
			// with JavaScript enabled, and otherwise only the plain TextView is shown.
			if (Globals.getDoubleFromObject(Globals.lastSelectedRoutePoint,
					"html5_enabled") > 0) {

				String data = Globals.getStringFromObject(
						Globals.lastSelectedRoutePoint, "html_description");

				description.setVisibility(View.GONE);
				htmlDescription.setVisibility(View.VISIBLE);
				htmlDescription.getSettings().setJavaScriptEnabled(true);
				htmlDescription.loadDataWithBaseURL(null, data,
						"text/html", "UTF-8", null);
			} else {
				description.setVisibility(View.VISIBLE);
				htmlDescription.setVisibility(View.GONE);
			}
			// The plain description is set in both branches, even when the TextView is hidden for
			// HTML.
			description.setMovementMethod(new ScrollingMovementMethod());
			description.setText(Globals.getStringFromObject(
					Globals.lastSelectedRoutePoint, "description"));
			// Clearing the auto-link mask leaves link spans to the explicit Linkify.addLinks call,
			// which marks web URLs, email addresses and phone numbers in the text just set.
			description.setAutoLinkMask(0);
			Linkify.addLinks(description, Linkify.WEB_URLS
					| Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

			// The point's id is stored as a string and is parsed to an int for the adapter; this
			// activity registers itself as the adapter's delegate.
			adapter = new RouteImagePagerAdapter(this,
					Globals.lastSelectedRoute,
					Integer.parseInt(Globals.lastSelectedRoutePoint
							.getString("id")));
			adapter.delegate = this;
		} catch (JSONException e) {
		}

		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(adapter);

		CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
		titleIndicator.setViewPager(pager);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.route_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_directions:
			// Without a connected client or a known last location the item opens nothing, yet it
			// is still reported as handled.
			if (mLocationClient!=null && mLocationClient.isConnected()) {
				try {
					if (mLocationClient != null && mLocationClient.getLastLocation() != null) {
						String url = "http://maps.google.com?";
						url += "saddr=";
						url += mLocationClient.getLastLocation().getLatitude();
						url += ",";
						url += mLocationClient.getLastLocation().getLongitude();
						url += "&daddr=";
						url += Globals.lastSelectedRoutePoint.getDouble("lat");
						url += ",";
						url += Globals.lastSelectedRoutePoint.getDouble("lon");
						url += "&directionsmode=transit";
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
					}
				} catch (JSONException e) {}
			}
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
	}

	@Override
	public void onViewCreated(ImageView view, int index) {
		
	}
}
