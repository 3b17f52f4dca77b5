/*
 * Robolectric tests of the Social and Profile screens with the seeded users Alice, Bob, Carol,
 * Dave and Erin. Helpers select a tab, read list rows as text, click rows and press dialog
 * buttons. Each test logs in, moves through screens with `start`, and checks what the lists show
 * and what the server recorded. `SocialActivity.adapter` is static, so it always refers to the
 * most recently created Social screen.
 */
package com.melvefen.dropi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melvefen.dropi.objects.ProviderData;
import com.melvefen.dropi.support.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialProfileTest extends DropiTestCase {

	/** Selects the Social tab of the screen and waits for the packed data. */
	static SocialActivity social(Activity from, int tab) throws Exception {
		// The tab change starts the next screen, which `start` then builds. The wait ends once the
		// suggestions list has an adapter, taken as the sign that the data has loaded.
		from.getActionBar().setSelectedNavigationItem(tab);
		SocialActivity s = (SocialActivity) start(from);
		waitFor(() -> SocialActivity.adapter.suggestionsList.getAdapter() != null);
		return s;
	}

	/** The texts of a list's rows, as its adapter makes them, "|" after each row. */
	static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		// Each row view is built fresh with `getView(i, null, list)`, so no layout pass is needed.
		// A list without an adapter gives "". For example, two rows give "Bob\n…|Carol\n…|".
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			b.append(texts(list.getAdapter().getView(i, null, list))).append('|');
		}
		return b.toString();
	}

	static void click(ListView list, int position) {
		// The row's position is also passed as its id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}


	/** Presses the latest dialog's positive button and returns the message of the next dialog. */
	static String confirm() throws Exception {
		// The dialog is captured before the click so the wait can detect a different, newer
		// dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void addFriend(ProfileActivity p) throws Exception {
		// The add button must be visible before the click, and the confirmation must read as a
		// sent request.
		assertEquals(View.VISIBLE, p.findViewById(R.id.add_friends).getVisibility());
		p.findViewById(R.id.add_friends).performClick();
		assertEquals(p.getString(R.string.friend_request_sent), confirm());
	}

	@Test
	public void socialShowsPackedDataAndOpensFeedItemsPeopleAndMyProfile() throws Exception {
		SocialActivity s = social(login("alice@example.com"), 1);
		String feed = rows(SocialActivity.adapter.socialList);
		// `split` drops the trailing empty string after the last "|", so 4 means exactly four
		// rows.
		assertEquals(feed, 4, feed.split("\\|").length);
		assertTrue(feed, feed.startsWith("Bob\n") && feed.contains("Old Cathedral") && feed.contains("Meet me at the fountain"));
		// A message whose scope is limited to Dave's friends must not reach Alice, who is not
		// Dave's friend yet.
		assertTrue(!feed.contains("Only for Dave's friends"));
		assertTrue(rows(SocialActivity.adapter.friendList).matches("Bob\n[^|]*\\|Carol\n[^|]*\\|"));
		assertTrue(rows(SocialActivity.adapter.invitationList).matches("Dave\n[^|]*\\|"));
		assertTrue(rows(SocialActivity.adapter.suggestionsList).matches("Erin\n[^|]*\\|"));

		click(SocialActivity.adapter.socialList, 0);
		PlaceDetailsActivity place = (PlaceDetailsActivity) start(s);
		assertEquals("Old Cathedral", place.place.title);

		click(SocialActivity.adapter.friendList, 1);
		ProfileActivity carol = (ProfileActivity) start(s);
		assertEquals("Carol", text(carol, R.id.user_name));
		// The profile's friends list sits on the fifth page, index 4, of its pager adapter.
		ListView friends = (ListView) carol.adapter.views.get(4).findViewById(R.id.friends_list);
		waitFor(() -> rows(friends).length() > 0);
		assertTrue(rows(friends).matches("Alice\n[^|]*\\|Erin\n[^|]*\\|"));

		shadowOf(s).clickMenuItem(R.id.action_profile);
		assertEquals("Alice", text(start(s), R.id.user_name));
	}

	@Test
	public void invitesByEmailAndFacebook() throws Exception {
		SocialActivity s = social(login("alice@example.com"), 1);
		View page = SocialActivity.adapter.views.get(1);
		page.findViewById(R.id.add_friends).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.add_friend_icons).getVisibility());

		page.findViewById(R.id.recommend_mail).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.email_alert_text)).setText("newcomer@example.org");
		assertEquals("Your invitation was successfully sent!", confirm());
		// The server's outbox records each mail sent, so an invalid address must leave it at one
		// entry.
		assertEquals(1, server.outbox.size());
		assertTrue(server.outbox.get(0), server.outbox.get(0).startsWith("To: newcomer@example.org | Alice "));

		page.findViewById(R.id.recommend_mail).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.email_alert_text)).setText("newcomer@");
		assertEquals("Please enter a valid e-mail address.", confirm());
		assertEquals(1, server.outbox.size());

		page.findViewById(R.id.recommend_fb).performClick();
		Activity picker = start(s);
		ListView list = (ListView) picker.findViewById(R.id.friend_picker_list);
		// Checking rows 0 and 2 selects two friends, whose ids appear joined by a comma in the
		// request.
		list.setItemChecked(0, true);
		list.setItemChecked(2, true);
		picker.findViewById(R.id.friend_picker_done).performClick();
		String request = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(request, request.contains("to: 100001,100003") && request.contains(s.getString(R.string.friend_invite_text)));
	}

	@Test
	public void profileShowsLikesAndFriendsAndOpensTheLikedItem() throws Exception {
		MainActivity main = login("alice@example.com");
		// Alice likes the second nearby photo, so the profile's first liked photo is not the Nearby list's first.
		ProviderData liked = Globals.photos.get(1);
		assertNotEquals(liked.title, Globals.photos.get(0).title);
		click(main.adapter.photosList, 1);
		start(main).findViewById(R.id.like).performClick();
		waitFor(() -> !Globals.likes.isEmpty());

		SocialActivity s = social(main, 1);
		shadowOf(s).clickMenuItem(R.id.action_profile);
		ProfileActivity me = (ProfileActivity) start(s);
		assertEquals("Alice", text(me, R.id.user_name));
		assertEquals(View.VISIBLE, me.findViewById(R.id.logout).getVisibility());
		// On Alice's own profile, logout shows and adding a friend is hidden. On Bob's profile
		// both are hidden because he is already her friend.
		assertEquals(View.GONE, me.findViewById(R.id.add_friends).getVisibility());
		ListView friends = (ListView) me.adapter.views.get(4).findViewById(R.id.friends_list);
		waitFor(() -> rows(me.adapter.photosList).length() > 0 && rows(friends).length() > 0);
		assertTrue(rows(me.adapter.photosList).matches(liked.title + "\n[^|]*\\|"));
		// Only the photo was liked, so the other three liked lists must be empty.
		assertEquals("", rows(me.adapter.eventsList) + rows(me.adapter.placesList) + rows(me.adapter.messagesList));
		assertTrue(rows(friends).matches("Bob\n[^|]*\\|Carol\n[^|]*\\|"));

		click(me.adapter.photosList, 0);
		PhotoDetailsActivity opened = (PhotoDetailsActivity) start(me);
		assertEquals(liked.title, text(opened, R.id.photo_title));
		assertEquals(liked.subtitle, text(opened, R.id.photo_subtitle));

		click(friends, 0);
		ProfileActivity bob = (ProfileActivity) start(me);
		assertEquals("Bob", text(bob, R.id.user_name));
		assertEquals(View.GONE, bob.findViewById(R.id.logout).getVisibility());
		assertEquals(View.GONE, bob.findViewById(R.id.add_friends).getVisibility());
		ListView bobsFriends = (ListView) bob.adapter.views.get(4).findViewById(R.id.friends_list);
		waitFor(() -> rows(bob.adapter.placesList).length() > 0 && rows(bobsFriends).length() > 0);
		assertTrue(rows(bob.adapter.placesList).matches("Old Cathedral\n[^|]*\\|"));
		assertTrue(rows(bobsFriends).matches("Alice\n[^|]*\\|Dave\n[^|]*\\|"));
	}

	@Test
	public void addingFriendsInvitesOrBefriendsAndLogoutForgetsTheLogin() throws Exception {
		SocialActivity s = social(login("alice@example.com"), 1);
		click(SocialActivity.adapter.invitationList, 0);
		ProfileActivity dave = (ProfileActivity) start(s);
		// Dave had invited Alice, so adding him accepts and makes them friends. Erin had not, so
		// she receives an invitation instead.
		addFriend(dave); // Dave asked first: now friends
		click(SocialActivity.adapter.suggestionsList, 0);
		addFriend((ProfileActivity) start(s)); // Erin gets an invitation

		// Index 2 is the Social tab of the profile screen's five-tab bar.
		s = social(dave, 2);
		assertTrue(rows(SocialActivity.adapter.friendList).contains("Dave\n"));
		assertEquals("", rows(SocialActivity.adapter.invitationList) + rows(SocialActivity.adapter.suggestionsList));

		shadowOf(s).clickMenuItem(R.id.action_profile);
		ProfileActivity me = (ProfileActivity) start(s);
		me.findViewById(R.id.logout).performClick();
		assertNull(Globals.token);
		assertNull(Globals.userID);
		assertNull(Globals.currentUser);
		assertTrue(Globals.events.isEmpty() && !Globals.nearbyDataLoaded);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TaggeoPrefs", 0);
		// An absent key would make this "nullnull". An empty result means both values are stored
		// as empty strings.
		assertEquals("", prefs.getString("email", null) + prefs.getString("password", null));
		LoginActivity login = (LoginActivity) start(me);
		assertNotEquals(View.VISIBLE, login.findViewById(R.id.main_loading_status).getVisibility());
		assertEquals("", text(login, R.id.email));

		// Erin sees the invitation Alice sent earlier.
		social(login("erin@example.com"), 1);
		assertTrue(rows(SocialActivity.adapter.invitationList).matches("Alice\n[^|]*\\|"));
	}

	@Test
	public void savedLoginLogsInAgain() throws Exception {
		login("alice@example.com");
		String first = Globals.token;
		// With the token cleared, a new login screen logs in again from the saved email and
		// password. The new token must differ and `MainActivity` must be started.
		Globals.token = null;
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> Globals.token != null);
		assertNotEquals(first, Globals.token);
		assertEquals("alice@example.com", text(again, R.id.email));
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
