/*
 * Shows the route held in Globals.lastSelectedRoute: its title, description, an image pager with a
 * dot indicator, and either list and map buttons or a purchase link. Without a selected route it
 * opens LoginActivity and finishes. Routes whose provider data has html5_enabled above zero render
 * html_description in a WebView instead of the plain text.
 */
package com.melvefen.dropi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvefen.dropi.adapters.RouteImagePagerAdapter;
import com.melvefen.dropi.support.Globals;
import com.viewpagerindicator.CirclePageIndicator;

public class RouteDetailsActivity extends Activity implements RouteImagePagerAdapter.RouteImagePagerDelegate {
	
	/**
	 * Built only when a route is selected; this activity is its delegate.
	 */
	RouteImagePagerAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_details);
		
		// Nothing below can be built without a route, so the user is sent to login and this screen
		// closes.
		if (Globals.lastSelectedRoute == null) {
			Intent i = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(i);
			finish();
		}
		else {
			TextView title = (TextView)findViewById(R.id.route_title);
			title.setText(Globals.lastSelectedRoute.title);
			
			Typeface font = Typeface.createFromAsset(getAssets(), "ColabThi.otf");
			title.setTypeface(font);
			
			TextView description = (TextView)findViewById(R.id.route_description);
			// The description scrolls inside its own view.
			description.setMovementMethod(new ScrollingMovementMethod());
			description.setText(Globals.lastSelectedRoute.subtitle);
			
			// Clearing the auto-link mask leaves Linkify to mark only web URLs, email addresses
			// and phone numbers.
			description.setAutoLinkMask(0);
			Linkify.addLinks(description, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
			
			adapter = new RouteImagePagerAdapter(this, Globals.lastSelectedRoute);
			adapter.delegate = this;
			
			ViewPager pager = (ViewPager)findViewById(R.id.view_pager);
			pager.setAdapter(adapter);
			
			CirclePageIndicator titleIndicator = (CirclePageIndicator)findViewById(R.id.pager_indicator);
			titleIndicator.setViewPager(pager);
			
			ImageView listButton = (ImageView)findViewById(R.id.view_route_list);
			ImageView mapButton = (ImageView)findViewById(R.id.view_route_map);
			final View getRouteContainer = findViewById(R.id.get_route_container);
			
			getRouteContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View clicked) {
					// Opens the store page in a browser, passing the route id, user id and session
					// token as query parameters.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Globals.serverURL + "/index.php/store/buyRoute?route_id="+Globals.lastSelectedRoute.objectID+"&user_id="+Globals.userID+"&token="+Globals.token));
	        		startActivity(browserIntent);
				}
			});
			
			// Routes the user owns get the list and map buttons; any other route shows only the
			// purchase link.
			if (Globals.lastSelectedRoute.userRoute) {
				listButton.setVisibility(View.VISIBLE);
				mapButton.setVisibility(View.VISIBLE);
				getRouteContainer.setVisibility(View.GONE);
			}
			else {
				listButton.setVisibility(View.GONE);
				mapButton.setVisibility(View.GONE);
				getRouteContainer.setVisibility(View.VISIBLE);
			}
			
			WebView htmlDescription = (WebView)findViewById(R.id.route_html_description);
			// Any value above zero turns on HTML mode. The markup is loaded with no base URL, as
			// UTF-8 text/html, and with JavaScript enabled.
			if (Globals.safeGetDoubleFromObject(Globals.lastSelectedRoute.providerData, "html5_enabled") > 0) {
				String data = Globals.getStringFromObject(Globals.lastSelectedRoute.providerData, "html_description");
				description.setVisibility(View.GONE);
				htmlDescription.setVisibility(View.VISIBLE);
				htmlDescription.getSettings().setJavaScriptEnabled(true);
				
				htmlDescription.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
			}
			else {
				description.setVisibility(View.VISIBLE);
				htmlDescription.setVisibility(View.GONE);
			}
			
			listButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(),RoutePointListActivity.class);
					startActivity(i);
				}
			});
			
			mapButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(),RouteMapActivity.class);
					startActivity(i);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.route_details, menu);
		return true;
	}

	/**
	 * The pager delegate callback; nothing is done with the created image views.
	 */
	public void onViewCreated(ImageView v, int position) {
		
	}

}
