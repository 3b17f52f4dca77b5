/*
 * Shows the user's social data on four swipeable pages (feed, friends, invitations, friend
 * suggestions) and uses action-bar tabs to jump to the nearby and routes screens. When the
 * location client connects, one "getPackedData" request fetches all four data sets;
 * onRequestCompleted stores the JSON arrays in Globals and calls the four load methods. Each load
 * method copies its array into a static list, binds a list adapter to the ListView held by the
 * pager adapter, wires item taps and toggles the empty view, so it needs the pager pages to exist
 * already. Friends are invited either by an email dialog that posts with identifier "invite", or
 * by Facebook login, a friend picker and a requests dialog.
 */
package com.melvefen.dropi;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.melvefen.dropi.adapters.FriendListAdapter;
import com.melvefen.dropi.adapters.FriendSuggestionListAdapter;
import com.melvefen.dropi.adapters.InvitationListAdapter;
import com.melvefen.dropi.adapters.SocialFeedListAdapter;
import com.melvefen.dropi.adapters.SocialPagerAdapter;
import com.melvefen.dropi.objects.Event;
import com.melvefen.dropi.objects.Message;
import com.melvefen.dropi.objects.Photo;
import com.melvefen.dropi.objects.Place;
import com.melvefen.dropi.support.Globals;
import com.melvefen.dropi.support.HttpWrapper;
import com.melvefen.dropi.support.LocationAwareActivity;
import com.melvefen.dropi.support.PickFriendsActivity;
import com.melvefen.dropi.support.PostRequest;
import com.sromku.simple.fb.SimpleFacebook;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback this screen receives lands on the activity itself: tab selection, PostRequest
 * results, pager page creation and the Facebook friend picker result.
 */
public class SocialActivity extends LocationAwareActivity implements ActionBar.TabListener, PostRequest.PostRequestDelegate, SocialPagerAdapter.SocialPagerDelegate, PickFriendsActivity.FriendPickerDelegate {
	/**
	 * Shared through a static so the load methods can reach the list, title and empty views of the
	 * pages it built; setupPages replaces it on each onCreate.
	 */
	static SocialPagerAdapter adapter = null;
	
	// hold items
	static ArrayList<JSONObject> socialFeedArray = new ArrayList<JSONObject>();
	/**
	 * Like the feed list above, these static lists are reused across loads and cleared before each
	 * refill, so a reload replaces their contents instead of appending to them.
	 */
	static ArrayList<JSONObject> friendsArray = new ArrayList<JSONObject>();
	static ArrayList<JSONObject> invitationArray = new ArrayList<JSONObject>();
	static ArrayList<JSONObject> suggestionsArray = new ArrayList<JSONObject>();
	
	// context reference
	SocialActivity self = this;
	
	// loading status
	boolean allTabsLoaded = false;
	
	// current view properties
	Context context = this;
	/**
	 * Kept as a field so the anonymous dialog listener in showEmailDialog can hand this activity
	 * to PostRequest, which then reports to onRequestCompleted.
	 */
	PostRequest.PostRequestDelegate delegate = this;
	/**
	 * Stays null until onResume or onActivityResult fetches the instance; the login branch of
	 * showFacebookDialog depends on one of these having run.
	 */
	SimpleFacebook simpleFacebook = null;

