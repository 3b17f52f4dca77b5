/*
 * Base for the app's tabbed screens: a three-tab action bar (Nearby, Social, Routes) whose
 * selection starts the matching activity with a "currentActivityIndex" extra, plus alert dialogs
 * with a single Ok button. A subclass calls setupTabs with its own tab index. The allTabsLoaded
 * and currentTab fields keep both the tab setup and a reselection of the screen already shown from
 * launching anything.
 */
package com.melvefen.dropi.support;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.melvefen.dropi.MapActivity;
import com.melvefen.dropi.ProfileActivity;
import com.melvefen.dropi.R;
import com.melvefen.dropi.RoutesActivity;
import com.melvefen.dropi.SocialActivity;

public class TGBaseActivity extends LocationAwareActivity implements ActionBar.TabListener {

	/**
	 * Stays false while tabs are being added, so selection events the action bar fires during
	 * setup start nothing.
	 */
	boolean allTabsLoaded = false;
	/**
	 * Holds -1 until setupTabs stores the screen's own index.
	 */
	int currentTab = -1;

	/**
	 * Sets up the action bar tabs to switch between views.
	 */
	protected void setupTabs(int index) {
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ActionBar.Tab nearbyTab = getActionBar().newTab();
		ActionBar.Tab socialTab = getActionBar().newTab();
		ActionBar.Tab routesTab = getActionBar().newTab();

		nearbyTab.setText(getResources().getString(R.string.Nearby));
		socialTab.setText(getResources().getString(R.string.Social));
		routesTab.setText(getResources().getString(R.string.Routes));

		nearbyTab.setTabListener(this);
		socialTab.setTabListener(this);
		routesTab.setTabListener(this);

		getActionBar().addTab(nearbyTab);
		getActionBar().addTab(socialTab);
		getActionBar().addTab(routesTab);

		allTabsLoaded = true;
		// Stored before the selection call so that the resulting onTabSelected sees its own
		// position and starts nothing.
		currentTab = index;
		getActionBar().setSelectedNavigationItem(index);
	}//setupTabs

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Do nothing
	}//onTabReselected

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (allTabsLoaded && this.currentTab != tab.getPosition()) {
			// The tabs sit at positions 0, 1 and 2 in add order: 1 opens Social, 2 opens Routes,
			// and 0 (Nearby) falls to default and starts nothing.
			switch (tab.getPosition()) {
			case -2: {
				Intent profileIntent = new Intent(getApplicationContext(), ProfileActivity.class);
				profileIntent.putExtra("currentActivityIndex", -2);
				startActivity(profileIntent);
				break;
			}
			case -1: {
				Intent mapIntent = new Intent(getApplicationContext(), MapActivity.class);
				mapIntent.putExtra("currentActivityIndex", -1);
				startActivity(mapIntent);
				break;
			}
			case 1: {
				Intent socialIntent = new Intent(getApplicationContext(), SocialActivity.class);
				socialIntent.putExtra("currentActivityIndex", 1);
				startActivity(socialIntent);
				break;
			}
			case 2: {
				Intent routesIntent = new Intent(getApplicationContext(), RoutesActivity.class);
				routesIntent.putExtra("currentActivityIndex", 2);
				startActivity(routesIntent);
				break;
			}
			default:
				break;
			}
		}	
	}//onTabSelected

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Do nothing	
	}//onTabUnselected
	
	@Override
    protected void onResume() {
		System.gc();
    	super.onResume();
    }//onResume

	@Override 
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
	}//onConnected
	
	/**
	 * Shows a dialog titled "Yay!!" on this activity, with an Ok button that only dismisses it; it
	 * must be called on the UI thread while the activity is alive.
	 */
	public void showSuccess(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setMessage(message).setTitle("Yay!!");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	               dialog.dismiss();
	           }
	    });
		AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	/**
	 * Same as showSuccess but titled "Oops!".
	 */
	public void showError(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setMessage(message).setTitle("Oops!");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	               dialog.dismiss();
	           }
	    });
		AlertDialog dialog = builder.create();
        dialog.show();
	}
	
}//TGBaseActivity
