/*
 * Supplies one SmileyFragment per pager position. The page count is SmileyMap's size divided by
 * the page size and rounded up, so a partly filled last page still appears.
 */
package com.nd.android.u.weibo.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nd.android.u.chat.bean.SmileyMap;

public class SmileyFragmentAdapter extends FragmentPagerAdapter {

    public SmileyFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
    
    public Fragment getItem(int position) {
        return SmileyFragment.newInstance(position);
    }

    public int getCount() {
        // One page per 25 entries, rounded up. For example, 60 entries give 3 pages
        // (25, 25 and 10).
        return (SmileyMap.SMILEY_MAP.size() + SmileyActivity.PAGE_ITEM_SIZE - 1) / SmileyActivity.PAGE_ITEM_SIZE;
    }
}
