/*
 * Shows one search result as a row with a name and a head image, plus an add-friend icon that is
 * hidden for existing friends. The constructor inflates the layout and wires the listeners, and
 * initComponentValue then binds a SearchContract for each row. Binding stores the friend id in
 * this view for the add icon and in the row's click listener. A tap on the add icon checks the id
 * against the current user and the friend groups before opening a request dialog; a tap on the row
 * opens either the profile screen or a chat.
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
import android.widget.TextView;

import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.utils.TextHelper;
import com.nd.android.u.cloud.ui.dialog.AddFriendFollowRequestDialog;
import com.nd.android.u.cloud.ui.dialog.AddFriendRequestDialog;
import com.nd.android.u.image.HeadImageCache;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;

public class SearchRecentFriendView extends LinearLayout {

    private Context mContext;
    /**
     * Friend id of the bound row, written by initComponentValue and read by doAddFriend; zero
     * means the contract had no id.
     */
    private long fid;

    private LinearLayout userLayout;

    private TextView usernameText;

    private ImageView faceImg;

    private ImageView iconView;
    public int fgid;

    private LinearLayout iconlayout;

    private MyOnClickListeren myonclicklisteren;
    private ChangeDataCallback mCallBack;



    public SearchRecentFriendView(Context context, ChangeDataCallback callback) {
        super(context);
        mContext = context;
        mCallBack = callback;
        // getView can attach doAddFriend here because field initializers run before the
        // constructor body, so that listener already exists.
        getView();
    }

    public void getView() {
        LayoutInflater.from(mContext).inflate(R.layout.search_recentfriend_item,
                this, true);
        usernameText = (TextView) super.findViewById(R.id.user_item_tx_name);
        faceImg = (ImageView) super.findViewById(R.id.user_item_img_face);
        userLayout = (LinearLayout) super.findViewById(R.id.user_item_layout);
        iconView = (ImageView) super
                .findViewById(R.id.user_item_img_myCursor);
        iconlayout = (LinearLayout) super
                .findViewById(com.nd.android.u.chat.R.id.user_item_layout_myCursor);
        // The icon and its surrounding layout share one listener, so a tap on either starts the
        // same add-friend check.
        iconView.setOnClickListener(doAddFriend);
        iconlayout.setOnClickListener(doAddFriend);
        // One listener per view; initComponentValue only updates its ids, so it must exist before
        // the first bind.
        myonclicklisteren = new MyOnClickListeren(mContext);
        userLayout.setOnClickListener(myonclicklisteren);

    }

    // 修改好友添加图标的显示
    public void setAddVisible(boolean isfriend) {
        if (isfriend) {
            iconView.setVisibility(View.INVISIBLE);
        } else {
            iconView.setVisibility(View.VISIBLE);
        }
    }

    public void initComponentValue(SearchContract user,
            boolean canToLoad) {
        if (user != null) {
            fid = user.getFid();
            usernameText.setText(TextHelper.getFliteStr(user.getUsername()));
            // With a zero fid no head image is fetched and the add icon keeps whatever visibility
            // it had before.
            if (fid != 0l) {
                setAddVisible(user.isFriend());
                // When canToLoad is false the default bitmap is shown and no image load is
                // started.
                if (!canToLoad) {
                    faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
                } else {
                    SimpleHeadImageLoader.display(faceImg, fid);
                }

            } else {
                faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
            }
            myonclicklisteren.setFid(fid, user.getUapuid());
        }
    }

    private OnClickListener doAddFriend = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // The user is taken from the cache by the fid of the last bind, not from the
            // SearchContract.
            OapUser user = UserCacheManager.getInstance().getUser(fid);
            if (user.getFid() == GlobalVariable.getInstance().getUid()
                    .longValue()) {
                ToastUtils.display(mContext, R.string.canot_add_self);
            } else if (GlobalVariable.getInstance().getFriendGroups() != null
                    && GlobalVariable.getInstance().getFriendGroups()
                            .findFgidByFid(user.getFid()) != -1) {
                // findFgidByFid returns -1 when the fid is in no friend group; any other value
                // means they are already a friend, shown as the quoted name with the id in
                // brackets.
                ToastUtils.display(mContext,
                        "\"" + user.getUserName() + "("+ user.getFid() + ")" +"\""
                                + getResources().getString(R.string.already_be_friend));
            } else {
                AlertDialog dialog;
                // Users from a different unit get AddFriendRequestDialog; users from the same unit
                // get AddFriendFollowRequestDialog.
                if (user.getUnitid() != GlobalVariable.getInstance().getCurrentUser().getUnitid()) {
                    dialog = (new AddFriendRequestDialog(mContext,  user)).create();
                } else {
                    dialog = (new AddFriendFollowRequestDialog(mContext,  user)).create();
                }
                dialog.show();
            }

        }
    };

    public interface ChangeDataCallback {
        void notifyDataChange(long fid);
    }

    /**
     * Row click handler that keeps its own copy of fid and uapuid, refreshed on each bind.
     */
    private class MyOnClickListeren implements OnClickListener {

        private Context context;
        private long fid;
        private long uapuid;
        public MyOnClickListeren(Context context) {
            this.context = context;
        }
        public void setFid(long fid) {
            this.fid = fid;
        }
        public void setFid(long fid,long uapuid) {
            this.fid = fid;
            this.uapuid = uapuid;
        }

        @Override
        public void onClick(View v) {

            // If the row's uapuid is the logged-in uid, the profile screen for fid opens;
            // otherwise ChatActivity starts with fid under the "fid" extra.
            if(uapuid==GlobalVariable.getInstance().getUid()){
                PubFunction.toTweetProfileActivity (context , fid);
            }else{
                Intent it = new Intent(context, ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("fid", fid);
                it.putExtras(bundle);
                context.startActivity(it);
            }
        }
    }
}
