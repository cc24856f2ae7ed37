package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.StatusCacheManager;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.StatusUtils;
import com.nd.android.u.cloud.ui.event.FriendConfigOnClickListeren;
import com.nd.android.u.image.HeadImageCache;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.weibo.buss.type.AttentionUserInfo;

/**
 * One friend row. In select mode it shows a checkbox instead of the unread-message count, and it
 * reports checkbox changes to the parent handler.
 */
public class FriendView extends LinearLayout implements View.OnClickListener{

	private static final String TAG ="FriendView";
	private Context mContext;
	private TextView usernameText;
	/**
	 * 用户签名
	 */
	private TextView signText;
	/**
	 * 好友头像
	 */
	private ImageView faceImg;
	/**
	 * 好友头像点击事件对象
	 */
	private FriendConfigOnClickListeren friendConfigOnClickListeren ;
	private RelativeLayout faceLayout;
	private TextView msgCountText;
	private LinearLayout userLayout;
	private long fid;
	private OapUser user;
	private ProfileHeadImageCacheCallback callback;
	
	/**
	 * 是否是选好友或群组成员的列表
	 */
	private boolean selectModule = false;
	/**
	 * 是否勾选
	 */
	private CheckBox checkBox;
	
	private Handler parentHandler;
	
	public boolean isSelectModule() {
		return selectModule;
	}

	public void setSelectModule(boolean selectModule) {
		this.selectModule = selectModule;
	}

	public FriendView(Context context,ProfileHeadImageCacheCallback callback) {
		super(context);
		mContext = context;
		this.callback=callback;
		getView();
	}
	
	/**
	 * selectModule must be assigned before getView(), because getView() reads it to decide whether
	 * the checkbox is shown.
	 */
	public FriendView(Context context,ProfileHeadImageCacheCallback callback,boolean selectModule,Handler parentHandler) {
		super(context);
		this.selectModule =selectModule;
		mContext = context;
		this.callback=callback;
		this.parentHandler=parentHandler;
		getView();
	}
	
	/**
	 * Checkbox visibility is fixed here from selectModule. Calling setSelectModule() later changes
	 * only the binding logic in initComponentValue, not this layout.
	 */
	public void getView() {
		LayoutInflater.from(mContext).inflate(
				R.layout.friendlist_friend_item, this, true);

		userLayout = (LinearLayout) findViewById(R.id.user_item_layout);
		usernameText = (TextView) findViewById(R.id.user_item_tx_name);
		signText = (TextView) findViewById(R.id.user_item_tx_description);
		faceLayout=(RelativeLayout) findViewById(R.id.user_img_layout);
		faceImg = (ImageView) findViewById(R.id.user_item_img_face);
		friendConfigOnClickListeren = new FriendConfigOnClickListeren(mContext) ;
		msgCountText = (TextView)findViewById(R.id.user_item_tx_msgcount);
	
		faceImg.setOnClickListener(friendConfigOnClickListeren);
		faceLayout.setOnClickListener(friendConfigOnClickListeren);
		checkBox= (CheckBox) findViewById(R.id.checkbox);
		if (selectModule){
			checkBox.setVisibility(View.VISIBLE);
			msgCountText.setVisibility(View.GONE);
			checkBox.setOnClickListener(this);
		} else {
			checkBox.setVisibility(View.GONE);
		}
	}

	/**
	 * fgid is not used. A null nickname makes the row show the user's comment instead.
	 */
	public void initComponentValue( long fid,int fgid,boolean canToLoad) {
		initComponentValue(fid, null,canToLoad);
	}
	
	
	public void initComponentValue( AttentionUserInfo user,boolean canToLoad) {
		initComponentValue( user.uid, user.nickname,canToLoad);
	}
	
	/**
	 * Looks the user up in the memory cache first, then in the database under the current uid. A
	 * database hit is cached for later rows. A non-null nickName replaces the comment as the
	 * display name.
	 */
	public void initComponentValue( long fid,String nickName,boolean canToLoad) {
		this.fid = fid;
		user = UserCacheManager.getInstance().getUser(fid);
		if(user==null){
			user = DaoFactory.getInstance().getOapUserDao().findOapUser(GlobalVariable.getInstance().getUid(), fid);
			if(user!=null)
				UserCacheManager.getInstance().putCache(fid, user);
		}
		if (user != null) {
			if (nickName==null){
				usernameText.setText(TextHelper.getFliteStr(user.getComment()));
			} else {
				usernameText.setText(nickName);
			}
			
			signText.setText(TextHelper.getFliteStr(user.getSignature()));
			// The real head image is loaded only for a non-zero fid when canToLoad is set.
			// Otherwise a default face is shown, grey or normal by cached status.
			if(fid!=0&&canToLoad)
				SimpleHeadImageLoader.display(faceImg, fid);
			else{
				if (StatusUtils.toGrayByUser(StatusCacheManager.getInstance().getUserStatus(fid)))
		            faceImg.setImageBitmap(HeadImageCache.mDefaultGrayBitmap);
		        else
		        	faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
			}
			
			
			friendConfigOnClickListeren.setFid(fid);
			// The unread count is shown only outside select mode. A count of 0 hides the badge.
			if (!selectModule){
				//取消息数量
				int msgCount = MessageQueue.getInstance().getMessageCountByFid(fid, 0);
				if(msgCount==0){
					msgCountText.setVisibility(View.GONE);
				}
				else{
					msgCountText.setText(msgCount+"");
					msgCountText.setVisibility(View.VISIBLE);
				}
			}
		} else {
			usernameText.setText(fid+"");
			if (StatusUtils.toGrayByUser(StatusCacheManager.getInstance().getUserStatus(fid)))
	            faceImg.setImageBitmap(HeadImageCache.mDefaultGrayBitmap);
	        else
	        	faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
		}
		if (selectModule){
			// Rows are reused, so the check state is always reset from SelectedMemberQueue.
			if (SelectedMemberQueue.getInstance().isContians(fid)){
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.checkbox:
			if (parentHandler!=null){
				Message message;
				// The checkbox has already toggled when onClick runs. If addUid refuses the uid,
				// the tick is undone and no message is sent. Message 50 follows a select and 51 a
				// deselect, with the fid as obj. Without a parentHandler the queue is not touched.
				if (checkBox.isChecked()){
					message = parentHandler.obtainMessage(50);
					if (!SelectedMemberQueue.getInstance().addUid(fid)){
						checkBox.setChecked(false);
						return;
					}
				} else {
					message = parentHandler.obtainMessage(51);
					SelectedMemberQueue.getInstance().removeUid(fid);
				}
				message.obj=fid;
				parentHandler.sendMessage(message);
				
			}
			break;
		default:
			break;
		}
	}
	

	
}
