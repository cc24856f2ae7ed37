/*
 * Hosts a two-page ViewPager with a title indicator: page 0 holds a TweetAtListFragment and page 1
 * a TweetCommentToMeMessageFragment. A local broadcast receiver is registered in onActivityCreated
 * and removed in onDestroyView. It listens for GlobalVariable.ACTION_REFRESH_UNIT and, when the
 * intent has no ITEM extra, reaches both pages through the adapter's getItem and calls
 * refresh(false) on each.
 */
package com.nd.android.u.weibo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.sass.R;
import com.viewpagerindicator.TitlePageIndicatorExl;
import com.viewpagerindicator.TitleProvider;

public class TweetMessageFragment extends Fragment {

	private ViewPager mPager;

	private UserChangeBcRecv mUserChangeBcRecv; // 自己做广播相关

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.weibo_new_message, null);
		mPager = (ViewPager) view.findViewById(R.id.message_pager);
		// Reuses the fragment manager; instantiateItem keeps the page fragments it actually shows.
		mPager.setAdapter(new MessagePagerAdapter(getFragmentManager()));
		TitlePageIndicatorExl indicator = (TitlePageIndicatorExl) view.findViewById(R.id.message_indicator);
		// Set after the adapter so the indicator has an adapter to read page titles from.
		indicator.setViewPager(mPager);
		indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 注册广播
		mUserChangeBcRecv = new UserChangeBcRecv();
		IntentFilter intentFilter = new IntentFilter(GlobalVariable.ACTION_REFRESH_UNIT);
		// The receiver is registered with LocalBroadcastManager, so it only gets broadcasts sent
		// inside this app process; onDestroyView removes it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUserChangeBcRecv, intentFilter);
	}

	@Override
	public void onDestroyView() {
		// The null check, together with nulling the field afterwards, makes a repeated call
		// harmless.
		if (mUserChangeBcRecv != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUserChangeBcRecv);
			mUserChangeBcRecv = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Holds one instance per page, replaced by any page the manager already had, so getItem returns
	 * the same objects the receiver later refreshes. Any position other than 0 maps to the comment page.
	 */
	private class MessagePagerAdapter extends FragmentPagerAdapter implements TitleProvider {
		
		/**
		 * Default instances, kept unless instantiateItem finds fragments the manager already held.
		 */
		private TweetAtListFragment atFragment = new TweetAtListFragment();
		
		private TweetCommentToMeMessageFragment commentFragment = new TweetCommentToMeMessageFragment();
		
		public MessagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			if (position == 0) {
				if (f instanceof TweetAtListFragment) {
					atFragment = (TweetAtListFragment) f;
				}
			} else if (f instanceof TweetCommentToMeMessageFragment) {
				commentFragment = (TweetCommentToMeMessageFragment) f;
			}
			return f;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return atFragment;
			} else {
				return commentFragment;
			}
		}

		@Override
		public int getCount() {
			// Fixed at two pages; getItem maps every position other than 0 to the comment page.
			return 2;
		}

		@Override
		public String getTitle(int position) {
			if (position == 0) {
				// Page 0's title is "@" followed by the R.string.my text; page 1 uses the comment
				// string from the chat module's resources.
				return "@" + TweetMessageFragment.this.getResources().getString(R.string.my);
			} else {
				return TweetMessageFragment.this.getResources().getString(
						com.nd.android.u.chat.R.string.comment);
			}
		}
		
	}

	private class UserChangeBcRecv extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// compareTo returning 0 means an exact string match with the refresh action.
			if (action != null
					&& action.compareTo(GlobalVariable.ACTION_REFRESH_UNIT) == 0) {
				// A missing ITEM extra defaults to -1, and only then are both pages refreshed; any
				// other value does nothing here.
				int item = intent.getIntExtra("ITEM",
						-1);
				if (item == -1){
					
					// getItem returns the adapter's fields, which instantiateItem has pointed at
					// the fragments actually shown, so the refresh reaches the visible pages. The
					// instanceof checks skip anything else.
					Fragment atFragment = ((MessagePagerAdapter)mPager.getAdapter()).getItem(0);
					if (atFragment instanceof TweetAtListFragment) {
						((TweetAtListFragment)atFragment).refresh(false);
					}
					
					Fragment commentFragment = ((MessagePagerAdapter)mPager.getAdapter()).getItem(1);
					if (commentFragment instanceof TweetCommentToMeMessageFragment) {
						((TweetCommentToMeMessageFragment)commentFragment).refresh(false);
					}	
				}
			}
		}
	}
	
}
