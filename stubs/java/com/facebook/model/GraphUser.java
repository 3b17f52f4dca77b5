// Stand-in for the Facebook SDK's GraphUser (an interface there): a plain id and name, read by the
// stand-in Session from stubs/facebook_friends.json.
package com.facebook.model;

public class GraphUser {
	final String id;
	final String name;

	public GraphUser(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
