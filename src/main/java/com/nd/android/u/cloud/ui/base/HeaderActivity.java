/*
 * Base screen that binds the shared header views (left button, right button, title, right-side
 * layout) in initComponent and sends header clicks, wired in initEvent, to overridable handlers.
 * initComponent must run before initEvent or setActivityTitle, because both use the fields it
 * fills. By default the left button finishes the activity, and the right button does nothing
 * unless a subclass overrides rightBtnHandle.
 */
package com.nd.android.u.cloud.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;

public class HeaderActivity extends Activity{

	/**返回按钮**/
	protected Button leftBtn;
	/**右侧按钮**/
	protected Button rightBtn;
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
		// findViewById returns null when the current layout lacks an id, and initEvent would then
		// fail on leftBtn or rightBtn.
		leftBtn=(Button)findViewById(R.id.header_btn_left);
		rightBtn=(Button)findViewById(R.id.header_btn_right);
		titleText=(TextView)findViewById(R.id.header_text_title);
		rightLy = (LinearLayout)findViewById(R.id.header_layout_right); 
	}
	
	/**修改title**/
	protected void setActivityTitle(String title) {
		titleText.setText(title);
	}
	
	/**修改title**/
	protected void setActivityTitle(int resid) {
		titleText.setText(resid);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		leftBtn.setOnClickListener(onclick);
		rightBtn.setOnClickListener(onclick);
	}

	/**
	 * Both header buttons share this one listener, which dispatches on the view id.
	 */
	private View.OnClickListener onclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the two header ids are handled, so clicks from any other view given this
			// listener are ignored.
			switch(v.getId()){
				case R.id.header_btn_left:
					leftBtnHandle();
					break;
				case R.id.header_btn_right:
					rightBtnHandle();
					break;
			}
		}
	};
	
	/**返回按钮处理**/
	protected void leftBtnHandle(){
		this.finish();
	}
	
	/**右侧按钮处理**/
	protected void rightBtnHandle(){}
}
