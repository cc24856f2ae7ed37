/*
 * Fills in one row of a group member list: the member's display name, head image, grade label and
 * a delete control. getView() inflates the row layout into this LinearLayout and wires click
 * listeners that are created once per view. Each initComponentValue call rebinds them to the
 * member's fid. The display name depends on whether the member is the logged-in user, on whether
 * their profile is cached, and on a per-class name shown for type-3 groups. The four-argument
 * binder also decides whether the delete control is shown. The one-argument binder sets the image
 * through the profile head cache instead of the head loader.
 */
package com.nd.android.u.cloud.view.widge;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.image.ImageCache;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.ClassRelationCache;
import com.nd.android.u.cloud.cache.StatusCacheManager;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.utils.StatusUtils;
import com.nd.android.u.cloud.ui.event.GroupMemberDeleteOnClickListeren;
import com.nd.android.u.cloud.ui.event.UserInfoOnClickListeren;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;

public class GroupMemberView extends LinearLayout {

	private static final String TAG = "RecentContactView";
	
	/**
	 * This constructor does not call getView(), so the child-view fields and listeners stay null
	 * until getView() is called.
	 */
	public GroupMemberView(Context context) {
		super(context);
	}

	private Context mcontext;
	private TextView usernameText;

	/**
	 * 好友头像
	 */
	private ImageView faceImg;
	
	/**
	 * 删除图标
	 */
	private Button deleteIcon;

	private TextView identityText;

	private LinearLayout deletelayout;
	private LinearLayout namelayout;
	/**
	 * 用户点击事件对象
	 */
	private UserInfoOnClickListeren userInfnOnClickListerer;
	private GroupMemberDeleteOnClickListeren deleteOnClickListeren;
	private Handler handler;
	private ProfileHeadImageCacheCallback callback;
	private long fid;
	private ImageView statusView;
	int statusId;
	private ProgressDialog init_dialog;
	private String groupkeypre;
	public GroupMemberView(Context context,
			ProfileHeadImageCacheCallback callback) {
		super(context);
		mcontext = context;
		this.callback = callback;
		getView();
	}

	/**
	 * The handler, group key prefix and progress dialog are only passed on to the delete listener
	 * in getView(). With the two-argument constructor they stay null.
	 */
	public GroupMemberView(Context context,
			ProfileHeadImageCacheCallback callback, Handler handler,
			String groupkeypre, ProgressDialog init_dialog) {
		super(context);
		mcontext = context;
		this.callback = callback;
		this.handler = handler;
		this.groupkeypre = groupkeypre;
		this.init_dialog = init_dialog;
		getView();
	}

	public void getView() {
		// attachToRoot is true, so the inflated children become children of this view, and
		// findViewById can locate them directly.
		LayoutInflater.from(mcontext).inflate(R.layout.group_member_item, this,
				true);

		usernameText = (TextView) findViewById(R.id.group_member_item_tx_name);
		statusView = (ImageView) findViewById(R.id.group_member_item_img_status);
		faceImg = (ImageView) findViewById(R.id.group_member_item_img_face);
		identityText = (TextView) findViewById(R.id.group_member_item_tx_identity);
		deletelayout = (LinearLayout) findViewById(R.id.btn_delete_layout);
		namelayout = (LinearLayout)findViewById(R.id.group_member_item_identity_layout);
		deleteIcon = (Button) findViewById(R.id.friendgroup_item_btn_delete);

		userInfnOnClickListerer = new UserInfoOnClickListeren(mcontext);
		deleteOnClickListeren = new GroupMemberDeleteOnClickListeren(mcontext,handler,init_dialog);
		deletelayout.setOnClickListener(deleteOnClickListeren);
		deleteIcon.setOnClickListener(deleteOnClickListeren);
		namelayout.setOnClickListener(userInfnOnClickListerer);
		faceImg.setOnClickListener(userInfnOnClickListerer);

	}

	/**
	 * The fid field is used to look up the class name, so initComponentValue must set fid before
	 * calling this. With a cached user, the filtered comment is shown, followed by "[class]" only
	 * when the group type is 3, the class id is nonzero and the class name is not null, empty or
	 * the literal "null". For example, a comment of "Li" and a class of "Math" give "Li[Math]".
	 * When the user is not cached, the nickname is shown with no suffix.
	 */
	public void setUserName(OapGroupRelation groupMember, OapUser user) {
		if (user != null) {
			if (groupMember.getType() == 3) {
				String course_name = ClassRelationCache.getInstance().get(
						fid, groupMember.getClassid());
				if (groupMember.getClassid() != 0
						&& course_name != null && !"".equals(course_name)
						&& !"null".equals(course_name)) {
					usernameText.setText(TextHelper
							.getFliteStr(user.getComment())
							+ "[" + course_name + "]");
				} else {
					usernameText.setText(TextHelper.getFliteStr(user
							.getComment()));
				}
			} else {
				usernameText.setText(TextHelper.getFliteStr(user.getComment()));
			}
		} else {
			usernameText.setText(TextHelper.getFliteStr(groupMember
					.getNickname()));
		}
	}

