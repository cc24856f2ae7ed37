/*
 * Presents a group search form with two collapsible sections: one searches by group id and the
 * other by keyword. The type field records which section is open, and clicking either section's
 * row or arrow icon switches to that section. The search button checks the open section's text and
 * starts SearchGroupResultActivity. The request carries type plus either "groupid" or "key".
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;

public class SearchGroupActivity extends HeaderActivity {
	protected static final String TAG = "SearchGroupActivity";
	private InputMethodManager imm;
	private EditText groupIdEdit = null;
	private Button searchbtn = null;
	private EditText keyEdit = null;
	private RelativeLayout relative1 = null;
	private RelativeLayout relative2 = null;
	private LinearLayout linear1 = null;
	private LinearLayout linear2 = null;
	private ImageView img1 = null;
	private ImageView img2 = null;

	private int type = 0;// 0表示通过useid查找

	/**
	 * Layout and listeners are set up only when the base class accepts creation; true is returned
	 * regardless.
	 */
	protected boolean _onCreate(Bundle savedInstanceState) {
		if(super._onCreate(savedInstanceState))	{	
			setContentView(R.layout.search_group);
			initComponent();
			initEvent();
		}
		
		return true;
	}

	protected void onStart() {
		super.onStart();
		// Runs on every start, so the title and the hidden right button are reapplied after
		// returning from the results screen.
		initComponentValue();
	}

	public void initComponent() {
		super.initComponent();
		groupIdEdit = (EditText) findViewById(R.id.search_group_edit_workid);
		keyEdit = (EditText) findViewById(R.id.search_group_edit_studentid);
		relative1 = (RelativeLayout) findViewById(R.id.search_group_relative_userid);
		relative2 = (RelativeLayout) findViewById(R.id.search_group_relative_nickname);
		linear1 = (LinearLayout) findViewById(R.id.search_group_layout_userid);
		linear2 = (LinearLayout) findViewById(R.id.search_group_layout_nickname);
		img1 = (ImageView) findViewById(R.id.search_group_img1);
		img2 = (ImageView) findViewById(R.id.search_group_img2);
		searchbtn = (Button) findViewById(R.id.search_group_btn);
		
		relative1.setOnClickListener(imgOnClick);
		relative2.setOnClickListener(imgOnClick);
		img1.setOnClickListener(imgOnClick);
		img2.setOnClickListener(imgOnClick);
		searchbtn.setOnClickListener(friendSearchOnClicked);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	protected void initComponentValue() {
		super.initComponentValue();
		setActivityTitle(R.string.search_group);
		rightBtn.setVisibility(View.GONE);
	}

	private View.OnClickListener imgOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_group_relative_userid:
			case R.id.search_group_img1:
				// A click on the section that is already open changes nothing. Otherwise this
				// section expands, the other collapses, the arrow icons swap, and the keyboard is
				// shown for its field.
				if (type != 0) {
					linear1.setVisibility(View.VISIBLE);
					linear2.setVisibility(View.GONE);
					groupIdEdit.requestFocus();
					img1.setBackgroundResource(R.drawable.expand);
					img2.setBackgroundResource(R.drawable.expander_ic_folder);
					imm.showSoftInput(groupIdEdit, 0);
					type = 0;
				}
				break;
			case R.id.search_group_relative_nickname:
			case R.id.search_group_img2:
				if (type != 1) {
					linear2.setVisibility(View.VISIBLE);
					linear1.setVisibility(View.GONE);
					img2.setBackgroundResource(R.drawable.expand);
					img1.setBackgroundResource(R.drawable.expander_ic_folder);
					keyEdit.requestFocus();
					imm.showSoftInput(keyEdit, 0);
					type = 1;
				}
				break;
			}
		}
	};

	View.OnClickListener friendSearchOnClicked = new View.OnClickListener() {
		String key;
		String groupid;
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			switch (type) {
			case 0:
				groupid = groupIdEdit.getText().toString();
				// An empty id shows a toast and starts no search; the same check applies to the
				// keyword branch.
				if (groupid == null || groupid.equals("")) {
				  ToastUtils.display(SearchGroupActivity.this, R.string.please_enter_group_name);
					return;
				}
				bundle.putString("groupid", groupid);
				break;
			case 1:
				key = keyEdit.getText().toString();
				if (key == null || key.equals("")) {
				  ToastUtils.display(SearchGroupActivity.this, R.string.please_enter_key);
					return;
				}
				bundle.putString("key", key);
				break;
			}
			Intent intent = new Intent();
			intent.setClass(SearchGroupActivity.this, SearchGroupResultActivity.class);
			// type is always included, so the results screen can tell which of "groupid" or "key"
			// to read.
			bundle.putInt("type", type);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

}
