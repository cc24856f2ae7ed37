/*
 * Shows the users who have one tag in a scrolling waterfall view, with the tag's name as the
 * screen title. The tag must come in the "tag" extra; without it the activity calls finish.
 * initComponent sets the title and builds a WaterFallLayout whose data callback asks the server
 * for the tag's users. Scrolling that layout slides the header out of view or back in.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.anim.HeaderLayoutAnimation;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.com.TagCom;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.cloud.view.widge.waterfall.ConditionUserList;
import com.nd.android.u.cloud.view.widge.waterfall.ImageGridView;
import com.nd.android.u.cloud.view.widge.waterfall.WaterFallLayout;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

public class TagWaterFallActivity extends Activity implements
		View.OnClickListener, ImageGridView.OnHeaderScrollListener {
	private static final String TAG = "TagWaterFallActivity";
	protected LinearLayout containLayout;
	protected RelativeLayout headerLayout;
	protected String title;
    private WaterFallLayout mFirstView;
	private Button mHeaderLeftBtn;
	// 唯一标识
	public static final int FIRST_VIEW = 0x00;
	public static final String FIRST_INTENT_TAG = "first";

    /**
     * Shared with the waterfall callback; pos tracks how many user IDs are already held, and total
     * is the count the server reports.
     */
    private ArrayList<Long> list = new ArrayList<Long>();
	private int tid = 101;
	private int pos = 0;
	private int total = 0;
    private TagInfo tag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.label_waterfall);
		Intent intent = getIntent();
		if (intent != null & intent.getExtras() != null) {
			if (intent.getExtras().containsKey("tag")) {
                tag = (TagInfo) intent.getExtras().get("tag");
			} else{
				finish();
			}
		}else{
			finish();
		}
		initComponent();
		initEvent();
		// Loads the first batch as soon as the layout has been added to the screen.
		if (mFirstView != null)
			mFirstView.initWaterFall(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initComponent() {

		// 主界面Layout
		headerLayout = (RelativeLayout) findViewById(com.nd.android.u.chat.R.id.header_layout);
		mHeaderLeftBtn = (Button) findViewById(R.id.header_btn_left);
		containLayout = (LinearLayout) findViewById(R.id.tag_waterfall_layout_contain);
        if(tag!=null){
    		TextView titleTV = (TextView) findViewById(R.id.header_text_title);
    		titleTV.setText(tag.getTagname());
        }
		initData();
	}
    //ConditionUserList
    private  ConditionUserList receiveConditionInter = new ConditionUserList() {
        @Override
        public ArrayList<Long> initData() {
        	if(tag!=null){
        		tid = tag.getTagid();
        	}else{
        		tid = 101;
        	}
        	total=new TagCom().searchTagUserCount(tid, pos, list);

        	if(list!=null){
    		    // After the call, pos becomes the size of list, so the next request passes the
    		    // number of user IDs already held.
    		    pos = list.size();
        	}

    		mFirstView.setTotal(total);//中间这个方法就是用来设置总的数量
    		return list;
        }
        
        @Override
        public void onNextPageExecute(int currentCount) {
        	
        }
    };
    
	public void initData() {
		Display display = getWindowManager().getDefaultDisplay();
		// The layout is sized to the display width and shows the no-data text when it has nothing
		// to display.
		mFirstView = new WaterFallLayout(this, display.getWidth(), 3,getResources().getString(R.string.no_data_now));
		// 设置数据获取接口
		mFirstView.setConditionUserList(receiveConditionInter);
		mFirstView.setTag(FIRST_INTENT_TAG);
  	    mFirstView.setOnHeaderScrollListener(this);
		containLayout.addView(mFirstView);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mHeaderLeftBtn.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Lets the waterfall release its resources before the activity is destroyed.
		mFirstView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Toggles the header: a visible header is hidden and a hidden one is shown. It does nothing
	 * while an animation is still attached, so fast scrolls cannot start overlapping animations.
	 */
	private void translateHeaderAnimation(RelativeLayout headerLayout) {
		if (headerLayout != null) {
			Animation anim = headerLayout.getAnimation();
			if (anim == null) {
				int visibity = headerLayout.getVisibility();
				if (visibity == View.VISIBLE) {
					HeaderLayoutAnimation.hideHeader(headerLayout);
				} else {
					HeaderLayoutAnimation.showHeader(headerLayout);
				}

			}
		}
	}

	@Override
	public void startScroll() {
		translateHeaderAnimation(headerLayout);
	}

	@Override
	public void showHeader() {

	}

	@Override
	public void hideHeader() {

	}

	/**
	 * Only the back button is registered, so any click closes the screen.
	 */
	@Override
	public void onClick(View v) {
	    finish();
			
	}
}
