/*
 * Shows search results as SearchFriendView rows (type 0) and flags each result that is already a
 * friend. The four-argument constructor and setList run the same pass over the list. For each
 * SearchContract it looks up the user by fid in UserCacheManager, and if the global friend groups
 * return a group id other than -1 for that user, it sets isFriend true. ListStatusListener decides
 * for each row whether header images may be loaded. notifyDataChange flags one fid as a friend
 * when a row reports it. setList does not notify the ListView itself.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.view.widge.SearchFriendView;

import java.util.List;

public class SearchFriendAdapter extends BaseAdapter implements SearchFriendView.ChangeDataCallback{
	
	private final String TAG = "SearchFriendAdapter";
	
	/**
	 * Implemented by the owner and asked once on every getView call. Its answer tells the row
	 * whether it may load header images.
	 */
	public interface ListStatusListener{
		public boolean canToLoadHeader();
	}
	
	private Context mcontext = null;
	
	private List<SearchContract> contractList = null;
	
	private static final int maxSize = 20;
	
	private ListStatusListener mListener;
	
	private Handler handler;
	
	/**
	 * This constructor leaves the list null, so the adapter shows no rows until setList is called.
	 */
	public SearchFriendAdapter(Context context) {
		this.mcontext = context;
	}
	
	public SearchFriendAdapter(Context context, List<SearchContract> contractList, ListStatusListener listener) {
		this.mcontext = context;
		this.contractList = contractList;
		mListener = listener;
	}
	
	public SearchFriendAdapter(Context context, List<SearchContract> contractList,Handler handler, ListStatusListener listener) {
		this.mcontext = context;
		this.contractList = contractList;
		mListener = listener;
		this.handler = handler;
		if(contractList != null){
			for(SearchContract sconstract : contractList) {
				long fid = sconstract.getFid();
				OapUser user = UserCacheManager.getInstance().getUser(fid);
				
				// The friend check needs the friend groups to be loaded. If getFriendGroups
				// returns null, no entry is flagged. The flag is only ever set to true here and
				// never cleared.
				if (GlobalVariable.getInstance().getFriendGroups() != null
						&& GlobalVariable.getInstance().getFriendGroups().findFgidByFid(user.getFid()) != -1) {
					sconstract.setIsFriend(true);
				}		
			}
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// type 0: search result
			convertView = new SearchFriendView(mcontext, 0, this);
		}
    	SearchFriendView friend_view = (SearchFriendView)convertView;
    	try{
    		SearchContract usrinfo = this.contractList.get(position);
    		// With no listener, headers always load. Otherwise the listener's current answer is
    		// passed to this row.
    		friend_view.initComponentValue(usrinfo,mListener == null || mListener.canToLoadHeader());
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return convertView;
	}
    
    class Holder{
    	
		ImageView faceimg;
		TextView nicknametext;
		ImageView  cursonimg;
    }
    
    /**
     * Flags are set on the caller's SearchContract objects themselves before the list is stored.
     * This way the first bind after the swap already shows the friend state.
     */
    public void setList(List<SearchContract> contractList) {
		if(contractList != null){
			for(SearchContract sconstract : contractList) {
				long fid = sconstract.getFid();
				OapUser user = UserCacheManager.getInstance().getUser(fid);
				
				if (GlobalVariable.getInstance().getFriendGroups() != null
						&& GlobalVariable.getInstance().getFriendGroups().findFgidByFid(user.getFid()) != -1) {
					sconstract.setIsFriend(true);
				}		
			}
		}
		
		this.contractList = contractList;
	}

	@Override
	public void notifyDataChange(long fid) {
		
		// Stops at the first entry with a matching fid, flags it as a friend, and then redraws so
		// that row shows the new state.
		for(SearchContract info : this.contractList) {
			if(info.getFid() == fid) {
				
				info.setIsFriend(true);
				break;
			}
		}
		
		this.notifyDataSetChanged();
		
	}
	
}
