/*
 * Robolectric tests for the app's networking and parsing rules, run against the local test server.
 * `Seen` records every delegate callback as a string in arrival order. `run`, `call` and `refusal`
 * drive `PostRequest` and `HttpWrapper` and then poll that list with `waitFor` until the expected
 * number of callbacks has arrived. Several tests set `Globals.userID` and `Globals.token` before
 * posting, because the requests read them from there to build the form.
 */
package com.melvefen.dropi;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvefen.dropi.objects.Event;
import com.melvefen.dropi.objects.Message;
import com.melvefen.dropi.objects.Photo;
import com.melvefen.dropi.objects.Place;
import com.melvefen.dropi.objects.ProviderData;
import com.melvefen.dropi.support.Globals;
import com.melvefen.dropi.support.HttpWrapper;
import com.melvefen.dropi.support.ImageDownloader;
import com.melvefen.dropi.support.MarkerImageDownloader;
import com.melvefen.dropi.support.PostRequest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends DropiTestCase {

	/** Writes down every callback of the app's delegates, in order. */
	static class Seen extends ArrayList<String> implements PostRequest.PostRequestDelegate, PostRequest.PostRequestDelegateImp,
			ImageDownloader.ImageDownloaderDelegate, ProviderData.ProviderDataDelegate {
		public void onRequestCompleted(String s, String id) {
			add("completed " + id + ": " + s);
		}

		public void onRequestError(String s, String id) {
			add("error " + id + ": " + s);
		}

		public void onSuccess(String s, String id) {
			add("success " + id + ": " + s);
		}

		public void onFailure(String s, String id) {
			add("failure " + id + ": " + s);
		}

		public void onImageLoaded(Bitmap b, String id, Object extra) {
			add("loaded " + id);
		}

		public void onImageError(String s, String id, Object extra) {
			add("image error " + id + ": " + s);
		}

		public void onLikeSuccessful(String s) {
			add(s);
		}

		public void onLikeError(String s) {
			add("like error: " + s);
		}
	}

	/**
	 * Both delegate fields point at the same recorder, so one request yields exactly two entries:
	 * "completed" then "success" on a 200, or "error" then "failure" otherwise.
	 */
	static Seen run(PostRequest r) throws Exception {
		Seen seen = new Seen();
		r.delegate = seen;
		r.delegateImp = seen;
		r.execute();
		waitFor(() -> seen.size() == 2);
		return seen;
	}

	/**
	 * Reads the arguments as key, value pairs. A repeated key keeps its last value, and an odd
	 * count throws `ArrayIndexOutOfBoundsException` at the unpaired key.
	 */
	static HashMap<String, String> map(String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Posts through the app's HttpWrapper and returns the backend's reply. */
	static JSONObject call(boolean v3, String method, String... kv) throws Exception {
		Seen seen = new Seen();
		if (v3) {
			HttpWrapper.postV3(method, map(kv), seen);
		} else {
			HttpWrapper.post(method, map(kv), seen);
		}
		waitFor(() -> seen.size() == 1);
		assertTrue(seen.get(0), seen.get(0).startsWith("success " + method + ": "));
		// The prefix is "success " (8 chars), the method and ": " (2 chars). For "login" that is 5
		// + 10 = 15 characters, leaving only the JSON body.
		return new JSONObject(seen.get(0).substring(method.length() + 10));
	}

	static String refusal(boolean v3, String method, String... kv) throws Exception {
		JSONObject reply = call(v3, method, kv);
		assertEquals(reply.toString(), "error", reply.getString("result"));
		// Asserts the reply is a refusal and returns its human-readable reason for exact
		// comparison.
		return reply.getString("reason");
	}

	@Test
	public void postRequestReportsItsBodyOrItsErrorToBothDelegates() throws Exception {
		HashMap<String, String> values = map("email", "alice@example.com", "password", "secret");
		PostRequest login = new PostRequest(server.url() + "/index.php/api/login", values, "login");
		// The constructor leaves the caller's map empty, and the test relies on that.
		assertTrue(values.isEmpty());
		Seen seen = run(login);
		// The body is cut from the first entry and must reappear verbatim in the second, proving
		// both delegates got the same text.
		String body = seen.get(0).substring("completed login: ".length());
		assertEquals("success login: " + body, seen.get(1));
		// These globals are copied into the next request's form, checked below as `userid`,
		// `user_id` and `token`.
		Globals.userID = "1";
		Globals.token = new JSONObject(body).getString("token");

		// Any status but 200, even 201, is an error; the form carries the user's id and token.
		final List<String> sent = new ArrayList<String>();
		// Port 0 lets the OS choose a free port, read back with `getAddress().getPort()`.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", ex -> {
			sent.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The declared length 2 matches the two bytes of "{}" written next.
			ex.sendResponseHeaders(201, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		other.start();
		try {
			seen = run(new PostRequest("http://127.0.0.1:" + other.getAddress().getPort() + "/x", map("a", "b"), "created"));
		} finally {
			// Stopping in `finally` frees the port even when the request or the wait fails.
			other.stop(0);
		}
		// The reported message ends with the HTTP reason phrase for 201, "Created".
		assertEquals(Arrays.asList("error created: Could not complete request: Created", "failure created: Could not complete request: Created"), seen);
		// The form is split on "&" and checked with `containsAll`, so parameter order does not
		// matter.
		assertTrue(sent.get(0), Arrays.asList(sent.get(0).split("&")).containsAll(Arrays.asList("a=b", "userid=1", "user_id=1", "token=" + Globals.token)));

		PostRequest put = new PostRequest();
		put.url = server.url() + "/index.php/api/login";
		put.method = "PUT";
		put.identifier = "put";
		// Only methods the request knows are sent. "PUT" is reported through both delegates
		// instead of reaching the server.
		assertEquals(Arrays.asList("error put: An unknown network method was specified.", "failure put: An unknown network method was specified."), run(put));

		PostRequest nowhere = new PostRequest();
		nowhere.identifier = "nowhere";
		// A request with no `url` set fails before any connection, still through both delegates.
		assertEquals(Arrays.asList("error nowhere: PostRequest - URL can't be null", "failure nowhere: PostRequest - URL can't be null"), run(nowhere));
	}

	interface Parser {
		ProviderData parse(JSONObject row) throws JSONException;
	}

	@Test
	public void parsersNeedTheProviderKeysAndANumericPosition() throws Exception {
		// All four parsers must accept the same row shape. The nested `data` is a JSON string, and
		// it has no `lat`, so `lat` must come out as 0.
		for (Parser p : new Parser[] { Event::fromJSON, Place::fromJSON, Photo::fromJSON, Message::fromJSON }) {
			JSONObject row = new JSONObject().put("provider_type", "events").put("provider_id", "1").put("color", "#E67E22")
					.put("provider_name", "City Events").put("data", "{\"id\":\"7\",\"title\":\"T\",\"lon\":2.5}");
			ProviderData d = p.parse(row);
			assertEquals("T", d.title);
			assertEquals(0, d.lat, 0);
			assertEquals(2.5, d.lon, 0);
			for (String key : new String[] { "provider_type", "provider_id", "color", "provider_name", "data" }) {
				try {
					// The row is copied through `toString` so the original stays complete for the
					// next key. In org.json, `put(key, null)` removes the key.
					p.parse(new JSONObject(row.toString()).put(key, null));
					fail("parsed without " + key);
				} catch (JSONException expected) {
				}
			}
			try {
				// The last check mutates `row` itself, which is safe because the row is rebuilt on
				// the next loop pass.
				p.parse(row.put("data", "{\"id\":\"7\",\"lat\":\"north\"}"));
				fail("parsed a lat that is not a number");
			} catch (JSONException expected) {
			}
		}
	}

	@Test
	public void globalsHelpersGiveNullOrZeroForMissingValuesAndTheIconUrl() throws Exception {
		JSONObject o = new JSONObject().put("s", "x").put("n", JSONObject.NULL).put("bad", "abc");
		// `JSONObject.NULL` and an absent key both give null. For doubles, an absent key gives 0,
		// a word throws, and only the `safe` variant turns the word into 0.
		assertEquals("x", Globals.getStringFromObject(o, "s"));
		assertEquals(null, Globals.getStringFromObject(o, "n"));
		assertEquals(null, Globals.getStringFromObject(o, "missing"));
		assertEquals(0, Globals.getDoubleFromObject(o, "missing"), 0);
		assertEquals(0, Globals.safeGetDoubleFromObject(o, "bad"), 0);
		try {
			Globals.getDoubleFromObject(o, "bad");
			fail("a word read as a number");
		} catch (JSONException expected) {
		}

		ProviderData d = new ProviderData();
		// The icon URL is built from the provider's "types" value. Here "places" becomes
		// /icons/places.png on the test server.
		d.provider = new JSONObject().put("types", "places");
		String icon = Globals.getIconForTypology(d);
		assertEquals(server.url() + "/icons/places.png", icon);
		HttpURLConnection c = (HttpURLConnection) new URL(icon).openConnection();
		assertEquals("image/png", c.getContentType());
		try (InputStream in = c.getInputStream()) {
			// The first four bytes are the standard PNG signature, read as ISO-8859-1 so byte 0x89
			// maps to one char.
			assertEquals("\u0089PNG", new String(in.readNBytes(4), StandardCharsets.ISO_8859_1));
		}

		// The bitmap is encoded as JPEG: 0xFF 0xD8 is the JPEG start-of-image marker.
		byte[] jpeg = Globals.getBytesFromBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertEquals(0xFF, jpeg[0] & 0xFF);
		assertEquals(0xD8, jpeg[1] & 0xFF);
	}

	@Test
	public void backendRefusesBadRequestsWithAReasonAndTogglesLikes() throws Exception {
		assertEquals("Wrong password.", refusal(false, "login", "email", "alice@example.com", "password", "nope"));
		JSONObject login = call(false, "login", "email", "alice@example.com", "password", "secret");
		Globals.userID = "1";
		// A wrong token is refused through the v3 endpoint with a session message, and then the
		// real token is restored.
		Globals.token = "stale";
		assertEquals("Your session has expired. Please log in again.", refusal(true, "getStoreData", "requested_data", "events"));
		Globals.token = login.getString("token");

		// Provider id and internal id of one item, reused as the first four arguments of each item
		// request.
		String[] item = { "provider_id", "1", "provider_internal_id", "101" };
		// A comment of only a space counts as empty.
		assertEquals("Please write a comment first.", refusal(true, "addProviderDataComment", item[0], item[1], item[2], item[3], "comment", " "));
		assertEquals("Please write a message first.", refusal(false, "sendMessage", "lat", "41.3851", "lon", "2.1734", "scope", "public", "message", ""));
		assertEquals("Please choose at least one friend.", refusal(true, "sendRecommendationToFriends", item[0], item[1], item[2], item[3], "friends", "[]"));
		assertEquals("Please enter a valid e-mail address.", refusal(true, "sendEmailRecommendation", item[0], item[1], item[2], item[3], "email", "bob@"));
		assertEquals("Please enter a valid e-mail address.", refusal(false, "addFriend", "email", "bob"));

		JSONObject row = call(true, "getStoreData", "requested_data", "events", "lat", "41.3851", "lon", "2.1734").getJSONObject("data").getJSONArray("events").getJSONObject(0);
		ProviderData event = Event.fromJSON(row);
		Seen seen = new Seen();
		event.delegate = seen;
		// Liking the same item twice toggles it. The replies arrive as "like" then "unlike", each
		// waited for before the next call.
		assertTrue(event.like());
		waitFor(() -> seen.size() == 1);
		assertTrue(event.like());
		waitFor(() -> seen.size() == 2);
		assertEquals("like", new JSONObject(seen.get(0)).getString("action"));
		assertEquals("unlike", new JSONObject(seen.get(1)).getString("action"));
		// An `Event` built with no data returns false from `like`.
		assertFalse(new Event().like());
	}

	@Test
	public void markerIconsAreDownloadedOnceAndPicturesShown() throws Exception {
		String icon = server.url() + "/icons/events.png";
		Marker first = new Marker(new MarkerOptions().title("a"), () -> {});
		MarkerImageDownloader d = new MarkerImageDownloader();
		// The first request for an icon URL must download, so `shouldExecute` returns true.
		assertTrue(d.shouldExecute(icon, first));
		d.execute();
		waitFor(() -> first.toString().endsWith("[icon]"));
		Marker second = new Marker(new MarkerOptions().title("b"), () -> {});
		// The downloaded icon is shared across downloader instances: a new one gives the second
		// marker the icon at once and returns false.
		assertFalse(new MarkerImageDownloader().shouldExecute(icon, second));
		assertTrue(second.toString().endsWith("[icon]"));
		// `removeAll` empties that shared store, so the same URL must be downloaded again.
		new MarkerImageDownloader().removeAll();
		assertTrue(new MarkerImageDownloader().shouldExecute(icon, new Marker(new MarkerOptions(), () -> {})));

		Seen seen = new Seen();
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// Two downloads target one view. One file exists and one does not, giving one "loaded" and
		// one "image error" entry.
		for (String name : new String[] { "alice.png", "nobody.png" }) {
			ImageDownloader i = new ImageDownloader();
			i.url = server.url() + "/userphotos/" + name;
			i.identifier = name;
			i.target = view;
			i.delegate = seen;
			i.execute();
		}
		waitFor(() -> seen.size() == 2);
		assertNotNull(view.getDrawable());
		assertEquals("loaded alice.png", seen.get(0));
		assertTrue(seen.get(1), seen.get(1).startsWith("image error nobody.png: "));
	}
}
