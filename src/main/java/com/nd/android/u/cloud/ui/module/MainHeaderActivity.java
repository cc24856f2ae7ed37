/*
 * Base activity for screens with a title bar. It binds the header title TextView in initComponent
 * so that subclasses can set the title text.
 */
package com.nd.android.u.cloud.ui.module;

import android.os.Bundle;
import android.widget.TextView;

import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.sass.R;

public class MainHeaderActivity extends Activity {
	protected TextView titleText;
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if(super._onCreate(savedInstanceState)){
			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		titleText = (TextView)findViewById(R.id.header_text_title);
	}
	
	/**
	 * titleText is only bound in initComponent, so calling this earlier leaves titleText null.
	 */
	protected void setActivityTitle(String title){
		titleText.setText(title);
	}
	@Override
	protected void initEvent() {
		super.initEvent();
	}
}
