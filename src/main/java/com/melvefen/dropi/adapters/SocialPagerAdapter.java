/*
 * Provides the four pages of a ViewPager: a social feed, friends, invitations and suggestions,
 * each inflated from its own layout. The constructor inflates all four at once through loadView
 * and caches them in views by position. Each inflation also stores that page's list, title and
 * empty view in public fields so callers can fill them. instantiateItem reuses the cached view,
 * tells the delegate and attaches the view to the pager; destroyItem only detaches it, so the
 * cached view is reused later. getPageTitle maps each position to a string resource.
 */
package com.melvefen.dropi.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvefen.dropi.R;

public class SocialPagerAdapter extends PagerAdapter {

	/**
	 * Set when the matching page is inflated (social 0, friend 1, invitation 2, suggestions 3), so
	 * they stay null until that position is loaded.
	 */
	public ListView socialList, friendList, invitationList, suggestionsList;
	public TextView socialTitle, friendTitle, invitationTitle, suggestionsTitle;
	public View socialEmpty, friendEmpty, invitationEmpty, suggestionsEmpty;
	/**
	 * Called from instantiateItem every time a page is attached, whether its view came from the
	 * cache or was just inflated, so the receiver can bind data to it.
	 */
	public interface SocialPagerDelegate {
		void onViewCreated(View v, int position);
	}
	
	/**
	 * Reported by getCount; it comes from the constructor and does not depend on how many pages
	 * loadView prepared.
	 */
	int numPages = 0;
	Context context = null;
	public SocialPagerDelegate delegate = null;
	/**
	 * Page views keyed by position, filled by loadView and instantiateItem; destroyItem does not
	 * remove entries, so a page keeps its view and state between visits.
	 */
	public SparseArray<View> views = new SparseArray<View>();
	
	public SocialPagerAdapter(Context c, int pages) {
		context = c;
		numPages = pages;
		// Inflating every page here sets the public list, title and empty fields before the pager
		// asks for any page, so a caller can attach list adapters right after construction.
		loadView(0);
		loadView(1);
		loadView(2);
		loadView(3);
	}
	
	@Override
	public int getCount() {
		return numPages;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(View collection, int position) {
		// Usually a cache hit, because the constructor has already loaded positions 0 to 3.
		View v = views.get(position);
		if (v == null) {
			Log.e("SocialPager","Could not find view at position " + position);
			LayoutInflater inflater = LayoutInflater.from(context);
			if (position == 0) {
				// Inflated without a parent because the pager adds it itself below.
				v = inflater.inflate(R.layout.fragment_social_feed, null, false);
				socialList = (ListView) v.findViewById(R.id.social_feed_list);
				socialTitle = (TextView) v.findViewById(R.id.social_feed_title);
				socialEmpty = v.findViewById(R.id.empty_view);
			}  else if (position == 1) {
				v = inflater.inflate(R.layout.fragment_friends_list, null, false);
				friendList = (ListView) v.findViewById(R.id.friends_list);
				friendTitle = (TextView) v.findViewById(R.id.friends_title);
				friendEmpty = v.findViewById(R.id.empty_view);
			} else if (position == 2) {
				v = inflater.inflate(R.layout.fragment_invitation_list, null, false);
				invitationList = (ListView) v.findViewById(R.id.invitations_list);
				invitationTitle = (TextView) v.findViewById(R.id.invitations_title);
				invitationEmpty = v.findViewById(R.id.empty_view);
			}  else if (position == 3) {
				v = inflater.inflate(R.layout.fragment_friend_suggestions_list, null, false);
				suggestionsList = (ListView) v.findViewById(R.id.friend_suggestions_list);
				suggestionsTitle = (TextView) v.findViewById(R.id.friend_suggestions_title);
				suggestionsEmpty = v.findViewById(R.id.empty_view);
			}
		}
		// The delegate runs before the view is added to the pager.
		if (delegate != null) {
			delegate.onViewCreated(v,position);
		}
		// Storing the view again keeps the cache in step when it was inflated on a miss above.
		views.put(position, v);
		
		((ViewPager) collection).addView(v, 0);

        // The page view itself is the key object, which isViewFromObject compares by identity.
        return v;
	}
	
	@SuppressLint("InflateParams")
	public void loadView(int position) {
		// On a cache hit nothing happens, so calling it again keeps the existing field references.
		View v = views.get(position);
		if (v == null) {
			Log.e("SocialPager","Could not find view at position " + position);
			LayoutInflater inflater = LayoutInflater.from(context);
			if (position == 0) {
				v = inflater.inflate(R.layout.fragment_social_feed, null, false);
				socialList = (ListView) v.findViewById(R.id.social_feed_list);
				socialTitle = (TextView) v.findViewById(R.id.social_feed_title);
				socialEmpty = v.findViewById(R.id.empty_view);
			}  else if (position == 1) {
				v = inflater.inflate(R.layout.fragment_friends_list, null, false);
				friendList = (ListView) v.findViewById(R.id.friends_list);
				friendTitle = (TextView) v.findViewById(R.id.friends_title);
				friendEmpty = v.findViewById(R.id.empty_view);
			} else if (position == 2) {
				v = inflater.inflate(R.layout.fragment_invitation_list, null, false);
				invitationList = (ListView) v.findViewById(R.id.invitations_list);
				invitationTitle = (TextView) v.findViewById(R.id.invitations_title);
				invitationEmpty = v.findViewById(R.id.empty_view);
			}  else if (position == 3) {
				v = inflater.inflate(R.layout.fragment_friend_suggestions_list, null, false);
				suggestionsList = (ListView) v.findViewById(R.id.friend_suggestions_list);
				suggestionsTitle = (TextView) v.findViewById(R.id.friend_suggestions_title);
				suggestionsEmpty = v.findViewById(R.id.empty_view);
			}
			// Only new views are stored.
			views.put(position, v);
		}
	}
	
	/**
	 * Detaches the view only; instantiateItem re-adds the same cached instance.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
	   ((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the page view as its key.
		return view == object;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0) {
			return context.getResources().getString(R.string.social_feed);
		} else if (position == 1) {
			return context.getResources().getString(R.string.friends);
		} else if (position == 2) {
			return context.getResources().getString(R.string.invitations);
		} else if (position == 3) {
			return context.getResources().getString(R.string.suggestions);
		}
		// Any position other than 0 to 3 falls back to the default PagerAdapter title.
		return super.getPageTitle(position);
	}
}
