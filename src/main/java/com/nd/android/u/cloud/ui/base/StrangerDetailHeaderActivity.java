/*
 * Shows a stranger's profile header with name, avatar and an add-friend button, using the OapUser
 * passed in the "user" intent extra. _onCreate reads the user, initComponent finds the views, and
 * initComponentValue fills them and sets the title and right button text.
 */
package com.nd.android.u.cloud.ui.base;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.ui.event.AddFriendOnClickListeren;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;

public class StrangerDetailHeaderActivity extends HeaderActivity
{
    /** UI */
    protected ImageView faceImg;

    protected TextView nameText;

    protected Button addFriendImg;

    /** dialog */
    protected AlertDialog dialog;

    protected int showAddFriend;

    /** data */
    protected OapUser user;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState)
    {
        // Reads the user only after the parent setup succeeds. The intent must carry extras, or
        // getExtras() returns null.
        if (super._onCreate(savedInstanceState))
        {
            user = (OapUser) getIntent().getExtras().getSerializable("user");
            return true;
        }
        return false;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    protected void initComponent()
    {
        super.initComponent();

        // Looks up the stranger views by id; the layout must contain them.
        faceImg = (ImageView) findViewById(R.id.contact_header_img_face);
        nameText = (TextView) findViewById(R.id.contact_header_tx_nickname);
        addFriendImg = (Button) findViewById(R.id.contact_header_img_addfriend);

        // add event
        addFriendImg.setOnClickListener(new AddFriendOnClickListeren(this, user));

    }

    /**
     * Relies on titleText and rightBtn, inherited from HeaderActivity.
     */
    protected void initComponentValue()
    {
        super.initComponentValue();
        // With no user, name and avatar are left as they are, but the add-friend button is still
        // shown.
        if (user != null)
        {
            // 加载详情
            nameText.setText(user.getUserName());
            // The avatar is keyed by the user's fid.
            SimpleHeadImageLoader.display( faceImg, user.getFid() );
        }

        addFriendImg.setVisibility(View.VISIBLE);// 显示添加好友
        titleText.setText(R.string.user_info);
        rightBtn.setText(R.string.refresh);
    }

    protected void initEvent()
    {
        // 添加好友按钮点击事件
        addFriendImg.setOnClickListener(onAddClickListener);
    }

    /** on button add friend click listener */
    View.OnClickListener onAddClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            // add friend
                case R.id.contact_header_img_addfriend:
                    break;
            }
        }
    };

    /**
     * Dismisses any open dialog before the activity is destroyed, so its window is not leaked.
     */
    @Override
    protected void onDestroy()
    {
        if (dialog != null)
            dialog.dismiss();

        super.onDestroy();
    }
}
