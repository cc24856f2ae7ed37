/*
 * Provides a header with left and right buttons and a title. One click listener routes each button
 * to leftBtnHandle or rightBtnHandle, which subclasses override; both are empty here.
 */
package com.nd.android.u.cloud.ui.base;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;

/**
 * 只有菜单和标题的头
 * 
 */
public class SlidingHeaderActivity extends Activity
{
    /* 左按钮 */
    protected Button leftBtn;

    /* 右按钮 */
    protected Button rightBtn;

    /* 标题 */
    protected TextView titleText;

    /* 右键弹框 */
    protected LinearLayout rightLy;

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * The layout must contain all four header ids; the later methods use these fields.
     */
    @Override
    protected void initComponent()
    {
        super.initComponent();
        leftBtn = (Button) findViewById(R.id.header_btn_left);
        rightBtn = (Button) findViewById(R.id.header_btn_right);
        titleText = (TextView) findViewById(R.id.header_text_title);
        rightLy = (LinearLayout) findViewById(R.id.header_layout_right);
    }

    /**
     * Only works after initComponent has found titleText.
     */
    protected void setActivityTitle(String title)
    {
        titleText.setText(title);
    }

    @Override
    protected void initEvent()
    {
        // Both buttons share one listener, which dispatches on the clicked button's id.
        leftBtn.setOnClickListener(onclick);
        rightBtn.setOnClickListener(onclick);
    }

    /**
     * Dispatches on the view id, so only the two header buttons trigger a hook.
     */
    private View.OnClickListener onclick = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.header_btn_left:

                    leftBtnHandle();

                    break;

                case R.id.header_btn_right:

                    rightBtnHandle();

                    break;

            }

        }

    };

    /**
     * Both hooks do nothing until a subclass overrides them.
     */
    protected void leftBtnHandle()
    {

    }

    protected void rightBtnHandle()
    {

    }

}