	/**
	 * Loaded once in onCreate and applied to each page title by the load methods.
	 */
	Typeface font = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social);

		font = Typeface.createFromAsset(getAssets(), "ColabThi.otf");  
		
		// setup pager
		// ******************************************************************* //
		setupPages();
		
		// setup tabs
		// ******************************************************************* //
		setupTabs();

	}

	/**
	 * Builds the four-page pager and its dot indicator; the page views it produces are the ones
	 * the load methods later fill.
	 */
	void setupPages() {
		// page adapter
		adapter = new SocialPagerAdapter(this, 4);
		// Without the delegate the adapter could not report each page it creates, and
		// onViewCreated would never style the titles.
		adapter.delegate = this;
		
		// view pager
		final ViewPager pager = (ViewPager)findViewById(R.id.view_pager);
		pager.setAdapter(adapter);
		
		// setup indicator for live tab
		final CirclePageIndicator titleIndicator = (CirclePageIndicator)findViewById(R.id.pager_indicator);
		// The indicator registers itself as the pager's page-change listener, so any further
		// listener goes on the indicator, which forwards the events; the three callbacks below are
		// left empty.
		titleIndicator.setViewPager(pager);
		
		// collect page change events on indicator
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// do nothing
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// do nothing
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// do nothing
			}
        });
	}
	
	// ********************************************************************************
	// MENU FUNCTIONS
	// ********************************************************************************

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.social, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_profile:
			openMyProfile();
			break;
		default:
			break;
		}
		// Returns true for every item, known or not, so no selection is passed on to the
		// superclass.
		return true;
	}
	
	/**
	 * Opens the profile screen without a "user" extra, unlike the friend, invitation and
	 * suggestion taps, which pass that entry's JSON.
	 */
	void openMyProfile() {
		Intent i = new Intent(getApplicationContext(), ProfileActivity.class);
		startActivity(i);
	}
	
	// ********************************************************************************
	// UTIL FUNCTIONS
	// ********************************************************************************
	
	protected void setupTabs() {
		// setup action bar
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// nearby
		ActionBar.Tab nearby = getActionBar().newTab();
		// social
		ActionBar.Tab social = getActionBar().newTab();
		// routes
		ActionBar.Tab routes = getActionBar().newTab();
		
		// Tabs are added in the order nearby, social, routes, giving positions 0, 1 and 2; this
		// screen is position 1.
		nearby.setText(getResources().getString(R.string.Nearby));
		social.setText(getResources().getString(R.string.Social));
		routes.setText(getResources().getString(R.string.Routes));
		
		nearby.setTabListener(this);
		social.setTabListener(this);
		routes.setTabListener(this);
		
		getActionBar().addTab(nearby);
		getActionBar().addTab(social);
		getActionBar().addTab(routes);
		
		// The flag stays false while the tabs are added, so when adding the first tab selects it
		// the listener does not launch MainActivity. The flag is then set, and selecting position
		// 1 reaches onTabSelected, where 1 matches no case and nothing starts.
		allTabsLoaded = true;
		getActionBar().setSelectedNavigationItem(1);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	// ********************************************************************************
	// LOAD DATA FUNCTIONS
	// ********************************************************************************
	
	@Override
	public void onConnected(Bundle connectionHint) {
		// Shows the spinner before the request; onRequestCompleted or onRequestError hides it
		// again.
		super.onConnected(connectionHint);
		
		showLoading(true);
		loadData();
	}
	
	public void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// One request names all four data sets; onRequestCompleted reads them back under the keys
		// friends, social_feed, invites and friend_suggestions.
		params.put("requested_data", "friends,social_feed,invites,friend_suggestions");
		
		// Both callbacks pass the fixed identifier "getPackedData" to the activity's handlers,
		// ignoring the identifier HttpWrapper supplies, so the response always takes the
		// packed-data branch.
		HttpWrapper.postV3("getPackedData", params, new PostRequest.PostRequestDelegateImp() {
			@Override
			public void onSuccess(String response, String identifier) {
				SocialActivity.this.onRequestCompleted(response, "getPackedData");
			}
			
			@Override
			public void onFailure(String error, String identifier) {
				SocialActivity.this.onRequestError(error, "getPackedData");
			}
		});
	}
	
	/**
	 * Rebinds all four pages from the arrays already in Globals without a new request.
	 */
	void reloadLists() {
		loadSocialFeed();
		loadFriends();
		loadInvitations();
		loadFriendSuggestions();
	}
	
	// loads the social feed
	public void loadSocialFeed() {
		// With no feed loaded yet this does nothing. If reading an element fails partway, an error
		// is shown and the method returns, leaving the list partly refilled and the previous
		// adapter bound.
		if (Globals.socialFeed != null) {
			// clear items
			socialFeedArray.clear();
	
			// get items
			try {
				for (int i = 0; i < Globals.socialFeed.length(); i++) {
					socialFeedArray.add(Globals.socialFeed.getJSONObject(i));
				}
			} catch (JSONException e) {
				showError(getResources().getString(R.string.social_feed_error));
				return;
			}
			
			// map to list
			SocialFeedListAdapter sadapter = new SocialFeedListAdapter(this, socialFeedArray);
			// Needs the pager adapter to have built the feed page, since socialList is one of that
			// page's views.
			ListView feedList = adapter.socialList;
			feedList.setAdapter(sadapter);
		
			// add event listener to item click
			feedList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id){
					// get current item
					try{
						// get json data
						JSONObject selected = Globals.socialFeed.getJSONObject(position);
						
						// The tap reads Globals.socialFeed at the tapped position rather than the
						// copied list; after a load both hold the same entries in the same order.
						// Entries without "provider_type", or with a type outside events, places,
						// photos and messages, are ignored.
						if (selected.has("provider_type")) {
							String type = selected.getString("provider_type");
	
							Log.e("Social feed", "Selected type: " + type);
							
							if (type.equals("events")) {
								Event e = Event.fromJSON(selected);
								// The parsed object travels through Globals instead of the intent,
								// and the details screen is given index -1 alongside it; the three
								// branches below follow the same pattern.
								Globals.lastSelectDataForDetails = e;
								Intent i = new Intent(context, EventDetailsActivity.class);
								i.putExtra("index", -1);
								startActivity(i);
							}
							else if (type.equals("places")) {
								Place e = Place.fromJSON(selected);
								Globals.lastSelectDataForDetails = e;
								Intent i = new Intent(context, PlaceDetailsActivity.class);
								i.putExtra("index", -1);
								startActivity(i);
							}
							else if (type.equals("photos")) {
								Photo e = Photo.fromJSON(selected);
								Globals.lastSelectDataForDetails = e;
								Intent i = new Intent(context, PhotoDetailsActivity.class);
								i.putExtra("index", -1);
								startActivity(i);
							}
							else if (type.equals("messages")) {
								Message e = Message.fromJSON(selected);
								Globals.lastSelectDataForDetails = e;
								Intent i = new Intent(context, MessageDetailsActivity.class);
								i.putExtra("index", -1);
								startActivity(i);
							}
						}
					}catch (JSONException ex)
					{
						// A malformed entry is only logged and the tap does nothing.
						Log.e("SocialFeed", ex.getMessage());
						ex.printStackTrace();
					}
				}
			});
			adapter.socialTitle.setTypeface(font);
			
			// The empty view is shown exactly when the array has no entries; for example a feed of
			// 3 entries hides it.
			if (Globals.socialFeed.length() == 0) {
				adapter.socialEmpty.setVisibility(View.VISIBLE);
			}
			else {
				adapter.socialEmpty.setVisibility(View.GONE);
			}
		}
	}
	
	// loads friends
		public void loadFriends() {
			// Follows the same copy, bind and empty-view steps as loadSocialFeed, and also wires
			// the add-friend controls.
			if (Globals.friends != null) {
				// clear items
				friendsArray.clear();
		
				// get items
				try {
					for (int i = 0; i < Globals.friends.length(); i++) {
						friendsArray.add(Globals.friends.getJSONObject(i));
					}
				} catch (JSONException e) {
					showError(getResources().getString(R.string.get_friend_error));
					return;
				}
				
				// map to list
				FriendListAdapter sadapter = new FriendListAdapter(this, friendsArray);
				ListView feedList = adapter.friendList;
				feedList.setAdapter(sadapter);
			
				// add event listener to item click
				feedList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id){
						// get current item
						 try {
							Intent i = new Intent(getApplicationContext(), ProfileActivity.class);
							// The whole friend entry travels to the profile screen as a JSON
							// string in the "user" extra.
							i.putExtra("user", Globals.friends.get(position).toString());
							startActivity(i);
						} catch (JSONException e) {
							Log.e("Friends", "Could not load friend with index: " + position);
							e.printStackTrace();
						}
					}
				});
				
				// add friend controls
				View addFriends = adapter.views.get(1).findViewById(R.id.add_friends);
				// The controls are looked up in page 1 of the pager, the friends page; the
				// listeners are set again on every load and replace the earlier ones.
				final View addFriendsMail = adapter.views.get(1).findViewById(R.id.recommend_mail);
				final View addFriendsFacebook = adapter.views.get(1).findViewById(R.id.recommend_fb);
				final View addFriendButtons = adapter.views.get(1).findViewById(R.id.add_friend_icons);
				final View addFriendTip = adapter.views.get(1).findViewById(R.id.add_friend_tip);
				
				addFriends.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tip follows the icon row: a tap hides both when the icons are
						// showing, and shows both otherwise.
						if (addFriendButtons.getVisibility() == View.VISIBLE) {
							addFriendButtons.setVisibility(View.GONE);
							addFriendTip.setVisibility(View.GONE);
						}
						else {
							addFriendButtons.setVisibility(View.VISIBLE);
							addFriendTip.setVisibility(View.VISIBLE);
						}
					}
				});
				
				addFriendsMail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showEmailDialog();
					}
				});
				
				addFriendsFacebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showFacebookDialog();
					}
				});
				
				// The friends title gets the same font as the other page titles.
				adapter.friendTitle.setTypeface(font);
				
				if (Globals.friends.length() == 0) {
					adapter.friendEmpty.setVisibility(View.VISIBLE);
				}
				else {
					adapter.friendEmpty.setVisibility(View.GONE);
				}
			}
		}
		
	// loads invitations
	public void loadInvitations() {
		// Same pattern as loadFriends, without the add-friend controls.
		if (Globals.invites != null) {
			// clear items
			invitationArray.clear();
	
			// get items
			try {
				for (int i = 0; i < Globals.invites.length(); i++) {
					invitationArray.add(Globals.invites.getJSONObject(i));
				}
			} catch (JSONException e) {
				showError(getResources().getString(R.string.get_invitations_error));
				return;
			}
			
			// Logs the copied count, for example "Loaded 2 invitations" for a two-entry array.
			Log.e("Social", "Loaded " + invitationArray.size() + " invitations");
			
			// map to list
			InvitationListAdapter sadapter = new InvitationListAdapter(this, invitationArray);
			ListView invitationsList = adapter.invitationList;
			invitationsList.setAdapter(sadapter);
		
			// add event listener to item click
			invitationsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id){
					// get current item
					 try {
						Intent i = new Intent(getApplicationContext(), ProfileActivity.class);
						// A JSON error here is caught and ignored, so the tap does nothing.
						i.putExtra("user", Globals.invites.getJSONObject(position).toString());
						startActivity(i);
					} catch (JSONException e) {
						
					}
				}
			});
			adapter.invitationTitle.setTypeface(font);
			
			if (Globals.invites.length() == 0) {
				adapter.invitationEmpty.setVisibility(View.VISIBLE);
			}
			else {
				adapter.invitationEmpty.setVisibility(View.GONE);
			}
		}
	}
	
	// loads friend suggestions
	public void loadFriendSuggestions() {
		// On a copy failure this reuses the friends error message.
		if (Globals.friendSuggestions != null) {
			// clear items
			suggestionsArray.clear();
	
			// get items
			try {
				for (int i = 0; i < Globals.friendSuggestions.length(); i++) {
					suggestionsArray.add(Globals.friendSuggestions.getJSONObject(i));
				}
			} catch (JSONException e) {
				// Returns before binding, so the old suggestions adapter stays in place.
				showError(getResources().getString(R.string.get_friend_error));
				return;
			}
			
			// map to list
			FriendSuggestionListAdapter sadapter = new FriendSuggestionListAdapter(this, suggestionsArray);
			ListView feedList =  adapter.suggestionsList;
			feedList.setAdapter(sadapter);
		
			// add event listener to item click
			feedList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id){
					// get current item
					 try {
						Intent i = new Intent(getApplicationContext(), ProfileActivity.class);
						// As with invitations, a failure to read the entry leaves the tap without
						// effect.
						i.putExtra("user", Globals.friendSuggestions.getJSONObject(position).toString());
						startActivity(i);	} catch (JSONException e) {
						
					}
				}
			});
			adapter.suggestionsTitle.setTypeface(font);
			
			if (Globals.friendSuggestions.length() == 0) {
				adapter.suggestionsEmpty.setVisibility(View.VISIBLE);
			}
			else {
				adapter.suggestionsEmpty.setVisibility(View.GONE);
			}
		}
	}
	
	// ********************************************************************************
	// ACTIVITY FUNCTIONS
	// ********************************************************************************
	
	@Override
	protected void onResume() {
		// Requests a garbage collection before the normal resume work.
		System.gc();
		super.onResume();
		
		// facebook
		simpleFacebook = SimpleFacebook.getInstance(this);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded to SimpleFacebook so the login started in showFacebookDialog receives its
		// result. Android delivers activity results before onResume, so the instance is taken here
		// too.
		simpleFacebook = SimpleFacebook.getInstance(this);
		simpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ********************************************************************************
	// WIDGET FUNCTIONS
	// ********************************************************************************
	
	void showFacebookDialog() {
		// check if already logged in facebook
		if (SimpleFacebook.getOpenSession() != null && SimpleFacebook.getOpenSession().isOpened()) {
			// push facebook logic to a dialog
		    Intent intent = new Intent(self, PickFriendsActivity.class);
		    // The picker learns its result target from the static delegate set on the next line,
		    // not from the intent, so that assignment must happen before the picker returns.
		    PickFriendsActivity.populateParameters(intent, null, true, true);
		    PickFriendsActivity.delegate = self;
		    startActivity(intent);
		}
		else {
			// do login and then display dialog
			simpleFacebook.login(new SimpleFacebook.OnLoginListener() {
				
				@Override
				public void onFail(String reason) {
					// Login failures, exceptions and refused permissions are only logged; the user
					// sees no message and the picker does not open.
					Log.w("Facebook", "Fail: " + reason);
				}
				
				@Override
				public void onException(Throwable throwable) {
					Log.w("Facebook", "Damn: " + throwable.getMessage());
				}
				
				@Override
				public void onThinking() {
					Log.w("Facebook", "Thinking");
				}
				
				@Override
				public void onNotAcceptingPermissions() {
					Log.w("Facebook", "Permissions error");
				}
				
				@Override
				public void onLogin() {
					// After a successful login the picker is opened the same way as in the
					// already-logged-in branch.
					Log.w("Facebook", "Logged in. Trying to push dialog!");
					// push facebook logic to a dialog
				    Intent intent = new Intent(self, PickFriendsActivity.class);
				    PickFriendsActivity.populateParameters(intent, null, true, true);
				    PickFriendsActivity.delegate = self;
				    startActivity(intent);
				}
			});
		}
	}
	
	void showEmailDialog() {
	    // 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	
	    // 2. Chain together various setter methods to set the dialog characteristics
	    LayoutInflater inflater = getLayoutInflater();
	    // Inflated without a parent because the dialog supplies the container when setView
	    // attaches it.
	    final View v = inflater.inflate(R.layout.email_alert_dialog, null);
	    
	    builder.setView(v)
	           .setPositiveButton("Send", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   try {
	            		   EditText email = (EditText)v.findViewById(R.id.email_alert_text);
		            	   
		       		      	// The typed address is posted as the single "email" parameter.
		       		      	String url = Globals.serverURL + "/index.php/api/addFriend/";
		       		      	List<NameValuePair> params = new ArrayList<NameValuePair>();
		       		      	params.add(new BasicNameValuePair("email", email.getText().toString()));
		
		       		      	PostRequest req = new PostRequest();
		                     req.delegate = delegate;
		                     req.url = url;
		                     req.params = params;
		                     // The "invite" identifier routes the server's reply to the invite
		                     // branch of onRequestCompleted.
		                     req.identifier = "invite";
		                     req.execute();
		                     
	            	   } catch (Exception e) {
	            		   
	            	   }
	               }
	           })
	           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   // Cancelling sends nothing.
	                   dialog.cancel();
	               }
	           });

	    // 3. Show the dialog
	    builder.show();
	}
	
	public void showLoading(boolean val) {
		// The loading view is looked up on each call rather than cached.
		LinearLayout loadingView = (LinearLayout) findViewById(R.id.main_loading_status);
		
		if (val) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	public void showError(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Both alert helpers build a one-button dialog; only the title differs between errors and
		// successes.
		builder.setMessage(message).setTitle("Oops!");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// ok button clicked
				dialog.dismiss();
			}
		});

		// create and show dialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void showSuccess(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle("Yay!!");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// ok button clicked
				dialog.dismiss();
			}
		});

		// create and show dialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	// ********************************************************************************
	// TAB LISTENER AND POSTREQUEST DELEGATE FUNCTIONS (LOADING DATA)
	// ********************************************************************************

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// do nothing
	}

	/**
	 * Positions 0 and 2 launch the nearby and routes screens, passing their position as
	 * "currentActivityIndex"; position 1 falls to the default case, so selecting this screen's own
	 * tab does nothing.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// ignore selections made while the tabs are being set up
		if (allTabsLoaded) {	
			// open activity with selected position
			switch(tab.getPosition()) {
			case -1: { // map
				Intent i = new Intent(getApplicationContext(), MapActivity.class);
				i.putExtra("currentActivityIndex", -1);
				startActivity(i);
				break;
			}
			case 0: { // nearby
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				i.putExtra("currentActivityIndex", 0);
				startActivity(i);
				break;
			}
			case 2: { // routes
				Intent i = new Intent(getApplicationContext(), RoutesActivity.class);
				i.putExtra("currentActivityIndex", 2);
				startActivity(i);
				break;
			}
			case -2: {
				// open profile
				Intent i = new Intent(getApplicationContext(), ProfileActivity.class);
				i.putExtra("currentActivityIndex", -2);
				startActivity(i);
				break;
			}
			default: break;
			}
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// do nothing
	}
	
	@Override
	public void onRequestCompleted(String response, String identifier) {
		// The spinner is hidden first, whatever the identifier or outcome.
		showLoading(false);
		
		if (identifier.equals("getPackedData")) {
			// check for empty response
			if (response == null) {
				// handle error
				showError(getResources().getString(R.string.error01));
				Log.e("getPackedData", "Received an empty response");
			} else {	
				// parse json
				try {
					JSONObject responseObject = new JSONObject(response);
					// org.json's getString throws when "result" is missing, so that case lands in
					// the JSONException handler and shows error02.
					String result = responseObject.getString("result");
		
					if (result == null) {
						showError(getResources().getString(R.string.error01));
						Log.e("getPackedData", "Response did not contain a result: "
								+ response);
					} else if (result.equals("success")) {
						// get user's fields
						JSONObject data = responseObject.getJSONObject("data");
						// All four arrays are required. If "invites" were missing, friends and
						// socialFeed would already be replaced when the exception reached the
						// catch, and none of the load methods would run.
						Globals.friends = data.getJSONArray("friends");
						Globals.socialFeed = data.getJSONArray("social_feed");
						Globals.invites = data.getJSONArray("invites");
						Globals.friendSuggestions = data.getJSONArray("friend_suggestions");
		
						// The load methods run only after all four Globals arrays are set, so
						// every page binds data from the same response.
						loadSocialFeed();
						loadFriends();
						loadInvitations();
						loadFriendSuggestions();
		
						Log.i("getPackedData", "Packed data successfully loaded!");
					} else if (result.equals("error")) {
						showError(responseObject.getString("reason"));
						Log.e("getPackedData",
								"Get packed data error: " + responseObject.getString("reason"));
					}
				} catch (JSONException e) {
					showError(getResources().getString(R.string.error02));
					Log.e("getPackedData", e.getMessage() + " [" + response + "]");
				}
			}
		}
		else if (identifier.equals("invite")) {
			// check for empty response
			if (response == null) {
				// handle error
				showError(getResources().getString(R.string.error01));
				return;
			}
			
			try {
				// check for errors
				JSONObject obj = new JSONObject(response);
				
				// A success result gets a confirmation; otherwise the server's reason is shown if
				// present, and a reply with neither shows nothing.
				if (obj.has("result") && obj.getString("result").equals("success")) {
					showSuccess("Your invitation was successfully sent!");
				}
				else if (obj.has("reason")) {
					showError(obj.getString("reason"));
				}
			} catch (JSONException e) {
				showError(getResources().getString(R.string.recommendation_error));
			}
		}
	}

	@Override
	public void onRequestError(String error, String identifier) {
		// Network failures are handled the same way for both identifiers, with the identifier used
		// as the log tag.
		showLoading(false);
		showError(getResources().getString(R.string.error01));
		Log.e(identifier, "Request error: " + error);
	}
	
	// ********************************************************************************
	// VIEWPAGER DELEGATE FUNCTIONS
	// ********************************************************************************
	
	@Override
	public void onViewCreated(View v, int position) {
		// do fonts and styles
		if (position == 0) {
			// Each of the four pages has its background drawable removed and its title set in the
			// bundled font; positions outside 0 to 3 are left untouched.
			View background = v.findViewById(R.id.social_feed_container);
			background.setBackgroundDrawable(null);
			
			TextView txt = (TextView)v.findViewById(R.id.social_feed_title);
			// A new Typeface is created from the asset on each call instead of reusing the font
			// field.
			Typeface font = Typeface.createFromAsset(getAssets(), "ColabThi.otf");
			txt.setTypeface(font);
		}
		else if (position == 1) {
			View background = v.findViewById(R.id.friends_container);
			background.setBackgroundDrawable(null);
			
			TextView txt = (TextView)v.findViewById(R.id.friends_title);
			Typeface font = Typeface.createFromAsset(getAssets(), "ColabThi.otf");  
			txt.setTypeface(font);
		}
		else if (position == 2) {
			View background = v.findViewById(R.id.invitations_container);
			background.setBackgroundDrawable(null);
			
			TextView txt = (TextView)v.findViewById(R.id.invitations_title);
			Typeface font = Typeface.createFromAsset(getAssets(), "ColabThi.otf");  
			txt.setTypeface(font);
		}
		else if (position == 3) {
			View background = v.findViewById(R.id.friend_suggestions_container);
			background.setBackgroundDrawable(null);
			
			TextView txt = (TextView)v.findViewById(R.id.friend_suggestions_title);
			Typeface font = Typeface.createFromAsset(getAssets(), "ColabThi.otf");  
			txt.setTypeface(font);
		}
	}
	
	// ********************************************************************************
	// FACEBOOK DELEGATE FUNCTIONS
	// ********************************************************************************
	
	@Override
	public void onFriendsSelected(List<GraphUser> users) {
		// nothing selected
		if (users.size() == 0) return;
		
		// build comma separated list of user ids
		String userList = "";
		// Joins the picked ids with commas; ids 11, 22 and 33 become "11,22,33".
		for(int i = 0; i < users.size(); ++i) {
			if (i > 0) {
				userList += ",";
			}
			
			userList += users.get(i).getId();
		}
	      
	    Bundle params = new Bundle();
	    params.putString("app_id", "YOUR_FACEBOOK_APP_ID");
	    params.putString("to", userList);
	    params.putString("message", getResources().getString(R.string.friend_invite_text));
	    
	    // The requests dialog is built on the currently open Facebook session, with the joined ids
	    // in "to" and the invite text in "message".
	    WebDialog requestsDialog = (
	        new WebDialog.RequestsDialogBuilder(this,
	            SimpleFacebook.getOpenSession(),
	            params)).build();
	    requestsDialog.show();
	}
	
	// ********************************************************************************
	// FRAGMENT CLASS
	// ********************************************************************************

	/**
	 * A fragment showing one of the social pages, chosen by its index argument.
	 */
	public static class SocialFragment extends Fragment {
		/**
		 * Argument key whose integer, 0 to 3, picks which page layout the fragment inflates.
		 */
		public static final String ARG_SOCIAL_NUMBER = "social_number";
		
		public SocialActivity parentActivity = null;
		public int contentIndex = -1;
		
		public void setParentActivity(SocialActivity parent) {
			parentActivity = parent;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// get index
			int i = getArguments().getInt(ARG_SOCIAL_NUMBER);
			// Kept so the fragment's page index can be read after creation.
			contentIndex = i;
			View rootView = null;
			
			// set title
			getActivity().setTitle("Taggeo");

			// check index
			if (i == 0) {
				// social feed
				rootView = inflater.inflate(
						R.layout.fragment_social_feed, container,
						false);
			} else if (i == 1) {
				// friend list
				rootView = inflater.inflate(
						R.layout.fragment_friends_list, container,
						false);
			} else if (i == 2) {
				// friend invitations
				rootView = inflater.inflate(
						R.layout.fragment_invitation_list, container,
						false);
			} else if (i == 3) {
				// friend suggestions
				rootView = inflater.inflate(
						R.layout.fragment_friend_suggestions_list, container,
						false);
			}
			// An index outside 0 to 3 matches no branch, so the fragment returns a null view.
			return rootView;
		}
		
		@Override
		public void onStart()
		{
			super.onStart();
			
		}
	}

}
