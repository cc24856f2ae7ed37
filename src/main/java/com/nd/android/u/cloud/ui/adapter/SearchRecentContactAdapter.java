/*
 * Shows a mixed list of recent contacts and search results using two row kinds. Contact objects
 * render as RecentContactView, and every other item is treated as a SearchContract and rendered as
 * SearchRecentFriendView. getViewTypeCount and getItemViewType let the ListView recycle each kind
 * in its own pool. setList flags SearchContract entries that are already friends, using the user
 * cache and the global friend groups. notifyDataChange flags a single fid when a row reports it.
 * canLoadHeader is passed to every search row.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.ui.widge.RecentContactView;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.view.widge.SearchRecentFriendView;

import java.util.List;

public class SearchRecentContactAdapter extends BaseAdapter implements SearchRecentFriendView.ChangeDataCallback{
	
	private final String TAG = "SearchRecentContactAdapter";
	
	/**
	 * The ListView needs view types in the range 0 to getViewTypeCount minus 1, so these two
	 * values must stay 0 and 1.
	 */
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_PSUDO = 1;
	
	private Context mcontext = null;
	
	private List<Object> contractList = null;
	
	private boolean canLoadHeader = true;
	
	public SearchRecentContactAdapter(Context context) {
		this.mcontext = context;
	}
	
	@Override
	public int getCount() {
		return this.contractList == null ? 0 : this.contractList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.contractList == null ? null : this.contractList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Anything that is not a Contact is reported as the normal type. getView then casts it to
		// SearchContract inside a try, so an item of some other class only prints a stack trace.
		Object recentobj = contractList.get(position);
		return recentobj instanceof Contact ? TYPE_PSUDO : TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(position);
		if(type == TYPE_NORMAL) {
			// The instanceof check guards the cast below in case the ListView offers a view of the
			// other kind. If the check fails, a fresh view is built.
			if(null == convertView || !(convertView instanceof SearchRecentFriendView)) {
				convertView = new SearchRecentFriendView(mcontext, this);
			}
	    	SearchRecentFriendView friend_view = (SearchRecentFriendView)convertView;
	    	try{
	    		SearchContract usrinfo = (SearchContract)this.contractList.get(position);
	    		friend_view.initComponentValue(usrinfo, canLoadHeader);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
		} else {
			if(null == convertView || !(convertView instanceof RecentContactView)) {
				convertView = new RecentContactView(mcontext);
			}
			
			RecentContactView recentContractView = (RecentContactView)convertView;
			
			Contact recontact = (Contact)contractList.get(position);
			// The Contact row also receives its position, along with the contact.
			recentContractView.initComponentValue(recontact, position);
		}
    	
    	return convertView;
	}
    
    public void setList(List<Object> contractList) {
    	
		if(contractList != null){
			for(Object cobj : contractList) {
				// Only SearchContract entries are checked against the friend groups. Contact
				// entries are stored untouched.
				if(cobj instanceof SearchContract){
					
					SearchContract sconstract = (SearchContract)cobj;
					long fid = sconstract.getFid();
					OapUser user = UserCacheManager.getInstance().getUser(fid);
					
					if (GlobalVariable.getInstance().getFriendGroups() != null
							&& GlobalVariable.getInstance().getFriendGroups().findFgidByFid(user.getFid()) != -1) {
						sconstract.setIsFriend(true);
					}		
					
				}
				
			}
		}
		
		this.contractList = contractList;
	}
    
    /**
     * Takes effect on the next bind only. It does not redraw rows that are already shown.
     */
    public void setCanLoadHeader(boolean canLoadHeader) {
		this.canLoadHeader = canLoadHeader;
	}

	@Override
	public void notifyDataChange(long fid) {
		
		SearchContract searchcontract = null;
		
		for(Object info : this.contractList) {
			
			// Contact entries are skipped, so only search results can be flagged. The loop stops
			// at the first matching fid.
			if(!(info instanceof SearchContract)) {
				continue;
			}
			
			searchcontract = (SearchContract)info;
			
			if(searchcontract.getFid() == fid) {
				searchcontract.setIsFriend(true);
				break;
			}
		}
		
		this.notifyDataSetChanged();
		
	}

}
