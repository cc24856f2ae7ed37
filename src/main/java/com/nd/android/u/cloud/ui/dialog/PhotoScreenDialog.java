/*
 * Builds a screening dialog for photos in which the user picks an order, a gender filter and a
 * unit, editing the pending ("new") fields of the shared PhotoScreenCondition singleton rather
 * than its committed ones. The constructor inflates the layout, calls copyNewValue, clears the new
 * status and paints the highlights from the condition before wiring listeners. Each click writes
 * one pending value and repaints its button group. The unit row opens PhotoScreenUnitActivity for
 * a result through the hosting Activity. The ok button calls validateionChanage and posts message
 * 100 to the handler, while cancel only posts 101.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.PhotoScreenUnitActivity;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.oap.sass.R;

public class PhotoScreenDialog extends AlertDialog.Builder implements View.OnClickListener{
	/**
	 * Request code for the unit picker; the result is delivered to the hosting Activity's
	 * onActivityResult with this code, not to this builder.
	 */
	private final int REQUEST_DEPTID = 0;
	private int mType;
	private Context mContext;
	/**
	 * May be null; both dialog buttons check it before sending.
	 */
	private Handler mHandler;
	private LinearLayout flower_layout;
	private Button m_btnMostPopular;
	private Button m_btnRadom;
	
	private Button schoolmateBtn;
	private Button schoolmateMateBtn;
	private Button schoolmateFemateBtn;
	private RelativeLayout selectUnitlayout;
	private TextView selectedUnitText;
	private Button m_btnReset;

	public PhotoScreenDialog(final Context context, int type, Handler handler) {
		super(context);
		mContext = context;
		mType = type;
		mHandler = handler;
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.photoscreen, null);

		flower_layout = (LinearLayout) view.findViewById(R.id.photoscreen_flower_layout);
		m_btnMostPopular = (Button) view.findViewById(R.id.photoscreen_btn_most_popular);
		m_btnRadom = (Button) view.findViewById(R.id.photoscreen_btn_radom);
		
		schoolmateBtn = (Button) view.findViewById(R.id.photoscreen_btn_schoolmate);
		schoolmateMateBtn = (Button) view.findViewById(R.id.photoscreen_btn_schoolmate_male);
		schoolmateFemateBtn = (Button) view.findViewById(R.id.photoscreen_btn_schoolmate_female);
		selectUnitlayout = (RelativeLayout) view.findViewById(R.id.photoscreen_unit_layout);
		selectedUnitText = (TextView) view.findViewById(R.id.photoscreen_unit_text);
		m_btnReset = (Button) view.findViewById(R.id.photoscreen_btn_reset);
		
		// Type 0 hides the flower section and the unit row, leaving only the order and gender
		// choices.
		if (type == 0) {
			flower_layout.setVisibility(View.GONE);
			selectUnitlayout.setVisibility(View.GONE);
		}
		setGenderSelectedBtn(PhotoScreenCondition.getInstance().getGender());

		// With the new status cleared, initComponentValue and the unit click both fall back to the
		// committed unit, dept and node name until a new unit is picked.
		PhotoScreenCondition.getInstance().copyNewValue();
		PhotoScreenCondition.getInstance().setNewStatus(null);
		setOrderSelectedBtn(PhotoScreenCondition.getInstance().getOrder());
		setGenderSelectedBtn(PhotoScreenCondition.getInstance().getGender());

		initEvent();

		setView(view);
		setTitle(R.string.screen_wanted_user);

		initComponentValue();
	}

	/**
	 * Shows the pending unit's name when a new status exists, otherwise the committed selected
	 * node name; reset also calls this to refresh the label.
	 */
	public void initComponentValue() {
		if (PhotoScreenCondition.getInstance().getNewStatus() != null)
			selectedUnitText.setText(PhotoScreenCondition.getInstance().getNewStatusSelectedNodeName());
		else
			selectedUnitText.setText(PhotoScreenCondition.getInstance().getSelectedNodeName());
	}

	protected void initEvent() {
		m_btnMostPopular.setOnClickListener(this);
		m_btnRadom.setOnClickListener(this);
		
		schoolmateBtn.setOnClickListener(this);
		schoolmateMateBtn.setOnClickListener(this);
		schoolmateFemateBtn.setOnClickListener(this);
		selectUnitlayout.setOnClickListener(this);
		selectedUnitText.setOnClickListener(this);
		m_btnReset.setOnClickListener(this);
		// The ok label sits on the negative slot and cancel on the positive one, so the button
		// labels, not the slot names, tell which path runs.
		setNegativeButton(com.nd.teamfile.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// do Validation

				PhotoScreenCondition.getInstance().validateionChanage();
				
				if ( null != mHandler ){
					mHandler.sendEmptyMessage(100);
				}
			}
		});

		// Cancel leaves the pending values as they are; the next dialog's constructor calls
		// copyNewValue again.
		setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if ( null != mHandler ){
					mHandler.sendEmptyMessage(101);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Order codes are 0 for random and 1 for most popular; gender codes are -1 for all
		// schoolmates, 1 for male and 2 for female, matching the cases in the two highlight
		// methods.
		switch (v.getId()) {
		case R.id.photoscreen_btn_radom:
			PhotoScreenCondition.getInstance().setNewOrder(0);
			setOrderSelectedBtn(PhotoScreenCondition.getInstance()
					.getNewOrder());
			break;
		case R.id.photoscreen_btn_most_popular:
			PhotoScreenCondition.getInstance().setNewOrder(1);
			setOrderSelectedBtn(PhotoScreenCondition.getInstance().getNewOrder());
			break;
		case R.id.photoscreen_btn_schoolmate:
			PhotoScreenCondition.getInstance().setNewGender(-1);
			setGenderSelectedBtn(-1);
			break;
		case R.id.photoscreen_btn_schoolmate_male:
			PhotoScreenCondition.getInstance().setNewGender(1);
			setGenderSelectedBtn(1);
			break;
		case R.id.photoscreen_btn_schoolmate_female:
			PhotoScreenCondition.getInstance().setNewGender(2);
			setGenderSelectedBtn(2);
			break;
		// The row and its text both open the picker, passing the pending unit and dept when a new
		// status exists, else the committed ones.
		case R.id.photoscreen_unit_layout:
		case R.id.photoscreen_unit_text:
			Intent intent = new Intent();
			intent.setClass(mContext, PhotoScreenUnitActivity.class);

			if (PhotoScreenCondition.getInstance().getNewStatus() != null) {
				intent.putExtra("unitid",
						PhotoScreenCondition.getInstance().getNewStatusUnitid());
				intent.putExtra("deptid",
						PhotoScreenCondition.getInstance().getNewStatusDeitid());
			} else {
				intent.putExtra("unitid",
						PhotoScreenCondition.getInstance().getUnitid());
				intent.putExtra("deptid",
						PhotoScreenCondition.getInstance().getDeptid());
			}

			((Activity) mContext).startActivityForResult(intent, REQUEST_DEPTID);

			break;
		case R.id.photoscreen_btn_reset:	// 重置
			ResetCondition();
			break;

		default:
			break;
		}
	}

	/**
	 * Resets the pending values through initNewValue, then repaints both button groups and the
	 * unit label from the reset state.
	 */
	private void ResetCondition(){
		PhotoScreenCondition.getInstance().initNewValue();
		setOrderSelectedBtn(PhotoScreenCondition.getInstance().getNewOrder());
		setGenderSelectedBtn(PhotoScreenCondition.getInstance().getNewGender());
		initComponentValue();
	}
	
	/**
	 * Clears both buttons first so only one stays highlighted; for example, 1 marks most popular
	 * with bt_right_over, and any value other than 0 or 1 leaves both blank.
	 */
	public void setOrderSelectedBtn(int iOrder) {
		m_btnMostPopular.setBackgroundResource(R.drawable.bt_blank);
		m_btnRadom.setBackgroundResource(R.drawable.bt_blank);

		switch (iOrder) {
		case 0:
			m_btnRadom.setBackgroundResource(R.drawable.bt_left_over);
			break;
		case 1:
			m_btnMostPopular.setBackgroundResource(R.drawable.bt_right_over);
			break;
		}
	}

	/**
	 * Same pattern over three buttons; for example, 2 highlights only the female button, while 0
	 * or any other unlisted value leaves all three blank.
	 */
	public void setGenderSelectedBtn(int gender) {
		schoolmateBtn.setBackgroundResource(R.drawable.bt_blank);
		schoolmateMateBtn.setBackgroundResource(R.drawable.bt_blank);
		schoolmateFemateBtn.setBackgroundResource(R.drawable.bt_blank);

		switch (gender) {
		case -1:
			schoolmateBtn.setBackgroundResource(R.drawable.bt_left_over);
			break;
		case 1:
			schoolmateMateBtn.setBackgroundResource(R.drawable.bt_center_over);
			break;
		case 2:
			schoolmateFemateBtn.setBackgroundResource(R.drawable.bt_right_over);
			break;
		}
	}
}
