// Stand-in for the Facebook SDK's WebDialog (a web page of a sign-in service): a plain dialog
// listing what would be posted and to whom (the builder's Bundle). Its "Post" button completes
// the listener as a sent dialog would (a feed gives "post_id"; requests give "request" and
// "to[0]", "to[1]", ...), its "Cancel" button with a FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.TreeSet;

public class WebDialog extends AlertDialog {
	static int lastId = 1000;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Context context, final String action, final Bundle params, final OnCompleteListener listener) {
		super(context);
		setTitle("Facebook " + action + " (stand-in)");
		StringBuilder text = new StringBuilder();
		for (String key : new TreeSet<String>(params.keySet()))
			text.append(key).append(": ").append(params.get(key)).append('\n');
		setMessage(text.toString().trim());
		setButton(BUTTON_POSITIVE, "Post", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				Bundle values = new Bundle();
				if (action.equals("feed")) {
					values.putString("post_id", "post_" + (++lastId));
				} else {
					values.putString("request", "request_" + (++lastId));
					String[] to = params.getString("to", "").split(",");
					for (int i = 0; i < to.length; i++)
						values.putString("to[" + i + "]", to[i]);
				}
				if (listener != null)
					listener.onComplete(values, null);
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				if (listener != null)
					listener.onComplete(null, new FacebookOperationCanceledException());
			}
		});
	}

	public static class Builder {
		final Context context;
		final String action;
		final Bundle params;
		OnCompleteListener listener;

		Builder(Context context, String action, Bundle params) {
			this.context = context;
			this.action = action;
			this.params = params;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, action, params, listener);
		}
	}

	public static class FeedDialogBuilder extends Builder {
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			super(context, "feed", params);
		}
	}

	public static class RequestsDialogBuilder extends Builder {
		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			super(context, "requests", params);
		}
	}
}
