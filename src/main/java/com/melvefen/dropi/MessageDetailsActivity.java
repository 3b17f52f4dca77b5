package com.melvefen.dropi;

import com.melvefen.dropi.objects.ProviderData;
import com.melvefen.dropi.support.Globals;

import java.util.ArrayList;

/**
 * Shows a message as the photo screen shows a photo; the "index" extra points into the nearby
 * messages.
 */
public class MessageDetailsActivity extends PhotoDetailsActivity {

	@Override
	ArrayList<ProviderData> nearbyList() {
		return Globals.messages;
	}
}