	public void initComponentValue(OapGroupRelation groupMember,
			boolean isShowFlag, int position, boolean isScrollIng) {
		// Both listeners are repointed to this member, so a view bound earlier to someone else
		// acts on the new fid. statusId is only refreshed for other users and otherwise keeps its
		// previous value.
		this.fid = groupMember.getFid();
		userInfnOnClickListerer.setFid(fid);
		deleteOnClickListeren.setFid(fid, groupMember.getGid(), groupkeypre);
		if (fid != GlobalVariable.getInstance().getUid()) {
			OapUser user = UserCacheManager.getInstance().getUser(fid);
			setUserName(groupMember, user);
			statusId = StatusCacheManager.getInstance().getUserStatus(fid);
		} else {
			// For the logged-in user, the name comes from the global current user name, with the
			// same class-suffix rule as setUserName.
			if (groupMember.getType() == 3) {
				String course_name = ClassRelationCache.getInstance().get(
						fid, groupMember.getClassid());
				if (groupMember.getClassid() != 0
						&& course_name != null && !"".equals(course_name)
						&& !"null".equals(course_name)) {
					usernameText.setText(TextHelper
							.getFliteStr(GlobalVariable.getInstance()
									.getCurrentUserName())
							+ "[" + course_name + "]");
				} else {
					usernameText.setText(TextHelper
							.getFliteStr(GlobalVariable.getInstance()
									.getCurrentUserName()));
				}
			} else {
				usernameText.setText(TextHelper
						.getFliteStr(GlobalVariable.getInstance()
								.getCurrentUserName()));
			}
		}
		// While the list is scrolling, the shared default bitmap is shown instead of starting an
		// image load.
		if (!isScrollIng) {
			SimpleHeadImageLoader.display(faceImg, fid);
		} else {
			faceImg.setImageBitmap(ImageCache.mDefaultBitmap);
		}

		// Grade 2 shows the manager label, and shows delete only when isShowFlag is set and the
		// member is not the logged-in user. Grade 3 shows the leader label and never shows delete.
		// Any other grade hides and clears the label, and shows delete whenever isShowFlag is set,
		// with no self check. Every branch sets both visibilities, so no earlier binding leaves
		// stale state.
		switch (groupMember.getGrade()) {
		case 2:
			identityText.setVisibility(View.VISIBLE);
			identityText.setText(R.string.club_manager);
			if (fid != GlobalVariable.getInstance().getUid()) {
				if (isShowFlag) {
					deletelayout.setVisibility(View.VISIBLE);
				} else {
					deletelayout.setVisibility(View.GONE);
				}
			} else {
				deletelayout.setVisibility(View.GONE);
			}
			break;
		case 3:
			identityText.setVisibility(View.VISIBLE);
			identityText.setText(R.string.group_leader);
			deletelayout.setVisibility(View.GONE);
			break;
		default:
			if (isShowFlag) {
				deletelayout.setVisibility(View.VISIBLE);
			} else {
				deletelayout.setVisibility(View.GONE);
			}
			identityText.setVisibility(View.GONE);
			identityText.setText("");
			break;
		}
	}

	/**
	 * This variant does not update the delete listener or the delete control's visibility. Those
	 * keep whatever state they had before.
	 */
	public void initComponentValue(OapGroupRelation groupMember) {
		this.fid = groupMember.getFid();
		userInfnOnClickListerer.setFid(fid);
		if (fid != GlobalVariable.getInstance().getUid()) {
			OapUser user = UserCacheManager.getInstance().getUser(fid);
			setUserName(groupMember, user);
			statusId = StatusCacheManager.getInstance().getUserStatus(fid);
			// The head image comes from the profile head cache, keyed by fid, with a gray flag
			// derived from the member's status. When the user is not cached, the constant 1 is
			// passed in place of the user's sysavatar.
			if(user!=null)
				faceImg.setImageBitmap(OapApplication
					.getmProfileHeadImageCacheManager().get(
							fid, user.getSysavatar(),
							OapImageSupportCom.getFaceurl(fid),
							StatusUtils.toGrayByUser(statusId), callback));
			else
				faceImg.setImageBitmap(OapApplication
						.getmProfileHeadImageCacheManager().get(
								fid, 1,
								OapImageSupportCom.getFaceurl(fid),
								StatusUtils.toGrayByUser(statusId), callback));				
		} else {
			if (groupMember.getType() == 3) {
				String course_name = ClassRelationCache.getInstance().get(
						fid, groupMember.getClassid());
				if (groupMember.getClassid() != 0
						&& course_name != null && !"".equals(course_name)
						&& !"null".equals(course_name)){
					usernameText.setText(TextHelper
							.getFliteStr(GlobalVariable
									.getInstance().getCurrentUserName())
							+ "[" + course_name + "]");
					}
				 else{
					usernameText.setText(TextHelper
							.getFliteStr(GlobalVariable
									.getInstance().getCurrentUserName()));
				 }
			} else {
				usernameText.setText(TextHelper
						.getFliteStr(GlobalVariable
								.getInstance().getCurrentUserName()));

			}
			// For the logged-in user, the avatar value comes from the current user object, and the
			// gray flag comes from toGrayByMy() rather than from a looked-up status.
			faceImg.setImageBitmap(OapApplication
					.getmProfileHeadImageCacheManager().get(
							fid,
							GlobalVariable.getInstance().getCurrentUser()
									.getSysavatar(),
							OapImageSupportCom.getFaceurl(fid),
							StatusUtils.toGrayByMy(), callback));
		}

		// Only the identity label depends on grade here: grade 2 shows manager, grade 3 shows
		// leader, and anything else hides and clears it.
		switch (groupMember.getGrade()) {
		case 2:
			identityText.setVisibility(View.VISIBLE);
			identityText.setText(R.string.club_manager);
			break;
		case 3:
			identityText.setVisibility(View.VISIBLE);
			identityText.setText(R.string.group_leader);
			break;
		default:
			identityText.setVisibility(View.GONE);
			identityText.setText("");
			break;
		}
	}
}
