/*
 * Supplies the pages of a contact pager: page 0 lists friends, page 1 shows a contact tree in
 * browse or select mode, and page 2 lists groups, while the title array sets page count and tab
 * titles. getItem builds a new fragment and keeps it in a field, so refresh, refreshData and
 * refreshGroupList reach the fragment built last for that page and do nothing until one exists.
 * The select flag and parent handler are only handed over at creation, so they must be set before
 * a page is built.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.activity.sliding.fragment.ContactFragment;
import com.nd.android.u.cloud.activity.sliding.fragment.FriendListFragment;
import com.nd.android.u.cloud.activity.sliding.fragment.GroupListFragment;
import com.nd.android.u.oap.sass.R;
import com.viewpagerindicator.TitleProvider;

public class ContactFragmentAdapter extends FragmentStatePagerAdapter implements TitleProvider {
	private static final String TAG = "ContactFragmentAdapter";
    protected String[] mTitles = null;
	/**
	 * Read from resources when each adapter is built, after the superclass constructor and before
	 * the constructor body, so both constructors can fall back to it.
	 */
	protected String[] defaulttitles = OapApplication.getContext().getResources().getStringArray(
			R.array.contact_group);
	private boolean selectModule=false;
	private FriendListFragment friendFragment;
	private ContactFragment contactFragment;
	private GroupListFragment groupFragment;
	private Handler parentHandler;
	
	public void refreshGroupList() {
		
		if (groupFragment != null) {
			groupFragment.refreshGroupAdapter();
		}
	}
	public FriendListFragment getFriendFragment() {
		return friendFragment;
	}
	public ContactFragment getContactFragment() {
		return contactFragment;
	}
	public GroupListFragment getGroupFragment() {
		return groupFragment;
	}
	public boolean isSelectModule() {
		return selectModule;
	}
	public void setSelectModule(boolean selectModule) {
		this.selectModule = selectModule;
	}

	public ContactFragmentAdapter(FragmentManager fm) {
		super(fm);
		selectModule =false;
		mTitles=defaulttitles;
	}
	/**
	 * Null titles fall back to the resource array; the array length sets the page count, and
	 * positions past 2 reach the default case and return null.
	 */
	public ContactFragmentAdapter(FragmentManager fm,boolean selected,Handler parentHandler ,String[] strs){
		super(fm);
		selectModule =selected;
		this.parentHandler=parentHandler;
		mTitles=strs;
		
		if (mTitles == null) {
			mTitles=defaulttitles;
		}
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
        Bundle args = new Bundle();
        switch(position) {
        case 0:
        	friendFragment = new FriendListFragment();
        	friendFragment.setSelectModule(selectModule);
        	friendFragment.setHandler(parentHandler);
        	fragment = friendFragment;
        	// Each page stores its one-based index under the "fragment" key: 1, 2 and 3 for
        	// positions 0, 1 and 2.
        	args.putInt("fragment", position+1);
        	fragment.setArguments(args);
    		break;
        case 1:
        	// 0: browse contacts, 1: select contacts
        	if (!selectModule) {
        		contactFragment=new ContactFragment(0);
        	}
        	else {
        		contactFragment=new ContactFragment(1);
			}
        	contactFragment.setHandler(parentHandler);
        	fragment = contactFragment;
        	args.putInt("fragment", position+1);
        	fragment.setArguments(args);
    		break;
        case 2: 
        	groupFragment = new GroupListFragment();
        	fragment = groupFragment;
        	args.putInt("fragment", position+1);
        	fragment.setArguments(args);
        	break;
        default:
		}
		return fragment;
	}
	
	public void refresh(int pos) {
		switch (pos) {
		case 0:
			if(friendFragment!=null){
	    		friendFragment.refresh();
	    	}
			break;
		case 1:
			if(contactFragment!=null){
	    		contactFragment.refresh();
	    	}
			break;
		case 2:
			if(groupFragment!=null){
	    		groupFragment.refresh();
	    	}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Refreshes each page already built, in friend, group, contact order; pages never built are
	 * skipped.
	 */
	public void refresh () {
    	if(friendFragment!=null){
    		friendFragment.refresh();
    	}
    	if(groupFragment!=null){
    		groupFragment.refresh();
    	}
    	if(contactFragment!=null){
    		contactFragment.refresh();
    	}
    }
	
	@Override
	public int getCount() {	
		return mTitles.length;
	}

	@Override
	public String getTitle(int position) {
		// Positions beyond the title array get a generated title, e.g. position 4 with three
		// titles gives "title4".
		return position < mTitles.length ? mTitles[position] : "title" + position;
	}
	/**
	 * Unlike refresh(int), this calls each fragment's list-reload method rather than its refresh
	 * method; unknown positions do nothing.
	 */
	public void refreshData(int pos) {
		switch (pos) {
		case 0:
			if(friendFragment!=null){
				friendFragment.refreshFriendList();
			}
			break;
		case 1:
			if(contactFragment!=null){
				contactFragment.refreshUnitList();
			}		
			break;
		case 2:
			if(groupFragment!=null){
				groupFragment.refreshGroupList();
			}
			break;
		default:
			break;
		}
	}
	
}
