/*
 * Robolectric tests for the detail screens that a Nearby list opens (events, places, photos and
 * messages), and for comments, recommendations to friends, the sign-in result path and the liked
 * state on reopening. Each test logs in against the stub backend from DropiTestCase, taps a list
 * row, and starts the screen the tap asked for with start. detailsFlows drives the steps that the
 * event and place screens share. The likes map in Globals, the backend's outbox and its social
 * feed show whether an action reached the backend.
 */
package com.melvefen.dropi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvefen.dropi.objects.ProviderData;
import com.melvefen.dropi.support.Globals;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends DropiTestCase {

	/** Taps a row of a Nearby list and starts the details screen that the tap asks for. */
	static Activity open(MainActivity main, ListView list, int pos) throws Exception {
		// performItemClick needs a row view; getView with no recycled view builds a fresh one at
		// pos, and pos serves as both position and id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		return start(main);
	}

	static String startedClass(Activity a) {
		// Robolectric pops the queued start here, so a second call sees the start after it.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Likes the item on its screen, then unlikes it, each time as the backend answers. */
	static void likeAndUnlike(Activity d, String key) throws Exception {
		View heart = d.findViewById(R.id.like);
		heart.performClick();
		// The backend answers asynchronously, so the main looper is pumped until the key appears
		// in Globals.likes; only then is the heart's alpha checked: 0.9 liked, 0.5 not.
		waitFor(() -> Globals.likes.containsKey(key));
		assertEquals(0.9f, heart.getAlpha(), 0.01);
		heart.performClick();
		waitFor(() -> !Globals.likes.containsKey(key));
		assertEquals(0.5f, heart.getAlpha(), 0.01);
	}

	/** The flows that the event and the place screens share. */
	static void detailsFlows(Activity d, ProviderData item, String provider, int bar, int web, String found, String maps) throws Exception {
		// The title is the provider name, and the likes key is that name, an underscore and the
		// objectID, e.g. "City Events_" followed by the id.
		assertEquals(provider, d.getTitle().toString());
		assertEquals(item.url, shadowOf((WebView) d.findViewById(web)).getLastLoadedUrl());
		assertEquals(Color.parseColor(item.color), ((ColorDrawable) d.findViewById(bar).getBackground()).getColor());
		likeAndUnlike(d, provider + "_" + item.objectID);

		d.findViewById(R.id.comment).performClick();
		assertEquals(CommentsActivity.class.getName(), startedClass(d));
		assertSame(item, Globals.lastSelectDataForComments);

		d.findViewById(R.id.recommend).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.recommend_icons).getVisibility());
		d.findViewById(R.id.recommend_mail).performClick();
		AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) mail.findViewById(R.id.email_alert_text)).setText("zoe@example.org");
		mail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reply comes through the looper; since each test starts a fresh backend, this mail is
		// the first in the outbox.
		waitFor(() -> dialog().equals(d.getString(R.string.recommendation_sent)));
		assertEquals("To: zoe@example.org | Alice recommends " + item.title + " " + item.url, server.outbox.get(0));

		d.findViewById(R.id.recommend_taggeo).performClick();
		assertEquals(FriendPickerActivity.class.getName(), startedClass(d));

		// Directions run from the fix simulated in DropiTestCase (41.3851, 2.1734) to the item's
		// coordinates; only the maps host, passed as maps, differs between screens.
		shadowOf(d).clickMenuItem(R.id.action_directions);
		Intent dir = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dir.getAction());
		assertEquals(maps + "?saddr=41.3851,2.1734&daddr=" + item.lat + "," + item.lon + "&directionsmode=transit", dir.getDataString());

		d.findViewById(R.id.share_on_fb).performClick();
		// The feed dialog's message is read as text: a plain share names no recipient, so "to:"
		// must be absent.
		String feed = dialog();
		assertTrue(feed, feed.contains("name: " + found + item.title) && feed.contains("link: " + item.url) && !feed.contains("to:"));

		d.findViewById(R.id.recommend_fb).performClick();
		Activity pick = start(d);
		ListView friends = (ListView) pick.findViewById(R.id.friend_picker_list);
		// Row 1 of the friend picker is checked, and the feed must then be addressed "to: 100002".
		friends.performItemClick(friends.getAdapter().getView(1, null, friends), 1, 1);
		pick.findViewById(R.id.friend_picker_done).performClick();
		feed = dialog();
		assertTrue(feed, feed.contains("to: 100002") && feed.contains("name: " + found + item.title) && feed.contains("link: " + item.url));
	}

	@Test
	public void eventDetails() throws Exception {
		MainActivity main = login("alice@example.com");
		Activity d = open(main, main.adapter.eventsList, 1);
		assertTrue(d instanceof EventDetailsActivity);
		// Events use the https maps URL and the event_icons bar; the place test uses http and
		// message_icons.
		detailsFlows(d, Globals.events.get(1), "City Events", R.id.event_icons, R.id.events_webview,
				d.getString(R.string.found_event), "https://maps.google.com");
		// A bad address gets the backend's reason and no mail.
		d.findViewById(R.id.recommend_mail).performClick();
		AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) mail.findViewById(R.id.email_alert_text)).setText("zoe@nowhere");
		mail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> dialog().equals("Please enter a valid e-mail address."));
		// The refused address adds nothing: the outbox still holds only the mail sent in
		// detailsFlows.
		assertEquals(1, server.outbox.size());
	}

	@Test
	public void placeDetails() throws Exception {
		MainActivity main = login("alice@example.com");
		Activity d = open(main, main.adapter.placesList, 1);
		assertTrue(d instanceof PlaceDetailsActivity);
		detailsFlows(d, Globals.places.get(1), "Local Places", R.id.message_icons, R.id.places_webview,
				d.getString(R.string.found_place), "http://maps.google.com");
		// With no fix yet, directions open nothing.
		noFix();
		// noFix has cleared every provider's last known location, so the directions item must
		// start nothing.
		shadowOf(d).clickMenuItem(R.id.action_directions);
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void photoAndMessageDetails() throws Exception {
		MainActivity main = login("alice@example.com");
		ProviderData photo = Globals.photos.get(1);
		Activity d = open(main, main.adapter.photosList, 1);
		assertEquals("Shared Photos", d.getTitle().toString());
		assertEquals(photo.title, ((TextView) d.findViewById(R.id.photo_title)).getText().toString());
		assertEquals(photo.subtitle, ((TextView) d.findViewById(R.id.photo_subtitle)).getText().toString());
		ImageView picture = (ImageView) d.findViewById(R.id.photo_image);
		// The picture loads asynchronously; the test waits until the ImageView has a drawable.
		waitFor(() -> picture.getDrawable() != null);
		likeAndUnlike(d, "Shared Photos_" + photo.objectID);
		d.findViewById(R.id.comment).performClick();
		assertEquals(CommentsActivity.class.getName(), startedClass(d));
		assertSame(photo, Globals.lastSelectDataForComments);

		ProviderData message = Globals.messages.get(1);
		// A message row opens a screen that uses the same title and subtitle ids as the photo
		// screen.
		d = open(main, main.adapter.messagesList, 1);
		assertTrue(d instanceof MessageDetailsActivity);
		assertEquals(message.title, ((TextView) d.findViewById(R.id.photo_title)).getText().toString());
		assertEquals(message.subtitle, ((TextView) d.findViewById(R.id.photo_subtitle)).getText().toString());
		likeAndUnlike(d, "Messages_" + message.objectID);
	}

	/**
	 * Sends a full Enter press, down then up, as a keyboard would; the comment screen posts on
	 * that key.
	 */
	static void enter(EditText box) {
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void commentsListAndPost() throws Exception {
		MainActivity main = login("alice@example.com");
		Activity d = open(main, main.adapter.eventsList, 0);
		d.findViewById(R.id.comment).performClick();
		Activity c = start(d);
		ListView list = (ListView) c.findViewById(R.id.comments_list);
		waitFor(() -> list.getAdapter() != null);
		// The first event starts with one comment from the backend; texts ends every TextView's
		// text with a newline, hence the trailing newline.
		assertEquals("Bob says:\nGreat band last year!\n", texts(list.getAdapter().getView(0, null, list)));
		EditText box = (EditText) c.findViewById(R.id.comment_box);
		box.setText("See you there");
		enter(box);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(c.getString(R.string.comment_success), dialog());
		assertEquals("Alice says:\nSee you there\n", texts(list.getAdapter().getView(1, null, list)));
		// An empty comment gets the backend's reason and adds nothing.
		box.setText(" ");
		enter(box);
		waitFor(() -> dialog().equals("Please write a comment first."));
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void recommendsToAppFriends() throws Exception {
		MainActivity main = login("alice@example.com");
		// Navigation item 1 opens the social screen, which loads the app friends into
		// Globals.friends; the picker below lists them, so the test waits for two.
		main.getActionBar().setSelectedNavigationItem(1);
		assertTrue(start(main) instanceof SocialActivity);
		waitFor(() -> Globals.friends.length() == 2);
		ProviderData event = Globals.events.get(0);
		Activity d = open(main, main.adapter.eventsList, 0);
		d.findViewById(R.id.recommend).performClick();
		d.findViewById(R.id.recommend_taggeo).performClick();
		Activity picker = start(d);
		ListView list = (ListView) picker.findViewById(R.id.friend_picker_list);
		assertTrue(texts(list), texts(list).contains("Bob") && texts(list).contains("Carol"));
		picker.findViewById(R.id.friend_picker_done).performClick();
		// Done with nothing checked shows a reason instead of sending.
		waitFor(() -> dialog().equals("Please choose at least one friend."));

		// The friends' order comes from the backend, so the wanted friend's row is found by name
		// rather than assumed.
		int bob = Globals.friends.getJSONObject(0).getString("name").equals("Bob") ? 0 : 1;
		// Clicking the row checks it, and the picker records the one check in
		// Globals.selectedFriends.
		list.performItemClick(list.getChildAt(bob), bob, bob);
		assertEquals(1, Globals.selectedFriends.size());
		picker.findViewById(R.id.friend_picker_done).performClick();
		waitFor(() -> dialog().equals(picker.getString(R.string.recommendation_sent)));
		// The picker stays until its message is read.
		assertFalse(picker.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> picker.isFinishing());

		// The recommendation is checked from the recipient's side: the test logs in as that user
		// through the backend API and reads the first row of their social feed, which must name
		// the sender and hold the event's objectID in its JSON data field.
		String token = api("api_v3/login", "email=bob%40example.com&password=secret").getString("token");
		JSONObject row = api("api_v3/getPackedData", "userid=2&token=" + token + "&requested_data=social_feed")
				.getJSONObject("data").getJSONArray("social_feed").getJSONObject(0);
		assertEquals("recommendation", row.getString("action"));
		assertEquals("Alice", row.getString("name"));
		assertEquals(event.objectID, new JSONObject(row.getString("data")).getString("id"));
	}

	@Test
	public void signInResultBeforeResumeReachesTheScreen() throws Exception {
		login("alice@example.com");
		for (Class<? extends Activity> screen : Arrays.asList(EventDetailsActivity.class, PlaceDetailsActivity.class, SocialActivity.class, ProfileActivity.class)) {
			// Recreated while the sign-in screen was shown, the screen gets its result before onResume.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, new Intent().putExtra("index", 0)).create().start();
			// Nothing is asserted: the test passes as long as each of the four screens takes this
			// result between start and resume without throwing, with index 0 as its item.
			shadowOf(c.get()).callOnActivityResult(64206, Activity.RESULT_OK, new Intent());
			c.resume();
		}
	}

	@Test
	public void likedItemIsShownLikedWhenReopened() throws Exception {
		MainActivity main = login("alice@example.com");
		// A like made on one opened screen must show on a freshly opened screen for the same item,
		// while a neighbouring item stays at 0.5; this is checked for events, places and photos.
		open(main, main.adapter.eventsList, 0).findViewById(R.id.like).performClick();
		waitFor(() -> Globals.likes.containsKey("City Events_" + Globals.events.get(0).objectID));
		assertEquals(0.9f, open(main, main.adapter.eventsList, 0).findViewById(R.id.like).getAlpha(), 0.01);
		assertEquals(0.5f, open(main, main.adapter.eventsList, 1).findViewById(R.id.like).getAlpha(), 0.01);
		open(main, main.adapter.placesList, 0).findViewById(R.id.like).performClick();
		waitFor(() -> Globals.likes.containsKey("Local Places_" + Globals.places.get(0).objectID));
		assertEquals(0.9f, open(main, main.adapter.placesList, 0).findViewById(R.id.like).getAlpha(), 0.01);
		open(main, main.adapter.photosList, 0).findViewById(R.id.like).performClick();
		waitFor(() -> Globals.likes.containsKey("Shared Photos_" + Globals.photos.get(0).objectID));
		assertEquals(0.9f, open(main, main.adapter.photosList, 0).findViewById(R.id.like).getAlpha(), 0.01);
		assertEquals(0.5f, open(main, main.adapter.photosList, 1).findViewById(R.id.like).getAlpha(), 0.01);
	}
}
