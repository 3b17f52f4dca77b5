/*
 * Shows four pages of nearby items (events, places, photos and messages) held in the shared
 * Globals lists. onCreate builds the pager and starts the route-point observer service. Once the
 * location client connects, loadData posts one getStoreData request unless data was already
 * loaded, and the reply refills all four lists. reloadLists then rebinds every page on each resume
 * and after each reply, and a tapped row opens its details screen with the row's index into the
 * same list. The menu opens the map or the profile.
 */
package com.melvefen.dropi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvefen.dropi.adapters.ContentPagerAdapter;
import com.melvefen.dropi.adapters.EventListAdapter;
import com.melvefen.dropi.adapters.MessageListAdapter;
import com.melvefen.dropi.adapters.PhotoListAdapter;
import com.melvefen.dropi.adapters.PlaceListAdapter;
import com.melvefen.dropi.objects.Event;
import com.melvefen.dropi.objects.Message;
import com.melvefen.dropi.objects.Photo;
import com.melvefen.dropi.objects.Place;
import com.melvefen.dropi.objects.ProviderData;
import com.melvefen.dropi.support.Globals;
import com.melvefen.dropi.support.HttpWrapper;
import com.melvefen.dropi.support.NearbyRoutePointObserverService;
import com.melvefen.dropi.support.PostRequest;
import com.melvefen.dropi.support.TGBaseActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Nearby tab: events, places, photos and messages near the user, or near
 * Globals.customLocation, one page each.
 */
public class MainActivity extends TGBaseActivity implements ContentPagerAdapter.ContentPagerDelegate, PostRequest.PostRequestDelegateImp {

	/**
	 * Built in onCreate with four pages; reloadLists reads each page's list and empty view from
	 * it.
	 */
	ContentPagerAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		adapter = new ContentPagerAdapter(this, 4);
		adapter.delegate = this;
		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(adapter);
		((CirclePageIndicator) findViewById(R.id.pager_indicator)).setViewPager(pager);

		setupTabs(0);

		NearbyRoutePointObserverService.initLocation(this);
		startService(new Intent(this, NearbyRoutePointObserverService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding on resume shows items that changed while another screen was on top, without a
		// new request.
		reloadLists();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		// The flag lives in Globals, so reconnects and recreated screens reuse the loaded lists;
		// it is set only after a reply parses fully.
		if (!Globals.nearbyDataLoaded) {
			loadData();
		}
	}

	void loadData() {
		findViewById(R.id.main_loading_status).setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("requested_data", "events,places,photos,messages");
		params.put("lang", getResources().getString(R.string.language));
		// A custom location wins over the device's last fix; with neither set, the request carries
		// no lat or lon.
		if (Globals.customLocation != null) {
			params.put("lat", Double.toString(Globals.customLocation.latitude));
			params.put("lon", Double.toString(Globals.customLocation.longitude));
		} else if (Globals.lastKnownLocation != null) {
			params.put("lat", Double.toString(Globals.lastKnownLocation.getLatitude()));
			params.put("lon", Double.toString(Globals.lastKnownLocation.getLongitude()));
		}
		HttpWrapper.postV3("getStoreData", params, this);
	}

	@Override
	public void onSuccess(String response, String identifier) {
		findViewById(R.id.main_loading_status).setVisibility(View.GONE);
		try {
			JSONObject res = new JSONObject(response);
			if (!res.getString("result").equals("success")) {
				showError(res.getString("reason"));
				return;
			}
			JSONObject data = res.getJSONObject("data");
			// All four lists are cleared before parsing. If, say, "places" is missing, events stay
			// filled, the other three stay empty, and nearbyDataLoaded stays false, so the next
			// connection asks again.
			Globals.events.clear();
			Globals.places.clear();
			Globals.photos.clear();
			Globals.messages.clear();
			JSONArray rows = data.getJSONArray("events");
			for (int i = 0; i < rows.length(); i++) {
				Globals.events.add(Event.fromJSON(rows.getJSONObject(i)));
			}
			rows = data.getJSONArray("places");
			for (int i = 0; i < rows.length(); i++) {
				Globals.places.add(Place.fromJSON(rows.getJSONObject(i)));
			}
			rows = data.getJSONArray("photos");
			for (int i = 0; i < rows.length(); i++) {
				Globals.photos.add(Photo.fromJSON(rows.getJSONObject(i)));
			}
			rows = data.getJSONArray("messages");
			for (int i = 0; i < rows.length(); i++) {
				Globals.messages.add(Message.fromJSON(rows.getJSONObject(i)));
			}
			Globals.nearbyDataLoaded = true;
		} catch (JSONException e) {
			Log.e("getStoreData", e.getMessage() + " [" + response + "]");
			showError(getResources().getString(R.string.error02));
		}
		// Reached after a parse error too, so the pages show whatever was kept; a non-success
		// result returns earlier and leaves the pages as they were.
		reloadLists();
	}

	@Override
	public void onFailure(String message, String identifier) {
		findViewById(R.id.main_loading_status).setVisibility(View.GONE);
		showError(getResources().getString(R.string.error01));
	}

	void reloadLists() {
		// Each call wraps the same Globals lists in new adapters; onSuccess refills those lists in
		// place.
		showList(adapter.eventsList, adapter.eventsEmpty, new EventListAdapter(this, Globals.events), EventDetailsActivity.class);
		showList(adapter.placesList, adapter.placesEmpty, new PlaceListAdapter(this, Globals.places), PlaceDetailsActivity.class);
		showList(adapter.photosList, adapter.photosEmpty, new PhotoListAdapter(this, Globals.photos), PhotoDetailsActivity.class);
		showList(adapter.messagesList, adapter.messagesEmpty, new MessageListAdapter(this, Globals.messages), MessageDetailsActivity.class);
	}

	/**
	 * Binds one page's list; a tap opens the details screen with the row's index.
	 */
	void showList(ListView list, View empty, ArrayAdapter<ProviderData> rows, final Class<?> details) {
		list.setAdapter(rows);
		// A reply with "events": [] gives a count of 0, so eventsEmpty shows and the list stays
		// blank.
		empty.setVisibility(rows.getCount() == 0 ? View.VISIBLE : View.GONE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getApplicationContext(), details);
				// The position is the row's index in the Globals list behind this adapter, and the
				// details screen reads that list with it, so the list must not change between the
				// tap and the screen's onCreate.
				i.putExtra("index", position);
				startActivity(i);
			}
		});
	}

	@Override
	public void onOpenPhotoBox() {
		// Both boxes open the map screen, as the menu's map item does.
		startActivity(new Intent(getApplicationContext(), MapActivity.class));
	}

	@Override
	public void onOpenMessageBox() {
		startActivity(new Intent(getApplicationContext(), MapActivity.class));
	}

	@Override
	public void onViewCreated(View v, int position) {}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_map:
			startActivity(new Intent(getApplicationContext(), MapActivity.class));
			return true;
		case R.id.action_profile:
			startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
