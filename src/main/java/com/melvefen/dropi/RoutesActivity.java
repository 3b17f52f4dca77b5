/*
 * Shows two lists of routes, store routes and the user's own routes, on a two-page swipe pager,
 * and fills them from a single "getStoreData" POST made once the location client connects. Each
 * parsed route goes into both a Globals list (the full set from the last load) and a local list
 * (what is shown, possibly filtered). Text search rebuilds the local lists from the Globals lists,
 * and reloadLists then rebinds both pages. A map overlay geocodes a typed place into
 * Globals.customLocation, which the next load sends as lat/lon. Action bar tabs start other
 * activities.
 */
package com.melvefen.dropi;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.melvefen.dropi.adapters.RouteListAdapter;
import com.melvefen.dropi.adapters.RoutePagerAdapter;
import com.melvefen.dropi.objects.Route;
import com.melvefen.dropi.support.Globals;
import com.melvefen.dropi.support.HttpWrapper;
import com.melvefen.dropi.support.LocationAwareActivity;
import com.melvefen.dropi.support.PostRequest;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutesActivity extends LocationAwareActivity implements PostRequest.PostRequestDelegate, ActionBar.TabListener, RoutePagerAdapter.RoutePagerDelegate {

	/**
	 * Pager adapter whose views list holds each page's root view: index 0 is the store page and
	 * index 1 is the user's page. An entry stays null until that page has been created.
	 */
	RoutePagerAdapter adapter = null;
    Context context = this;

    /**
     * Map from the overlay's MapFragment, set in setupMapSearch; the place search and the
     * my-position button both move its camera.
     */
    GoogleMap map = null;
    
    /**
     * Lists the pages actually show: either copies of the Globals lists or a filtered subset of
     * them. Click positions index into these lists, not into Globals.
     */
    ArrayList<Route> storeRoutes = new ArrayList<Route>();
    ArrayList<Route> myRoutes = new ArrayList<Route>();
    
    /**
     * Adding the first tab selects it and fires onTabSelected; this stays false until every tab is
     * added, so building the tabs does not launch other activities.
     */
    boolean allTabsLoaded = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // setupPages must run first, because it creates the adapter that reloadLists and both list
        // loaders read.
        setupPages();
        setupMapSearch();
        setupTabs();
        
        

        Intent intent = getIntent();
        
        
        // Get the intent, verify the action and get the query
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
          String query = intent.getStringExtra(SearchManager.QUERY);
          Log.d("Search",query);
          handleIntent(intent);
        }
        
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls return it rather than the launching one.
        setIntent(intent);
        handleIntent(intent);
        Log.e("Route search","Got a new intent");
    }
    
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            Log.e("Route search","Got a search intent with query: "+query);
            // An empty query removes any filter: both lists are restored from Globals and rebound.
            if(query.equals("")){
            	this.resetData();
            	this.reloadLists();        	
            }
            else{
                this.performSearch(query);
            	
            }
        }
    }

    /**
     * Copies element references from the Globals lists, so both lists share the same Route
     * objects.
     */
    void resetData(){
    	myRoutes.clear();
        for(Route data : Globals.myRoutes)
        	myRoutes.add(data);
        storeRoutes.clear();
        for(Route data : Globals.storeRoutes)
        	storeRoutes.add(data);
    }
    
	/**
	 * Tests the query against each route's full JSON text, keys included, and is case-sensitive.
	 * For example, "Park" matches a route holding "title":"Park walk", "park" does not, and
	 * "title" matches every route that has a title key.
	 */
	void performSearch(String query) {
		Log.e("Route search","Searching with query: "+query);
		myRoutes.clear();
		storeRoutes.clear();
		for(int i=0;i<Globals.myRoutes.size();i++){
			if(Globals.myRoutes.get(i).providerData.toString().contains(query)){
				myRoutes.add(Globals.myRoutes.get(i));
			}
		}
        for(int i=0;i<Globals.storeRoutes.size();i++){
            if(Globals.storeRoutes.get(i).providerData.toString().contains(query)){
            	storeRoutes.add(Globals.storeRoutes.get(i));
            }
        }
        this.reloadLists();        	
		
	}
	
	void setupMapSearch(){
		map = ((MapFragment)getFragmentManager().findFragmentById(R.id.map_search_map)).getMap();
		map.getUiSettings().setZoomControlsEnabled(false);	    
		
		final View closeButton = this.findViewById(R.id.map_search_done_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	
				hideMapSearch();
	        }
		});
		
		final View myPosition = this.findViewById(R.id.map_search_my_position);
				
		EditText searchBox = (EditText)this.findViewById(R.id.map_search_box);
		// Hides the done and my-position buttons while the search box has focus, so they don't
		// crowd the typing area.
		searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					closeButton.setVisibility(View.GONE);
					myPosition.setVisibility(View.GONE);
				}
				else{
					closeButton.setVisibility(View.VISIBLE);
					myPosition.setVisibility(View.VISIBLE);
				}
			}
			
		});
		

	    // Runs the geocode search, closes the soft keyboard and brings back the buttons that the
	    // focus listener hid.
	    final View searchButton = this.findViewById(R.id.map_search_button);
	    searchButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v)
	        {
	           EditText t = (EditText)findViewById(R.id.map_search_box);
	           searchMap(t.getText().toString());
	           InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	           imm.hideSoftInputFromWindow(t.getWindowToken(), 0);
	           closeButton.setVisibility(View.VISIBLE);
		       myPosition.setVisibility(View.VISIBLE);
	        }
	    });
	    
	    myPosition.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v)
	        {
	        	// Clearing the custom location means the next loadData sends no lat/lon
	        	// parameters.
	        	Globals.customLocation = null;
	        	// mLocationClient comes from LocationAwareActivity; with no known fix the result
	        	// is null and the camera stays where it is.
	        	Location l = mLocationClient.getLastLocation();
				if(l!=null){
					LatLng userPos = new LatLng(l.getLatitude(), l.getLongitude());
					// Jumps to zoom 15 on the point, then animates in to zoom 17 over 2000 ms.
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(userPos, 15));
					map.animateCamera(CameraUpdateFactory.zoomTo(17),2000,null);
				}
	        }
	    });
	    
	    
	}

	/**
	 * Asks the Geocoder for up to 5 matches and uses only the first. That point becomes
	 * Globals.customLocation, so the next loadData sends it as lat/lon.
	 */
	void searchMap(String query){
		
		try{
			Geocoder coder = new Geocoder(this);
			List<Address> addresses = coder.getFromLocationName(query,5);
			if(addresses.size()>0){
				LatLng p = new LatLng(addresses.get(0).getLatitude(),addresses.get(0).getLongitude());
				Globals.customLocation = p;
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(p, 15));
				map.animateCamera(CameraUpdateFactory.zoomTo(17),2000,null);
			}
			else{
				// An empty result and an IOException both show the same location error.
				showError(this.getResources().getString(R.string.location_error_02));
			}
		}	
		catch(IOException e){
			showError(this.getResources().getString(R.string.location_error_02));
		}
		
	}

	
	void showMapSearch(){
		this.findViewById(R.id.map_search).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Closing the overlay clears the nearby-loaded flag and reloads the routes, so a location
	 * chosen in the overlay takes effect right away.
	 */
	void hideMapSearch(){
		this.findViewById(R.id.map_search).setVisibility(View.GONE);
		Globals.nearbyDataLoaded = false;
		this.loadData();
	}
	
	void setupPages(){
		// Two pages: position 0 holds store routes and position 1 holds the user's routes,
		// matching the indexes the loaders read from adapter.views.
		adapter = new RoutePagerAdapter(this,2);
		adapter.delegate = this;
	    ViewPager pager = (ViewPager )findViewById(R.id.view_pager);
	    pager.setAdapter(adapter);
		CirclePageIndicator titleIndicator = (CirclePageIndicator)findViewById(R.id.pager_indicator);
		titleIndicator.setViewPager(pager);
		
		// The listener is set on the indicator, which forwards pager events. Rebinding on scroll
		// and selection fills pages whose views were created after the last data load.
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

		    @Override
		    public void onPageScrollStateChanged(int state) {

		    }

		    @Override
		    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		    	
		    	reloadLists();
		    }

		    @Override
		    public void onPageSelected(int position) {
		    	reloadLists();
		    }



		});
	}

	protected void setupTabs() {
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.Tab nearbyTab = getActionBar().newTab();
        ActionBar.Tab socialTab = getActionBar().newTab();
        ActionBar.Tab routesTab = getActionBar().newTab();
        
        nearbyTab.setText(this.getResources().getString(R.string.Nearby));
        socialTab.setText(this.getResources().getString(R.string.Social));
        routesTab.setText(this.getResources().getString(R.string.Routes));

        nearbyTab.setTabListener(this);
        socialTab.setTabListener(this);
        routesTab.setTabListener(this);

        getActionBar().addTab(nearbyTab);
        getActionBar().addTab(socialTab);
        getActionBar().addTab(routesTab);
        
        // Set before selecting index 2, so that selection reaches onTabSelected with the flag
        // true, and case 2 (this screen) does nothing.
        allTabsLoaded = true;
        
        getActionBar().setSelectedNavigationItem(2);
        
        
	}	
	
	/**
	 * Rebinds both pages from the current local lists; a page whose view is not yet created is
	 * skipped.
	 */
	void reloadLists(){
		loadMyRoutes();
		loadStoreRoutes();
	}
	
    @Override
    protected void onStart() {        
    	super.onStart();
    }
	
	@Override
	protected void onResume() {
		System.gc();
		super.onResume();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.routes, menu);

        // Links the SearchView to this activity's searchable configuration, so submitted queries
        // can also arrive as ACTION_SEARCH intents through handleIntent.
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
        		
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				Log.e("Route search",query);
				if(query.equals("")){
	            	resetData();
	            	reloadLists();        	
	            }
	            else{
	                performSearch(query);
	            	
	            }

				// Returning false lets the SearchView also carry out its default submit action.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				Log.e("Route search",newText);
				// Only clearing the text acts at once, restoring full lists; other edits filter
				// only when submitted.
				if(newText.equals("")){
	            	resetData();
	            	reloadLists();        	
	            }

				return false;
			}
		});
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Forces the search item visible each time the menu is prepared.
        MenuItem mi = menu.findItem(R.id.action_search);
        mi.setVisible(true);
               
        return super.onPrepareOptionsMenu(menu);
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The search item is consumed here; its expanded SearchView handles all input.
            case R.id.action_search:
                return true;
            case R.id.action_mapsearch:
            	// Toggles the map overlay; hiding it also triggers a fresh load through
            	// hideMapSearch.
            	View v = this.findViewById(R.id.map_search);
            	if(v.getVisibility()==View.GONE)
            		showMapSearch();
            	else
            		hideMapSearch();
            	
            	return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }



	/**
	 * Clears the displayed lists and posts one request asking for both "routes" and "user_routes"
	 * in the app's language. lat/lon are added only when a custom location is set. Both outcomes
	 * go to the same handlers as the delegate interface, tagged "getStoreData".
	 */
	public void loadData() {
		
		Log.e("Routes","Loading data!");
		storeRoutes.clear();
		myRoutes.clear();

		// Request the store routes and the user's routes
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("requested_data", "routes,user_routes");
		params.put("lang",this.getResources().getString(R.string.language));
		if(Globals.customLocation!=null){
			params.put("lat",Double.toString(Globals.customLocation.latitude));
			params.put("lon",Double.toString(Globals.customLocation.longitude));
		}

		HttpWrapper.postV3("getStoreData", params, new PostRequest.PostRequestDelegateImp() {

			@Override
			public void onSuccess(String response, String identifier) {

				onRequestCompleted(response, "getStoreData");

			}

			@Override
			public void onFailure(String error, String identifier) {

				onRequestError(error, "getStoreData");

			}

		});

	}

	public void loadMyRoutes() {
		
		// Builds a fresh adapter from a snapshot array of myRoutes; later changes to the list
		// don't reach it until the next call.
		Route[] routes = myRoutes.toArray(new Route[myRoutes.size()]);
		RouteListAdapter adapter = new RouteListAdapter(this,routes);

		// Page 1 is the user's routes page; if it hasn't been created yet, nothing is bound and a
		// later reloadLists fills it.
		View rootView = this.adapter.views.get(1);
		
		
		if (rootView != null) {
			
			
			ListView routesList = (ListView) rootView.findViewById(R.id.my_routes_list);
			routesList.setAdapter(adapter);
			
			routesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onMyRouteClicked(position);
				}

					
			});
			
			TextView txt = (TextView) this.adapter.views.get(1).findViewById(R.id.my_routes_title);
			Typeface font = Typeface.createFromAsset(this.getAssets(), "ColabThi.otf");
			txt.setTypeface(font);
			
			// The empty view is shown only when the snapshot holds no routes, so a filter that
			// matches nothing also shows it.
			if(routes.length==0)
				this.adapter.views.get(1).findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
			else
				this.adapter.views.get(1).findViewById(R.id.empty_view).setVisibility(View.GONE);
			
		}


	}
		
	/**
	 * Same steps as loadMyRoutes but for page 0, the store routes list and its own title and click
	 * handler.
	 */
	public void loadStoreRoutes() {
		
		
		Route[] routes = storeRoutes.toArray(new Route[storeRoutes.size()]);
		RouteListAdapter adapter = new RouteListAdapter(this,routes);
		
		

		View rootView = this.adapter.views.get(0);
		if (rootView != null) {
			
			ListView routesList = (ListView) rootView.findViewById(R.id.store_routes_list);
			routesList.setAdapter(adapter);
			
			routesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onStoreRouteClicked(position);
				}

					
			});
			
			TextView txt = (TextView) this.adapter.views.get(0).findViewById(R.id.store_routes_title);
			Typeface font = Typeface.createFromAsset(this.getAssets(), "ColabThi.otf");
			txt.setTypeface(font);
			
			if(routes.length==0)
				this.adapter.views.get(0).findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
			else
				this.adapter.views.get(0).findViewById(R.id.empty_view).setVisibility(View.GONE);
			
		}

	}
	
	@Override
	public void setTitle(CharSequence title) {
		
		// Every call sets the same fixed action bar title, whatever title is passed.
		getActionBar().setTitle("Taggeo - Routes");

	}
	
	/**
	 * The first load waits for the location client to connect, and the loading view is shown until
	 * a response or error arrives.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		showLoading(true);
		loadData();

	}
	
	/**
	 * Nothing to do when a page view is created; reloadLists binds it on the next pager event.
	 */
	@Override
	public void onViewCreated(View v,int position){
		

	}
	
	public void showLoading(boolean val) {
		LinearLayout loadingView = (LinearLayout)findViewById(R.id.main_loading_status);
		if (val) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Expects {"result":"success","data":{"routes":[...],"user_routes":[...]}} or
	 * {"result":"error","reason":...}. Any other result value only hides the loading view. Any
	 * JSONException, such as a missing key, ends in the error02 dialog.
	 */
	@Override
	public void onRequestCompleted(String response, String identifier) {

		this.showLoading(false);

		// Check the identifier
		if (identifier.equals("getStoreData")) {

			// Check if response is not null
			if (response == null) {

				showError(this.getResources().getString(R.string.error01));
				Log.e("getStoreData", "Received an empty response");

				return;

			} else {

				try {

					JSONObject responseObject = new JSONObject(response);

					String result = responseObject.getString("result");

					if (result == null) {

						this.showLoading(false);
						showError(this.getResources().getString(R.string.error01));
						Log.e("getProviders", "Response did not contain a result: " + response);

					} else if (result.equals("success")) {

						JSONObject data = responseObject.getJSONObject("data");
						JSONArray storeRoutes = data.getJSONArray("routes");
						JSONArray myRoutes = data.getJSONArray("user_routes");
						// The Globals lists are rebuilt from scratch, and the local lists (cleared
						// in loadData) are filled alongside them, so any active search filter is
						// dropped.
						Globals.storeRoutes.clear();
						Globals.myRoutes.clear();
						
						for(int i=0;i<storeRoutes.length();i++){
							
							JSONObject d = storeRoutes.getJSONObject(i);							
							
							Route r = new Route();
							r.objectID = d.getString("id");
							r.title = d.getString("title");
							r.subtitle = d.getString("description");
							r.imageURL = d.getString("image");
							r.author = d.getString("author_alias");
							r.time = d.getString("estimated_time");
							// Routes have no position here, so lat/lon are zero; price stays -1
							// unless the record has one, e.g. "price":"2.99" becomes 2.99f.
							r.lat = 0;
							r.lon = 0;
							r.providerData = d;
							r.price = -1;
							r.userRoute = false;
							if(d.has("price"))
								r.price = Float.parseFloat(d.getString("price"));

							this.storeRoutes.add(r);
							Globals.storeRoutes.add(r);
							
						}
						
						// User routes also carry "points" and "images" arrays; if either is
						// absent, getJSONArray throws and the catch below handles it.
						for(int i=0;i<myRoutes.length();i++){
							
							JSONObject d = myRoutes.getJSONObject(i);							
							
							Route r = new Route();
							r.objectID = d.getString("id");
							r.title = d.getString("title");
							r.subtitle = d.getString("description");
							r.imageURL = d.getString("image");
							r.author = d.getString("author_alias");
							r.time = d.getString("estimated_time");
							r.lat = 0;
							r.lon = 0;
							r.providerData = d;
							r.price = -1;
							r.userRoute = true;
							r.points = d.getJSONArray("points");
							r.images = d.getJSONArray("images");
							if(d.has("price"))
								r.price = Float.parseFloat(d.getString("price"));

							this.myRoutes.add(r);
							Globals.myRoutes.add(r);
							
						}
						
						// Rebinds both pages now that the lists hold the new data.
						this.loadMyRoutes();
						this.loadStoreRoutes();
						
					} else if (result.equals("error")) {
						this.showLoading(false);
						showError(responseObject.getString("reason"));
						Log.e("getStoreData", "Get store data error: " + responseObject.getString("reason"));
					}

				} catch (JSONException e) {
					
					this.showLoading(false);
					this.showError(this.getResources().getString(R.string.error02));
					Log.e("getStoreData", e.getMessage() + " [" + response + "]");
					
				}

			}

		}

	}

	/**
	 * Network failures hide the loading view and show the generic error01 message; the detail goes
	 * only to the log.
	 */
	@Override
	public void onRequestError(String error, String identifier) {

		this.showLoading(false);
		showError(this.getResources().getString(R.string.error01));
		Log.e(identifier, "Request error: " + error);

	}

	/**
	 * Shows a single-button alert; pressing Ok just dismisses it.
	 */
	public void showError(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle("Oops!");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}


	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}


	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		// Tab positions map to screens: 0 opens MainActivity, 1 opens SocialActivity, and 2 is
		// this screen, so it starts nothing.
		if(allTabsLoaded){
			
			switch (tab.getPosition()) {
			
				case -2:
					
					// Create the intent 
					Intent profileIntent = new Intent(getApplicationContext(), ProfileActivity.class);
					profileIntent.putExtra("currentActivityIndex", -2);
					startActivity(profileIntent);
					
	
					break;
	
				case -1:
					
					// Create the intent 
					Intent mapIntent = new Intent(getApplicationContext(), MapActivity.class);
					mapIntent.putExtra("currentActivityIndex", -1);
					startActivity(mapIntent);
	
					break;
					
				case 0:
					
					// Create the intent 
					Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
					mainIntent.putExtra("currentActivityIndex", 0);
					startActivity(mainIntent);
	
					break;
	
	
				case 1:
	
					// Create the intent 
					Intent socialIntent = new Intent(getApplicationContext(), SocialActivity.class);
					socialIntent.putExtra("currentActivityIndex", 2);
					startActivity(socialIntent);
	
					break;
	
				case 2:
	

					break;
					
			}
			
		}

	}


	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	/**
	 * index is a position in the displayed, possibly filtered, storeRoutes list. The chosen Route
	 * is handed over through Globals.lastSelectedRoute, and the "index" extra carries that same
	 * filtered position.
	 */
	public void onStoreRouteClicked(int index){
		
		Globals.lastSelectedRoute = storeRoutes.get(index);
		Intent i = new Intent(getApplicationContext(), RouteDetailsActivity.class);
		i.putExtra("index", index);
		startActivity(i);

	}
	
	/**
	 * Same hand-off as onStoreRouteClicked, using a position in the displayed myRoutes list.
	 */
	public void onMyRouteClicked(int index){
		Globals.lastSelectedRoute = myRoutes.get(index);
		Intent i = new Intent(getApplicationContext(), RouteDetailsActivity.class);
		i.putExtra("index", index);
		startActivity(i);

	}
	
}
