/*
 * Renders one row in a list of group members: an avatar, a filtered nickname and a selection mark.
 * The two-argument constructor inflates the row and attaches a profile click listener to the
 * avatar. initComponentValue then binds a member: it points that listener at the member's id,
 * loads the avatar through the shared profile image cache and sets the mark. The one-argument
 * constructor does not inflate the layout, so its view fields stay null.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.StatusCacheManager;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.utils.StatusUtils;
import com.nd.android.u.cloud.ui.event.UserInfoOnClickListeren;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.oap.sass.R;

/**
 * 转移群成员列表项
 */
public class TransferGroupMemberView extends LinearLayout
{

    private static final String TAG = "RecentContactView";

    private ImageView faceImg;
    private TextView usernameText;
    private ImageView transferImg;
    private Context mcontext;

	int statusId;
	
	private ProfileHeadImageCacheCallback callback;
	private UserInfoOnClickListeren userInfnOnClickListerer;
    /**
     * The id of the bound member, updated on every bind so that a recycled row's click listener
     * opens the right profile.
     */
    private long fid;
    
    public TransferGroupMemberView(Context context)
    {
        super(context);
    }

	public TransferGroupMemberView(Context context,ProfileHeadImageCacheCallback callback)
	{
		super(context);
		mcontext = context;
		this.callback = callback;
		getView();
	}

    public void getView()
    {
        LayoutInflater.from(mcontext).inflate(R.layout.transfer_group_member_item, this, true);
        usernameText = (TextView) findViewById(R.id.transfer_group_member_item_tx_name);
        faceImg = (ImageView) findViewById(R.id.transfer_group_member_item_img_face);
        transferImg = (ImageView) findViewById(R.id.transfer_group_member_item_img_press);
        userInfnOnClickListerer = new UserInfoOnClickListeren(mcontext);
        faceImg.setOnClickListener(userInfnOnClickListerer);
    }

    public void setUserName(OapGroupRelation groupMember)
    {
        // A null member leaves the previously shown name in place.
        if (groupMember != null)
        {
            usernameText.setText(TextHelper.getFliteStr(groupMember.getNickname()));
        }
    }

    public void initComponentValue(OapGroupRelation groupMember, long selectid)
    {

        // groupMember must not be null here, unlike in setUserName, because its id is read first.
        fid = groupMember.getFid();
        userInfnOnClickListerer.setFid(fid);
        OapUser user = UserCacheManager.getInstance().getUser(fid);
        setUserName(groupMember);
        // 用户当前状态
       statusId = StatusCacheManager.getInstance().getUserStatus(fid);
 
        // The user's status decides whether the avatar is drawn in gray; with a cached user its
        // system avatar value is passed, and without one the value 1 is passed in that slot.
        if (user != null)
        {
            faceImg.setImageBitmap(OapApplication.getmProfileHeadImageCacheManager().get(fid, user.getSysavatar(), OapImageSupportCom.getFaceurl(fid),StatusUtils.toGrayByUser(statusId), callback));
        }
        else
        {
            faceImg.setImageBitmap(OapApplication.getmProfileHeadImageCacheManager().get(fid, 1, OapImageSupportCom.getFaceurl(fid),StatusUtils.toGrayByUser(statusId), callback));
        }

        // Only the member matching selectid shows the mark, never the current user's own row.
        // Every other row hides it, which clears the mark on recycled rows.
        if(fid == selectid && fid != GlobalVariable.getInstance().getUid())
        {
        	transferImg.setVisibility(View.VISIBLE);
        }
        else
        {
        	transferImg.setVisibility(View.GONE);
        }

    }

}
