/*
 * Checks that each screen with tabs has the expected tab bar, where each tab's label names the
 * screen it starts. Main, Social and Routes have three tabs, and Map and Profile have five. The
 * test builds each screen after logging in, then selects every tab and reads the next started
 * activity.
 */
package com.melvefen.dropi;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsTest extends DropiTestCase {

	@Test
	public void everyTabOpensTheScreenItNames() throws Exception {
		login("alice@example.com");
		List<Class<?>> three = Arrays.<Class<?>>asList(MainActivity.class, SocialActivity.class, RoutesActivity.class);
		List<Class<?>> five = Arrays.<Class<?>>asList(MainActivity.class, MapActivity.class, SocialActivity.class, ProfileActivity.class, RoutesActivity.class);
		for (Class<?> screen : Arrays.<Class<?>>asList(MainActivity.class, SocialActivity.class, RoutesActivity.class, MapActivity.class, ProfileActivity.class)) {
			List<Class<?>> tabs = three.contains(screen) ? three : five;
			Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
			ActionBar bar = a.getActionBar();
			// The screen's own tab must be selected at start, and creating the screen must not
			// start another activity.
			int own = tabs.indexOf(screen);
			assertEquals(screen.getName(), tabs.size(), bar.getTabCount());
			assertEquals(screen.getName(), own, bar.getSelectedNavigationIndex());
			assertNull(screen.getName(), shadowOf(a).getNextStartedActivity());
			// Every other tab, then the screen's own one, which opens nothing.
			for (int i = 1; i <= tabs.size(); i++) {
				// Visits the others first and the own tab last. For example, Social in the
				// three-tab bar has `own` = 1, so `t` runs 2, 0, 1.
				int t = (own + i) % tabs.size();
				String where = screen.getSimpleName() + " tab " + t;
				Class<?> named = tabs.get(t);
				// Tab labels are the class name without "Activity", except the main screen, whose
				// tab reads "Nearby".
				assertEquals(where, named == MainActivity.class ? "Nearby" : named.getSimpleName().replace("Activity", ""), bar.getTabAt(t).getText().toString());
				bar.setSelectedNavigationItem(t);
				Intent next = shadowOf(a).getNextStartedActivity();
				if (t == own) {
					// Selecting the tab that is already shown starts nothing.
					assertNull(where, next);
				} else {
					assertEquals(where, named.getName(), next.getComponent().getClassName());
				}
			}
		}
	}
}
