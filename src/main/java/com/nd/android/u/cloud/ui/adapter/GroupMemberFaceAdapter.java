/*
 * Shows group member head images in a grid, optionally with delete marks or with add and remove
 * cells at the end. Two flags choose the mode: without deletePermission only faces; with it and
 * deleteModule, faces with the delete icon visible; with it but not deleteModule, faces followed
 * by an add cell and a remove cell. The member list is static, so every instance draws the same
 * members. Each face image carries a tag under R.id.face, either the member's fid, or -2 for the
 * add cell and -1 for the remove cell, which the click listener passed in can read to tell the
 * cells apart.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberFaceAdapter extends BaseAdapter {
	private final String TAG = "GroupMemberFaceAdapter";
	private Context mContext;
	private View.OnClickListener onClickListener;

	/**
	 * @return the deleteModule
	 */
	public boolean isDeleteModule() {
		return deleteModule;
	}

	/**
	 * @param deleteModule
	 *            the deleteModule to set
	 */
	public void setDeleteModule(boolean deleteModule) {
		this.deleteModule = deleteModule;
	}
	/**
	 * deleteModule only changes anything while deletePermission is true.
	 */
	public boolean deleteModule=false;
	public boolean deletePermission=false;
	
	
	public boolean isDeletePermission() {
		return deletePermission;
	}
	public void setDeletePermission(boolean deletePermission) {
		this.deletePermission = deletePermission;
	}
	
	/**
	 * Static and shared by every instance: setGroupMember on one replaces the list for all, and
	 * getMembers returns it.
	 */
	public static List<OapGroupRelation> mUsers=null;
	
	
	public GroupMemberFaceAdapter(Context context,
			View.OnClickListener onClickListener,boolean deletePermission) {
		mContext = context;
		this.deletePermission=deletePermission;
		this.onClickListener = onClickListener;
	}

	public static List<OapGroupRelation> getMembers(){
		return mUsers;
	}
	
	class Holder {
		ImageView faceImg;
		ImageView deleteImg;
	}

	/**
	 * Example: 5 members with permission and delete mode off give 7 cells, positions 5 and 6 being
	 * add and remove; with a null list and permission there are still 2 cells.
	 */
	public int getCount() {
		if(!deletePermission ){
			return  mUsers == null ? 0 : mUsers.size();
		}else if(deleteModule){
			return mUsers == null ? 0 : mUsers.size();
		}else{
			// two extra cells: add and remove buttons
			return mUsers == null ? 2 : mUsers.size()+2;
		}
	}

	public Object getItem(int arg0) {
		// Items are never returned here; the members are reached through getMembers instead.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			Holder holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.face_item, null);
			holder.faceImg = (ImageView) convertView.findViewById(R.id.face);
			holder.deleteImg = (ImageView) convertView.findViewById(R.id.delete);
			// The listener is set once when the view is inflated; the tag rewritten in every
			// getView is what tells it which cell was tapped.
			holder.faceImg.setOnClickListener(onClickListener);
			convertView.setTag(holder);
		}
		Holder holder = (Holder) convertView.getTag();
		if(!deletePermission){
			holder.deleteImg.setVisibility(View.GONE);
			OapGroupRelation ogr=mUsers.get(position);
			if(ogr!=null){
				holder.faceImg.setTag(R.id.face,ogr.getFid());
				// A member missing from the user cache gets the default face instead of a loaded
				// head image.
				OapUser user=UserCacheManager.getInstance().getUser(ogr.getFid());
				if(user!=null){
					SimpleHeadImageLoader.display(holder.faceImg, ogr.getFid());
				}else{
					holder.faceImg.setImageResource(R.drawable.face);
				}
			}
		}else if(deleteModule){
			holder.deleteImg.setVisibility(View.VISIBLE);
			OapGroupRelation ogr=mUsers.get(position);
			if(ogr!=null){
				holder.faceImg.setTag(R.id.face,ogr.getFid());
				OapUser user=UserCacheManager.getInstance().getUser(ogr.getFid());
				if(user!=null){
					SimpleHeadImageLoader.display(holder.faceImg, ogr.getFid());
				}else{
					holder.faceImg.setImageResource(R.drawable.face);
				}
			}
		}else{
			// The last position is remove and the one before it add, matching the two extra cells
			// counted in getCount; with no members, position 0 is add and 1 is remove.
			if(position==getCount()-1){
				holder.faceImg.setImageResource(R.drawable.bt_member_remove_bg);
				holder.faceImg.setTag(R.id.face,Long.valueOf(-1L));
			}else if(position==getCount()-2){
				holder.faceImg.setImageResource(com.nd.android.u.chat.R.drawable.bt_member_add_bg);
				holder.faceImg.setTag(R.id.face,Long.valueOf(-2L));
			}else{
				OapGroupRelation ogr=mUsers.get(position);
				if(ogr!=null){
					holder.faceImg.setTag(R.id.face,ogr.getFid());
					OapUser user=UserCacheManager.getInstance().getUser(ogr.getFid());
					if(user!=null){
						SimpleHeadImageLoader.display(holder.faceImg, ogr.getFid());
					}else{
						holder.faceImg.setImageResource(R.drawable.face);
					}
				}
			}
			// In this mode the delete icon stays hidden on every cell, including ordinary faces.
			holder.deleteImg.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * The passed list is stored as is, not copied, and null becomes an empty list; callers still
	 * have to call notifyDataSetChanged themselves.
	 */
	public void setGroupMember(List<OapGroupRelation> groupMemberList) {
		GroupMemberFaceAdapter.mUsers=groupMemberList;
		if(GroupMemberFaceAdapter.mUsers==null){
			GroupMemberFaceAdapter.mUsers=new ArrayList<OapGroupRelation>();
		}
	}
}
