/*
 * Header base for home-style screens: the back control is an ImageView with its own id, and the
 * activity itself listens for clicks on both header images. Pressing the back control calls goTo
 * with MainFrameActivty instead of finishing. The right image does nothing unless rightBtnHandle
 * is overridden. initComponent must run before initEvent or setActivityTitle.
 */
package com.nd.android.u.cloud.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.oap.sass.R;

public class HomeHeaderActivity extends Activity implements View.OnClickListener{

	/**返回按钮**/
	protected ImageView leftBtn;
	/**右侧按钮**/
	protected ImageView rightBtn;
	/**标题**/
	protected TextView titleText;
	
	protected LinearLayout rightLy;
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		return super._onCreate(savedInstanceState);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void initComponent() {
		super.initComponent();
		leftBtn=(ImageView)findViewById(R.id.header_left_btn_home);
		rightBtn=(ImageView)findViewById(R.id.header_btn_right);
		titleText=(TextView)findViewById(R.id.header_text_title);
		rightLy = (LinearLayout)findViewById(R.id.header_layout_right); 
	}
	
	/**修改title**/
	protected void setActivityTitle(String title) {
		titleText.setText(title);
	}
	
	@Override	
	protected void initEvent() {
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	   // A subclass that registers this activity on other views must override onClick to receive
	   // their clicks.
	   switch(v.getId())
	   {
	      case R.id.header_left_btn_home:
	    	  leftBtnHandle();
	    	  break;
	      case R.id.header_btn_right:
	    	  rightBtnHandle();
	    	  break;
	   }
	}
	
	/**返回按钮处理**/
	protected void leftBtnHandle(){
		goTo(MainFrameActivty.class);
	}
	
	/**右侧按钮处理**/
	protected void rightBtnHandle(){}
}
