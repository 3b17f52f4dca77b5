/*
 * Shows a user's profile: name, photo, the items that user liked (split into events, places,
 * photos and messages) and that user's friends, in a five-page pager under a five-tab action bar.
 * onCreate takes the user from Globals.currentUser or from a JSON string in the "user" extra. It
 * then sends getLikes and getUserFriends requests, whose replies come back through
 * onRequestCompleted under fixed identifiers. That method fills the list fields and calls
 * reloadLists, which rebinds each pager page through the per-type load methods, so the pager's
 * pages must exist by the time a reply arrives. A tap on a liked item hands it to a detail screen
 * through Globals, a friend tap opens another profile, and tabs other than Profile start other
 * activities.
 */
package com.melvefen.dropi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvefen.dropi.adapters.ContentPagerAdapter;
import com.melvefen.dropi.adapters.EventListAdapter;
import com.melvefen.dropi.adapters.FriendListAdapter;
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
import com.melvefen.dropi.support.PostRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sromku.simple.fb.SimpleFacebook;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ContentPagerDelegate so the pager adapter can call back into onViewCreated, and
 * TabListener for the action bar tabs added in setupTabs.
 */
public class ProfileActivity extends Activity implements ContentPagerAdapter.ContentPagerDelegate, ActionBar.TabListener {

	/**
	 * Profile being shown; its "id" decides whether the logout and add-friend buttons appear and
	 * is sent as the target of both requests.
	 */
	JSONObject user = null;
	/**
	 * Pager adapter with five pages; it also exposes the list views, empty views and page views
	 * that the load methods fill. Local variables named adapter in those methods shadow this
	 * field.
	 */
	ContentPagerAdapter adapter = null;
	/**
	 * Liked items by type; each getLikes reply replaces these with new lists before parsing, so
	 * replies never add to older results.
	 */
	ArrayList<ProviderData> events = new ArrayList<ProviderData>();
	ArrayList<ProviderData> places = new ArrayList<ProviderData>();
	ArrayList<ProviderData> photos = new ArrayList<ProviderData>();
	ArrayList<ProviderData> messages = new ArrayList<ProviderData>();
	/**
	 * Friend objects from getUserFriends in server order; a row position in the friends list
	 * indexes straight into this list.
	 */
	ArrayList<JSONObject> friends = new ArrayList<JSONObject>();
	/**
	 * Held so anonymous listeners can build dialogs and intents without qualifying the outer
	 * instance.
	 */
	Context context = this;
	/**
	 * Taken in onResume and onActivityResult; the logout button's handler uses it.
	 */
	SimpleFacebook simpleFacebook = null;
	/**
	 * Stays false while setupTabs adds tabs, so onTabSelected starts no activity during setup.
	 */
	boolean allTabsLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		setupTabs();

		// Starts from the logged-in user; a "user" extra parsed below can replace it.
		this.user = Globals.currentUser;

		// Poll for the current user to become available, giving up after a few seconds
		int counter = 0;
		// Each pass sleeps 500 ms on the calling thread; counter reaches 11 on the eleventh pass,
		// so after about 5.5 seconds onCreate returns with no pager, buttons or requests set up.
		while(this.user == null) {
			try {
				Thread.sleep(500);
				this.user = Globals.currentUser;
			} catch (Exception ex) {	}
			
			if(++counter>10)
				return;
		}

		// A "user" extra carries another user's JSON as a string, as loadFriends sends it; if it
		// fails to parse, the logged-in user stays and the error is logged.
		Bundle b = this.getIntent().getExtras();
		if(b != null) {
			if(b.containsKey("user")) {
				try
				{
					this.user = new JSONObject(b.getString("user"));
				}
				catch (JSONException ex)
				{
					Log.e("Profile", "Could not convert user data to a JSON object: " + b.getString("user"));
				}
			}
		}
		
		// Five pages, matching the page indexes 0 to 4 used by the load methods and onViewCreated.
		this.adapter = new ContentPagerAdapter(this, 5, false);
		this.adapter.delegate = this;
		
		ViewPager pager = (ViewPager)findViewById(R.id.view_pager);
		pager.setAdapter(this.adapter);
		
