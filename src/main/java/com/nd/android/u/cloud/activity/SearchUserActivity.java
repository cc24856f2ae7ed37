/*
 * Entry screen for finding a user by name. Tapping the id row or the expand icon focuses the name
 * field, switches the icon and raises the soft keyboard. The search button sends the trimmed name
 * to SearchUserResultActivity under the extra key "username". Views and imm are bound in
 * initComponent from _onCreate, so both listeners rely on that having run before any click, while
 * the title and header button are reset on every onStart.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;

public class SearchUserActivity extends HeaderActivity {
	
	protected final static String TAG = "SearchFriendActivity";
	private EditText usernameedit = null;
	private Button searchbtn = null;
	private RelativeLayout userIdLayout = null;
	private ImageView expandImg = null;
	private InputMethodManager imm = null;
	
	
	private View.OnClickListener imgOnClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

				usernameedit.requestFocus();
		
				expandImg.setBackgroundResource(R.drawable.expand);

				// Flag 0 asks for the keyboard without forcing it; imm must already have been
				// fetched in initComponent.
				imm.showSoftInput(usernameedit, 0);
		}
	};
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Layout and listeners are set up only when the base class reports success, yet true is
		// returned either way.
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.search_user);
	
			initComponent();
			initEvent();
		}

		return true;
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		
		initComponentValue();// 为组件复制
	}
	
	
	@Override
	public void initComponent() {
		super.initComponent();
		
		usernameedit = (EditText) findViewById(R.id.searchuser_edit_name);
		userIdLayout = (RelativeLayout) findViewById(R.id.searchuser_relative_userid); // 用户ID搜索布局
		expandImg    = (ImageView)findViewById(R.id.searchuser_img1);
		searchbtn    = (Button) findViewById(R.id.searchuser_btn); // 搜索按钮

		userIdLayout.setOnClickListener(imgOnClick);
		expandImg.setOnClickListener(imgOnClick);
		searchbtn.setOnClickListener(friendSearchOnClicked);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//软键盘显示控制
	}
	
	// 初始组件值
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		setActivityTitle(R.string.menu_sys_addfriend);// 设置标题
		// The header's right button is hidden each time the screen starts, after the base class
		// has set up its values.
		rightBtn.setVisibility(View.GONE);
	}
	
	
	View.OnClickListener friendSearchOnClicked = new View.OnClickListener() {
		private String username;

		public void onClick(View v) {

			username = usernameedit.getText().toString();

			// Input made only of spaces, such as "   ", counts as empty and shows a toast instead
			// of opening the result screen.
			if (username == null || username.trim().equals("")) {
				ToastUtils.display(SearchUserActivity.this,R.string.please_enter_name);
			} else {

				username = username.trim();

				Intent intent = new Intent();
				intent.setClass(SearchUserActivity.this,SearchUserResultActivity.class);

				Bundle bundle = new Bundle();

				// This key must match the one SearchUserResultActivity reads in its
				// initComponentValue.
				bundle.putString("username", username);

				intent.putExtras(bundle);

				SearchUserActivity.this.startActivity(intent);
				
			}
		}
	};
	
}
