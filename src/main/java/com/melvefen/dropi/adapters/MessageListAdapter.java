package com.melvefen.dropi.adapters;

import android.content.Context;

import com.melvefen.dropi.objects.ProviderData;

import java.util.ArrayList;

/**
 * Messages are drawn as photos are: title, subtitle, colour and the picture when there is one.
 */
public class MessageListAdapter extends PhotoListAdapter
{
	public MessageListAdapter(Context context, ArrayList<ProviderData> v)
	{
		super(context, v);
	}
}
