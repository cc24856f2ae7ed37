package com.nd.android.u.chat.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.u.chat.R;

/**
 * 带公共标题栏的界面：左侧按钮返回，右侧按钮交给 rightBtnHandle
 */
public class HeaderActivity extends BaseActivity {

	protected Button leftBtn;
	protected Button rightBtn;
	protected TextView titleText;

	@Override
	protected void initComponent() {
		super.initComponent();
		leftBtn = (Button) findViewById(R.id.header_btn_left);
		rightBtn = (Button) findViewById(R.id.header_btn_right);
		titleText = (TextView) findViewById(R.id.header_text_title);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		leftBtn.setOnClickListener(onclick);
		rightBtn.setOnClickListener(onclick);
	}

	protected void setActivityTitle(String title) {
		titleText.setText(title);
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.header_btn_left) {
				finish();
			} else if (v.getId() == R.id.header_btn_right) {
				rightBtnHandle();
			}
		}
	};

	protected void rightBtnHandle() {
	}
}
