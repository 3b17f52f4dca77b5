package com.melvefen.dropi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvefen.dropi.support.Globals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: a fresh backend replacement for each test, Globals emptied before each test, and
 * the steps a user takes.
 */
public abstract class DropiTestCase {

	static BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start(0);
		Globals.serverURL = server.url();
		Globals.userID = Globals.token = null;
		Globals.currentUser = null;
		Globals.friends = new JSONArray();
		Globals.events.clear();
		Globals.places.clear();
		Globals.photos.clear();
		Globals.messages.clear();
		Globals.myRoutes.clear();
		Globals.storeRoutes.clear();
		Globals.likes.clear();
		Globals.notifications.clear();
		Globals.customLocation = null;
		Globals.nearbyDataLoaded = false;
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(41.3851);
		here.setLongitude(2.1734);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, failing after 30 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Logs in through the launcher and returns the Nearby screen once its data is loaded. */
	static MainActivity login(String email) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> Globals.token != null);
		MainActivity main = (MainActivity) start(login);
		waitFor(() -> Globals.nearbyDataLoaded);
		return main;
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	static Activity start(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Forgets every provider's last fix, as on a device that has none yet. */
	static void noFix() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		for (String p : lm.getAllProviders()) {
			shadowOf(lm).setLastKnownLocation(p, null);
		}
	}

	/** The message of the dialog shown last, or "". */
	static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Posts a form to the backend as another device would (path "api/NAME" or "api_v3/NAME"), and returns the reply. */
	static JSONObject api(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/index.php/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** Every text that the view shows, for checking a screen as a user reads it. */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}
}
