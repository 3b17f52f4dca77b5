/*
 * Backs a ViewPager with five fixed pages (events, places, photos, messages and friends) plus a
 * generic content page for any position above four. Both constructors build pages zero to four up
 * front through loadView and cache them in views by position. Each page's list, title and empty
 * view are exposed as public fields, so the owning screen can fill them before the pager asks for
 * the pages. instantiateItem reuses the cached page, gives the delegate a last look and attaches
 * it, while destroyItem only detaches it. Taps on the photo and message buttons are passed on to
 * the delegate.
 */
package com.melvefen.dropi.adapters;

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

public class ContentPagerAdapter extends PagerAdapter {
	
	// Delegate Stuff
		public interface ContentPagerDelegate {
			public void onOpenPhotoBox();
			public void onOpenMessageBox();
			public void onViewCreated(View v, int position);
		}
		
		/**
		 * Optional; every call site checks for null, so button taps and page attachment do nothing
		 * extra until a delegate is set.
		 */
		public ContentPagerDelegate delegate = null;
		/**
		 * Page views keyed by position. Entries are added once and never removed, so a page keeps
		 * its widgets and listeners across detach and reattach.
		 */
		public SparseArray<View> views = new SparseArray<View>();
		/**
		 * Read only while pages two and three are built, which the constructor does, so changing
		 * it later has no effect on those pages.
		 */
		public boolean showLeaveMessageButtons = true;
		
		// List UI Elements
		public ListView
			eventsList,
			placesList,
			photosList,
			messagesList;
		
		public TextView
			eventsTitle,
			placesTitle,
			photosTitle,
			messagesTitle;
		
		public View
			eventsEmpty,
			photosEmpty,
			placesEmpty,
			messagesEmpty;

		// Adapter Stuff        
			int numPages = 0;
			Context context = null;
			
	/**
	 * Builds all five standard pages at once, even when numPages is lower, so the public list
	 * fields are non-null as soon as the adapter exists.
	 */
	public ContentPagerAdapter(Context context, int numPages)
	{
		this.context = context;
		this.numPages = numPages;
		
		loadView(0);
		loadView(1);
		loadView(2);
		loadView(3);
		loadView(4);
	}
	
	public ContentPagerAdapter(Context context, int numPages, boolean showLeaveMessageButtons)
	{
		this.context = context;
		this.numPages = numPages;
		// Must be set before the loadView calls below, because pages two and three read it while
		// being inflated to decide whether their leave buttons show.
		this.showLeaveMessageButtons = showLeaveMessageButtons;
		
		loadView(0);
		loadView(1);
		loadView(2);
		loadView(3);
		loadView(4);
	}
	
	@Override
	public int getCount()
	{
		// The pager shows exactly numPages pages; any position from five upward is inflated lazily
		// in instantiateItem from the generic content layout.
		return this.numPages;
	}

