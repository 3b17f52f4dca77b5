// Stand-in for the Simple Facebook wrapper (a sign-in service): login opens a stand-in Session at
// once and reports onLogin; logout closes it and reports onLogout. Nothing leaves the machine.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;

public class SimpleFacebook {
	static final SimpleFacebook instance = new SimpleFacebook();
	static Session session;

	public interface OnActionListener {
		void onThinking();

		void onFail(String reason);

		void onException(Throwable throwable);
	}

	public interface OnLoginListener extends OnActionListener {
		void onLogin();

		void onNotAcceptingPermissions();
	}

	public interface OnLogoutListener extends OnActionListener {
		void onLogout();
	}

	public static SimpleFacebook getInstance(Activity activity) {
		return instance;
	}

	/** The session opened by login, or null before a login and after a logout. */
	public static Session getOpenSession() {
		return session;
	}

	public void login(OnLoginListener listener) {
		session = new Session();
		listener.onLogin();
	}

	public void logout(OnLogoutListener listener) {
		if (session != null)
			session.close();
		session = null;
		listener.onLogout();
	}

	/** No sign-in screen is ever started, so no result is ever its own. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
