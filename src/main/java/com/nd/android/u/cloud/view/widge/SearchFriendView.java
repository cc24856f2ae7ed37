/*
 * A list row for one person, used in friend search results or recommendations, with the
 * constructor's type choosing the layout. getView attaches three click targets: the face image
 * opens the friend configuration, the add icon runs the add-friend flow, and the whole row opens
 * the person's profile if it is the current user or a chat otherwise. One of the
 * initComponentValue overloads must fill the row first, since it sets fid and passes it to both
 * listeners. The add flow refuses the current user, reports people who are already friends, and
 * otherwise opens a request dialog chosen by comparing units.
 */
package com.nd.android.u.cloud.view.widge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.dialog.AddFriendFollowRequestDialog;
import com.nd.android.u.cloud.ui.dialog.AddFriendRequestDialog;
import com.nd.android.u.cloud.ui.event.FriendConfigOnClickListeren;
import com.nd.android.u.image.HeadImageCache;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.weibo.buss.type.CommonFriendInfo;

public class SearchFriendView extends LinearLayout {
	private RelativeLayout userLayout;
	private TextView usernameText;
	private TextView signText;
	// 条目点击监听器：自己查看微博资料，他人打开聊天
	private MyOnClickListeren myonclicklisteren;
	/**
	 * Only initShowByFriend reads fgid, and nothing in this class assigns it.
	 */
	public int fgid;
	/**
	 * Set by initComponentValue and read by doAddFriend when the add icon is clicked.
	 */
	private long fid;
	private ImageView faceImg;
	private ImageView iconView;
	private Context mContext;
	private FriendConfigOnClickListeren friendConfigOnClickListeren;
	private int mType;
	private ChangeDataCallback mCallBack;

	public SearchFriendView(Context context, int type, ChangeDataCallback callBack) {
		super(context);
		mContext = context;
		mType = type;
		mCallBack = callBack;
		getView();
	}

	public void getView() {
		// Type 0 uses the search item layout; any other value uses the recommendation layout.
		if (mType == 0) {
			LayoutInflater.from(mContext).inflate(R.layout.search_friendlist_friend_item,
					this, true);
		} else {
			
			LayoutInflater.from(mContext).inflate(R.layout.recommend_friend_item,
					this, true);
		}
		signText = (TextView) findViewById(R.id.user_item_tx_description);
		// The listeners are created empty here and receive their fid only when initComponentValue
		// runs.
		friendConfigOnClickListeren = new FriendConfigOnClickListeren(mContext);
		usernameText = (TextView) findViewById(R.id.user_item_tx_name);
		userLayout = (RelativeLayout) findViewById(R.id.user_item_layout);
		faceImg = (ImageView) findViewById(R.id.user_item_img_face);
		myonclicklisteren = new MyOnClickListeren(mContext);
		iconView = (ImageView) findViewById(R.id.user_item_img_myCursor);
		faceImg.setOnClickListener(friendConfigOnClickListeren);
		iconView.setOnClickListener(doAddFriend);
		userLayout.setOnClickListener(myonclicklisteren);
	}
	
	private View.OnClickListener doAddFriend = new View.OnClickListener(){

		@Override
		public void onClick(View v) 
		{
			// The user is taken from the cache by the row's fid, so the row must have been filled
			// with a user the cache knows.
			OapUser user = UserCacheManager.getInstance().getUser(fid);
			if(user.getFid() == GlobalVariable.getInstance().getUid())//判断是否是自己
			{
				ToastUtils.display(mContext, R.string.canot_add_self);
			}
			else
			{
				// findFgidByFid returns -1 when the person is in none of the current user's friend
				// groups. If there are no friend groups, the person counts as not a friend and a
				// request dialog opens.
				if(GlobalVariable.getInstance().getFriendGroups()!=null 
						&&GlobalVariable.getInstance().getFriendGroups().findFgidByFid(user.getFid())!=-1)//判断本人好友里是否有这个人
				{
					//已经是好友
					ToastUtils.display(mContext,"\""+user.getUserName()+"("+user.getFid()+")\""+getResources().getString(R.string.already_be_friend));
				}
				else
				{
					AlertDialog dialog;
					// A user from another unit gets AddFriendRequestDialog, and a user from the
					// same unit gets AddFriendFollowRequestDialog.
					if(user.getUnitid()!=GlobalVariable.getInstance().getCurrentUser().getUnitid())
					{
						dialog = new AddFriendRequestDialog(mContext, user).create();
					}
					else
					{
						dialog = new AddFriendFollowRequestDialog(mContext,user).create();
					}
					dialog.show();
				}
			}
		}
	};

