/*
 * Lays out discussion member faces for a grid, either in normal mode with an add-member cell after
 * the members or in delete mode with only members, each showing a delete badge. The member list is
 * a static field, so every instance and getMembers share the list last set through setGroupMember.
 * Face clicks all go to the constructor's listener, which tells cells apart by the value tagged
 * under R.id.face.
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

public class DiscussionMemberFaceAdapter extends BaseAdapter {
	
	public static List<OapGroupRelation> mUsers = null;
	
	
	private boolean deleteModule = false;
	private boolean onlyAdd = false;
	private Context mContext;
	private View.OnClickListener onClickListener;
	class Holder {
		ImageView faceImg;
		ImageView deleteImg;
		
	}
	
	public DiscussionMemberFaceAdapter(Context context, View.OnClickListener onClickListener) {
		super();
		mContext = context;
		this.onClickListener = onClickListener;
	}
	
	
	public static List<OapGroupRelation> getMembers() {
		return mUsers;
	}
	@Override
	public int getCount() {
		// Delete mode shows one cell per member and normal mode one more for the add button, so
		// three members give 3 or 4 cells, and no list gives 1.
		return deleteModule ? (mUsers != null ? mUsers.size() : 1) : (mUsers != null ? mUsers.size()+1 : 1);
	}

	public boolean isOnlyAdd() {
		return onlyAdd;
	}
	public void setOnlyAdd(boolean onlyAdd) {
		this.onlyAdd = onlyAdd;
		// Turning add-only mode on or off always leaves delete mode.
		this.deleteModule = false;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The member's fid is the id; the add cell and positions past the list get 0.
		return mUsers != null && position < mUsers.size() ? mUsers.get(position).getFid() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.face_item, null);
			holder.faceImg = (ImageView) convertView.findViewById(R.id.face);
			holder.deleteImg = (ImageView) convertView.findViewById(R.id.delete);
			// The listener is attached once at inflation, and recycled views keep it.
			holder.faceImg.setOnClickListener(onClickListener);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		if (deleteModule) {
			convertView.setVisibility(View.VISIBLE);
			
			OapGroupRelation ogr = mUsers.get(position);
			if (ogr != null) {
				holder.faceImg.setTag(R.id.face, ogr.getFid());
				OapUser user = UserCacheManager.getInstance().getUser(ogr.getFid());
				if (user != null) {
					// Members found in the user cache get their head image loaded; others get the
					// default face drawable.
					SimpleHeadImageLoader.display(holder.faceImg, ogr.getFid());
				} else {
					holder.faceImg.setImageResource(R.drawable.face);
				}
			}
			holder.deleteImg.setVisibility(View.VISIBLE);
		} else {

			// the last cell is the "add member" button
			if (position == getCount() - 1) {
				// The final position is the add cell: with 3 members getCount is 4 and position 3
				// lands here.
				holder.faceImg.setImageResource(com.nd.android.u.chat.R.drawable.bt_member_add_bg);
				// A tag of -2 marks the add cell for the click listener in place of a member id.
				holder.faceImg.setTag(R.id.face, (long)-2);
				convertView.setVisibility(View.VISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
				
				OapGroupRelation ogr = mUsers.get(position);
				if (ogr != null) {
					holder.faceImg.setTag(R.id.face, ogr.getFid());
					OapUser user = UserCacheManager.getInstance().getUser(ogr.getFid());
					if (user != null) {
						SimpleHeadImageLoader.display(holder.faceImg, ogr.getFid());
					} else {
						holder.faceImg.setImageResource(R.drawable.face);
					}
				}
			}
			holder.deleteImg.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public void setGroupMember(List<OapGroupRelation> groupMemberList) {
		// Null becomes an empty list, so getCount and getView then see zero members.
		mUsers = groupMemberList;
		if (mUsers == null) {
			mUsers = new ArrayList<OapGroupRelation>();
		}
	}
	
	public void setDeleteModule(boolean isRemoveModule) {
		deleteModule = isRemoveModule;
	}
	
	public boolean isDeleteModule() {
		return deleteModule;
	}
}
