// Stand-in for the Facebook SDK's Session (a sign-in service): no one signs in anywhere; a session
// is open from its creation (by the stand-in SimpleFacebook's login) until close(), and its
// friends are read from the file stubs/facebook_friends.json (a JSON array of {id, name}) under the
// working directory.
package com.facebook;

import android.util.Log;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Session {
	public static final String FRIENDS_FILE = "stubs/facebook_friends.json";

	boolean opened = true;

	public boolean isOpened() {
		return opened;
	}

	public void close() {
		opened = false;
	}

	/** The session's friends; empty, with a logged warning, when the file can't be read. */
	public List<GraphUser> getFriends() {
		List<GraphUser> friends = new ArrayList<GraphUser>();
		try {
			JSONArray a = new JSONArray(new String(Files.readAllBytes(Paths.get(FRIENDS_FILE)), StandardCharsets.UTF_8));
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				friends.add(new GraphUser(o.getString("id"), o.getString("name")));
			}
		} catch (Exception e) {
			Log.w("Session", "Cannot read " + FRIENDS_FILE + ": " + e);
		}
		return friends;
	}
}
