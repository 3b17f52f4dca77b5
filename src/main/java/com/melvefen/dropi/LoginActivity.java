/*
 * Signs the user in. A button tap, or a stored e-mail and password found at start-up, calls login,
 * which remembers the pair and posts it to the backend's login method. The reply arrives in
 * onSuccess or onFailure. On a success result the user, id and token go into Globals, the pair is
 * written back to the preferences and the Nearby screen replaces this one. Any other result, a
 * malformed reply or a failed request hides the spinner and shows a dialog instead.
 */
package com.melvefen.dropi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvefen.dropi.support.Globals;
import com.melvefen.dropi.support.HttpWrapper;
import com.melvefen.dropi.support.PostRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: logs in with e-mail and password, or with the saved ones, and opens the Nearby
 * screen.
 */
public class LoginActivity extends Activity implements PostRequest.PostRequestDelegateImp {

	String email, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Initialised once per process here, before any list or details screen asks the loader to
		// display images.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}

		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(((EditText) findViewById(R.id.email)).getText().toString(),
						((EditText) findViewById(R.id.password)).getText().toString());
			}
		});

		SharedPreferences settings = getSharedPreferences("TaggeoPrefs", MODE_PRIVATE);
		String savedEmail = settings.getString("email", "");
		String savedPassword = settings.getString("password", "");
		// Auto-login runs only when both stored values are non-empty, so a first run waits for the
		// button.
		if (savedEmail.length() > 0 && savedPassword.length() > 0) {
			((EditText) findViewById(R.id.email)).setText(savedEmail);
			login(savedEmail, savedPassword);
		}
	}

	void login(String email, String password) {
		// Kept in fields so onSuccess saves the same pair that was sent.
		this.email = email;
		this.password = password;
		findViewById(R.id.main_loading_status).setVisibility(View.VISIBLE);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", password);
		HttpWrapper.post("login", params, this);
	}

	@Override
	public void onSuccess(String response, String identifier) {
		findViewById(R.id.main_loading_status).setVisibility(View.GONE);
		try {
			JSONObject res = new JSONObject(response);
			// A reply without "result", or a failed one without "reason", throws JSONException and
			// ends in the generic error02 dialog.
			if (!res.getString("result").equals("success")) {
				showError(res.getString("reason"));
				return;
			}
			Globals.currentUser = res.getJSONObject("user");
			Globals.userID = Globals.currentUser.getString("id");
			Globals.token = res.getString("token");

			// Written only after a successful login, so the next start signs in with them
			// automatically.
			getSharedPreferences("TaggeoPrefs", MODE_PRIVATE).edit()
				.putString("email", email).putString("password", password).commit();

			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			finish();
		} catch (JSONException e) {
			showError(getResources().getString(R.string.error02));
		}
	}

	@Override
	public void onFailure(String message, String identifier) {
		findViewById(R.id.main_loading_status).setVisibility(View.GONE);
		showError(getResources().getString(R.string.error01));
	}

	void showError(String message) {
		new AlertDialog.Builder(this).setTitle("Oops!").setMessage(message).setPositiveButton("Ok", null).show();
	}
}
