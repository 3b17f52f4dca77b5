/*
 * Shows one nearby item in detail and lets the user like it or open its comments. onCreate picks
 * the item from nearbyList(), which subclasses override to read another Globals list, or falls
 * back to the last shown item. It registers itself as the item's delegate, so the like reply comes
 * back to onLikeSuccessful or onLikeError. Likes are tracked in Globals.likes under a
 * provider-name and object-id key, which sets the heart's opacity.
 */
package com.melvefen.dropi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvefen.dropi.objects.ProviderData;
import com.melvefen.dropi.support.Globals;
import com.melvefen.dropi.support.TGBaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a photo: its title, subtitle and picture, with like and comments. The "index" extra points
 * into the nearby photos; -1 takes Globals.lastSelectDataForDetails.
 */
public class PhotoDetailsActivity extends TGBaseActivity implements ProviderData.ProviderDataDelegate {

	ProviderData data = null;

	ArrayList<ProviderData> nearbyList() {
		return Globals.photos;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_details);

		// Without an "index" extra the screen reopens the last item shown, so
		// Globals.lastSelectDataForDetails must already be set.
		int index = getIntent().getIntExtra("index", -1);
		data = (index != -1) ? nearbyList().get(index) : Globals.lastSelectDataForDetails;
		Globals.lastSelectDataForDetails = data;
		data.delegate = this;

		setTitle(data.provider.optString("name"));
		((TextView) findViewById(R.id.photo_title)).setText(data.title);
		((TextView) findViewById(R.id.photo_subtitle)).setText(data.subtitle);
		ImageLoader.getInstance().displayImage(data.imageURL, (ImageView) findViewById(R.id.photo_image));
		findViewById(R.id.message_icons).setBackgroundColor(Color.parseColor(data.color));

		final ImageView like = (ImageView) findViewById(R.id.like);
		like.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The alpha toggles at once between 0.5 and 0.9 as feedback; onLikeSuccessful then
				// sets it from the server's answer.
				like.setAlpha(like.getAlpha() < 0.9f ? 0.9f : 0.5f);
				if (!data.like()) {
					Log.e("photoDetails", "Like failed");
				}
			}
		});
		findViewById(R.id.comment).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Globals.lastSelectDataForComments = data;
				startActivity(new Intent(getApplicationContext(), CommentsActivity.class));
			}
		});

		if (Globals.likes.get(likeKey()) != null) {
			like.setAlpha(0.9f);
		}
	}

	String likeKey() {
		// For example, provider name "x" and objectID 12 give the key "x_12".
		return data.provider.optString("name") + "_" + data.objectID;
	}

	public void onLikeSuccessful(String response) {
		try {
			JSONObject res = new JSONObject(response);
			if (res.getString("result").equals("success")) {
				// Any action other than "like" counts as an unlike and drops the key.
				if (res.getString("action").equals("like")) {
					Globals.likes.put(likeKey(), data.providerData);
					findViewById(R.id.like).setAlpha(0.9f);
				} else {
					Globals.likes.remove(likeKey());
					findViewById(R.id.like).setAlpha(0.5f);
				}
			} else {
				showError(res.getString("reason"));
			}
		} catch (JSONException e) {
			showError(getResources().getString(R.string.error03));
		}
	}

	public void onLikeError(String error) {
		showError(getResources().getString(R.string.error03));
	}
}
