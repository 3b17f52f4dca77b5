/*
 * Robolectric tests of the login screen against the stub backend. A good password stores the
 * user's id, token and profile in Globals and leads to a Nearby screen showing the loaded events.
 * A wrong password shows the backend's message in a dialog and leaves no token.
 */
package com.melvefen.dropi;

import android.app.AlertDialog;
import android.widget.EditText;

import com.melvefen.dropi.support.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends DropiTestCase {

	@Test
	public void logsInAndOpensNearby() throws Exception {
		MainActivity main = login("alice@example.com");
		assertEquals("1", Globals.userID);
		assertEquals("Alice", Globals.currentUser.getString("name"));
		assertTrue(Globals.events.size() > 0);
		// The whole window's text is gathered with texts, so the first event's title may sit in
		// any view.
		assertTrue(texts(main.getWindow().getDecorView()), texts(main.getWindow().getDecorView()).contains(Globals.events.get(0).title));
	}

	@Test
	public void wrongPasswordShowsTheBackendsReason() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.email)).setText("alice@example.com");
		((EditText) login.findViewById(R.id.password)).setText("nope");
		login.findViewById(R.id.login_button).performClick();
		// The reply is asynchronous; the test waits for any dialog before reading its message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wrong password.", shadowOf(d).getMessage().toString());
		assertTrue(Globals.token == null);
	}
}
