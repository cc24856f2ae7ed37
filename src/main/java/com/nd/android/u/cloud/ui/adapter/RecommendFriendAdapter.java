/*
 * Lists recommended friends as SearchFriendView rows, each created with type 1 and with this
 * adapter as its change callback. When a row reports a friend id through notifyDataChange, the
 * first entry with that uid is removed from the list and the view is refreshed, so that person
 * drops out of the list. setList only replaces the list reference, and the caller is responsible
 * for notifying the ListView.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.view.widge.SearchFriendView;
import com.nd.weibo.buss.type.CommonFriendInfo;

import java.util.List;

public class RecommendFriendAdapter extends BaseAdapter implements SearchFriendView.ChangeDataCallback{
	private Context mcontext = null;
	
	private List<CommonFriendInfo> contractList = null;
	
	public RecommendFriendAdapter(Context context, List<CommonFriendInfo> contractList) {
		this.mcontext = context;
		this.contractList = contractList;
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
			// type 1: recommended friend
			convertView = new SearchFriendView(mcontext, 1, this);
		}
    	SearchFriendView friend_view = (SearchFriendView)convertView;
    	// Any exception while filling the row is printed, and the view is returned with whatever
    	// content it already had.
    	try{
    		CommonFriendInfo usrinfo = this.contractList.get(position);
    		friend_view.initComponentValue(usrinfo);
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
    
    public void setList(List<CommonFriendInfo> contractList) {
		this.contractList = contractList;
	}

	@Override
	public void notifyDataChange(long fid) {
		CommonFriendInfo temp = null;
		// Only the first entry whose uid equals fid is taken. The removal is done after the loop,
		// because removing inside the for-each would throw ConcurrentModificationException.
		for(CommonFriendInfo info : this.contractList) {
			if(info.uid == fid) {
				temp = info;
				break;
			}
		}
		// If no entry matches, the list is unchanged, but notifyDataSetChanged still runs.
		if(null != temp) {
			this.contractList.remove(temp);
		}
		this.notifyDataSetChanged();
		
	}

}
