/*
 * Shows a waterfall grid of friends filtered by gender, under a header that slides out of view or
 * back in whenever scrolling starts. onCreate reads the title from the intent's action, then
 * initComponent looks up the views and calls initData, which builds the WaterFallLayout and adds
 * it to the container. Only after that does onCreate tell the waterfall to load. The waterfall
 * gets its list of ids from receiveConditionInter, which searches the current user's friends by
 * the gender held in PhotoScreenCondition.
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
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.manager.OapFriendGroupManager;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.cloud.view.widge.waterfall.ConditionUserList;
import com.nd.android.u.cloud.view.widge.waterfall.ImageGridView;
import com.nd.android.u.cloud.view.widge.waterfall.WaterFallLayout;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

/**
 * 标签瀑布流
 */
public  class LabelWaterFallActivity extends Activity implements View.OnClickListener,ImageGridView.OnHeaderScrollListener{
	
	protected RelativeLayout headerLayout;
	private Button mHeaderLeftBtn;
    private WaterFallLayout mFirstView;
    public final static int FIRST_VIEW = 0;
    protected LinearLayout containLayout;
    protected String title;
    public final static String FIRST_INTENT_TAG = "first";
    private static final String TAG = "TagWaterFallActivity";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.label_waterfall);
		
		// The title is taken from the intent's action, not from an extra; a null or empty action
		// leaves the layout's own title text in place.
		if(null != this.getIntent()) {
			title = this.getIntent().getAction();
		}
		initComponent();
        initEvent();
        
        // mFirstView only exists once initData has run inside initComponent, so loading must come
        // after these two calls.
        if(null != mFirstView) {
			mFirstView.initWaterFall(true);
		}
	}
	
	
	@Override
	public void onResume(){
		
		super.onResume();
	}

	@Override
	protected void initComponent(){
		headerLayout = (RelativeLayout) this.findViewById(com.nd.android.u.chat.R.id.header_layout);
    	mHeaderLeftBtn = (Button) this.findViewById(R.id.header_btn_left);
    	containLayout  = (LinearLayout) this.findViewById(R.id.tag_waterfall_layout_contain);
    	if(null != title && !"".equals(title) )
    		((TextView)this.findViewById(R.id.header_text_title)).setText(title);
    	// initData adds the waterfall to containLayout, so it must run after that lookup;
    	// otherwise addView would hit a null container.
    	initData();
	}
	
	public void initData(){
		
		Display mDisplay = this.getWindowManager().getDefaultDisplay();
    
		mFirstView = new WaterFallLayout(this, mDisplay.getWidth(), 3, getResources().getString(R.string.no_data_now));
		// receiveConditionInter is a field initializer, so it is already set when the activity
		// object is constructed, before onCreate runs.
		mFirstView.setConditionUserList(receiveConditionInter);
		mFirstView.setTag(FIRST_INTENT_TAG);
		mFirstView.setOnHeaderScrollListener(this);
		
		containLayout.addView(mFirstView);
		
	}
	
	@Override
	protected void initEvent(){
		super.initEvent();
		mHeaderLeftBtn.setOnClickListener(this);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
	}


	@Override
	protected void onDestroy() {
		
		// This relies on mFirstView having been built in onCreate.
		mFirstView.onDestroy();
		
		super.onDestroy();
		
		
	}
	private void translateHeaderAnimation(RelativeLayout headerLayout){
		if( null != headerLayout ){
			Animation ani = headerLayout.getAnimation();
			// The header only toggles when no animation is attached, so scroll events that arrive
			// while it is sliding are ignored.
			if( null == ani ){
				int visibity = headerLayout.getVisibility();
				if( visibity == View.VISIBLE )
					//向上移动消失
					HeaderLayoutAnimation.hideHeader(headerLayout);
				else
					//向下移动出现
					HeaderLayoutAnimation.showHeader(headerLayout);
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

	@Override
	public void onClick(View v) {
		// The header's left button is the only view given this listener, so any click closes the
		// screen.
		LabelWaterFallActivity.this.finish();
	}
	
	private ArrayList<Long> list1 ;
	
	private ConditionUserList receiveConditionInter  = new ConditionUserList() {	
		@Override
		public void onNextPageExecute(int currentCount) {	
		}	
		@Override
		public ArrayList<Long> initData() {
			 // The result is kept in list1 and the same list is returned to the waterfall.
			 list1 = 
	    			OapFriendGroupManager.getInstance().searchFriendByGender(GlobalVariable.getInstance().getUid(), PhotoScreenCondition.getInstance().getGender());
			 return list1 ;
		}
	};
}
