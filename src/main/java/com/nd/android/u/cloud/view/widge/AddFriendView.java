/*
 * List row for a user search result. It shows the name, work id and avatar, and puts the user into
 * the user cache if they are missing. One shared click listener handles both the row and its add
 * button. The add button refuses the user's own id and users already in a friend group. Otherwise
 * it opens one of two request dialogs, chosen by whether the target's unit matches the current
 * user's. A click on the row itself opens the user's profile.
 */
package com.nd.android.u.cloud.view.widge;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.dialog.AddFriendFollowRequestDialog;
import com.nd.android.u.cloud.ui.dialog.AddFriendRequestDialog;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.oap.sass.R;

public class AddFriendView extends LinearLayout {
	private ImageButton addbtn;
	private ImageView heardImg;
	private OapUser user;
	private Context mcontext;
	private TextView workidText;
	private TextView nicknameText;
	/**
	 * add friend item 添加按钮，查看其详细信息
	 */
	
	private ProfileHeadImageCacheCallback callback;
	/**
	 * The callback is passed to the avatar cache so it can report when an image finishes loading
	 * later.
	 */
	public AddFriendView(Context context,ProfileHeadImageCacheCallback callback) {
		super(context);
		this.mcontext=context;
		this.callback=callback;
		getView();
   }
	
	public void getView() {
		LayoutInflater.from(mcontext).inflate(R.layout.search_user_list_item,this,true);
		workidText = (TextView) findViewById(R.id.search_user_list_item_workid);
		nicknameText = (TextView) findViewById(R.id.search_user_list_item_nickname);
		heardImg = (ImageView)findViewById(R.id.search_user_list_item_img);
		addbtn = (ImageButton) findViewById(R.id.search_user_list_item_btn_add);
		// The same listener serves the button and the whole row; onClick tells them apart by view
		// id.
		addbtn.setOnClickListener(onClickListener);
		this.setOnClickListener(onClickListener);
	}
	
	public void initComponentValue(OapUser user) {
		this.user = user;
		if (user != null) {
			nicknameText.setText(user.getUserName());
			workidText.setText(user.getWorkid());
			// The cache returns whatever bitmap it has now; the callback handles images that
			// arrive later.
			heardImg.setImageBitmap(OapApplication.getmProfileHeadImageCacheManager().get(user.getFid(), user.getSysavatar(), OapImageSupportCom.getFaceurl(user.getFid()),false,callback));
			OapUser usertemp = UserCacheManager.getInstance().getUser(user.getFid());
			// The user is cached only when no entry exists or the cached entry carries another
			// fid, so an existing entry is not overwritten.
			if (usertemp == null || usertemp.getFid() != user.getFid()) {
				UserCacheManager.getInstance().putCache(user.getFid(), user);
			}
		}
	}
	
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks before initComponentValue, or after it was given null, do nothing.
			if(user!=null){
				switch (v.getId()){
				case R.id.search_user_list_item_btn_add:
					AlertDialog addDialog = null;
					
					if(user.getFid() == GlobalVariable.getInstance().getUid()){
						ToastUtils.display(mcontext, R.string.canot_add_self);		
						return;
					}
					
					//已经是朋友
					if (GlobalVariable.getInstance().getFriendGroups()!=null) {
						// findFgidByFid returns -1 when the fid is in no friend group; any other
						// value means the user is already a friend.
						int nFgid = GlobalVariable.getInstance().getFriendGroups().findFgidByFid(user.getFid());
						if( nFgid != -1 ){
							ToastUtils.display(mcontext,"\""+user.getUserName()+"("+user.getFid()+")\""
									+getResources().getString(R.string.already_be_friend));
							return;
						}	
					}
					
					// Users from another unit get AddFriendRequestDialog; users from the same unit
					// get AddFriendFollowRequestDialog.
					if(user.getUnitid()!=GlobalVariable.getInstance().getCurrentUser().getUnitid()){
						addDialog= new AddFriendRequestDialog(mcontext,user).create();
					}
					else{
						addDialog= new AddFriendFollowRequestDialog(mcontext,user).create();
					}
					addDialog.show();
					break;
				// Any view other than the add button, in practice the row itself, opens the
				// profile.
				default:
					PubFunction.toTweetProfileActivity(mcontext, user.getFid());
					break;
				}
			}
		}
	};
}
