/*
 * Lets the user tick friends from the shared Globals.friends list and send them a recommendation
 * for the item in Globals.lastSelectDataForDetails. loadFriends empties Globals.selectedFriends,
 * copies each friend entry into an array for FriendPickerListAdapter, and makes a row tap toggle
 * that row's checkbox. The Done button turns selectedFriends into a JSON array and posts it, with
 * the item's provider fields, through PostRequest under the identifier "sendFriendRecommendation".
 * onRequestCompleted reads the reply and shows a dialog; the success dialog's Ok closes the
 * picker.
 */
package com.melvefen.dropi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.melvefen.dropi.adapters.FriendPickerListAdapter;
import com.melvefen.dropi.support.Globals;
import com.melvefen.dropi.support.PostRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendPickerActivity extends Activity implements PostRequest.PostRequestDelegate {

	/**
	 * Keeps a reference to the activity so the anonymous Done listener can make it the request's
	 * delegate, because inside that listener "this" is the listener.
	 */
	PostRequest.PostRequestDelegate context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_picker);
        
        loadFriends();
        
        findViewById(R.id.friend_picker_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//take the selected friends
				JSONArray friends = new JSONArray();
				// Each selected entry goes into the array in selection order; the array is sent as
				// one JSON string in the "friends" parameter.
				for(int i = 0 ; i < Globals.selectedFriends.size(); i++){
					friends.put(Globals.selectedFriends.get(i));
				}
				
				//send the recommendation
				try {
					String url = Globals.serverURL + "/index.php/api_v3/sendRecommendationToFriends/";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("friends", friends.toString()));
					// lastSelectDataForDetails must be set before Done is tapped. If the provider
					// object has no "id", getString throws, the catch below swallows it, and no
					// request is sent.
					params.add(new BasicNameValuePair("provider_data", Globals.lastSelectDataForDetails.providerData.toString()));
					params.add(new BasicNameValuePair("provider_id", Globals.lastSelectDataForDetails.provider.getString("id")));
					params.add(new BasicNameValuePair("provider_internal_id", Globals.lastSelectDataForDetails.objectID));
					
					PostRequest req = new PostRequest();
					req.delegate = context;
					req.url = url;
					req.params = params;
					// onRequestCompleted matches on this identifier to decide how to read the
					// reply.
					req.identifier = "sendFriendRecommendation";
					req.execute();
						
				} catch (JSONException e) {}
			}
		});
	}
	
	public void showSuccess(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle("Yay!!");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The picker closes once its success message is read.
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.friend_picker, menu);
		return true;
	}

	public void loadFriends(){
		// Clearing first means ticks from an earlier visit don't carry into this one.
		Globals.selectedFriends.clear();
		
		//show the result in the list view
		if(Globals.friends != null){
			// If Globals.friends is null, the list gets no adapter and stays empty.
			JSONObject[] feed = new JSONObject[Globals.friends.length()];
			try {
				for(int i = 0; i < Globals.friends.length(); i++)
					feed[i] = (JSONObject)Globals.friends.get(i);
			} catch (JSONException e1) {
				// Any element that can't be read stops the load, shows an error, and leaves the
				// list without an adapter.
				showError(getResources().getString(R.string.get_friend_error));
				return;
			}
			
			//feed it to the adapter
			FriendPickerListAdapter adapter = new FriendPickerListAdapter(this, feed);
			
			//get the list
			ListView feedList = (ListView)findViewById(R.id.friend_picker_list);
			
			feedList.setAdapter(adapter);
			feedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Each row supplies its own checkbox, found by id inside the tapped view.
					CheckBox cb = (CheckBox)view.findViewById(R.id.friend_picker_check);
					
					// The box's listener (FriendPickerListAdapter) adds or removes the friend.
					cb.setChecked(!cb.isChecked());
					Log.e("FriendPickerAdapter", "Added friend: " + cb.isChecked());
				}
				
			});
			
		}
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
	
	@Override
	public void onRequestCompleted(String response, String identifier) {
		if(identifier == "sendFriendRecommendation"){
			// A null response means the request got no body, so a generic error is shown.
			if(response == null){
				showError(getResources().getString(R.string.error03));
				return;
			}

			try{
				JSONObject obj = new JSONObject(response);
				// Only a "result" of exactly "success" counts as sent. Any other result shows
				// "reason" if the reply has one; otherwise no dialog appears.
				if(obj.has("result") && obj.getString("result").equals("success")){
					showSuccess(getResources().getString(R.string.recommendation_sent));
				}
				else{
					if(obj.has("reason"))
						showError(obj.getString("reason"));
				}
			}
			catch (JSONException e) {
				// A reply that isn't valid JSON ends up here.
				showError(getResources().getString(R.string.recommendation_error));
			}
		}
	}

	@Override
	public void onRequestError(String error, String identifier) {
		// Every transport failure shows the same message, whatever the identifier.
		showError("We could not contact our server. Can you please check your WiFi connection and try again?");
	}
}
