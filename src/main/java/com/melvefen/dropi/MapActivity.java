/*
 * Shows the shared Globals lists of events, places, photos and messages as map markers, plus a
 * form for posting a message at the device's location with an optional picked photo. setupMap
 * rebuilds the markers on create and on each resume. It keeps each Marker linked to its
 * ProviderData so an info-window tap can open the matching details screen, passing the item's
 * index in its Globals list. sendMessage posts through HttpWrapper. When the reply succeeds and an
 * image was attached, onRequestCompleted uploads the photo under the returned message_id.
 * Action-bar tabs start the other sections' activities, and onConnected centres the camera once
 * location services are ready.
 */
package com.melvefen.dropi;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melvefen.dropi.objects.Event;
import com.melvefen.dropi.objects.Message;
import com.melvefen.dropi.objects.Photo;
import com.melvefen.dropi.objects.Place;
import com.melvefen.dropi.objects.ProviderData;
import com.melvefen.dropi.support.Globals;
import com.melvefen.dropi.support.HttpWrapper;
import com.melvefen.dropi.support.ImageDownloader;
import com.melvefen.dropi.support.LocationAwareActivity;
import com.melvefen.dropi.support.MarkerImageDownloader;
import com.melvefen.dropi.support.PostRequest;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends LocationAwareActivity implements ImageDownloader.ImageDownloaderDelegate, ActionBar.TabListener{
	
	/**
	 * Assigned in setupMap and used by addMarker and onConnected, so setupMap must run first.
	 */
	GoogleMap map = null;
	
	/**
	 * Adding tabs can fire onTabSelected. This stays false until every tab is added, so those
	 * calls start no activity.
	 */
	boolean allTabsLoaded = false;
	/**
	 * true sends scope "public", false sends "all_friends"; only toggleScope flips it, keeping it
	 * in step with the scope icon and label.
	 */
	boolean publicScope = true;
	/**
	 * Set only when a picked file decoded into a bitmap; it decides whether a successful send is
	 * followed by a photo upload.
	 */
	boolean imagePicked = false;
	
	/**
	 * Request code for the gallery pick; onActivityResult handles only results carrying this code.
	 */
	int RESULT_LOAD_IMAGE = 19;
	
	/**
	 * Lets the info-window listener map a tapped Marker back to the data it was drawn from.
	 */
	HashMap<Marker, ProviderData> markers = new HashMap<Marker, ProviderData>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		setupMap();
		setupTabs();
		
		// The tag layout, icon and text each open the same message form, so any part of the tag
		// can be tapped.
		View tagLayout = findViewById(R.id.tag_layout);
		tagLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showMessageWindow();
			}
		});
		
		View tagIcon = findViewById(R.id.tag_icon);
		tagIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showMessageWindow();
			}
		});
		
		View tagText = findViewById(R.id.tag_text);
		tagText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showMessageWindow();
			}
		});
		
		//handle the attachment button
		View attachmentButton = findViewById(R.id.attachment);
		attachmentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the gallery picker; the chosen image comes back through onActivityResult
				// with RESULT_LOAD_IMAGE.
				Intent i = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(i, RESULT_LOAD_IMAGE);
			}
		});
		
		//handle the cancel button
		View cancelButton = findViewById(R.id.cancelMessage);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMessageWindow();
			}
		});
		
		//handle the send button
		View sendButton = findViewById(R.id.sendMessage);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		
		//handle the scope button
		View scopeButton = findViewById(R.id.message_scope_icon);
		scopeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleScope();
			}
		});
	}

	/**
	 * Builds the post from the form text, the current scope and the last known location; "friends"
	 * is always sent empty.
	 */
	void sendMessage(){
		EditText messageBox = (EditText)findViewById(R.id.message);
		String message = messageBox.getText().toString();
		
		String scope = "public";
		if(publicScope == false)
			scope = "all_friends";
			
		//get the location
		Location location = mLocationClient.getLastLocation();

		// With no last known location, nothing is sent and the form stays open.
		if(location == null){
			showError("We could not determine your location. Please check your phone setting and try again!");
		}
		else{
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("lat", Double.toString(lat));
			params.put("lon", Double.toString(lon));
			params.put("message", message);
			params.put("scope", scope);
			params.put("friends", "");
			
			// Both callbacks pass the fixed identifier "sendMessage", which onRequestCompleted
			// checks before reading the reply.
			HttpWrapper.post("sendMessage", params, new PostRequest.PostRequestDelegateImp(){
				@Override
				public void onSuccess(String response, String identifier) {
					MapActivity.this.onRequestCompleted(response, "sendMessage");
				}
				
				@Override
				public void onFailure(String error, String identifier) {
					MapActivity.this.onRequestError(error, "sendMessage");
				}	
			});
		}
	}
	
	public void onRequestCompleted(String response, String identifier){
		// Replies tagged "uploadFile" fail this test, so a finished photo upload only returns here
		// and changes nothing on screen.
		if(identifier.equals("sendMessage")){
			showLoading(false);
			
			if(response == null){
				showError("We could not contact our server. Can you please check if WiFi is enabled and try again?");	
				Log.e("getPackedData", "Received an empty response");
			}
			else{

				try{
					
					JSONObject responseObject = new JSONObject(response);
					// getString throws if "result" is missing, so such a reply reaches the
					// JSONException branch.
					String result = responseObject.getString("result");
					
					if(result == null){
						showError("We could not contact our server. Can you please check if WiFi is enabled and try again?");	
						Log.e("sendMessage", "Response did not contain a result: " + response);
					}
					else{
						
						// Results other than "success" and "error" show nothing.
						if(result.equals("success")){
							showSuccess("Your message was sent successfully!");
							
							//if there was a picture, then upload it
							if(imagePicked == true){
								// The upload is keyed by the id the server gave the new message,
								// so it can only start after a successful send.
								int messageID = responseObject.getInt("message_id");
								uploadPhoto(messageID);
							}
							
							// Reset right after the upload starts, so the next message doesn't
							// upload the same picture again.
							imagePicked = false;
							
							//clear the form and close it
							((EditText)findViewById(R.id.message)).setText("");
							// Closing the form also hides the keyboard.
							hideMessageWindow();
						}
						else if (result.equals("error")){
							showError(responseObject.getString("reason"));
							Log.e("sendMessage", "Send message error: " + responseObject.getString("reason"));
						}
					}
				}
				catch (JSONException e){
					showError("There was a problem with the server. Can you please try again?");
					Log.e("sendMessage", e.getMessage() + " [" + response + "]");
				}
			}
		}
	}
	
	/**
	 * Used for both the send and the upload, so either failure shows the same message; the
	 * identifier only tags the log line.
	 */
	public void onRequestError(String error, String identifier){
		showLoading(false);
		showError("We could not contact our server. Can you please check if WiFi is enabled and try again?");
		Log.e(identifier, "Request error: " + error);
	}
	
	//upload the picture
	void uploadPhoto(int messageID){
		//get the picture
		ImageView attachedImage = (ImageView)findViewById(R.id.attachment);
		// The attachment view holds the picked image set by setImageBitmap, so its drawable is
		// taken as a BitmapDrawable. This runs only when imagePicked is true.
		Bitmap bitmap = ((BitmapDrawable)attachedImage.getDrawable()).getBitmap();
		
		byte[] imageData = Globals.getBytesFromBitmap(bitmap);
		
		RequestParams params = new RequestParams();
		// The bytes go up as a multipart field named "userfile" with the file name "image.jpg".
		params.put("userfile", new ByteArrayInputStream(imageData), "image.jpg");
		
		// The target path is built from user id, token and message id; for example, user 7 and
		// message 42 give "uploadFile/7/<token>/42".
		HttpWrapper.postBitmap("uploadFile/" + Globals.userID + "/" + Globals.token + "/" + messageID, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				MapActivity.this.onRequestCompleted(response, "uploadFile");
				super.onSuccess(response);
			}
			
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				MapActivity.this.onRequestError(arg1, "uploadFile");
				super.onFailure(arg0, arg1);
			}
		});
	}
	
	public void showError(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle("Oops!");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void showSuccess(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle("Yay!!");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	void toggleScope(){
		ImageView b = (ImageView)findViewById(R.id.message_scope_icon);
		TextView t = (TextView)findViewById(R.id.message_scope);
		// The icon and label change to the opposite scope, then the flag flips, so the screen
		// always shows the scope the next send will use.
		if(publicScope == true){
			b.setImageDrawable(getResources().getDrawable(R.drawable.private_icon));
			t.setText("Friends only");
		}
		else{
			b.setImageDrawable(getResources().getDrawable(R.drawable.public_icon));
			t.setText("Public");
		}
		publicScope = !publicScope;
	}
	
	void showMessageWindow(){
		findViewById(R.id.send_message_container).setVisibility(View.VISIBLE);
	}
	
	void hideMessageWindow(){
		//hide the window
		findViewById(R.id.send_message_container).setVisibility(View.GONE);
		
		//hide the keyboard
		EditText messageBox = (EditText)findViewById(R.id.message);
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden using the message box's window token, since the box may still
		// have focus.
		imm.hideSoftInputFromWindow(messageBox.getWindowToken(), 0);
	}
	
	//image load result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    // Only a completed gallery pick that returned data is handled; a cancelled pick leaves the
	    // attachment as it was.
	    if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
	            && null != data) {
	    	
	        Uri selectedImage = data.getData();
	        String[] filePathColumn = { MediaStore.Images.Media.DATA };

	        // Asks MediaStore for the picked image's file path. moveToFirst assumes the query
	        // returned a row.
	        Cursor cursor = getContentResolver().query(selectedImage,
	                filePathColumn, null, null, null);
	        cursor.moveToFirst();

	        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        String picturePath = cursor.getString(columnIndex);
	        cursor.close();

	        ImageView imageView = (ImageView) findViewById(R.id.attachment);
	        // A picture with no local file (kept online, say) can't be decoded, and is not attached.
	        Bitmap picked = BitmapFactory.decodeFile(picturePath);
	        if (picked != null) {
	        	imageView.setImageBitmap(picked);
	        	imagePicked = true;
	        }
	    }
	}
	
	protected void setupTabs(){
		// Tabs are added in the order Nearby, Map, Social, Profile, Routes, giving positions 0 to
		// 4 that onTabSelected switches on.
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		ActionBar.Tab nearbyTab = getActionBar().newTab();
		ActionBar.Tab mapTab = getActionBar().newTab();
		ActionBar.Tab socialTab = getActionBar().newTab();
        ActionBar.Tab profileTab = getActionBar().newTab();
        ActionBar.Tab routesTab = getActionBar().newTab();
        
        nearbyTab.setText("Nearby");
        mapTab.setText("Map");
        socialTab.setText("Social");
        profileTab.setText("Profile");
        routesTab.setText("Routes");
        
        // Tab listeners are set now
        nearbyTab.setTabListener(this);
        mapTab.setTabListener(this);
        socialTab.setTabListener(this);
        profileTab.setTabListener(this);
        routesTab.setTabListener(this);
        
        getActionBar().addTab(nearbyTab);
        // Map is added as the selected tab; allTabsLoaded is still false here, so this selection
        // starts nothing.
        getActionBar().addTab(mapTab, true);
        getActionBar().addTab(socialTab);
        getActionBar().addTab(profileTab);
        getActionBar().addTab(routesTab);
        // From here on, tab selections launch activities.
        allTabsLoaded = true;
        
        // Position 1 is Map, which onTabSelected leaves to its default case, so this starts no
        // activity.
        getActionBar().setSelectedNavigationItem(1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.map, menu);
		return true;
	}
	
	  @Override
	  protected void onStart() {
	    super.onStart();
	  }

	@Override
	protected void onResume() {
		System.gc();
        // Rebuilding on every resume redraws the markers from the current Globals lists, including
        // changes made in other screens.
        setupMap();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		MarkerImageDownloader mid = new MarkerImageDownloader();
		mid.removeAll();
		super.onDestroy();
	}
	

    void setupMap(){
    	// The map is taken from the layout's MapFragment and zoom buttons are turned off.
    	map = ((MapFragment) this.getFragmentManager().findFragmentById(R.id.map)).getMap();
    	map.getUiSettings().setZoomControlsEnabled(false);
    	try{
    		// Any exception from clearing is ignored, so the markers are still added.
    		map.clear();
    	}catch(Exception ex){}
    	
    	//add the markers
    	//parse the data
    	ArrayList<ProviderData> events = Globals.events;
    	ArrayList<ProviderData> places = Globals.places;
    	ArrayList<ProviderData> photos = Globals.photos;
    	ArrayList<ProviderData> messages = Globals.messages;

    	//add the events
    	for(ProviderData e: events){
    		// Ads are skipped in every list. Events use startDate as the snippet; the other kinds
    		// use subtitle.
    		if(!e.isAd){
	    		LatLng pos = new LatLng(e.lat, e.lon);
	    		addMarker(pos, e, e.title, e.startDate);
    		}
    	}
    	
    	//add places
    	for(ProviderData p: places){
    		if(!p.isAd){
	    		LatLng pos = new LatLng(p.lat, p.lon);
	    		addMarker(pos, p, p.title, p.subtitle);
    		}
    	}
    	
    	//add photos
    	for(ProviderData p: photos){
    		if(!p.isAd){
	    		LatLng pos = new LatLng(p.lat, p.lon);
	    		addMarker(pos, p, p.title, p.subtitle);
    		}
    	}
    	
    	//add messages
    	for(ProviderData p: messages){
    		if(!p.isAd){
	    		LatLng pos = new LatLng(p.lat, p.lon);
	    		addMarker(pos, p, p.title, p.subtitle);
    		}
    	}
    	
    	//detect info window clicks
    	map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){
    		
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Info windows exist only for markers added by addMarker, so every tapped marker
				// has an entry here.
				ProviderData data = markers.get(marker);
				
				// The check uses the exact class, so a subclass of Event, Place, Photo or Message
				// opens no screen.
				if(data.getClass().equals(Event.class)){
					for(int i =0 ; i < Globals.events.size(); i++){
						// The position is found by reference in the same Globals list the marker
						// came from. If that item is gone from the list, no screen opens.
						if(data == Globals.events.get(i)){
							Intent intent = new Intent(getApplicationContext(), EventDetailsActivity.class);
							intent.putExtra("index", i);
							startActivity(intent);
							break;
						}
					}
				}
				else if(data.getClass().equals(Place.class)){
					for(int i =0 ; i < Globals.places.size(); i++){
						if(data == Globals.places.get(i)){
							Intent intent = new Intent(getApplicationContext(), PlaceDetailsActivity.class);
							intent.putExtra("index", i);
							startActivity(intent);
							break;
						}
					}
				}
				else if(data.getClass().equals(Photo.class)){
					for(int i =0 ; i < Globals.photos.size(); i++){
						if(data == Globals.photos.get(i)){
							Intent intent = new Intent(getApplicationContext(), PhotoDetailsActivity.class);
							intent.putExtra("index", i);
							startActivity(intent);
							break;
						}
					}
				}
				else if(data.getClass().equals(Message.class)){
					for(int i =0 ; i < Globals.messages.size(); i++){
						if(data == Globals.messages.get(i)){
							Intent intent = new Intent(getApplicationContext(), MessageDetailsActivity.class);
							intent.putExtra("index", i);
							startActivity(intent);
							break;
						}
					}
				}

				Log.e("infoWindowClicked", data.title);
			}
		});
    	
    	// Hides the loading bar once the markers are placed.
    	showLoading(false);
    }
    
    void addMarker(LatLng pos, ProviderData data, String title, String desc){
		// The marker shows title and desc in its info window and is stored against its data for
		// tap lookup.
		Marker m = map.addMarker(new MarkerOptions().position(pos).title(title).snippet(desc));
		
		//store a reference to the marker
		markers.put(m, data);

		//download the image
		try{
			MarkerImageDownloader mid = new MarkerImageDownloader();
			// The icon download runs only when shouldExecute accepts the typology icon and marker.
			// A JSONException from getIconForTypology leaves the marker with its default icon.
			if(mid.shouldExecute(Globals.getIconForTypology(data), m)){
				mid.execute();
			}			
		}catch(JSONException ex){}

    }

    //shows or hides the loading bar
    void showLoading(boolean val){
    	View v = findViewById(R.id.main_loading_status);
    	if(val == true)
    		v.setVisibility(View.VISIBLE);
    	else
    		v.setVisibility(View.GONE);
    }
	
	//Marker loaded
	@Override
	public void onImageLoaded(Bitmap response, String identifier, Object extraData) {
		// extraData carries the Marker whose icon was fetched; without it the bitmap has nowhere
		// to go.
		if(extraData != null){
			Marker m = (Marker)extraData;
			m.setIcon(BitmapDescriptorFactory.fromBitmap(response));
		}
	}
	
	//Marker load error
	@Override
	public void onImageError(String error, String identifier, Object extraData) {}
	
	//called when the connection to location services is ready
	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);

		LatLng pos = null;
		// A custom location, if set, takes the place of the device location. With neither, the
		// camera is left where it was.
		if(Globals.customLocation == null){
			//get the location
			Location l = mLocationClient.getLastLocation();
			if(l == null)
				return;
			
	    	pos = new LatLng(l.getLatitude(), l.getLongitude());	
		}
		else
			pos = Globals.customLocation;
    	
		//move the camera to the position
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15.0f));
		map.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
    	
    	Log.w("Map", "Client connected. Placing user...");
	}	
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Positions 3, 0, 2 and 4 open Profile, Main (Nearby), Social and Routes with
		// currentActivityIndex -2, 0, 1 and 2. Position 1 (Map) falls to default and stays here.
		if(allTabsLoaded == true){
			Intent i;
	    	switch (tab.getPosition()) {
			case 3:
				i = new Intent(getApplicationContext(), ProfileActivity.class);
				i.putExtra("currentActivityIndex", -2);
				startActivity(i);
				break;

			case 0:
				i = new Intent(getApplicationContext(), MainActivity.class);
				i.putExtra("currentActivityIndex", 0);
				startActivity(i);
				break;

			case 2:
				i = new Intent(getApplicationContext(), SocialActivity.class);
				i.putExtra("currentActivityIndex", 1);
				startActivity(i);
				break;
				
			case 4:
				i = new Intent(getApplicationContext(), RoutesActivity.class);
				i.putExtra("currentActivityIndex", 2);
				startActivity(i);
				break;
				
			default:
				break;
			}
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	

}