	/**
	 * 是否显示添加按钮
	 * @param isFriend
	 */
	public void setAddVisible(boolean isFriend){
		if(isFriend){
			// INVISIBLE keeps the icon's space, so the row's layout does not shift between friends
			// and non-friends.
			iconView.setVisibility(View.INVISIBLE);
		} else {
			iconView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The common-friends overload puts user.data into the common_friends_num text. It does not
	 * change the add icon, and it sets only fid on the row listener, so any uapuid from an earlier
	 * call stays.
	 */
	public void initComponentValue(CommonFriendInfo user)
	{
		if (user != null) {
			fid = user.uid;
			usernameText.setText(TextHelper.getFliteStr(user.nickName));
			signText.setText(String.format(getResources().getString(R.string.common_friends_num), user.data));
			// A fid of 0 means there is no user id to load a face for, so the default bitmap is
			// shown.
			if (fid != 0) {
				SimpleHeadImageLoader
				.display(faceImg, fid);
			}else{
				faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
			}

			// 设置监听器中的id，别的不用改动
			friendConfigOnClickListeren.setFid(fid);
			myonclicklisteren.setFid(fid);
		}
	}

	public void initComponentValue(SearchContract user, boolean canToLoad) {
		if (user != null) {
			fid = user.getFid();
			usernameText.setText(TextHelper.getFliteStr(user.getUsername()));
			signText.setText(TextHelper.getFliteStr(user.getSignature()));
			if (fid != 0) {
				setAddVisible(user.isFriend());
				// When canToLoad is false, the default face is shown even for a valid fid and no
				// image load starts.
				if(!canToLoad){
					faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
				} else {
					SimpleHeadImageLoader
					.display(faceImg, fid);
				}
			}else{
				faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
			}

			// 设置监听器中的id，别的不用改动
			friendConfigOnClickListeren.setFid(fid);
			// uapuid is stored, but the row listener's onClick uses only fid.
			myonclicklisteren.setFid(fid, user.getUapuid());
		}
	}

	public void initShowByFriend(long selectedfid, int selectedFgid){
		// The row is highlighted only when both fid and fgid match. The icon's visibility set here
		// replaces whatever setAddVisible set.
		if (fid == selectedfid && fgid == selectedFgid) {
			userLayout.setBackgroundResource(R.drawable.user_item_bg_over);
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
			userLayout.setBackgroundResource(R.drawable.user_item_bg);
		}
	}

	// 条目点击的监听器
	private class MyOnClickListeren implements OnClickListener {
		private long fid;
		private long uapuid;
		private Context context;

		public MyOnClickListeren(Context context) {
			this.context = context;
		}

		public void setFid(long fid) {
			this.fid = fid;
		}

		public void setFid(long fid, long uapuid) {
			this.fid = fid;
			this.uapuid = uapuid;
		}
		
		@Override
		public void onClick(View v) {
			//自己则查看个人微博信息，否则打开聊天
			if(fid == GlobalVariable.getInstance().getUid()){
				PubFunction.toTweetProfileActivity(context, fid);
			} else {
				Intent intent = new Intent(context, ChatActivity.class);
				Bundle bundle = new Bundle();
				// ChatActivity receives the person's id under the key "fid".
				bundle.putLong("fid", fid);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}

	}
	
	public interface ChangeDataCallback{
		public void notifyDataChange(long fid);
	}
}