		CirclePageIndicator titleIndicator = (CirclePageIndicator)findViewById(R.id.pager_indicator);
		titleIndicator.setViewPager(pager);
		// The listener is attached through the indicator and ignores every page event.
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }

			@Override
			public void onPageSelected(int page) {}
		});

		final TextView userName = (TextView) findViewById(R.id.user_name);
		ImageView userImage = (ImageView) findViewById(R.id.user_image);
		
		View logout = findViewById(R.id.logout);
		// Clears the shared session state in Globals first, then signs out of Facebook. Every
		// outcome except onThinking calls logout(), so stored credentials are wiped and the login
		// screen opens whether or not the Facebook sign-out succeeds.
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Globals.userID = null;
				Globals.token = null;
				Globals.currentUser = null;
				Globals.customLocation = null;
				Globals.nearbyDataLoaded = false;
				Globals.events.clear();
				Globals.places.clear();
				Globals.photos.clear();
				Globals.messages.clear();
				Globals.myRoutes.clear();
				Globals.storeRoutes.clear();
				
				simpleFacebook.logout(new SimpleFacebook.OnLogoutListener() {
					  @Override 
					  public void onFail(String reason) { ProfileActivity.this.logout(); }
					  @Override
					  public void onException(Throwable throwable) { ProfileActivity.this.logout(); }
					  @Override
					  public void onThinking() { }
					  @Override
					  public void onLogout() { ProfileActivity.this.logout(); }
					});
			}
		});
		
		// Every JSON read below can throw; a missing "name", "original_picture" or "id" silently
		// skips the rest of this block, so no buttons are wired and neither request is sent.
		try
		{
			Typeface font = Typeface.createFromAsset(getAssets(), "ColabThi.otf");
			userName.setText(this.user.getString("name"));
			userName.setTypeface(font);
			
			ImageLoader imgLoader = ImageLoader.getInstance();
			// The stored file name is appended to the server's userphotos path, and the loader
			// puts the image into userImage.
			imgLoader.displayImage(Globals.serverURL + "/userphotos/" + this.user.getString("original_picture"), userImage);
			
			// Logout shows only on the viewer's own profile, when the shown id equals
			// Globals.userID.
			if(this.user.getString("id").equals(Globals.userID))
				findViewById(R.id.logout).setVisibility(View.VISIBLE);
			
			// Linear scan of Globals.friends by id; for example, viewing id "42" when a friend
			// entry has id "42" sets the flag and stops the scan.
			boolean alreadyFriend = false;
			for(int i=0; i<Globals.friends.length(); i++) {
				JSONObject f = Globals.friends.getJSONObject(i);
				if(f.getString("id").equals(this.user.getString("id"))) {
					alreadyFriend = true;
					break;
				}
			}
			
			// Copied into a final local so the dialog's listener can capture it.
			final String currentUserID = this.user.getString("id");
			
			ImageView addFriendButton = (ImageView) findViewById(R.id.add_friends);
			addFriendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					
					// 1. Instantiate an AlertDialog.Builder with its constructor
					AlertDialog.Builder builder = new AlertDialog.Builder(context);

					// 2. Chain together various setter methods to set the dialog characteristics
					builder.setMessage(getResources().getString(R.string.add_friend))
					       .setTitle(getResources().getString(R.string.add_friend_title));

					// Add the buttons
					builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() 
					{
					           public void onClick(DialogInterface dialog, int id) 
					           {
					               // User clicked OK button
					        	   HashMap<String,String> params = new HashMap<String,String>();
					        	   params.put("friend_id", currentUserID);
					        		
									// The wrapper's identifier is ignored; the reply is routed
									// under the fixed "addFriend" key that onRequestCompleted
									// dispatches on.
									HttpWrapper.post("addFriendByID", params, new PostRequest.PostRequestDelegateImp() 
									{
										@Override
										public void onSuccess(String response, String identifier) 
										{
											onRequestCompleted(response, "addFriend");
										}

										@Override
										public void onFailure(String error, String identifier) 
										{
											onRequestError(error, "addFriend");
										}
									});
									
									// The outcome is reported later in its own dialog by
									// onRequestCompleted or onRequestError.
									dialog.dismiss();
					           }
					       });
					builder.setNegativeButton(getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() 
					{
					           public void onClick(DialogInterface dialog, int id) 
					           {
					               // User cancelled the dialog
					        	   dialog.dismiss();
					           }
					       });

					// 3. Get the AlertDialog from create()
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
			
			// Hidden for an existing friend or for the viewer's own profile, shown otherwise.
			if(alreadyFriend || (this.user.getString("id").equals(Globals.userID))) {
				addFriendButton.setVisibility(View.GONE);
			} else {
				addFriendButton.setVisibility(View.VISIBLE);
			}
			
				
			// Asks for the shown user's likes under target_id through postV3; the getLikes branch
			// of onRequestCompleted parses the reply.
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("target_id", this.user.getString("id"));
			
			HttpWrapper.postV3("getLikes", params, new PostRequest.PostRequestDelegateImp() 
			{
				@Override
				public void onSuccess(String response, String identifier) 
				{
					onRequestCompleted(response, "getLikes");
				}

				@Override
				public void onFailure(String error, String identifier) 
				{
					onRequestError(error, "getLikes");
				}
			});
			
			// The same id, sent as friend_id, fetches the shown user's friends for the fifth page.
			HashMap<String,String> userFriends = new HashMap<String, String>();
			userFriends.put("friend_id", this.user.getString("id"));
			
			HttpWrapper.post("getUserFriends", userFriends, new PostRequest.PostRequestDelegateImp() {
				
				@Override
				public void onSuccess(String response, String identifier) {
					onRequestCompleted(response, "getFriends");
					
				}
				
				@Override
				public void onFailure(String error, String identifier) {
					onRequestError(error, "getFriends");
					
				}
			});

		} catch(JSONException ex) { }
	}
	
	/**
	 * Forces a collection before resuming, then takes the SimpleFacebook instance for this
	 * activity that the logout handler uses.
	 */
	@Override
	protected void onResume() {
		System.gc();
		super.onResume();
		
		this.simpleFacebook = SimpleFacebook.getInstance(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	  // The result is forwarded so SimpleFacebook can finish a login or logout flow that it
	  // started. A result can arrive before onResume, so the instance is taken here too.
	  simpleFacebook = SimpleFacebook.getInstance(this);
	  simpleFacebook.onActivityResult(this, requestCode, resultCode, data);
	  super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Overwrites the four stored login keys with empty strings and commits synchronously, so the
	 * saved values are blank when LoginActivity starts. This activity is not finished here.
	 */
	void logout() {
    	//Delete the old stored login credentials
    	SharedPreferences settings = getSharedPreferences("TaggeoPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("email", "");
        editor.putString("password", "");
        
        editor.putString("fb_id", "");
        editor.putString("fb_token", "");
        
        editor.commit();
        
		Intent i = new Intent(context, LoginActivity.class);
		startActivity(i);
	}

	/**
	 * Tab order sets the positions onTabSelected switches on: Nearby 0, Map 1, Social 2, Profile
	 * 3, Routes 4.
	 */
	protected void setupTabs()
	{
		this.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			
		// Add 5 tabs, specifying the tab's text and TabListener
		ActionBar.Tab nearbyTab  = this.getActionBar().newTab();
		ActionBar.Tab mapTab     = this.getActionBar().newTab();
		ActionBar.Tab socialTab  = this.getActionBar().newTab();
		ActionBar.Tab profileTab = this.getActionBar().newTab();
		ActionBar.Tab routesTab  = this.getActionBar().newTab();
		
		nearbyTab.setText("Nearby");
		mapTab.setText("Map");
		socialTab.setText("Social");
		profileTab.setText("Profile");
		routesTab.setText("Routes");
		
		nearbyTab.setTabListener(this);
		mapTab.setTabListener(this);
		socialTab.setTabListener(this);
		profileTab.setTabListener(this);
		routesTab.setTabListener(this);
		
		// Adding the first tab to an empty action bar selects it and calls onTabSelected with
		// position 0; allTabsLoaded is still false then, so MainActivity is not started.
		this.getActionBar().addTab(nearbyTab);
		this.getActionBar().addTab(mapTab);
		this.getActionBar().addTab(socialTab);
		this.getActionBar().addTab(profileTab);
		this.getActionBar().addTab(routesTab);
		
		// Set before Profile is selected; position 3 has no case in onTabSelected, so this
		// selection only highlights the tab.
		this.allTabsLoaded = true;
		this.getActionBar().setSelectedNavigationItem(3); 
	}
	
	/**
	 * Dispatches on the identifier fixed by each request's delegate. A null response shows error01
	 * in all three branches. For addFriend and getLikes, a "result" other than "success" shows the
	 * server's "reason", and unparseable JSON shows error02.
	 */
	public void onRequestCompleted(String response, String identifier)
	{
		if(identifier.equals("addFriend"))
		{
			if(response == null)
			{
				this.showError(this.getResources().getString(R.string.error01));
			}
			else
			{
				try
				{
					JSONObject result = new JSONObject(response);
					
					if(result.getString("result").equals("success"))
					{
						this.showSuccess(this.getResources().getString(R.string.friend_request_sent));
					}
					else
					{
						this.showError(result.getString("reason"));
					}
				}
				catch (JSONException ex)
				{
					this.showError(this.getResources().getString(R.string.error02));
				}
			}
		}
		else
		if(identifier.equals("getLikes"))
		{
			// Fresh lists are made before parsing, so a second getLikes reply replaces the first
			// rather than extending it.
			this.events = new ArrayList<ProviderData>();
			this.places = new ArrayList<ProviderData>();
			this.photos = new ArrayList<ProviderData>();
			this.messages = new ArrayList<ProviderData>();

			if(response == null)
			{
				this.showError(this.getResources().getString(R.string.error01));
			}
			else
			{
				try
				{
					JSONObject result = new JSONObject(response);
					
					if(result.getString("result").equals("success"))
					{
						// Each entry carries provider fields plus a "data" member that holds the
						// item as a JSON string, which is parsed separately into contents.
						JSONArray data = result.getJSONArray("data");
						
						for(int i=0; i<data.length(); i++)
						{
							try
							{
								JSONObject d = data.getJSONObject(i);
								// contents is the item itself; its fields fill the model object,
								// and the whole object is kept as providerData.
								JSONObject contents = new JSONObject(Globals.getStringFromObject(d, "data"));
								
								// Copies of the provider's descriptive fields, shared by reference
								// as the item's provider.
								JSONObject provider = new JSONObject();
								
								provider.put("color", Globals.getStringFromObject(d, "color"));
								provider.put("name", Globals.getStringFromObject(d, "name"));
								provider.put("request_method", Globals.getStringFromObject(d, "request_method"));
								provider.put("types", Globals.getStringFromObject(d, "types"));
								provider.put("link", Globals.getStringFromObject(d, "link"));
								provider.put("json_descriptor", Globals.getStringFromObject(d, "json_descriptor"));
								provider.put("default_icon", Globals.getStringFromObject(d, "default_icon"));
								
								// Only the four type strings tested below are kept; any other
								// "types" value is skipped without notice, and a missing one
								// throws into the per-entry catch.
								String types = d.getString("types");
								if(types.equals("events"))
								{
									Event e = new Event();
									e.title = Globals.getStringFromObject(contents, "title"); 
									// The start date doubles as the event's subtitle.
									e.subtitle = Globals.getStringFromObject(contents, "start_date"); 
									e.startDate = Globals.getStringFromObject(contents, "start_date");
									e.endDate = Globals.getStringFromObject(contents, "end_date"); 
									e.color = Globals.getStringFromObject(d, "color"); 
									e.url = Globals.getStringFromObject(contents, "url"); 
									e.objectID = Globals.getStringFromObject(contents, "id");
									e.lat = Globals.getDoubleFromObject(contents, "lat");
									e.lon = Globals.getDoubleFromObject(contents, "lon");
									e.provider = provider; 
									e.providerData = contents; 
									this.events.add(e);
								}
								else
								if(types.equals("places"))
								{
									Place p = new Place();
									p.title = Globals.getStringFromObject(contents, "title");
									p.subtitle = Globals.getStringFromObject(contents, "subtitle");
									p.color = Globals.getStringFromObject(d, "color"); 
									p.url = Globals.getStringFromObject(contents, "url"); 
									p.objectID = Globals.getStringFromObject(contents, "id");
									p.lat = Globals.getDoubleFromObject(contents, "lat");
									p.lon = Globals.getDoubleFromObject(contents, "lon");
									p.provider = provider; 
									p.providerData = contents; 
									this.places.add(p);
								}
								else
								if(types.equals("photos"))
								{
									// Photos and messages also read "image_url"; events and places
									// do not.
									Photo p = new Photo();
									p.title = Globals.getStringFromObject(contents, "title");
									p.subtitle = Globals.getStringFromObject(contents, "subtitle");
									p.color = Globals.getStringFromObject(d, "color"); 
									p.url = Globals.getStringFromObject(contents, "url"); 
									p.imageURL = Globals.getStringFromObject(contents, "image_url");
									p.objectID = Globals.getStringFromObject(contents, "id");
									p.lat = Globals.getDoubleFromObject(contents, "lat");
									p.lon = Globals.getDoubleFromObject(contents, "lon");
									p.provider = provider; 
									p.providerData = contents;
									this.photos.add(p);
								}
								else
								if(types.equals("messages"))
								{
									Message m = new Message();
									m.title = Globals.getStringFromObject(contents, "title");
									m.subtitle = Globals.getStringFromObject(contents, "subtitle"); 
									m.color = Globals.getStringFromObject(d, "color"); 
									m.url = Globals.getStringFromObject(contents, "url");
									m.imageURL = Globals.getStringFromObject(contents, "image_url");
									m.objectID = Globals.getStringFromObject(contents, "id");
									m.lat = Globals.getDoubleFromObject(contents, "lat");
									m.lon = Globals.getDoubleFromObject(contents, "lon");
									m.provider = provider; 
									m.providerData = contents; 
									this.messages.add(m);
								}
							}
							catch(JSONException ex)
							{
								// A bad entry is logged and skipped; the remaining entries still
								// load.
								Log.e("getLikes", ex.getMessage());
							}
						}
						
						// Rebuilds all five pages, not only the four liked-item lists.
						this.reloadLists();
					}
					else
					{
						this.showError(result.getString("reason"));
					}
				}
				catch (JSONException ex)
				{
					Log.e("getLikes", ex.getMessage());
					this.showError(this.getResources().getString(R.string.error02));
				}
			}
		}
		else
		if(identifier.equals("getFriends"))
		{
			// Reset before parsing; this reply gets no "result" check, and its "friends" array is
			// read directly.
			friends = new ArrayList<JSONObject>();
			
			if(response == null)
			{
				this.showError(this.getResources().getString(R.string.error01));
			}
			else
			{
				try
				{
					JSONObject result = new JSONObject(response);
					JSONArray data = result.getJSONArray("friends");
						
					for(int i=0; i<data.length(); i++)
					{
						JSONObject f = data.getJSONObject(i);
						friends.add(f);
					}
					
				}
				catch (JSONException ex)
				{
					Log.e("getFriends", ex.getMessage());
					this.showError(this.getResources().getString(R.string.error02));
				}
				
				// Runs even after a parse error, showing whatever friends were added before the
				// error.
				this.reloadLists();
			}
			
		}
	}

	/**
	 * Transport failures show the error text unchanged in the Oops dialog.
	 */
	public void onRequestError(String reason, String identifier)
	{
		this.showError(reason);
	}
	
	/**
	 * Each call replaces every list adapter. Both request replies can reach it, so once both have
	 * arrived the pages may have been rebuilt twice.
	 */
	public void reloadLists()
	{
		this.loadEvents();
		this.loadPlaces();
		this.loadPhotos();
		this.loadMessages();
		this.loadFriends();
	}
	
	public void loadEvents()
	{
		// Page 0 holds events; its list view comes from the pager adapter and must exist when a
		// reply arrives.
		EventListAdapter adapter = new EventListAdapter(this, this.events);
		ListView eventsList = this.adapter.eventsList;
		eventsList.setAdapter(adapter);
		eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				ProfileActivity.this.onEventClicked(position);
			}
		});
		
		// The empty text is set on every reload. The empty view shows only when the list has no
		// items, for example after a getLikes reply with no "events" entries.
		TextView emptyTextView = (TextView)this.adapter.views.get(0).findViewById(R.id.empty_text);
		emptyTextView.setText(this.getResources().getString(R.string.no_favorites));
		
		if(this.events.size() == 0)
		{
			this.adapter.eventsEmpty.setVisibility(View.VISIBLE);
		}
		else
		{
			this.adapter.eventsEmpty.setVisibility(View.GONE);
		}
	}

	public void loadPlaces()
	{
		// Same steps as loadEvents, for page 1 and the places list.
		PlaceListAdapter adapter = new PlaceListAdapter(this, this.places);
		ListView placesList = this.adapter.placesList;
		placesList.setAdapter(adapter);
		placesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				ProfileActivity.this.onPlaceClicked(position);
			}
		});
		
		TextView emptyTextView = (TextView)this.adapter.views.get(1).findViewById(R.id.empty_text);
		emptyTextView.setText(this.getResources().getString(R.string.no_favorites));
		
		if(this.places.size() == 0)
		{
			this.adapter.placesEmpty.setVisibility(View.VISIBLE);
		}
		else
		{
			this.adapter.placesEmpty.setVisibility(View.GONE);
		}
	}

	public void loadPhotos()
	{
		// Same steps as loadEvents, for page 2 and the photos list.
		PhotoListAdapter adapter = new PhotoListAdapter(this, this.photos);
		ListView photosList = this.adapter.photosList;
		photosList.setAdapter(adapter);
		photosList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				ProfileActivity.this.onPhotoClicked(position);
			}
		});

		TextView emptyTextView = (TextView)this.adapter.views.get(2).findViewById(R.id.empty_text);
		emptyTextView.setText(this.getResources().getString(R.string.no_favorites));
		
		if(this.photos.size() == 0)
		{
			this.adapter.photosEmpty.setVisibility(View.VISIBLE);
		}
		else
		{
			this.adapter.photosEmpty.setVisibility(View.GONE);
		}
	}

	
	public void loadMessages()
	{
		// Same steps as loadEvents, for page 3 and the messages list.
		MessageListAdapter adapter = new MessageListAdapter(this, this.messages);
		ListView messagesList = this.adapter.messagesList;
		messagesList.setAdapter(adapter);
		messagesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				ProfileActivity.this.onMessageClicked(position);
			}
		});
		
		TextView emptyTextView = (TextView)this.adapter.views.get(3).findViewById(R.id.empty_text);
		emptyTextView.setText(this.getResources().getString(R.string.no_favorites));
		
		if(this.messages.size() == 0)
		{
			this.adapter.messagesEmpty.setVisibility(View.VISIBLE);
		}
		else
		{
			this.adapter.messagesEmpty.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Page 4 is looked up by index and skipped when null. Unlike the other pages it has no
	 * empty-view toggle, and the add_friends view inside this page is hidden.
	 */
	public void loadFriends() {
		
		final FriendListAdapter adapter = new FriendListAdapter(this, this.friends);
		View rootView = this.adapter.views.get(4);
		
		if(rootView != null)
		{
			View addFriendsButton = rootView.findViewById(R.id.add_friends);
			addFriendsButton.setVisibility(View.GONE);
			ListView feedList = (ListView)rootView.findViewById(R.id.friends_list);
			feedList.setAdapter(adapter);
			
			TextView emptyTextView = (TextView)rootView.findViewById(R.id.empty_text);
			emptyTextView.setText(this.getResources().getString(R.string.no_favorites));
			
			feedList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Opens another ProfileActivity with the tapped friend's JSON as the "user"
					// extra, which onCreate parses to show that friend.
					Intent i = new Intent(getApplicationContext(), ProfileActivity.class);
					i.putExtra("user", friends.get(position).toString());
					startActivity(i);
				}
			});
		}
	}
	
	/**
	 * The clicked item is handed over in Globals.lastSelectDataForDetails, with index -1.
	 */
	public void onEventClicked(int index)
	{
		Intent i = new Intent(getApplicationContext(), EventDetailsActivity.class);
		Globals.lastSelectDataForDetails = this.events.get(index);
		i.putExtra("index", -1);
		this.startActivity(i);
	}
	
	/**
	 * The row position indexes this.places directly, since loadPlaces built the list adapter from
	 * that list.
	 */
	public void onPlaceClicked(int index)
	{
		Intent i = new Intent(getApplicationContext(), PlaceDetailsActivity.class);
		Globals.lastSelectDataForDetails = this.places.get(index);
		i.putExtra("index", -1);
		this.startActivity(i);
	}

	/**
	 * The row position indexes this.photos, the list loadPhotos bound.
	 */
	public void onPhotoClicked(int index)
	{
		Intent i = new Intent(getApplicationContext(), PhotoDetailsActivity.class);
		Globals.lastSelectDataForDetails = this.photos.get(index);
		i.putExtra("index", -1);
		this.startActivity(i);
	}

	/**
	 * The row position indexes this.messages, the list loadMessages bound.
	 */
	public void onMessageClicked(int index)
	{
		Intent i = new Intent(getApplicationContext(), MessageDetailsActivity.class);
		Globals.lastSelectDataForDetails = this.messages.get(index);
		i.putExtra("index", -1);
		this.startActivity(i);
	}
	
	/**
	 * One-button dialog titled Yay!!, used only when a friend request is sent.
	 */
	public void showSuccess(String message)
	{
		// 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				// 2. Chain together various setter methods to set the dialog characteristics
				builder.setMessage(message)
				       .setTitle("Yay!!");

				// Add the buttons
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
				           public void onClick(DialogInterface dialog, int id) 
				           {
				               // User clicked OK button
				        	   dialog.dismiss();
				           }
				       });

				// 3. Get the AlertDialog from create()
				AlertDialog dialog = builder.create();
				dialog.show();
	}
	
	/**
	 * One-button dialog titled Oops!, where request failures, server reasons and parse errors end
	 * up.
	 */
	public void showError(String message)
	{
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 2. Chain together various setter methods to set the dialog characteristics
		builder.setMessage(message)
		       .setTitle("Oops!");

		// Add the buttons
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
		           public void onClick(DialogInterface dialog, int id) 
		           {
		               // User clicked OK button
		        	   dialog.dismiss();
		           }
		       });

		// 3. Get the AlertDialog from create()
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.profile, menu);
		return true;
	}

	/**
	 * Takes a page view and its position. Each position from 0 to 4 clears its container
	 * background and sets the title font, loading ColabThi.otf from assets on every call; other
	 * positions are ignored.
	 */
	@Override
	public void onViewCreated(View v, int position)
	{
		if(position == 0)
		{
			View background =  v.findViewById(R.id.events_container);
			background.setBackgroundDrawable(null);
			
			TextView txt = (TextView)v.findViewById(R.id.events_title);
			Typeface font = Typeface.createFromAsset(this.getAssets(), "ColabThi.otf");
			txt.setTypeface(font);
		}
		else
		if(position == 1)
		{
			View background =  v.findViewById(R.id.places_container);
			background.setBackgroundDrawable(null);
			
			TextView txt = (TextView)v.findViewById(R.id.places_title);
			Typeface font = Typeface.createFromAsset(this.getAssets(), "ColabThi.otf");
			txt.setTypeface(font);
		}
		else
		if(position == 2)
		{
			View background =  v.findViewById(R.id.photos_container);
			background.setBackgroundDrawable(null);
			
			TextView txt = (TextView)v.findViewById(R.id.photos_title);
			Typeface font = Typeface.createFromAsset(this.getAssets(), "ColabThi.otf");
			txt.setTypeface(font);
		}
		else
		if(position == 3)
		{
			View background =  v.findViewById(R.id.messages_container);
			background.setBackgroundDrawable(null);
			
			TextView txt = (TextView)v.findViewById(R.id.messages_title);
			Typeface font = Typeface.createFromAsset(this.getAssets(), "ColabThi.otf");
			txt.setTypeface(font);
		}
		else
		if(position == 4)
		{
			View background =  v.findViewById(R.id.friends_container);
			background.setBackgroundDrawable(null);
			
			TextView txt = (TextView)v.findViewById(R.id.friends_title);
			Typeface font = Typeface.createFromAsset(this.getAssets(), "ColabThi.otf");
			txt.setTypeface(font);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Do nothing
		
	}

	/**
	 * Positions map to activities as set in setupTabs; Profile at 3 has no case, so picking it
	 * does nothing. Each started activity gets a currentActivityIndex extra with the value set in
	 * its case.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if(this.allTabsLoaded)
		{
			switch(tab.getPosition())
			{
				case 1:
					// The Intent declared here stays in scope for the later cases, which assign it
					// afresh.
					Intent i = new Intent(getApplicationContext(), MapActivity.class);
					i.putExtra("currentActivityIndex", -1);
					this.startActivity(i);
				break;
				case 0:
					i = new Intent(getApplicationContext(), MainActivity.class);
					i.putExtra("currentActivityIndex", 0);
					this.startActivity(i);
				break;
				case 2:
					i = new Intent(getApplicationContext(), SocialActivity.class);
					i.putExtra("currentActivityIndex", -2);
					this.startActivity(i);
				break;
				case 4:
					i = new Intent(getApplicationContext(), RoutesActivity.class);
					i.putExtra("currentActivityIndex", 2);
					this.startActivity(i);
				break;
			}
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Do nothing
		
	}

	/**
	 * Delegate callbacks with no action on this screen.
	 */
	@Override
	public void onOpenMessageBox() {
		
	}

	@Override
	public void onOpenPhotoBox() {
		
	}
}
