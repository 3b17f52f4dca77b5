/*
 * Shows one event's page in a WebView and offers like, Facebook share, recommend and comment
 * actions on it. onCreate picks the event from Globals.events by the intent's "index" extra, or
 * else from Globals.lastSelectDataForDetails, then writes it back to that global. It registers
 * itself as the event's delegate, fires a viewProviderData request and wires the UI. Like results
 * come back through onLikeSuccessful and onLikeError, which update the shared Globals.likes map.
 * The email recommendation reply returns through the PostRequest delegate methods tagged
 * "sendEmailRecommendation". Facebook sharing needs an open session: each entry point logs in
 * first when none is open, then opens a feed dialog, optionally addressed to a friend picked in
 * PickFriendsActivity, which calls back through its static delegate.
 */
package com.melvefen.dropi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.melvefen.dropi.objects.Event;
import com.melvefen.dropi.objects.ProviderData;
import com.melvefen.dropi.support.Globals;
import com.melvefen.dropi.support.LocationAwareActivity;
import com.melvefen.dropi.support.PickFriendsActivity;
import com.melvefen.dropi.support.PostRequest;
import com.sromku.simple.fb.SimpleFacebook;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailsActivity extends LocationAwareActivity implements ProviderData.ProviderDataDelegate, PostRequest.PostRequestDelegate, PickFriendsActivity.FriendPickerDelegate  {

	/**
	 * Outer-instance reference for anonymous listeners, where this would mean the listener itself.
	 */
	EventDetailsActivity  self = this;
	/**
	 * Same instance typed as the request delegate, for the email request built inside a dialog
	 * click listener.
	 */
	PostRequest.PostRequestDelegate context = this;
	
	/**
	 * Set once in onCreate; every listener and callback reads it, so it must be non-null before
	 * setEvents runs.
	 */
	Event  event = null;
	/**
	 * Assigned in onResume and onActivityResult; the login paths call methods on it, so they rely
	 * on one of these having run first.
	 */
	SimpleFacebook simpleFacebook = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_details);
				
		Bundle b = getIntent().getExtras();
		
		// An index of -1, or no "index" extra, means the caller stored the event in the global
		// instead of passing a list position.
		if(b.getInt("index", -1) != -1)
			event = (Event) Globals.events.get(b.getInt("index"));
		else{
		    event = (Event) Globals.lastSelectDataForDetails;
		}
		
		// Cache for comment and other calls
        Globals.lastSelectDataForDetails = event;
		
		// Routes like results back to onLikeSuccessful and onLikeError on this activity.
		event.delegate = this;
	
		try {
			setTitle(event.provider.getString("name"));
			
			// Get updated view data
			String url = Globals.serverURL + "/index.php/api_v3/viewProviderData/";
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("provider_id", event.provider.getString("id")));
			params.add(new BasicNameValuePair("id", event.objectID));
			params.add(new BasicNameValuePair("data", event.providerData.toString()));
			PostRequest req = new PostRequest();
			req.url = url;
			req.params = params;
			// No delegate is assigned to this request, unlike the email request below, and its
			// identifier is empty.
			req.identifier = "";
			req.execute();
			
		}
		catch (JSONException e)
		{
			
		}

		
		// UI setup runs even when the provider JSON lacked "name" or "id", because the exception
		// above is caught and ignored.
		setEvents();
		setBarColor();
		navigateToURL();
		checkIfLiked();
		setupRecommendBar();
		
		
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        simpleFacebook = SimpleFacebook.getInstance(this);
    }
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A result can arrive before onResume, for example after the activity was recreated.
        simpleFacebook = SimpleFacebook.getInstance(this);
        // SimpleFacebook gets the result first, so its login flow can finish before the base class
        // handles the result.
        simpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.event_details, menu);
		return true;
	}
	
	 @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.action_directions:
        	if (mLocationClient != null && mLocationClient.isConnected()) {
        		Location loc = mLocationClient.getLastLocation();
        		if (loc != null) 
        		{
        			String url = "https://maps.google.com?saddr=";
        			
        			// Adding user's current location
        			url += loc.getLatitude(); 
        			url += ",";
        			url += loc.getLongitude();
        			
        			// Adding destination
        			url += "&daddr=";
        			url += event.lat;
        			url += ",";
        			url += event.lon;
        			
        			// Setting type of travel
        			url += "&directionsmode=transit";
        			
        			// Fire up intent
        			Intent browserIntent = new 
        					Intent(Intent.ACTION_VIEW, Uri.parse(url));
            		
            		startActivity(browserIntent);
        		} 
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
	
	/******************
	 * Event listeners
	 ******************/
	
	public void setEvents() {
		
		// Attaches click handlers to the four action icons: like, share on Facebook, toggle the
		// recommend bar, and open comments.
		final ImageView heart = (ImageView) findViewById(R.id.like);
		ImageView share = (ImageView) findViewById(R.id.share_on_fb);
		ImageView recommend = (ImageView) findViewById(R.id.recommend);
		ImageView comment = (ImageView) findViewById(R.id.comment);
		
		heart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Alpha doubles as the liked flag, 0.9 for liked and 0.5 for not liked. The icon
				// flips immediately, before the server answers, and onLikeSuccessful later sets it
				// from the actual result.
				if(heart.getAlpha() < 0.9f) {
					heart.setAlpha(0.9f);
				} else {
					heart.setAlpha(0.5f);
				}
				
				// A false return is only logged; the alpha set above is not reverted.
				if(!event.like()) {
					Log.e("EventDetails", "Like failed");
				}
			}
		});
		
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postContentToFacebook();
			}
		});
		
		recommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Toggles the recommend icon row and its tip together, so both share one
				// visibility.
				LinearLayout recommend = (LinearLayout) findViewById(R.id.recommend_icons);
				LinearLayout recommendTip = (LinearLayout) findViewById(R.id.recommend_tip);
				if (recommend.getVisibility() == View.VISIBLE) {
					recommend.setVisibility(View.GONE);
					recommendTip.setVisibility(View.GONE);
				}
				else {
					recommend.setVisibility(View.VISIBLE);
					recommendTip.setVisibility(View.VISIBLE);
				}
			}
		});
		
		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // CommentsActivity reads the event from this global in onCreate, so it must be set
                // before startActivity.
                Globals.lastSelectDataForComments = event;

				Intent i = new Intent(getApplicationContext(), CommentsActivity.class);
				startActivity(i);
			}
		});
	}
	
	void setupRecommendBar() {
		
		// Wires the three recommend targets: an in-app friend picker, an email dialog, and a
		// Facebook friend picker that logs in first when no session is open.
		View taggeo = findViewById(R.id.recommend_taggeo);
		View mail = findViewById(R.id.recommend_mail);
		View fb = findViewById(R.id.recommend_fb);
		
		taggeo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), FriendPickerActivity.class);
				startActivity(i);
			}
		});
		
		mail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEmailDialog();
			}
		});
		
		fb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null or closed session triggers a login; the picker opens only from onLogin,
				// and the other login outcomes just log.
				if(SimpleFacebook.getOpenSession() == null || !SimpleFacebook.getOpenSession().isOpened()) {
					// No Session. We're not logged in
					simpleFacebook.login(new SimpleFacebook.OnLoginListener() {
						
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
							Log.w("Facebook", "Logged in. Trying to push dialog!");
							Intent intent = new Intent(self, PickFriendsActivity.class);
							PickFriendsActivity.populateParameters(intent, null, false, true);
							// The static delegate must be set before the picker starts, so that
							// its selection reaches onFriendsSelected on this activity.
							PickFriendsActivity.delegate = self;
							startActivity(intent);
						}
						
						@Override
						public void onFail(String reason) {
							Log.w("Facebook", "Fail: " + reason);
						}
						
						@Override
						public void onException(Throwable throwable) {
							Log.w("Facebook", "Damn: " + throwable.getMessage());
						}
					});
					
				} else {
					// We have a session. Can use the friend picker
					Intent intent = new Intent(self, PickFriendsActivity.class);
					PickFriendsActivity.populateParameters(intent, null, false, true);
					PickFriendsActivity.delegate = self;
					startActivity(intent);
				}
			}
		});
	}
	
	private void showDialogWithoutNotificationBar(String action, Bundle params) {

		// Check if there is an open session
		if(!SimpleFacebook.getOpenSession().isOpened()) {
			Log.w("Facebook", "Session is not open. Returning!");
			return;
		}
		
		
	    WebDialog dialog = new WebDialog.FeedDialogBuilder(this, SimpleFacebook.getOpenSession(), params)
	    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	        @Override
	        public void onComplete(Bundle values, FacebookException error) {
	            if (error != null) {
	                // A user cancellation is silent; any other Facebook error shows an alert.
	                if (!(error instanceof FacebookOperationCanceledException)) {
	                    showError(error.getMessage());
	                }
	            }
	        }
	    }).build();
	    
	    Window dialog_window = dialog.getWindow();
	    // The full-screen flag hides the status bar while the feed dialog is up.
	    dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    dialog.show();
	}
	
	void showEmailDialog() {
		// Prompts for an address and, on Send, posts it with the event's identifiers to
		// sendEmailRecommendation; the reply arrives in onRequestCompleted under that tag.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View v = getLayoutInflater().inflate(R.layout.email_alert_dialog, null);
		
		builder.setView(v)	
	           .setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   
	            	   try {
	            		   EditText email = (EditText) v.findViewById(R.id.email_alert_text);
	            		   
	      			 		String url = Globals.serverURL + "/index.php/api_v3/sendEmailRecommendation/";
	      			 		
	      			 		List<NameValuePair> params = new ArrayList<NameValuePair>();
	      			   		
	      					params.add(new BasicNameValuePair("email", email.getText().toString()));
	      					params.add(new BasicNameValuePair("provider_id", event.provider.getString("id")));
	      					params.add(new BasicNameValuePair("provider_internal_id", event.objectID));
	      					params.add(new BasicNameValuePair("provider_data", event.providerData.toString()));
	      					
	      					PostRequest req = new PostRequest();
	      					// Uses the stored delegate field, because this inside the click
	      					// listener refers to the listener.
	      					req.delegate = context;
	      					req.url = url;
	      					req.params = params;
	      					// This tag is what onRequestCompleted checks to select the email
	      					// result handling.
	      					req.identifier = "sendEmailRecommendation";
	      					req.execute();
	            		   
	            	   } catch (JSONException e) {
	            		   
	            	   }
	            	   
	               }
	           })
	           .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   dialog.cancel();
	              }
	       });
		
		builder.show();
	}
	
	/********************************
	 * Helper functions for the UI
	 *******************************/
	
	public void setBarColor() {
		LinearLayout bar = (LinearLayout) findViewById(R.id.event_icons);
		// event.color must be a string Color.parseColor accepts, such as "#RRGGBB"; otherwise
		// parseColor throws IllegalArgumentException.
		bar.setBackgroundColor(Color.parseColor(event.color));
	}
	
	public void navigateToURL() {
		WebView wv = (WebView) findViewById(R.id.events_webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		wv.setWebViewClient(new WebViewClient());
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl(event.url);
	}
	
	public void checkIfLiked() {
		
		// Likes are keyed as provider name, an underscore, then objectID; for example, provider
		// "Agenda" with objectID 42 gives "Agenda_42", the same key onLikeSuccessful writes and
		// removes.
		String hash;
		try {
			hash = event.provider.getString("name") + "_" + event.objectID;
		}
		catch (JSONException e)
		{
			Log.e("EventDetails", "Event did not have a provider definition for name!");
			return;
		}
		
		// Only raises the icon to the liked alpha; when no entry exists the layout's default alpha
		// stays.
		if(Globals.likes.get(hash) != null) {
			findViewById(R.id.like).setAlpha(0.9f);
		}
	}
	
	/*****************
	 * Custom callbacks
	 ****************/
	
	// Like event
	@Override
	public void onLikeSuccessful(String response) {
		
		// The server reports which action it applied under "action", so the map and icon follow
		// the server rather than the optimistic toggle in the click handler. A reply without
		// "result" changes nothing.
		try {
			JSONObject res = new JSONObject(response);
			if(res.has("result")) {
				
				if(res.getString("result").equals("success")) {
					// Any action other than "like" is treated as an unlike, removing the key and
					// dimming the icon.
					if(res.get("action").equals("like")) {
						Globals.likes.put(event.provider.getString("name") + "_" + event.objectID, event.providerData);
						findViewById(R.id.like).setAlpha(0.9f);
					} else {
						Globals.likes.remove(event.provider.getString("name") + "_" + event.objectID);
						findViewById(R.id.like).setAlpha(0.5f);
					}
				} else {
					showError(res.getString("reason"));
				}
			}
		}
		catch (JSONException e) {
			showError(getResources().getString(R.string.error02));
		}
	}
	
	@Override
	public void onLikeError(String error) {
		// The icon keeps whatever alpha the click handler set.
		showError(getResources().getString(R.string.error02));
	}
	
	/***************************************
	 * UI helpers for display alerts
	 **************************************/
	public void showError(String message) {
	    
	    // Modal alert with a single dismiss button; shared by the like, email and Facebook error
	    // paths.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(message)
	           .setTitle("Oops!");

	    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
	    
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}

	public void showSuccess(String message) {
	    
	    // Same layout as showError with a success title; shown when the email recommendation is
	    // accepted.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    builder.setMessage(message)
	           .setTitle("Yay!!");

	    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
	        }
	    });
	    
	    
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}
	

	
	
	/*******************
	 * Facebook sharing
	 *******************/
	public void postContentToFacebook() {
		
		// Builds feed parameters from localized strings plus the event title and URL, then shows
		// the feed dialog directly with an open session or after a successful login.
		Bundle params = new Bundle();
	    params.putString("name", getResources().getString(R.string.found_event) + event.title);
	    params.putString("caption", getResources().getString(R.string.discovered_event));
	    params.putString("description", getResources().getString(R.string.fb_description));
	    params.putString("link", event.url);
	    
	    if(SimpleFacebook.getOpenSession() == null || !SimpleFacebook.getOpenSession().isOpened()) {
	    	// No Session. We're not logged in
	    	
	    	// we need this for the callback
	    	final Bundle fparams = params;
	    	
	    	simpleFacebook.login(new SimpleFacebook.OnLoginListener() {
				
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
					Log.w("Facebook", "Logged in. Trying to push dialog!");
					showDialogWithoutNotificationBar("", fparams);
				}
				
				@Override
				public void onFail(String reason) {
					Log.w("Facebook", "Fail: " + reason);
				}
				
				@Override
				public void onException(Throwable throwable) {
					Log.w("Facebook", "Damn: " + throwable.getMessage());
				}
			});
	    	
	    } else {
	    	// We have a session. Show the feed dialog
	    	showDialogWithoutNotificationBar("", params);
	    }
	}
	
	
	/*****************
	 * Request results
	 ****************/
	
	@Override
	public void onRequestCompleted(String response, String identifier) {

		// Only the email recommendation tag is handled here; a null response counts as failure.
		if (identifier == "sendEmailRecommendation") {
			if (response == null) {
				showError(getResources().getString(R.string.error03));
				return;
			}
			
			try {
				
				JSONObject obj = new JSONObject(response);
				
				// A non-success reply that has no "reason" shows nothing.
				if (obj.has("result") && obj.getString("result").equals("success")) {
					showSuccess(getResources().getString(R.string.recommendation_sent));
				}
				else if(obj.has("reason")) {
					showError(obj.getString("reason"));
				}
				
			} catch (JSONException e) {
				showError(getResources().getString(R.string.recommendation_error));
			}
			
		}
		
	}
	
	@Override
	public void onRequestError(String error, String identifier) {
		// Every request error shows the same error03 message, whatever the identifier.
		showError(getResources().getString(R.string.error03));
	}

	@Override
	public void onFriendsSelected(List<GraphUser> users) {
		// Only the first selected friend is used; an empty selection does nothing.
		if(users.size() != 0) {
			GraphUser user = users.get(0);
			
			Bundle params = new Bundle();
		    params.putString("name", getResources().getString(R.string.found_event) + event.title);
		    params.putString("caption", getResources().getString(R.string.discovered_event));
		    params.putString("description", getResources().getString(R.string.fb_description));
		    params.putString("link", event.url);
		    // The "to" field addresses the feed dialog to that friend's id.
		    params.putString("to", user.getId());
		    
		    // Obtains its own SimpleFacebook instance here rather than using the field.
		    SimpleFacebook sf = SimpleFacebook.getInstance(self);
		    
		    if(SimpleFacebook.getOpenSession() == null || !SimpleFacebook.getOpenSession().isOpened()) {
		    	// No Session. We're not logged in
		    	
		    	// we need this for the callback
		    	final Bundle fparams = params;
		    	
		    	sf.login(new SimpleFacebook.OnLoginListener() {
					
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
						Log.w("Facebook", "Logged in. Trying to push dialog!");
						showDialogWithoutNotificationBar("", fparams);
					}
					
					@Override
					public void onFail(String reason) {
						Log.w("Facebook", "Fail: " + reason);
					}
					
					@Override
					public void onException(Throwable throwable) {
						Log.w("Facebook", "Damn: " + throwable.getMessage());
					}
				});
		    	
		    } else {
		    	// We have a session. Show the feed dialog
		    	showDialogWithoutNotificationBar("", params);
		    }
		}
	}
}
