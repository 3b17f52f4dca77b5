/*
 * Shows the detail screen for one Place and lets the user like, share, comment on and recommend
 * it. onCreate takes the place from Globals.places by the "index" extra, or falls back to
 * Globals.lastSelectDataForDetails, and writes it back there. It then posts the place to the
 * server's viewProviderData endpoint, wires the buttons, colours the bar, loads the place URL and
 * shows whether the place is already liked. Like results come back through onLikeSuccessful and
 * onLikeError because the activity becomes place.delegate. Facebook posts and recommendations log
 * in through SimpleFacebook first when no session is open; the email recommendation reports back
 * through onRequestCompleted.
 */
package com.melvefen.dropi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.melvefen.dropi.objects.Place;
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

public class PlaceDetailsActivity extends LocationAwareActivity implements ProviderData.ProviderDataDelegate, PostRequest.PostRequestDelegate, PickFriendsActivity.FriendPickerDelegate {
	
	/**
	 * Lets the anonymous listeners below pass the activity itself, where a bare this would mean
	 * the listener.
	 */
	PlaceDetailsActivity self = this;
	/**
	 * The same activity typed as a request delegate, so the email dialog's click listener can
	 * route the server reply to onRequestCompleted.
	 */
	PostRequest.PostRequestDelegate context = this;
	
	/**
	 * Assigned once in onCreate and read by every handler here, so it must be non-null by the end
	 * of onCreate.
	 */
	Place place = null;
	
