/*
 * Robolectric tests for the routes screens: listing, searching and filtering store routes and the
 * user's own routes, map search by place name, route and point details, the route map, and the
 * service that notifies near a point of one of the user's routes. A shadow geocoder answers
 * place-name lookups with whatever the test put in its static answer list. openRoutes reaches the
 * routes screen through the Nearby action bar, and tap opens a row's screen the way start does.
 */
package com.melvefen.dropi;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.melvefen.dropi.support.Globals;
import com.melvefen.dropi.support.NearbyRoutePointObserverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoutesTest.AnsweringGeocoder.class)
public class RoutesTest extends DropiTestCase {

	/** The device's geocoder: answers a place name with the addresses the test gives. */
	@Implements(Geocoder.class)
	public static class AnsweringGeocoder {
		/**
		 * Static, so it outlives a test; a test that relies on it clears and fills it first.
		 */
		static List<Address> answer = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			// Name and max are ignored, and the same list comes back for any query.
			return answer;
		}
	}

	/**
	 * Picks the Routes tab of the Nearby screen (Nearby first, so that a second pick opens it again)
	 * and waits until the routes screen lists my routes.
	 */
	static RoutesActivity openRoutes(MainActivity main) throws Exception {
		main.getActionBar().setSelectedNavigationItem(0);
		main.getActionBar().setSelectedNavigationItem(2);
		RoutesActivity r = (RoutesActivity) start(main);
		// The wait ends when my routes list has one row, the test user's single own route.
		waitFor(() -> count(r, R.id.my_routes_list) == 1);
		return r;
	}

	static int count(Activity a, int list) {
		return ((ListView) a.findViewById(list)).getCount();
	}

	/** Taps row pos of a list and starts the screen it asks for. */
	static Activity tap(Activity a, int list, int pos) throws Exception {
		ListView l = (ListView) a.findViewById(list);
		// As in the details tests, a fresh row view is built at pos and clicked.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		return start(a);
	}

	static Activity myRouteDetails() throws Exception {
		return tap(openRoutes(login("alice@example.com")), R.id.my_routes_list, 0);
	}

	/** The search intent that the system hands to the singleTop routes screen through onNewIntent. */
	static Intent search(String query) {
		return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
	}


	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The texts of the notifications shown now. */
	static String notified() {
		StringBuilder b = new StringBuilder();
		for (Notification n : shadowOf(notifications()).getAllNotifications()) {
			// Each notification adds its content text and a newline, so with none shown the result
			// is an empty string.
			b.append(shadowOf(n).getContentText()).append('\n');
		}
		return b.toString();
	}

	@Test
	public void listsFiltersSearchesTheMapAndOpensARoute() throws Exception {
		RoutesActivity r = openRoutes(login("alice@example.com"));
		// Three store routes lie near the simulated fix; the query Seaside leaves one store route
		// and none of my own, and an empty search restores both lists.
		assertEquals(3, count(r, R.id.store_routes_list));
		assertTrue(texts(r.findViewById(R.id.my_routes_list)).contains("Old Town Highlights"));
		SearchView sv = (SearchView) shadowOf(r).getOptionsMenu().findItem(R.id.action_search).getActionView();
		sv.setQuery("Seaside", true);
		assertEquals(1, count(r, R.id.store_routes_list));
		assertEquals(0, count(r, R.id.my_routes_list));
		r.onNewIntent(search(""));
		assertEquals(3, count(r, R.id.store_routes_list));
		assertEquals(1, count(r, R.id.my_routes_list));

		Address madrid = new Address(Locale.US);
		madrid.setLatitude(40.4168);
		madrid.setLongitude(-3.7038);
		AnsweringGeocoder.answer.clear();
		AnsweringGeocoder.answer.add(madrid);
		// The map search stores the geocoder's answer as Globals.customLocation; Done hides the
		// panel and the lists reload for that location, leaving one store route.
		shadowOf(r).clickMenuItem(R.id.action_mapsearch);
		assertEquals(View.VISIBLE, shown(r, R.id.map_search));
		((EditText) r.findViewById(R.id.map_search_box)).setText("Madrid");
		r.findViewById(R.id.map_search_button).performClick();
		assertEquals(40.4168, Globals.customLocation.latitude, 1e-9);
		r.findViewById(R.id.map_search_done_button).performClick();
		assertEquals(View.GONE, shown(r, R.id.map_search));
		// Reloading is asynchronous, hence the wait; my routes still number one.
		waitFor(() -> count(r, R.id.store_routes_list) == 1);
		assertEquals("Far Away Tour", Globals.storeRoutes.get(0).title);
		assertEquals(1, Globals.myRoutes.size());

		RouteDetailsActivity d = (RouteDetailsActivity) tap(r, R.id.store_routes_list, 0);
		assertEquals("Far Away Tour", text(d, R.id.route_title));
	}

	@Test
	public void storeRouteSendsToTheStoreAndMyRouteShowsItsPoints() throws Exception {
		MainActivity main = login("alice@example.com");
		Activity d = tap(openRoutes(main), R.id.store_routes_list, 1);
		assertEquals("Seaside Ride", text(d, R.id.route_title));
		assertEquals(View.VISIBLE, shown(d, R.id.route_html_description));
		assertEquals(View.GONE, shown(d, R.id.route_description));
		assertEquals(View.GONE, shown(d, R.id.view_route_list));
		assertEquals(1, ((ViewPager) d.findViewById(R.id.view_pager)).getAdapter().getCount());
		d.findViewById(R.id.get_route_container).performClick();
		Intent buy = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		// The get button opens the store's buy page in a view intent carrying the route id, user
		// id and token as query parameters.
		assertEquals(Globals.serverURL + "/index.php/store/buyRoute?route_id=2&user_id=1&token=" + Globals.token, buy.getDataString());

		// Nothing is bought: opening the routes screen again lists the same routes, each once.
		d = tap(openRoutes(main), R.id.my_routes_list, 0);
		assertEquals(3, Globals.storeRoutes.size());
		assertEquals(1, Globals.myRoutes.size());
		assertEquals("Old Town Highlights", text(d, R.id.route_title));
		assertEquals("The best corners of the old town", text(d, R.id.route_description));
		// An owned route hides the get button and shows the point list and map buttons, and its
		// pager holds 3 pages where the store route's held 1.
		assertEquals(View.GONE, shown(d, R.id.get_route_container));
		assertEquals(View.VISIBLE, shown(d, R.id.view_route_list));
		assertEquals(View.VISIBLE, shown(d, R.id.view_route_map));
		assertEquals(3, ((ViewPager) d.findViewById(R.id.view_pager)).getAdapter().getCount());
	}

	@Test
	public void pointListOpensAPointWithItsImagesAndDirections() throws Exception {
		Activity d = myRouteDetails();
		d.findViewById(R.id.view_route_list).performClick();
		Activity list = start(d);
		// The own route has three points, so row 1 opens the second.
		assertEquals(3, count(list, R.id.route_points_list));
		assertTrue(texts(list.findViewById(R.id.route_points_list)).contains("Harbour"));
		Activity p = tap(list, R.id.route_points_list, 1);
		assertEquals("Rooftop View", text(p, R.id.route_point_title));
		assertEquals(View.VISIBLE, shown(p, R.id.route_point_html_description));
		assertEquals(View.GONE, shown(p, R.id.route_point_description));
		assertEquals(1, ((ViewPager) p.findViewById(R.id.view_pager)).getAdapter().getCount());
		shadowOf(p).clickMenuItem(R.id.action_directions);
		Intent way = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, way.getAction());
		// Directions run from the simulated fix to the point at 41.387, 2.17.
		assertEquals("http://maps.google.com?saddr=41.3851,2.1734&daddr=41.387,2.17&directionsmode=transit", way.getDataString());
	}

	@Test
	public void routeMapShowsAMarkerWithItsIconPerPoint() throws Exception {
		Activity d = myRouteDetails();
		d.findViewById(R.id.view_route_map).performClick();
		Activity m = start(d);
		ViewGroup rows = (ViewGroup) ((ViewGroup) m.getFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
		// Splitting the rows' text on the icon mark gives four pieces once all three point rows
		// carry it: three pieces ending before a mark and the final newline.
		waitFor(() -> texts(rows).split(" \\[icon\\]").length == 4);
		assertEquals(4, rows.getChildCount());
		assertEquals("Main Square - Start here [icon]", ((TextView) rows.getChildAt(1)).getText().toString());
		assertEquals("Harbour - End at the sea [icon]", ((TextView) rows.getChildAt(3)).getText().toString());
	}

	@Test
	public void serviceNotifiesNearAPointOfMyRoute() throws Exception {
		// A fresh process: the service keeps its location set-up in static fields.
		ReflectionHelpers.setStaticField(NearbyRoutePointObserverService.class, "isInitialized", false);
		ReflectionHelpers.setStaticField(NearbyRoutePointObserverService.class, "lastLocation", null);
		MainActivity main = login("alice@example.com");
		// Logging in starts the service; its intent is taken here and used to build the service
		// after the routes have loaded, so the points to watch exist.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		openRoutes(main);
		ServiceController<NearbyRoutePointObserverService> s = Robolectric.buildService(NearbyRoutePointObserverService.class, service).create().startCommand(0, 1);
		// The simulated fix lies near the first point, so the started service notifies on its own.
		waitFor(() -> notified().length() > 0);
		assertEquals("You are near a route point: Main Square. Check it out now on Taggeo!\n", notified());
		// The location updates end with the service that took them.
		s.destroy();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// After destroy the location manager must hold no listeners, so the service has removed
		// the ones it registered.
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void filterMatchesTheRouteTextCaseSensitively() throws Exception {
		RoutesActivity r = openRoutes(login("alice@example.com"));
		// Matching is case-sensitive, so lower-case seaside finds nothing; Dave matches only the
		// own route, and estimated_time matches every route, so the filtered text of each route
		// contains that word.
		r.onNewIntent(search("seaside"));
		assertEquals(0, count(r, R.id.store_routes_list));
		r.onNewIntent(search("Dave"));
		assertEquals(0, count(r, R.id.store_routes_list));
		assertEquals(1, count(r, R.id.my_routes_list));
		r.onNewIntent(search("estimated_time"));
		assertEquals(3, count(r, R.id.store_routes_list));
		assertEquals(1, count(r, R.id.my_routes_list));
	}

	@Test
	public void notifiesWithin250MetresOncePerPoint() throws Exception {
		openRoutes(login("alice@example.com"));
		// Main Square is at 41.3852, 2.1735; these are 252 m and 248 m south of it.
		NearbyRoutePointObserverService.updateLocation(at(41.3852 - 252 / 111030.0, 2.1735));
		// 252 m south is 252 / 111030 ≈ 0.00227 degrees of latitude; beyond 250 m nothing is
		// shown, and at 248 m the point's notification appears.
		assertEquals("", notified());
		NearbyRoutePointObserverService.updateLocation(at(41.3852 - 248 / 111030.0, 2.1735));
		assertTrue(notified().contains("Main Square"));
		// After clearing, standing on the point itself notifies nothing again, so a point notifies
		// once; a different point, Rooftop View, still notifies.
		notifications().cancelAll();
		NearbyRoutePointObserverService.updateLocation(at(41.3852, 2.1735));
		assertEquals("", notified());
		NearbyRoutePointObserverService.updateLocation(at(41.387, 2.17));
		assertTrue(notified().contains("Rooftop View"));
	}

	static Location at(double lat, double lon) {
		// A bare fix with no time or accuracy, passed straight to the static updateLocation
		// instead of through the location manager.
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}
}
