/*
 * Shows and posts comments for the item the caller stored in Globals.lastSelectDataForComments
 * before starting this activity. onCreate reads that item, and getComments sends its provider id
 * and internal object id to the server's getProviderDataComments call. postComment sends the typed
 * text plus the item's serialized provider data to addProviderDataComment. Both requests route
 * their replies into onRequestCompleted or onRequestError with a fixed tag, "getComments" or
 * "postComment", which selects the handling branch. A successful reply replaces the comments
 * field, loadComments rebuilds the list adapter from it, and failures are shown as alert dialogs.
 */
package com.melvefen.dropi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvefen.dropi.adapters.CommentsListAdapter;
import com.melvefen.dropi.objects.ProviderData;
import com.melvefen.dropi.support.Globals;
import com.melvefen.dropi.support.HttpWrapper;
import com.melvefen.dropi.support.PostRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends Activity {

    /**
     * Item whose comments are shown; taken from the shared global in onCreate and read by both
     * request builders, so it must be set before getComments or postComment runs.
     */
    ProviderData contentData = null;
    /**
     * Latest comment array from the server; null until the first successful reply, and
     * loadComments reads it without a null check.
     */
    JSONArray	comments = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		
		EditText commentBox = (EditText) findViewById(R.id.comment_box);
		// Labels the keyboard's action key with the post_comment string, passing the Enter key
		// code as the action id.
		commentBox.setImeActionLabel(getResources().getString(R.string.post_comment),
				KeyEvent.KEYCODE_ENTER);
		
		// Must come before getComments, which dereferences contentData's provider and objectID.
		contentData = Globals.lastSelectDataForComments;
		
		getComments();
		
		commentBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Posts only on the key-up of an Enter key event; an IME action delivered without
				// a KeyEvent (event is null) skips posting but still hides the keyboard below.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
	             // Post comment
	             postComment();
				}
	             hideKeyboard();
	             // Returning true consumes the action, so the editor's default handling does not
	             // also run.
	             return true;
	    }
	});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.comments, menu);
		return true;
	}
	
	/**
	 * Fetches the comment list; if the provider JSON has no "id", JSONException is caught and
	 * get_comments_error is shown without sending any request.
	 */
	void getComments() {
        try {
            String providerID = contentData.provider.getString("id");
            String providerInternalID = contentData.objectID;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("provider_id", providerID);
            params.put("provider_internal_id", providerInternalID);

            // The delegate ignores the transport's identifier and passes a fixed tag, so
            // onRequestCompleted knows which response shape to expect.
            HttpWrapper.postV3("getProviderDataComments", params,
                    new PostRequest.PostRequestDelegateImp() {
                        @Override
                        public void onSuccess(String response, String identifier) {
                            onRequestCompleted(response, "getComments");
                        }

                        @Override
                        public void onFailure(String error, String identifier) {
                            onRequestError(error, "getComments");
                        }
                    });
        }
        catch (JSONException e)
        {
            showError(getResources().getString(R.string.get_comments_error));
        }

	}
	
	/**
	 * Sends the box text as a new comment with the item's identifiers and its full provider data
	 * as a JSON string; an empty box is still sent. If the provider lacks an "id", the method
	 * returns with no request and no message.
	 */
	void postComment() {
		
		try
		{
			EditText commentBox = (EditText) findViewById(R.id.comment_box);
			String providerID = contentData.provider.getString("id");
			String providerInternalID = contentData.objectID;
			String providerData = contentData.providerData.toString();

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("comment", commentBox.getText().toString());
            params.put("provider_id", providerID);
            params.put("provider_internal_id", providerInternalID);
            params.put("provider_data", providerData);

            HttpWrapper.postV3("addProviderDataComment", params,
                    new PostRequest.PostRequestDelegateImp() {
                        @Override
                        public void onSuccess(String response, String identifier) {
                            onRequestCompleted(response, "postComment");
                        }

                        @Override
                        public void onFailure(String error, String identifier) {
                            onRequestError(error, "postComment");
                        }
                    });
		}
		catch (JSONException e)
		{
			return;
		}
	}
	
	/**
	 * Each reply is a JSON envelope: a "result" equal to "success" selects the data path, and any
	 * other value shows the "reason" field. A reply that is not JSON, or lacks the expected keys,
	 * lands in the catch and shows error01.
	 */
	private void onRequestCompleted(String response, String identifier) {

        if(identifier.equals("getComments"))
        {
            try {
                JSONObject responseData = new JSONObject(response);
                if(responseData.getString("result").equals("success"))
                {
                    EditText commentBox = (EditText) findViewById(R.id.comment_box);
                    // The text box is cleared when a fetch succeeds.
                    commentBox.setText("");

                    comments = responseData.getJSONArray("data");
                    loadComments();
                }
                else
                {
                    showError(responseData.getString("reason"));
                }
            } catch (JSONException e) {
                showError(getResources().getString(R.string.error01));
            }
        }
        else if(identifier.equals("postComment"))
        {
            try {
                JSONObject responseData = new JSONObject(response);

                if(responseData.getString("result").equals("success"))
                {
                    showSuccess(getResources().getString(R.string.comment_success));
                    // The add call returns the updated list under "comments" rather than "data",
                    // so the list refreshes without a second fetch.
                    comments = responseData.getJSONArray("comments");
                    loadComments();
                }
                else
                {
                    showError(responseData.getString("reason"));
                }
            } catch (JSONException e) {
                showError(getResources().getString(R.string.error01));
            }
        }
	}
	
	/**
	 * The transport's raw error text is appended to the localized prefix for each tag; an
	 * unrecognized tag shows nothing.
	 */
	private void onRequestError(String response, String identifier) {

        if(identifier.equals("postComment"))
        {
            showError(getResources().getString(R.string.comment_error01) + response);
        }
        else if(identifier.equals("getComments"))
        {
            showError(getResources().getString(R.string.comment_error02) + response);
        }
	}
	
	
	void loadComments() {
	    try {

            // The local array shadows the field, so this.comments is the JSON source. It is copied
            // into a plain array because the adapter takes JSONObject[].
            JSONObject comments[] = new JSONObject[this.comments.length()];

            for(int i = 0; i < this.comments.length(); i++)
            {
                comments[i] = this.comments.getJSONObject(i);
            }

            CommentsListAdapter adapter = new CommentsListAdapter(this, comments);
            ListView feedList = (ListView) findViewById(R.id.comments_list);
            feedList.setAdapter(adapter);
        } catch (JSONException e)
        {
            // A malformed element aborts the rebuild and is only logged, leaving the previous
            // adapter in the list.
            Log.e("loadComments", e.getMessage());
        }
	}
	
	
	/**
	 * Helper functions for the UI
	 */
	
	void hideKeyboard() {
		
		EditText commentBox = (EditText) findViewById(R.id.comment_box);
		
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		// The comment box's window token identifies which window's soft keyboard to hide.
		imm.hideSoftInputFromWindow(commentBox.getWindowToken(), 0);
	}
	
	// UI helpers for display alerts
	public void showError(String message) {

        // Modal alert with a fixed title and a single button that only dismisses; used for both
        // server reasons and local error strings.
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

        // Same layout as showError but with a success title; shown after the server accepts a
        // comment.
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
	
}
