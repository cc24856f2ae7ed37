/*
 * Provides a title bar for subclasses, made of a back button, a title and a search icon. These are
 * bound in initComponent and wired in initEvent to one onClick. Tapping the title or the search
 * icon opens SearchDepartActivity with the current unitid and deptid, and the back button calls
 * leftBtnHandle, which finishes the activity by default.
 */
package com.nd.android.u.cloud.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.SearchDepartActivity;
import com.nd.android.u.oap.sass.R;

/**
 * <dl>
 * <dt><b>Summary:</b></dt>
 * <dd>头Activity设置请完全继承者类。</dd>
 * </dl>
 */
public class PhotoScreenUnitHeaderActivity extends Activity implements View.OnClickListener {

	

	protected Button leftBtn;
	protected LinearLayout rightLayout;
	protected TextView titleText;
	
	
	protected ImageView searchBtn;
	protected EditText searchEdit;
	/**
	 * These are sent as intent extras to the department search. Subclasses set them; otherwise
	 * both stay 0.
	 */
	protected int unitid;
	protected int deptid;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState) == true) {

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

		leftBtn = (Button) this.findViewById(R.id.header_btn_left);
		searchBtn = (ImageView) this.findViewById(R.id.header_bt_search);
		titleText = (TextView) this.findViewById(R.id.header_text_title);
		rightLayout = (LinearLayout) this.findViewById(R.id.header_layout_right);
		searchEdit = (EditText) this.findViewById(R.id.header_edit_title);
	}
	

	protected void setActivityTitle(String title) {
		titleText.setText(title);
	}

	@Override
	protected void initEvent() {
		leftBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		titleText.setOnClickListener(this);
		searchEdit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_left:
			leftBtnHandle();
			break;
			// The title and the search icon share one case, so both open the same search screen.
			case R.id.header_text_title:
			case R.id.header_bt_search:
				Intent intent = new Intent(PhotoScreenUnitHeaderActivity.this, SearchDepartActivity.class);
				intent.putExtra("unitid", unitid);
				intent.putExtra("deptid", deptid);
				startActivity(intent);
				
				break;
		default:
			break;
		}
	}


	/**
	 * Subclasses override this to change what the back button does; by default it just closes the
	 * activity.
	 */
	protected void leftBtnHandle() {
		finish();
	}

}
