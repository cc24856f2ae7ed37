/*
 * Lists clubs with name, description, rank, flower count and follow state, and runs
 * follow/unfollow or send-flower requests when a row is tapped. Each bind tags the follow image
 * and flower text with the row's SocietiesInfo. The shared click listeners start a DoAction that
 * reads that tag, calls the service in the background, and on success updates the same
 * SocietiesInfo and the tapped view in place. Because the list entry itself changes, later rebinds
 * show the new state without reloading.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.com.WeiBoCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.type.SocietiesInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubListAdapter extends BaseAdapter {
	/**
	 * One listener serves every row: it finds the club from the clicked view's tag at click time,
	 * not from a captured position.
	 */
	private View.OnClickListener doSendFlower = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new DoAction(mContext, R.string.wait, DoAction.SEND_FLOWER, v).execute();
		}
	};
	
	private View.OnClickListener doFollow = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new DoAction(mContext, R.string.wait, DoAction.FOLLOW, v).execute();
		}
	};
	
	class ViewHolder {
		TextView tvClubName;
		TextView tvClubDescription;
		TextView tvSort;
		TextView tvFlower;
		ImageView ivLogo;
		ImageView ivFollow;
	}
	

	/**
	 * Progress task for one tap. mType picks FOLLOW or SEND_FLOWER, and the club is read from the
	 * view's tag when the task is built, so getView must have tagged the view first.
	 */
	class DoAction extends ProgressTask {
		public static final int FOLLOW = 0;
		public static final int SEND_FLOWER = 1;
		
		private int mType;
		private View mView;
		private SocietiesInfo mInfo;

		public DoAction(Context context, int resId, int type, View view) {
			super(context, resId);
			this.mType = type;
			mView = view;
			mInfo = (SocietiesInfo)mView.getTag();
		}

		@Override
		protected void doSuccess() {
			switch (mType) {
			case FOLLOW:
				updateFollowView(mView);
				break;
			case SEND_FLOWER:
				updateSendFlowerView(mView);
				break;
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Result code: 0 means the request succeeded and -1 any failure, with a message
			// appended to mErrorMsg where one is available.
			int iRet = -1;
			switch (mType) {
			case FOLLOW:
				try {
					// The current state decides the call: following 0 sends follow, and any other
					// value sends unfollow.
					if (mInfo.following == 0) {
						if (Manager.getInstance(mContext).follow(mInfo.suid)){
							iRet = 0;
						}
					} else {
						if (Manager.getInstance(mContext).unFollow(mInfo.suid)) {
							iRet = 0;
						}
					}
				} catch (WeiBoException e) {
					if(e.getErrorMsg() != null ){
						this.mErrorMsg.append(e.getErrorMsg().getResult());
					}else {
						this.mErrorMsg.append(mContext.getResources().getString(R.string.option_fail));
					}
				} 
				break;
			case SEND_FLOWER:
				WeiBoCom wb = new WeiBoCom();
				JSONObject json = null;
				try {
					// An HTTP failure leaves json null, so the result stays -1 with no message
					// added.
					json = wb.floweradd(mInfo.suid, GlobalVariable.getInstance().getUid());
				} catch (HttpException e) {
					e.printStackTrace();
				}
				if (json != null) {
					try {
						// Only a code of 200 in the reply counts as success; otherwise the reply's
						// msg is kept as the error text.
						if(json.getInt("code") == 200){
							iRet = 0;
						} else {
							this.mErrorMsg.append(json.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
				break;
			}
			return iRet;
		}

	}

	private ArrayList<SocietiesInfo> mClubs;
	private Context mContext;

	public ClubListAdapter(Context context) {
		mContext = context;
	}
	
	public ClubListAdapter(Context context, ArrayList<SocietiesInfo> list) {
		mContext = context;
		mClubs = list;
	}

	public void setClubList(ArrayList<SocietiesInfo> list) {
		mClubs = list;
	}

	

	@Override
	public int getCount() {
		return mClubs == null ? 0 : mClubs.size();
	}

	@Override
	public SocietiesInfo getItem(int position) {
		return mClubs == null ? null : mClubs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.club_list_item, null);
			holder = new ViewHolder();
			holder.tvClubDescription = (TextView)convertView.findViewById(R.id.tvClubDescription);
			holder.tvClubName = (TextView)convertView.findViewById(R.id.tvClubName);
			holder.ivLogo = (ImageView)convertView.findViewById(R.id.ivLogo);
			holder.tvSort = (TextView)convertView.findViewById(R.id.tvSort);
			holder.tvFlower = (TextView)convertView.findViewById(R.id.tvFlower);
			holder.ivFollow = (ImageView)convertView.findViewById(R.id.ivFollow);
			
			// Listeners are set once at inflation and still work for recycled rows, because they
			// read the tag, which is rebound below.
			holder.tvFlower.setOnClickListener(doSendFlower);
			holder.ivFollow.setOnClickListener(doFollow);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		SocietiesInfo info = mClubs.get(position);
		
		holder.tvClubName.setText(info.nickname);
		holder.tvClubDescription.setText(info.sign);
		holder.tvSort.setText(info.rank+"");
		holder.tvFlower.setText(info.flowers+"");
		
		// Zero and positive lift both show the ascending icon; only a negative lift shows the
		// descending one.
		int lift = info.lift;
		if (lift == 0) {
			holder.tvSort.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					mContext.getResources().getDrawable(
							R.drawable.sort_asc), null);
		} else if(lift > 0){
			holder.tvSort.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					mContext.getResources().getDrawable(
							R.drawable.sort_asc), null);
		} else {
			holder.tvSort.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					mContext.getResources().getDrawable(
							R.drawable.sort_desc), null);
		}
		
		if(info.following == 1){
			holder.ivFollow.setImageResource(R.drawable.follow);
		}else {
			holder.ivFollow.setImageResource(R.drawable.no_follow);
		}
		
		// Stored under a keyed tag so the holder kept in the plain tag is not overwritten.
		convertView.setTag(R.id.tag_second, info);
		holder.ivFollow.setTag(info);
		holder.tvFlower.setTag(info);
		
		return convertView;
	}

	private void updateFollowView(View view) {
		SocietiesInfo info = (SocietiesInfo)view.getTag();
		// Flips between 0 and 1: 1 - 0 gives 1 (now following) and 1 - 1 gives 0.
		info.following = (1 - info.following);
		
		if(info.following == 1){
			ToastUtils.display(mContext, R.string.follow_success);
			((ImageView)view).setImageResource(R.drawable.follow);
		}else {
			ToastUtils.display(mContext, R.string.unfollow_success);
			((ImageView)view).setImageResource(R.drawable.no_follow);
		}
	}
	private void updateSendFlowerView(View view) {
		SocietiesInfo info = (SocietiesInfo)view.getTag();
		// Counts locally after success, so 7 flowers become 8 without refetching the list.
		info.flowers++;
		ToastUtils.display(mContext, R.string.send_flower_success);
		((TextView)view).setText(info.flowers+"");
		
	}
}
