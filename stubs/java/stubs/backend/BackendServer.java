/*
 * Stands in for the app's HTTP backend (the server that Globals.serverURL names), which can't be
 * had here. A small server on 127.0.0.1, seeded from stubs/seed.json (read from the working
 * directory), keeping every change in memory. It answers the calls the app posts to
 * /index.php/api/NAME and /index.php/api_v3/NAME, the picture upload, and serves the PNGs of
 * stubs/pictures under /userphotos/NAME and /icons/TYPES.png. Mail never leaves the machine: it
 * goes to the outbox, which is logged. There is no store page: nothing here grants a purchase.
 * Alone: java -cp CLASSES:android-all.jar stubs.backend.BackendServer [port]
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer implements HttpHandler {
	static final double NEARBY_KM = 5, ROUTES_KM = 50;
	static final List<String> TYPES = Arrays.asList("events", "places", "photos", "messages");
	static final List<String> LINKS = Arrays.asList("image", "image_url", "url");
	static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");

	/** Mails "sent", newest last. */
	public final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());

	final HttpServer server;
	final String url;
	final File pictures = new File("stubs/pictures");
	final SecureRandom random = new SecureRandom();
	final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	final Set<String> requests = new LinkedHashSet<String>();
	final Map<String, JSONObject> providers = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> items = new LinkedHashMap<String, JSONObject>();
	// Likes, messages posted and recommendations, oldest first: {action, user, item, to?}
	final List<JSONObject> activity = new ArrayList<JSONObject>();
	final Map<String, JSONArray> comments = new HashMap<String, JSONArray>();
	final Map<String, Integer> views = new HashMap<String, Integer>();
	final Map<String, String> tokens = new HashMap<String, String>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final JSONArray routes;
	int nextId = 1000;

	BackendServer(int port) throws IOException {
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/seed.json").toPath()), StandardCharsets.UTF_8));
			for (JSONObject u : list(seed.getJSONArray("users"))) {
				users.put(u.getString("id"), u);
			}
			JSONArray f = seed.getJSONArray("friendships");
			for (int i = 0; i < f.length(); i++) {
				link(f.getJSONArray(i).getString(0), f.getJSONArray(i).getString(1));
			}
			for (JSONObject r : list(seed.getJSONArray("requests"))) {
				requests.add(r.getString("from") + ">" + r.getString("to"));
			}
			for (JSONObject p : list(seed.getJSONArray("providers"))) {
				providers.put(p.getString("provider_id"), p);
			}
			for (JSONObject it : list(seed.getJSONArray("items"))) {
				String id = it.getJSONObject("data").getString("id");
				items.put(it.getString("provider_id") + "/" + id, it);
				nextId = Math.max(nextId, Integer.parseInt(id) + 1);
				if (it.has("author")) {
					activity.add(new JSONObject().put("action", "message").put("user", it.getString("author")).put("item", it.getString("provider_id") + "/" + id));
				}
			}
			for (JSONObject l : list(seed.getJSONArray("likes"))) {
				activity.add(new JSONObject().put("action", "like").put("user", l.getString("user")).put("item", l.getString("item")));
			}
			for (JSONObject c : list(seed.getJSONArray("comments"))) {
				commentsOf(c.getString("item")).put(new JSONObject().put("user", c.getString("user")).put("comment", c.getString("comment")));
			}
			routes = seed.getJSONArray("routes");
		} catch (JSONException e) {
			throw new IOException("stubs/seed.json: " + e.getMessage(), e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", this);
	}

	/** Starts a server on 127.0.0.1 (port 0: a free one) with the seed of stubs/seed.json. */
	public static BackendServer start(int port) throws IOException {
		BackendServer b = new BackendServer(port);
		b.server.start();
		return b;
	}

	public String url() {
		return url;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(b.url());
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/userphotos/") || path.startsWith("/icons/")) {
				picture(ex, path);
				return;
			}
			String[] p = path.replaceAll("^/+|/+$", "").split("/");
			if (p.length < 3 || !p[0].equals("index.php") || !(p[1].equals("api") || p[1].equals("api_v3"))) {
				log(ex.getRequestMethod() + " " + path + " -> 404");
				send(ex, 404, "text/plain", "Not found".getBytes());
				return;
			}
			JSONObject reply;
			String me = null;
			try {
				if (p[2].equals("uploadFile")) {
					me = p.length > 3 ? p[3] : null;
					reply = upload(p, ex.getRequestHeaders().getFirst("Content-Type"), body);
				} else {
					Map<String, String> q = form(ex.getRequestURI().getRawQuery());
					q.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
					me = q.get("userid");
					reply = call(p[2], q, me);
				}
			} catch (JSONException | RuntimeException e) {
				reply = error("The request was malformed: " + e.getMessage());
			}
			log(p[2] + " (user " + me + ") -> " + reply.optString("result") + (reply.has("reason") ? ": " + reply.optString("reason") : reply.has("action") ? ": " + reply.optString("action") : ""));
			send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	JSONObject call(String name, Map<String, String> q, String me) throws Exception {
		if (name.equals("login")) {
			JSONObject u = userByEmail(q.get("email"));
			if (u == null) {
				return error("No account uses that e-mail address.");
			}
			if (!u.getString("password").equals(q.get("password"))) {
				return error("Wrong password.");
			}
			String token = new BigInteger(130, random).toString(32);
			tokens.put(token, u.getString("id"));
			return ok().put("user", user(u.getString("id")).put("email", u.getString("email"))).put("token", token);
		}
		if (me == null || !me.equals(tokens.get(q.get("token")))) {
			return error("Your session has expired. Please log in again.");
		}
		switch (name) {
		case "getStoreData": {
			JSONObject data = new JSONObject();
			Double lat = num(q.get("lat")), lon = num(q.get("lon"));
			for (String k : keys(q.get("requested_data"))) {
				if (k.equals("routes") || k.equals("user_routes")) {
					data.put(k, routes(me, k.equals("user_routes"), lat, lon));
				} else if (TYPES.contains(k)) {
					data.put(k, nearby(me, k, lat, lon));
				} else {
					return error("Unknown data requested: " + k);
				}
			}
			return ok().put("data", data);
		}
		case "getPackedData": {
			JSONObject data = new JSONObject();
			for (String k : keys(q.get("requested_data"))) {
				if (k.equals("friends")) {
					data.put(k, users(friendsOf(me)));
				} else if (k.equals("social_feed")) {
					data.put(k, feed(me));
				} else if (k.equals("invites")) {
					Set<String> from = new LinkedHashSet<String>();
					for (String r : requests) {
						if (r.endsWith(">" + me)) {
							from.add(r.substring(0, r.indexOf('>')));
						}
					}
					data.put(k, users(from));
				} else if (k.equals("friend_suggestions")) {
					Set<String> s = new LinkedHashSet<String>();
					for (String f : friendsOf(me)) {
						for (String ff : friendsOf(f)) {
							if (!ff.equals(me) && !friendsOf(me).contains(ff) && !requests.contains(ff + ">" + me) && !requests.contains(me + ">" + ff)) {
								s.add(ff);
							}
						}
					}
					data.put(k, users(s));
				} else {
					return error("Unknown data requested: " + k);
				}
			}
			return ok().put("data", data);
		}
		case "like": {
			String key = q.get("provider_id") + "/" + q.get("id");
			if (!items.containsKey(key)) {
				return error("This item no longer exists.");
			}
			// The app encodes data once more than the form.
			JSONObject data = new JSONObject(URLDecoder.decode(q.get("data"), "UTF-8"));
			if (!data.optString("id").equals(q.get("id"))) {
				return error("The item data does not match the item.");
			}
			for (Iterator<JSONObject> it = activity.iterator(); it.hasNext();) {
				JSONObject a = it.next();
				if (a.getString("action").equals("like") && a.getString("user").equals(me) && a.getString("item").equals(key)) {
					it.remove();
					return ok().put("action", "unlike");
				}
			}
			activity.add(new JSONObject().put("action", "like").put("user", me).put("item", key));
			return ok().put("action", "like");
		}
		case "viewProviderData": {
			String key = q.get("provider_id") + "/" + q.get("id");
			if (!items.containsKey(key)) {
				return error("This item no longer exists.");
			}
			views.put(key, views.containsKey(key) ? views.get(key) + 1 : 1);
			return ok();
		}
		case "getProviderDataComments":
		case "addProviderDataComment": {
			String key = q.get("provider_id") + "/" + q.get("provider_internal_id");
			if (!items.containsKey(key)) {
				return error("This item no longer exists.");
			}
			if (name.equals("getProviderDataComments")) {
				return ok().put("data", commentRows(key));
			}
			String text = q.containsKey("comment") ? q.get("comment").trim() : "";
			if (text.isEmpty()) {
				return error("Please write a comment first.");
			}
			commentsOf(key).put(new JSONObject().put("user", me).put("comment", text));
			return ok().put("comments", commentRows(key));
		}
		case "sendMessage": {
			String text = q.containsKey("message") ? q.get("message").trim() : "";
			Double lat = num(q.get("lat")), lon = num(q.get("lon"));
			String scope = q.get("scope");
			if (text.isEmpty()) {
				return error("Please write a message first.");
			}
			if (lat == null || lon == null) {
				return error("We could not determine where you are.");
			}
			if (!"public".equals(scope) && !"all_friends".equals(scope)) {
				return error("Unknown message scope: " + scope);
			}
			String provider = null;
			for (JSONObject p : providers.values()) {
				if (provider == null && p.getString("provider_type").equals("messages")) {
					provider = p.getString("provider_id");
				}
			}
			int id = nextId++;
			String line = text.split("\n")[0];
			JSONObject data = new JSONObject().put("id", String.valueOf(id)).put("title", line.length() > 40 ? line.substring(0, 40) + "..." : line)
					.put("subtitle", text).put("start_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
					.put("lat", lat).put("lon", lon).put("premium", "0");
			items.put(provider + "/" + id, new JSONObject().put("provider_id", provider).put("author", me).put("scope", scope).put("data", data));
			activity.add(new JSONObject().put("action", "message").put("user", me).put("item", provider + "/" + id));
			return ok().put("message_id", id);
		}
		case "getLikes": {
			String target = q.get("target_id");
			if (!users.containsKey(target)) {
				return error("We could not find that user.");
			}
			JSONArray rows = new JSONArray();
			for (int i = activity.size() - 1; i >= 0; i--) {
				JSONObject a = activity.get(i);
				JSONObject it = items.get(a.getString("item"));
				if (a.getString("action").equals("like") && a.getString("user").equals(target) && it != null && visible(it, me)) {
					JSONObject p = providers.get(it.getString("provider_id"));
					String types = p.getString("provider_type");
					rows.put(new JSONObject().put("types", types).put("name", p.getString("provider_name")).put("color", p.getString("color"))
							.put("request_method", p.optString("request_method")).put("link", p.optString("link"))
							.put("json_descriptor", p.optString("json_descriptor")).put("default_icon", url + "/icons/" + types + ".png")
							.put("data", expand(it.getJSONObject("data")).toString()));
				}
			}
			return ok().put("data", rows);
		}
		case "getUserFriends": {
			if (!users.containsKey(q.get("friend_id"))) {
				return error("We could not find that user.");
			}
			return ok().put("friends", users(friendsOf(q.get("friend_id"))));
		}
		case "addFriendByID":
			return befriend(me, q.get("friend_id"));
		case "addFriend": {
			String email = q.containsKey("email") ? q.get("email").trim() : "";
			if (!EMAIL.matcher(email).matches()) {
				return error("Please enter a valid e-mail address.");
			}
			JSONObject u = userByEmail(email);
			if (u != null) {
				return befriend(me, u.getString("id"));
			}
			mail(email, users.get(me).getString("name") + " invites you to join them on the app.");
			return ok();
		}
		case "sendEmailRecommendation": {
			String email = q.containsKey("email") ? q.get("email").trim() : "";
			JSONObject it = items.get(q.get("provider_id") + "/" + q.get("provider_internal_id"));
			if (!EMAIL.matcher(email).matches()) {
				return error("Please enter a valid e-mail address.");
			}
			if (it == null) {
				return error("This item no longer exists.");
			}
			JSONObject d = expand(it.getJSONObject("data"));
			mail(email, users.get(me).getString("name") + " recommends " + d.optString("title") + (d.has("url") ? " " + d.getString("url") : ""));
			return ok();
		}
		case "sendRecommendationToFriends": {
			String key = q.get("provider_id") + "/" + q.get("provider_internal_id");
			JSONArray chosen = new JSONArray(q.containsKey("friends") && !q.get("friends").trim().isEmpty() ? q.get("friends") : "[]");
			Set<String> to = new LinkedHashSet<String>();
			for (int i = 0; i < chosen.length(); i++) {
				// The app sends the chosen friends' user objects; plain ids are taken too.
				Object o = chosen.get(i);
				String id = o instanceof JSONObject ? ((JSONObject) o).getString("id") : o.toString();
				if (!friendsOf(me).contains(id)) {
					return error("You can only recommend to your friends.");
				}
				to.add(id);
			}
			if (to.isEmpty()) {
				return error("Please choose at least one friend.");
			}
			if (!items.containsKey(key)) {
				return error("This item no longer exists.");
			}
			for (String id : to) {
				activity.add(new JSONObject().put("action", "recommendation").put("user", me).put("to", id).put("item", key));
			}
			return ok();
		}
		default:
			return error("Unknown call: " + name);
		}
	}

	JSONObject upload(String[] p, String contentType, byte[] body) throws JSONException {
		if (p.length < 6 || !p[3].equals(tokens.get(p[4]))) {
			return error("Your session has expired. Please log in again.");
		}
		JSONObject message = null;
		for (JSONObject it : items.values()) {
			if (p[3].equals(it.optString("author")) && it.getJSONObject("data").getString("id").equals(p[5])) {
				message = it;
			}
		}
		if (message == null) {
			return error("There is no such message of yours.");
		}
		byte[] picture = part(contentType, body, "userfile");
		if (picture == null || picture.length == 0) {
			return error("No picture was sent.");
		}
		String name = "upload_" + p[5] + "_" + uploads.size() + ".jpg";
		uploads.put(name, picture);
		message.getJSONObject("data").put("image_url", "/userphotos/" + name);
		return ok();
	}

	/** The content of the multipart field, or null. Bytes survive ISO-8859-1 both ways. */
	static byte[] part(String contentType, byte[] body, String field) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (!m.find()) {
			return null;
		}
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + m.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			if (h > 0 && part.substring(0, h).contains("name=\"" + field + "\"")) {
				String content = part.substring(h + 4);
				return (content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	JSONObject befriend(String me, String other) throws JSONException {
		if (other == null || !users.containsKey(other)) {
			return error("We could not find that user.");
		}
		if (other.equals(me)) {
			return error("You cannot add yourself as a friend.");
		}
		if (friendsOf(me).contains(other)) {
			return error("You are already friends with " + users.get(other).getString("name") + ".");
		}
		if (requests.remove(other + ">" + me)) {
			link(me, other);
		} else {
			requests.add(me + ">" + other);
		}
		return ok();
	}

	JSONArray feed(String me) throws JSONException {
		JSONArray rows = new JSONArray();
		for (int i = activity.size() - 1; i >= 0; i--) {
			JSONObject a = activity.get(i);
			JSONObject it = items.get(a.getString("item"));
			String who = a.getString("user");
			if (it != null && friendsOf(me).contains(who) && visible(it, me) && (!a.has("to") || a.getString("to").equals(me))) {
				JSONObject u = users.get(who);
				rows.put(row(it).put("name", u.getString("name")).put("original_picture", u.getString("original_picture")).put("action", a.getString("action")));
			}
		}
		return rows;
	}

	JSONArray nearby(String me, String type, Double lat, Double lon) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject it : items.values()) {
			JSONObject d = it.getJSONObject("data");
			if (providers.get(it.getString("provider_id")).getString("provider_type").equals(type) && visible(it, me)
					&& (lat == null || lon == null || km(lat, lon, d.getDouble("lat"), d.getDouble("lon")) <= NEARBY_KM)) {
				found.add(it);
			}
		}
		if (lat != null && lon != null) {
			Collections.sort(found, (a, b) -> Double.compare(km(lat, lon, a.optJSONObject("data").optDouble("lat"), a.optJSONObject("data").optDouble("lon")),
					km(lat, lon, b.optJSONObject("data").optDouble("lat"), b.optJSONObject("data").optDouble("lon"))));
		}
		JSONArray rows = new JSONArray();
		for (JSONObject it : found) {
			rows.put(row(it));
		}
		return rows;
	}

	/** Store routes (those not mine, near lat/lon when given) or my routes with points and images. */
	JSONArray routes(String me, boolean mine, Double lat, Double lon) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject r : list(routes)) {
			boolean owned = r.optJSONArray("owners") != null && r.getJSONArray("owners").toString().contains("\"" + me + "\"");
			if (owned == mine && (mine || lat == null || lon == null || km(lat, lon, r.getDouble("lat"), r.getDouble("lon")) <= ROUTES_KM)) {
				JSONObject row = expand(r);
				row.remove("owners");
				if (!mine) {
					row.remove("points");
					row.remove("images");
				}
				rows.put(row);
			}
		}
		return rows;
	}

	boolean visible(JSONObject it, String me) {
		String author = it.optString("author");
		return !it.optString("scope").equals("all_friends") || author.equals(me) || friendsOf(author).contains(me);
	}

	JSONObject row(JSONObject it) throws JSONException {
		JSONObject p = providers.get(it.getString("provider_id"));
		return new JSONObject().put("provider_type", p.getString("provider_type")).put("provider_id", p.getString("provider_id"))
				.put("provider_name", p.getString("provider_name")).put("color", p.getString("color"))
				.put("data", expand(it.getJSONObject("data")).toString());
	}

	/** A copy where links starting with / point at this server. */
	@SuppressWarnings("unchecked")
	<T> T expand(T v) throws JSONException {
		if (v instanceof JSONArray) {
			JSONArray a = new JSONArray();
			for (int i = 0; i < ((JSONArray) v).length(); i++) {
				a.put(expand(((JSONArray) v).get(i)));
			}
			return (T) a;
		}
		if (!(v instanceof JSONObject)) {
			return v;
		}
		JSONObject o = new JSONObject();
		for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext();) {
			String k = it.next();
			Object x = ((JSONObject) v).get(k);
			o.put(k, LINKS.contains(k) && x instanceof String && ((String) x).startsWith("/") ? url + x : expand(x));
		}
		return (T) o;
	}

	JSONArray commentRows(String key) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject c : list(commentsOf(key))) {
			JSONObject u = users.get(c.getString("user"));
			rows.put(new JSONObject().put("user_id", u.getString("id")).put("name", u.getString("name"))
					.put("original_picture", u.getString("original_picture")).put("comment", c.getString("comment")));
		}
		return rows;
	}

	JSONArray commentsOf(String key) {
		if (!comments.containsKey(key)) {
			comments.put(key, new JSONArray());
		}
		return comments.get(key);
	}

	Set<String> friendsOf(String id) {
		if (!friends.containsKey(id)) {
			friends.put(id, new LinkedHashSet<String>());
		}
		return friends.get(id);
	}

	void link(String a, String b) {
		friendsOf(a).add(b);
		friendsOf(b).add(a);
	}

	JSONObject user(String id) throws JSONException {
		JSONObject u = users.get(id);
		return new JSONObject().put("id", id).put("name", u.getString("name")).put("original_picture", u.getString("original_picture"));
	}

	JSONArray users(Set<String> ids) throws JSONException {
		JSONArray a = new JSONArray();
		for (String id : ids) {
			a.put(user(id));
		}
		return a;
	}

	JSONObject userByEmail(String email) {
		for (JSONObject u : users.values()) {
			if (email != null && u.optString("email").equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	void mail(String to, String text) {
		outbox.add("To: " + to + " | " + text);
		log("outbox: To: " + to + " | " + text);
	}

	void picture(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] b = uploads.get(name);
		File f = new File(pictures, name);
		if (b == null && name.matches("[\\w.,-]+") && !name.startsWith(".") && f.isFile()) {
			b = Files.readAllBytes(f.toPath());
		}
		if (b == null && path.startsWith("/icons/")) {
			b = Files.readAllBytes(new File(pictures, "default.png").toPath());
		}
		log("GET " + path + " -> " + (b == null ? 404 : 200));
		if (b == null) {
			send(ex, 404, "text/plain", "Not found".getBytes());
		} else {
			send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", b);
		}
	}

	static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	static List<String> keys(String csv) {
		List<String> l = new ArrayList<String>();
		for (String k : (csv == null ? "" : csv).split(",")) {
			if (!k.trim().isEmpty()) {
				l.add(k.trim());
			}
		}
		return l;
	}

	static Double num(String s) {
		return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim());
	}

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double x = Math.sin(Math.toRadians(lat2 - lat1) / 2), y = Math.sin(Math.toRadians(lon2 - lon1) / 2);
		return 12742 * Math.asin(Math.sqrt(x * x + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * y * y));
	}

	static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : (s == null ? "" : s).split("&")) {
			if (!kv.isEmpty()) {
				int i = kv.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? null : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("result", "success");
	}

	static JSONObject error(String reason) throws JSONException {
		return new JSONObject().put("result", "error").put("reason", reason);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	static void log(String line) {
		System.out.println("[backend] " + line);
	}
}
