/*
 * Shows the open Facebook session's friends by name in a list that allows one check or several, as
 * the launching intent asks. On Done it closes and passes the checked friends, in list order, to
 * the static delegate. Callers fill the intent through populateParameters and set delegate before
 * starting the screen. Because delegate is a static field shared by all instances, it receives the
 * choice of whichever picker finishes.
 */
package com.melvefen.dropi.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.model.GraphUser;
import com.melvefen.dropi.R;
import com.sromku.simple.fb.SimpleFacebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Facebook friends of the open session, one or many selectable, and hands the choice
 * to the static delegate when done.
 */
public class PickFriendsActivity extends Activity {

	public interface FriendPickerDelegate {
		void onFriendsSelected(List<GraphUser> users);
	}

	public static FriendPickerDelegate delegate = null;

	/**
	 * userId names whose friends to list; null, the only value the callers pass, is the session's
	 * own user.
	 */
	public static void populateParameters(Intent intent, String userId, boolean multiSelect, boolean showTitleBar) {
		intent.putExtra("multi_select", multiSelect);
		intent.putExtra("show_title_bar", showTitleBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is dropped only when the extra is present and false; the platform requires
		// the window feature to be requested before setContentView, or it throws.
		if (!getIntent().getBooleanExtra("show_title_bar", true)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.activity_friend_picker);

		final List<GraphUser> friends = SimpleFacebook.getOpenSession().getFriends();
		ArrayList<String> names = new ArrayList<String>();
		for (GraphUser friend : friends) {
			names.add(friend.getName());
		}
		boolean multiSelect = getIntent().getBooleanExtra("multi_select", false);
		final ListView list = (ListView) findViewById(R.id.friend_picker_list);
		list.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, multiSelect ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_single_choice, names));

		findViewById(R.id.friend_picker_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<GraphUser> selected = new ArrayList<GraphUser>();
				SparseBooleanArray checked = list.getCheckedItemPositions();
				// Positions index both names and friends, because names was filled in the same
				// order; an unchecked or absent position reads false.
				for (int i = 0; i < friends.size(); i++) {
					if (checked.get(i)) {
						selected.add(friends.get(i));
					}
				}
				// The screen finishes before the delegate runs; with no delegate set the choice is
				// dropped, and with nothing checked the delegate gets an empty list.
				finish();
				if (delegate != null) {
					delegate.onFriendsSelected(selected);
				}
			}
		});
	}
}