	@Override 
	public Object instantiateItem(View collection, final int position)
	{
		// For positions zero to four this normally hits the cache the constructor filled. The
		// inflation branch below mirrors loadView and mainly serves positions five and up on their
		// first request, logging the miss.
		View rootView = views.get(position);
		if (rootView == null)
		{
			Log.e("ContentPager", "Couldn't find view at " + position);
			LayoutInflater inflater = LayoutInflater.from(context);
			if (position == 0)
			{
				rootView = inflater.inflate(R.layout.fragment_event_list, null, false);
				eventsList = (ListView) rootView.findViewById(R.id.events_list);
				eventsTitle = (TextView) rootView.findViewById(R.id.events_title);
				eventsEmpty = rootView.findViewById(R.id.empty_view);
			}
			else if (position == 1)
			{
				rootView = inflater.inflate(R.layout.fragment_place_list, null, false);
				
				placesList = (ListView) rootView.findViewById(R.id.places_list);
				placesTitle = (TextView) rootView.findViewById(R.id.places_title);
				placesEmpty = rootView.findViewById(R.id.empty_view);
			}
			else if (position == 2)
			{
				rootView = inflater.inflate(R.layout.fragment_photos_list, null, false);
				
				photosList = (ListView) rootView.findViewById(R.id.photos_list);
				photosTitle = (TextView) rootView.findViewById(R.id.photos_title);
				photosEmpty = rootView.findViewById(R.id.empty_view);
				View leavePhotoImage = rootView.findViewById(R.id.imgLeavePhoto);
				View leavePhotoLabel = rootView.findViewById(R.id.txtLeavePhoto);
				
				if (this.showLeaveMessageButtons == false) {
					leavePhotoImage.setVisibility(View.GONE);
					leavePhotoLabel.setVisibility(View.GONE);
				}
				else {
					leavePhotoImage.setVisibility(View.VISIBLE);
					leavePhotoLabel.setVisibility(View.VISIBLE);
				}
				leavePhotoImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (delegate != null)
							delegate.onOpenPhotoBox();
					}
				});
				leavePhotoLabel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (delegate != null)
							delegate.onOpenPhotoBox();
					}
				});
			}
			else if (position == 3)
			{
				rootView = inflater.inflate(R.layout.fragment_message_list, null, false);
				
				messagesList = (ListView) rootView.findViewById(R.id.messages_list);
				messagesTitle = (TextView) rootView.findViewById(R.id.messages_title);
				messagesEmpty = rootView.findViewById(R.id.empty_view);
				View leaveMessageImage = rootView.findViewById(R.id.imgLeaveMessage);
				View leaveMessageLabel = rootView.findViewById(R.id.txtLeaveMessage);
				
				if (this.showLeaveMessageButtons == false) {
					leaveMessageImage.setVisibility(View.GONE);
					leaveMessageLabel.setVisibility(View.GONE);
				}
				else {
					leaveMessageImage.setVisibility(View.VISIBLE);
					leaveMessageLabel.setVisibility(View.VISIBLE);
				}
				leaveMessageImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (delegate != null)
							delegate.onOpenMessageBox();
					}
				});
				leaveMessageLabel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (delegate != null)
							delegate.onOpenMessageBox();
					}
				});
			}
			else if (position == 4)
			{
				rootView = inflater.inflate(R.layout.fragment_friends_list, null, false);
			}
			else
				rootView = inflater.inflate(R.layout.fragment_content, null, false);
		}
		
		// Allow the delegate to perform any last minute setup
		if (delegate != null)
			delegate.onViewCreated(rootView, position);
		
		// Storing again on a cache hit is harmless, and it makes lazily built pages reusable on
		// the next call.
		views.put(position, rootView);
		((ViewPager) collection).addView(rootView, 0);
		// The view itself is the page key, which isViewFromObject matches by identity.
		return rootView;
	}
	
	/**
	 * Inflates and caches the page for a position only if none is cached yet. Repeated calls
	 * therefore keep the first view and the public field references already handed out.
	 */
	void loadView(int position)
	{
		View rootView = views.get(position);
		if (rootView == null)
		{
			Log.e("ContentPager", "Couldn't find view at " + position);
			LayoutInflater inflater = LayoutInflater.from(context);
			if (position == 0)
			{
				rootView = inflater.inflate(R.layout.fragment_event_list, null, false);
				eventsList = (ListView) rootView.findViewById(R.id.events_list);
				eventsTitle = (TextView) rootView.findViewById(R.id.events_title);
				eventsEmpty = rootView.findViewById(R.id.empty_view);
			}
			else if (position == 1)
			{
				rootView = inflater.inflate(R.layout.fragment_place_list, null, false);
				
				placesList = (ListView) rootView.findViewById(R.id.places_list);
				placesTitle = (TextView) rootView.findViewById(R.id.places_title);
				placesEmpty = rootView.findViewById(R.id.empty_view);
			}
			else if (position == 2)
			{
				rootView = inflater.inflate(R.layout.fragment_photos_list, null, false);
				
				photosList = (ListView) rootView.findViewById(R.id.photos_list);
				photosTitle = (TextView) rootView.findViewById(R.id.photos_title);
				photosEmpty = rootView.findViewById(R.id.empty_view);
				View leavePhotoImage = rootView.findViewById(R.id.imgLeavePhoto);
				View leavePhotoLabel = rootView.findViewById(R.id.txtLeavePhoto);
				
				// Image and label act as one button, so both are hidden or shown together.
				if (this.showLeaveMessageButtons == false) {
					leavePhotoImage.setVisibility(View.GONE);
					leavePhotoLabel.setVisibility(View.GONE);
				}
				else {
					leavePhotoImage.setVisibility(View.VISIBLE);
					leavePhotoLabel.setVisibility(View.VISIBLE);
				}
				leavePhotoImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (delegate != null)
							delegate.onOpenPhotoBox();
					}
				});
				leavePhotoLabel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (delegate != null)
							delegate.onOpenPhotoBox();
					}
				});
			}
			else if (position == 3)
			{
				rootView = inflater.inflate(R.layout.fragment_message_list, null, false);
				
				messagesList = (ListView) rootView.findViewById(R.id.messages_list);
				messagesTitle = (TextView) rootView.findViewById(R.id.messages_title);
				messagesEmpty = rootView.findViewById(R.id.empty_view);
				View leaveMessageImage = rootView.findViewById(R.id.imgLeaveMessage);
				View leaveMessageLabel = rootView.findViewById(R.id.txtLeaveMessage);
				
				if (this.showLeaveMessageButtons == false) {
					leaveMessageImage.setVisibility(View.GONE);
					leaveMessageLabel.setVisibility(View.GONE);
				}
				else {
					leaveMessageImage.setVisibility(View.VISIBLE);
					leaveMessageLabel.setVisibility(View.VISIBLE);
				}
				leaveMessageImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (delegate != null)
							delegate.onOpenMessageBox();
					}
				});
				leaveMessageLabel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (delegate != null)
							delegate.onOpenMessageBox();
					}
				});
			}
			else if (position == 4)
			{
				rootView = inflater.inflate(R.layout.fragment_friends_list, null, false);
			}
			else
				rootView = inflater.inflate(R.layout.fragment_content, null, false);
			
			views.put(position, rootView);
		}
	}

	/**
	 * Removes the page from the pager but leaves it in views, so instantiateItem later reattaches
	 * the same instance with its data and listeners intact.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
        // Positions zero to four map to localized titles; any other position falls back to
        // PagerAdapter's default, which is null.
        return (position == 0) ? context.getResources().getString(R.string.Events) :
        	(position == 1) ? context.getResources().getString(R.string.Places) :
        		(position == 2) ? context.getResources().getString(R.string.Photos) :
        			(position == 3) ? context.getResources().getString(R.string.Messages) :
        				(position == 4) ? context.getResources().getString(R.string.friends) :
        			super.getPageTitle(position);
    }
}
