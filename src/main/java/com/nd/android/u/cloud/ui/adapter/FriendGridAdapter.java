/*
 * Shows a searchable list of users by uid with name, signature, face and a selection checkbox. The
 * list is filled through setList or by the filter, which asks the user DAO for members of the
 * current account matching the typed key, using the constructor's type. Selection is read from
 * TreeNodeStatusObserverListeren on every bind, and an image arriving in the cache triggers
 * notifyDataSetChanged so rows redraw.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.event.TreeNodeStatusObserverListeren;
import com.nd.android.u.image.HeadImageCache;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

public class FriendGridAdapter extends BaseAdapter implements RefreshBaseAdapter, Filterable{
	private final String TAG = "FriendGridAdapter";
	class Holder {
		CheckBox checkbox;
		ImageView faceImg;
		TextView signText;
		TextView usernameText;

	}
	
	private Context mcontext = null;
	private ArrayList<Long> mUsersList = null;
	/**
	 * Search type handed to the DAO on every filter run.
	 */
	private int type;
	
	public FriendGridAdapter(Context _context, int type) {
		mcontext = _context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return mUsersList == null ? 0 : mUsersList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mUsersList == null && mUsersList.size() != 0) ? null
				: mUsersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder hold = null;
		if (convertView == null) {
			hold = new Holder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.selectmember_item, null);
			hold.usernameText = (TextView) convertView
					.findViewById(R.id.phonecontact_item_tx_name);
			hold.faceImg = (ImageView) convertView
					.findViewById(R.id.user_item_img_face);
			hold.signText = (TextView) convertView
					.findViewById(R.id.phonecontact_item_tx_phoneNumber);
			hold.checkbox = (CheckBox) convertView
					.findViewById(R.id.recipient_cb);

			convertView.setTag(hold);
		} else
			hold = (Holder) convertView.getTag();

		// Details come from the in-memory user cache; a miss blanks the texts and shows the
		// default face but still reflects selection.
		long fid = (Long) getItem(position);
		OapUser user = UserCacheManager.getInstance().getUser(fid);

		if (user != null) {
			// The name shown is the user's comment field, passed through TextHelper like the
			// signature.
			hold.usernameText
					.setText(TextHelper.getFliteStr(user.getComment()));
			hold.signText.setText(TextHelper.getFliteStr(user.getSignature()));
			
			if (fid != 0) {
				// The cache is given the callback so an image that arrives later redraws the rows.
				hold.faceImg.setImageBitmap(OapApplication.getmProfileHeadImageCacheManager().get(fid, user.getSysavatar(), OapImageSupportCom.getFaceurl(fid), false, callback));
			} else {
				hold.faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
			}
			boolean selected = isSelected(fid);
			hold.checkbox.setChecked(selected);
		} else {
			hold.usernameText.setText("");
			hold.signText.setText("");
			hold.faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
			hold.checkbox.setChecked(isSelected(fid));
		}
		return convertView;
	}
	
	/**
	 * Selection is a static lookup keyed by uid, so checkbox state follows the user through
	 * filtering and view reuse.
	 */
	public boolean isSelected(Long uid) {
		return TreeNodeStatusObserverListeren.contains(uid);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public void setList(ArrayList<Long> _list) {
		mUsersList = _list;
	}
	
	/**
	 * Any loaded image redraws all rows, not just the one that asked.
	 */
	private ProfileHeadImageCacheCallback callback = new ProfileHeadImageCacheCallback() {

		@Override
		public void refresh(String url, boolean isToGray, Bitmap bitmap) {
			FriendGridAdapter.this.refresh();
		}
	};

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				mUsersList = (ArrayList<Long>) results.values;
				notifyDataSetChanged();
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence s) {
				FilterResults results = new FilterResults(); 
				ArrayList<Long> resultlist = DaoFactory.getInstance().getOapUserDao().searchMemberByKey
						(GlobalVariable.getInstance().getUid(), s.toString(), type);
				results.values = resultlist; 
				return results;
			}
		};
		return filter;
	}

}
