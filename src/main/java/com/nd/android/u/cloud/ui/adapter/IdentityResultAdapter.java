/*
 * Lists bound user identities with head image, unit name, and user name followed by a type suffix,
 * highlighting the identity whose uid equals the system configuration's OAP uid. Drawing a row
 * also writes a boolean tag onto its BindUser, true for the highlighted identity and false
 * otherwise, so the items record which one is current once shown. Head images come from the
 * profile head image cache, and each image that arrives later redraws the whole list through the
 * callback. Passing loginFrom as true turns the highlighting off.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.utils.DatailUtils;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

public class IdentityResultAdapter extends BaseAdapter {
	private static final String TAG="IdentityResultAdapter";
	private Activity context = null;
	private ArrayList<BindUser> binduserList = null;
	private boolean loginFrom = false;
	/**
	 * The cache calls this when a requested image becomes available, redrawing rows that first got
	 * no bitmap.
	 */
	private ProfileHeadImageCacheCallback callback = new ProfileHeadImageCacheCallback() {
		@Override
		public void refresh(String pictureId,boolean isToGray, Bitmap bitmap) {
			IdentityResultAdapter.this.notifyDataSetChanged();

		}
	};
	public IdentityResultAdapter(Activity context,ArrayList<BindUser> binduserList,boolean loginFrom) {
		this.context = context;
		this.binduserList = binduserList;
		this.loginFrom = loginFrom;
	}

	public ArrayList<BindUser> getList(){
		return binduserList;
	}

	public int getCount() {
		return binduserList == null ? 0 : binduserList.size();
	}

	public Object getItem(int position) {
		return binduserList == null ? null : binduserList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		BindUser binduser = (BindUser)getItem(position);
		Holder holder;

		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_identity_list_item,
					null);
			holder.heardimg = (ImageView) convertView.findViewById(R.id.search_user_list_item_img);
			holder.unitnametext = (TextView) convertView.findViewById(R.id.search_user_list_item_unitname);
			holder.usernametxt = (TextView) convertView.findViewById(R.id.search_user_list_item_username);
			holder.selectbtn = (ImageButton)convertView.findViewById(R.id.select_list_item_btn);
			holder.layout = (LinearLayout)convertView.findViewById(R.id.search_user_list_item_layout);
			holder.logoff = (TextView)convertView.findViewById(R.id.select_list_item_logoff);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// A uid of 0 skips loading; the image is cleared first so a recycled row does not keep the previous row's head image.
		holder.heardimg.setImageBitmap(null);
		if(binduser.getUid()!=0){
			// For the logged-in user the avatar id comes from the current user object rather than
			// the bind record, so the current user's own avatar setting wins.
			if(binduser.getUid()==GlobalVariable.getInstance().getUid() && GlobalVariable.getInstance().getCurrentUser()!=null){
				holder.heardimg.setImageBitmap(OapApplication.getmProfileHeadImageCacheManager().get(binduser.getUid(),GlobalVariable.getInstance().getCurrentUser().getSysavatar(),false,callback));
			}else{
				holder.heardimg.setImageBitmap(OapApplication.getmProfileHeadImageCacheManager().get(binduser.getUid(),binduser.getSysavatar(),false,callback));
			}
		}
		holder.unitnametext.setText(binduser.getUnitname());
		holder.usernametxt.setText(binduser.getUsername()+DatailUtils.getNameFormType(binduser.getType()));

/*corresponding sysconfiguration*/
		if(!loginFrom && GlobalVariable.getInstance().getSysconfiguration()!=null&&GlobalVariable.getInstance().getSysconfiguration().getOapUid()==binduser.getUid()){
			holder.layout.setBackgroundResource(R.drawable.opt_color_selector);

			holder.logoff.setVisibility(View.VISIBLE);
			// The tag is written only when a row is drawn, so items never scrolled into view keep
			// whatever tag they already had.
			binduser.setTag(true);
		}else{
			holder.logoff.setVisibility(View.GONE);
			holder.layout.setBackgroundResource(com.nd.android.u.chat.R.drawable.opt_selectitem);
			binduser.setTag(false);
		}
		return convertView;
	}

	/**
	 * Returns the same list as getList; setGroupList replaces it without redrawing, so callers
	 * follow it with refresh.
	 */
	public ArrayList<BindUser> getGroupList() {
		return binduserList;
	}

	public void setGroupList(ArrayList<BindUser> groupList) {
		this.binduserList = groupList;
	}

	public void refresh(){
		notifyDataSetChanged();
	}

	private static class Holder {
		ImageView heardimg;
		TextView unitnametext;
		TextView usernametxt;
		TextView logoff;
		ImageButton selectbtn;
		LinearLayout layout;
	}
}
