/*
 * Sets up the screen's title bar: the title shows the group-message caption, the left button
 * closes the screen, and the right button, labelled finish, opens MainFrameActivty with id 0 and
 * then closes this screen. initComponent must run before initEvent, which attaches listeners to
 * the buttons it found.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;

public abstract class SendMoreUserChatHeaderActivity extends SendMoreUserBaseChatActivity {

	protected Button leftBtn;
	protected TextView nameText;
	protected Button rightBtn;
	protected TextView titleText;
	@Override
	protected void initEvent() {
		super.initEvent();
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(SendMoreUserChatHeaderActivity.this, MainFrameActivty.class);
				Bundle bundle =new Bundle();
				// The id 0 extra is passed to MainFrameActivty in its bundle.
				bundle.putInt("id", 0);
				intent.putExtras(bundle);
	            startActivity(intent);	
	            finish();
			}
		});
		
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		//设置Title
		nameText = (TextView) findViewById(R.id.header_text_title);
		leftBtn = (Button) findViewById(R.id.header_btn_left);
		rightBtn = (Button) findViewById(R.id.header_btn_right);
		titleText = (TextView) findViewById(R.id.header_text_title);
		rightBtn.setText(R.string.finish);
		titleText.setText(R.string.send_group_msg);
	}

}