	/**
	 * Refreshed in onResume and onActivityResult; the login calls in the click handlers use it.
	 */
	SimpleFacebook simpleFacebook = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_details);

		Bundle b = getIntent().getExtras();
		
		// -1 is the marker for "no index extra". For example, index 3 selects
		// Globals.places.get(3); without the extra, the place shown last is reused, such as when
		// coming back from another screen.
		if (b.getInt("index", -1) != -1) {
			place = (Place)Globals.places.get(b.getInt("index")); 
		}
		else {
			place =(Place)Globals.lastSelectDataForDetails;
		}
		
		// Storing the place back means a later launch without an index shows this same place
		// again.
		Globals.lastSelectDataForDetails = place;
		
		// Registers for like results before any like click can reach place.like().
		place.delegate = this;
		// A JSONException, when the provider has no "name" or "id", silently skips both the title
		// and the post. The post has no delegate and an empty identifier, so its reply is not
		// handled here.
		try {
			setTitle(place.provider.getString("name"));
			
			String url = Globals.serverURL + "/index.php/api_v3/viewProviderData/";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("provider_id", this.place.provider.getString("id")));
			params.add(new BasicNameValuePair("id", this.place.objectID));
			params.add(new BasicNameValuePair("data", this.place.providerData.toString()));
			PostRequest req = new PostRequest();
			req.url = url;
			req.params = params;
			req.identifier = "";
			req.execute();
			
			
		} catch (JSONException e) {
			
		}
		
		// Each of these reads place, so they must run after place is assigned above.
		setEvents();
		setBarColor();
		
		navigateToURL();
		
		checkIfLiked();
		
		setupRecommendBar();
	}

	protected void onResume() {
		super.onResume();
		
		simpleFacebook = SimpleFacebook.getInstance(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// A result can arrive before onResume, for example after the activity was recreated.
		simpleFacebook = SimpleFacebook.getInstance(this);
		// Forwarding lets a SimpleFacebook login started by login() finish once its own screen
		// returns.
		simpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.place_details, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
        case R.id.action_directions:
        	
        	// Builds a transit route from the current fix to the place, e.g.
        	// saddr=52.1,4.3&daddr=52.3,4.9. The item counts as handled even when no client or fix
        	// exists and nothing opens.
        	if (this.mLocationClient != null && this.mLocationClient.isConnected()) {
	        	// With no fix yet, nothing opens.
	        	if (this.mLocationClient.getLastLocation() != null) {
	        		String url = "http://maps.google.com?saddr=";
	        		url += this.mLocationClient.getLastLocation().getLatitude();
	        		url += ",";
	        		url += this.mLocationClient.getLastLocation().getLongitude();
	        		url += "&daddr=";
	        		url += place.lat;
	        		url += ",";
	        		url += place.lon;
	        		url += "&directionsmode=transit";
	        		
	        		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        		startActivity(browserIntent);
	        	}
        	}
            return true;
        default:
        	return super.onOptionsItemSelected(item);
	    }
	}
	
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
	}
	
	/**
	 * Attaches the click handlers for the four icons in the message bar; each closure reads the
	 * place field.
	 */
	public void setEvents() {
		final ImageView like = (ImageView)findViewById(R.id.like);
		final ImageView share = (ImageView)findViewById(R.id.share_on_fb);
		final ImageView recommend = (ImageView)findViewById(R.id.recommend);
		final ImageView comment = (ImageView)findViewById(R.id.comment);
		
		like.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// The icon's alpha doubles as the like state: 0.9 means liked and 0.5 means not. A
				// click flips it at once, and onLikeSuccessful later sets it from the action the
				// server returns.
				if (like.getAlpha() < 0.9f) {
					like.setAlpha(0.9f);
				}
				else {
					like.setAlpha(0.5f);
				}
				
				// When like() returns false, only a log entry is written; the flipped alpha stays
				// as it is.
				if (!place.like()) {
					Log.e("placeDetails", "Like failed");
				}
			}
		});
		
		share.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				postContentToFacebook();
			}
		});
		
		recommend.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// This local hides the outer recommend ImageView. The icon row and the tip are
				// toggled together so they are always shown or hidden as a pair.
				LinearLayout recommend = (LinearLayout)findViewById(R.id.recommend_icons);
				LinearLayout recommendTip = (LinearLayout)findViewById(R.id.recommend_tip);
				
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
			
			public void onClick(View v) {
				// CommentsActivity gets the place through this global, not through intent extras.
				Globals.lastSelectDataForComments = place;
				
				Intent i = new Intent(getApplicationContext(), CommentsActivity.class);
				startActivity(i);
			}
		});
	}
	
	/**
	 * Wires the three recommendation targets shown when the recommend icon opens the row.
	 */
	void setupRecommendBar() {
		View taggeo = findViewById(R.id.recommend_taggeo);
		View mail = findViewById(R.id.recommend_mail);
		View fb = findViewById(R.id.recommend_fb);
		
		taggeo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts the friend picker with no extras attached.
				Intent i = new Intent(getApplicationContext(), FriendPickerActivity.class);
				startActivity(i);
			}
		});
		
		mail.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {	
				showEmailDialog();
			}
		});
		
		
		fb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				
				// With an open session the picker opens at once; otherwise it opens from onLogin
				// once the login succeeds. delegate is a static field on PickFriendsActivity, so
				// the picked friends come back to onFriendsSelected on this activity.
				if (SimpleFacebook.getOpenSession() != null && SimpleFacebook.getOpenSession().isOpened()){
					Intent intent = new Intent(self, PickFriendsActivity.class);
					
					PickFriendsActivity.populateParameters(intent, null, false, true);
					
					PickFriendsActivity.delegate = self;
					
					startActivity(intent);
				}
				else {
					simpleFacebook.login(new SimpleFacebook.OnLoginListener() {
						
						@Override
						public void onFail(String reason) {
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
							Log.w("Facebook", "Logged in. Trying to push dialog!");
							
							Intent intent = new Intent(self, PickFriendsActivity.class);
							
							PickFriendsActivity.populateParameters(intent, null, false, true);
							
							PickFriendsActivity.delegate = self;
							
							startActivity(intent);
							
						}
					});	
				}
			}
		});
	}
	
	/**
	 * Does nothing unless the session is open. Otherwise it builds a feed dialog from params and
	 * shows it fullscreen.
	 */
	private void showDialogWithoutNotificationBar(String action, Bundle params) { 
        // Create the dialog
        
    	if (!SimpleFacebook.getOpenSession().isOpened()) {
    		Log.w("Facebook", "Session is not open. Returning!");
    		return;
    	}
    	
		WebDialog dialog = (new WebDialog.FeedDialogBuilder(this, SimpleFacebook.getOpenSession(), params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() { 
                    @Override
                    public void onComplete(Bundle values, FacebookException error) { 
                        // A cancelled dialog counts as no error, so closing it shows nothing.
                        if (error != null && !(error instanceof FacebookOperationCanceledException)) {
                        	showError(error.getMessage());
                        }
                    }
                 }) 
                .build();
        // Show the dialog fullscreen, hiding the notification bar
        Window dialog_window = dialog.getWindow(); 
    	// The flag is set before show() so the dialog window opens already fullscreen.
    	dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        dialog.show(); 
    } 
	
	
	/**
	 * Asks for an email address and, on Send, posts the address and the place's provider id,
	 * object id and data to sendEmailRecommendation.
	 */
	void showEmailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		final View v = inflater.inflate(R.layout.email_alert_dialog, null);
		
		builder.setView(v)
			.setPositiveButton("Send", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
		        	try {
						// The address is read when Send is pressed, from the view inflated for
						// this dialog.
						EditText email = (EditText)v.findViewById(R.id.email_alert_text);
						
						String url = Globals.serverURL + "/index.php/api_v3/sendEmailRecommendation/";
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("email", email.getText().toString()));
						params.add(new BasicNameValuePair("provider_id", place.provider.getString("id")));
						params.add(new BasicNameValuePair("provider_internal_id", place.objectID));
						params.add(new BasicNameValuePair("provider_data", place.providerData.toString()));
						PostRequest req = new PostRequest();
						// The identifier below is what onRequestCompleted checks to recognise this
						// reply.
						req.delegate = context;
						req.url = url;
						req.params = params;
						req.identifier = "sendEmailRecommendation";
						req.execute();
		        	} catch (JSONException e) {
						
					}
				}
			})
	       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   // Closes the dialog without sending any request.
	        	   dialog.cancel();
	           }
	       });
		 builder.show();
	}
	
	public void setBarColor() {
		LinearLayout bar = (LinearLayout)findViewById(R.id.message_icons);
		// place.color must be a string Color.parseColor accepts, such as "#FF8800"; any other
		// value makes it throw IllegalArgumentException.
		bar.setBackgroundColor(Color.parseColor(place.color));
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void navigateToURL() {
		WebView wv = (WebView)findViewById(R.id.places_webview);
		// A plain WebViewClient keeps followed links inside this view instead of handing them to a
		// browser.
		wv.setWebViewClient(new WebViewClient());
		wv.getSettings().setJavaScriptEnabled(true);
		
		wv.loadUrl(place.url);
	}
	
	public void checkIfLiked() {
		
		try {
			// Likes are keyed as provider name, "_", object id; for example provider "places" and
			// id "42" give "places_42". onLikeSuccessful uses the same format.
			String hash = place.provider.getString("name") + "_" + place.objectID;
			
			if (Globals.likes.get(hash) != null) {
				findViewById(R.id.like).setAlpha(0.9f);
			}
			
		} catch (JSONException e) {
			Log.e("placeDetails", "place did not have a provider definition for name!");
		}
	}

	
	/**
	 * A reply without "result" changes nothing. On "success", action "like" stores the provider
	 * data under the like key and marks the icon liked, and any other action removes the key and
	 * marks it unliked. A failed result shows its "reason", and unparsable JSON shows the generic
	 * error.
	 */
	public void onLikeSuccessful(String response) {
		try {
			JSONObject res = new JSONObject(response);
			if (res.has("result")) {
				if (res.getString("result").equals("success")) {
					if (res.get("action").equals("like")) {
						Globals.likes.put(place.provider.getString("name") + "_" + place.objectID, place.providerData);
						findViewById(R.id.like).setAlpha(0.9f);
					}
					else {
						Globals.likes.remove(place.provider.getString("name") + "_" + place.objectID);
						findViewById(R.id.like).setAlpha(0.5f);
					}
				}
				else {
					showError(res.getString("reason"));	
				}
			}
		} catch (JSONException e) {
			showError(getResources().getString(R.string.error03));
		}
		
	}
	
	public void onLikeError(String error) {
		showError(getResources().getString(R.string.error03));
	}
	
	/**
	 * Shows message in a one-button dialog titled "Oops!".
	 */
	public void showError(String message) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
        // Set the dialog title
		builder.setMessage(message)
        .setTitle("Oops!");
        
		
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing but close the dialog
                dialog.dismiss();
            }
        });
		
		// Create the AlertDialog from the Builder
        AlertDialog dialog = builder.create();
        
        // Display the AlertDialog
        dialog.show();
    }
	
	/**
	 * Same dialog shape as showError, with a success title.
	 */
	public void showSuccess(String message) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
        // Set the dialog title
		builder.setMessage(message)
        .setTitle("Yay!!");
        
		
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing but close the dialog
                dialog.dismiss();
            }
        });
		
		// Create the AlertDialog from the Builder
        AlertDialog dialog = builder.create();
        
        // Display the AlertDialog
        dialog.show();
    }
	
	
	/**
	 * Builds the feed post (name, caption, description, link to the place URL). With an open
	 * session it opens the dialog at once; otherwise it logs in and opens it from onLogin.
	 */
	public void postContentToFacebook() {
	    
	    Bundle params = new Bundle();
		params.putString("name", getResources().getString(R.string.found_place) + place.title);
	    params.putString("caption", getResources().getString(R.string.discovered_place));
	    params.putString("description", getResources().getString(R.string.fb_description));
	    params.putString("link", place.url);
	    
	    if (SimpleFacebook.getOpenSession() != null && SimpleFacebook.getOpenSession().isOpened()){
	    	showDialogWithoutNotificationBar("", params);
	    }
	    else {
	    	// A final copy, so the login listener can reach the parameters.
	    	final Bundle fparams = params;
	    	simpleFacebook.login(new SimpleFacebook.OnLoginListener() {
				
				@Override
				public void onFail(String reason) {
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
					Log.w("Facebook", "Logged in. Trying to push dialog!");
					showDialogWithoutNotificationBar("", fparams);
				}
			});	
	    }
	}
	
	/**
	 * Only the email recommendation reply is handled. A null reply shows the generic error, and
	 * "result" equal to "success" shows the sent message. A failure that carries a "reason" shows
	 * that reason; one without a reason shows nothing.
	 */
	public void onRequestCompleted(String response, String identifier) {
		if (identifier == "sendEmailRecommendation") {
			if (response == null) {
				showError(getResources().getString(R.string.error03));
				return;
			}
			
			try {
				JSONObject obj = new JSONObject(response);
				
				if (obj.has("result") && obj.getString("result").equals("success")) {
					showSuccess(getResources().getString(R.string.recommendation_sent));
				}
				else {
					if (obj.has("reason")) {
						showError(obj.getString("reason"));
					}
				}
				
			} catch (JSONException e) {
				showError(getResources().getString(R.string.recommendation_error));
			}
		}
	}
	
	/**
	 * Every request failure shows the same generic error, whatever its identifier.
	 */
	public void onRequestError(String error, String identifier) {
		showError(getResources().getString(R.string.error03));
	}

	/**
	 * Only the first picked friend is used, and an empty list does nothing. The post matches
	 * postContentToFacebook, plus "to" set to that friend's id so the feed dialog targets them.
	 */
	public void onFriendsSelected(List<GraphUser> users) {
		if (users.size() == 0) {
			return;
		}
	    
	    GraphUser user = users.get(0);
	    
	    Bundle params = new Bundle();
		params.putString("name", getResources().getString(R.string.found_place) + place.title);
	    params.putString("caption", getResources().getString(R.string.discovered_place));
	    params.putString("description", getResources().getString(R.string.fb_description));
	    params.putString("link", place.url);
				      
	    params.putString("to", user.getId());
        
        // A fresh SimpleFacebook instance for this activity, used for the login below when no
        // session is open.
        SimpleFacebook sf = SimpleFacebook.getInstance(self);
        
        if (SimpleFacebook.getOpenSession() != null && SimpleFacebook.getOpenSession().isOpened()){
	    	showDialogWithoutNotificationBar("", params);
	    }
	    else {
	    	final Bundle fparams = params;
	    	sf.login(new SimpleFacebook.OnLoginListener() {
				
				@Override
				public void onFail(String reason) {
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
					Log.w("Facebook", "Logged in. Trying to push dialog!");
					showDialogWithoutNotificationBar("", fparams);
				}
			});	
	    }
	}

}
