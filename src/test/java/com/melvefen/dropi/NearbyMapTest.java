/*
 * Robolectric tests for the four Nearby pages and the map screen. Each page's list mirrors its
 * list in Globals and opens the matching details screen. The map shows a camera row plus one row
 * per item with its icon, and a custom location replaces the device fix. Messages left on the map
 * reach other users according to their scope. The test map fragment renders as text rows, which
 * rows and row read back, and messageSeenBy logs in as another user through the backend API to see
 * what that user receives.
 */
package com.melvefen.dropi;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.melvefen.dropi.objects.ProviderData;
import com.melvefen.dropi.support.Globals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearbyMapTest extends DropiTestCase {

	/**
	 * Ordered like nearby() and the Nearby pages (events, places, photos, messages), so index k
	 * means the same kind in each.
	 */
	static final Class<?>[] DETAILS = {EventDetailsActivity.class, PlaceDetailsActivity.class, PhotoDetailsActivity.class, MessageDetailsActivity.class};

	static List<?>[] nearby() {
		return new List<?>[] {Globals.events, Globals.places, Globals.photos, Globals.messages};
	}

	/** The class name of the screen that a asked for last, checking its "index" extra when index >= 0. */
	static String next(Activity a, int index) {
		// Each call pops a new start; with -1 as the default, a missing extra fails the check, and
		// index -1 skips the check.
		Intent i = shadowOf(a).getNextStartedActivity();
		if (index >= 0) {
			assertEquals(index, i.getIntExtra("index", -1));
		}
		return i.getComponent().getClassName();
	}

	/** The map's rows: 0 the camera, then one per marker. */
	static ViewGroup rows(MapActivity map) {
		// The map fragment's view holds one ViewGroup whose children are TextViews, one per row.
		return (ViewGroup) ((ViewGroup) map.getFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
	}

	static String row(MapActivity map, int r) {
		return ((TextView) rows(map).getChildAt(r)).getText().toString();
	}

	/** The nearby message with this title as the backend gives it to the user with this e-mail, or null. */
	static JSONObject messageSeenBy(String email, String title) throws Exception {
		// The api login returns the id and token that the api_v3 query needs; messages are asked
		// for around the same fix the tests simulate.
		JSONObject u = api("api/login", "email=" + email + "&password=secret");
		JSONArray rows = api("api_v3/getStoreData", "requested_data=messages&lat=41.3851&lon=2.1734&userid=" + u.getJSONObject("user").getString("id")
				+ "&token=" + u.getString("token")).getJSONObject("data").getJSONArray("messages");
		for (int i = 0; i < rows.length(); i++) {
			// Each row's data field is itself a JSON string, so it is parsed a second time; the
			// first row with a matching title is returned.
			JSONObject d = new JSONObject(rows.getJSONObject(i).getString("data"));
			if (title.equals(d.optString("title"))) {
				return d;
			}
		}
		return null;
	}


	static void send(MapActivity map, String text) {
		((EditText) map.findViewById(R.id.message)).setText(text);
		map.findViewById(R.id.sendMessage).performClick();
	}


	@Test
	public void nearbyPagesOpenDetailsMapAndProfile() throws Exception {
		MainActivity main = login("alice@example.com");
		ListView[] lists = {main.adapter.eventsList, main.adapter.placesList, main.adapter.photosList, main.adapter.messagesList};
		for (int k = 0; k < 4; k++) {
			List<?> items = nearby()[k];
			assertTrue(items.size() > 1);
			assertEquals(items.size(), lists[k].getAdapter().getCount());
			assertSame(items.get(1), lists[k].getAdapter().getItem(1));
			// A null view is enough here; position 1 must start page k's details screen with index
			// 1.
			lists[k].performItemClick(null, 1, 1);
			assertEquals(DETAILS[k].getName(), next(main, 1));
		}
		// The adapter's views follow page order, so 2 is the photos page and 3 the messages page;
		// both leave-buttons open the map, as does the menu item.
		main.adapter.views.get(2).findViewById(R.id.imgLeavePhoto).performClick();
		assertEquals(MapActivity.class.getName(), next(main, -1));
		main.adapter.views.get(3).findViewById(R.id.txtLeaveMessage).performClick();
		assertEquals(MapActivity.class.getName(), next(main, -1));
		shadowOf(main).clickMenuItem(R.id.action_map);
		assertEquals(MapActivity.class.getName(), next(main, -1));
		shadowOf(main).clickMenuItem(R.id.action_profile);
		assertEquals(ProfileActivity.class.getName(), next(main, -1));
	}

	@Test
	public void mapShowsAMarkerPerItemWithItsIconAndOpensItsDetails() throws Exception {
		MainActivity main = login("alice@example.com");
		shadowOf(main).clickMenuItem(R.id.action_map);
		MapActivity map = (MapActivity) start(main);
		// The camera sits at the simulated fix, printed to five decimals.
		assertTrue(row(map, 0), row(map, 0).startsWith("Camera: 41.38510, 2.17340"));
		int markers = Globals.events.size() + Globals.places.size() + Globals.photos.size() + Globals.messages.size();
		assertEquals(1 + markers, rows(map).getChildCount());
		// Marker icons download asynchronously, so the test waits until every marker row ends with
		// the icon mark.
		waitFor(() -> {
			for (int r = 1; r <= markers; r++) {
				if (!row(map, r).endsWith(" [icon]")) {
					return false;
				}
			}
			return true;
		});
		// Rows follow the four lists in order from row 1, after the camera row; tapping row r must
		// open that list's details screen with the item's own index.
		int r = 1;
		for (int k = 0; k < 4; k++) {
			for (int i = 0; i < nearby()[k].size(); i++, r++) {
				assertTrue(row(map, r), row(map, r).startsWith(((ProviderData) nearby()[k].get(i)).title + " - "));
				rows(map).getChildAt(r).performClick();
				assertEquals(DETAILS[k].getName(), next(map, i));
			}
		}
	}

	@Test
	public void nearbyAndMapFollowTheCustomLocation() throws Exception {
		// Set before login, the custom location decides what the backend returns: only one event
		// lies near it.
		Globals.customLocation = new LatLng(40.4168, -3.7038);
		MainActivity main = login("alice@example.com");
		assertEquals(1, Globals.events.size());
		assertEquals("Far Away Festival", Globals.events.get(0).title);
		shadowOf(main).clickMenuItem(R.id.action_map);
		MapActivity map = (MapActivity) start(main);
		assertTrue(row(map, 0), row(map, 0).startsWith("Camera: 40.41680, -3.70380"));
		assertEquals("Far Away Festival - 2025-07-01 18:00", row(map, 1).replace(" [icon]", ""));
	}

	@Test
	public void leavesAPublicMessageWithAPickedPhoto() throws Exception {
		MainActivity main = login("alice@example.com");
		main.adapter.views.get(3).findViewById(R.id.txtLeaveMessage).performClick();
		MapActivity map = (MapActivity) start(main);
		map.findViewById(R.id.tag_text).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.send_message_container).getVisibility());
		map.findViewById(R.id.attachment).performClick();
		// The attachment button asks for a result with ACTION_PICK; the test answers with a
		// gallery image.
		Intent pick = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A picture in the device's gallery (Robolectric's media provider), as the picker returns it.
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri photo = map.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		Cursor c = map.getContentResolver().query(photo, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		c.moveToFirst();
		// The DATA column gives the path the media provider assigned; a real PNG is copied there
		// so the app can read the picked image.
		Path file = Paths.get(c.getString(0));
		c.close();
		Files.createDirectories(file.getParent());
		Files.copy(Paths.get("stubs/pictures/photo.png"), file);
		shadowOf(map).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		send(map, "Hello from Alice");
		waitFor(() -> "Your message was sent successfully!".equals(dialog()));
		assertEquals(View.GONE, map.findViewById(R.id.send_message_container).getVisibility());
		// Public: Dave, no friend of Alice's, gets it, with the picture once the upload is done.
		waitFor(() -> messageSeenBy("dave@example.com", "Hello from Alice").optString("image_url").contains("/userphotos/upload_"));
		Bitmap sent = BitmapFactory.decodeStream(new URL(messageSeenBy("dave@example.com", "Hello from Alice").getString("image_url")).openStream());
		// The uploaded image is fetched back from its URL and must decode to a width of 16.
		assertEquals(16, sent.getWidth());
	}

	@Test
	public void friendsOnlyMessageReachesFriendsAndNoLocationIsRefused() throws Exception {
		MainActivity main = login("alice@example.com");
		main.adapter.views.get(2).findViewById(R.id.imgLeavePhoto).performClick();
		MapActivity map = (MapActivity) start(main);
		map.findViewById(R.id.tag_layout).performClick();
		// One tap on the scope icon switches the message to friends only.
		map.findViewById(R.id.message_scope_icon).performClick();
		assertEquals("Friends only", ((TextView) map.findViewById(R.id.message_scope)).getText().toString());
		send(map, "For my friends");
		waitFor(() -> "Your message was sent successfully!".equals(dialog()));
		assertNotNull(messageSeenBy("bob@example.com", "For my friends"));
		// A friend sees the message and a non-friend does not.
		assertNull(messageSeenBy("dave@example.com", "For my friends"));

		noFix();
		map.findViewById(R.id.tag_layout).performClick();
		send(map, "Nowhere");
		// With no fix the send is refused at once, with no wait on the backend.
		assertEquals("We could not determine your location. Please check your phone setting and try again!", dialog());
	}
}
