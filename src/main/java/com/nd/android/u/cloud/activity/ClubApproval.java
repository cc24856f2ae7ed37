/*
 * Shows one club application for review: the applicant's name, phone, avatar and three levels of
 * department names, with the requested club name in a read-only field. initComponentValue loads
 * the application into applyInfo, takes the applicant id from it and looks the user up in the
 * cache, falling back to a placeholder user named after the id. Fail opens a dialog for a remark
 * and rejects with code 0; Pass approves with code 1 and broadcasts ClubActivity.ACTION_ADD_CLUB
 * so an open club list reloads. A submit path checks that a club name has at least two characters
 * and then files a new application.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.ApplySocietyInfo;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.manager.OapDepartManager;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;

/**
 * 俱乐部审批详情页面
 * 
 */
public class ClubApproval extends Activity implements View.OnClickListener {
	private TextView tvTitle;// 头部标题

	private View clubLayout;// 自定义俱乐部名称标签（编辑框）
	private TextView tvClubNameLabel;// 俱乐部标题

	private View applicateLabel;// 申请人信息标签
	private TextView tvApplicateInfo;// 申请人信息标签

	private View layoutApplicate;// 申请人详细信息布局
	private TextView tvApplicateName;// 申请人名称
	private TextView tvPhone;// 电话
	private TextView tvDepart;// 所属单位
	private TextView tvGrade;// 年级
	private TextView tvClass;// 班级

	private TextView tvTip;// 俱乐部创建提示
	private EditText etEdit;// 俱乐部编辑框

	private ImageView ivLogo;// 头像

	private Button btPass;// 通过按钮
	private Button btFail;// 未通过按钮
	private Button btSubmit;// 提交按钮

	private OapUser user;
	private long fid;
	private ApplySocietyInfo applyInfo;
	private int mType;

	/**
	 * Order matters: views must be found before values are filled in, and the listeners come last.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.club_approval);
		initComponent();
		initComponentValue();
		initEvent();
	}

	protected void initComponent() {
		tvTitle = (TextView) findViewById(com.nd.weibo.R.id.tvTitle);
		clubLayout = findViewById(R.id.club_name_label);
		tvClubNameLabel = (TextView) clubLayout.findViewById(R.id.label);
		applicateLabel = findViewById(R.id.application_label);
		tvApplicateInfo = (TextView) applicateLabel.findViewById(R.id.label);

		layoutApplicate = findViewById(R.id.layoutApproval);
		tvApplicateName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvDepart = (TextView) findViewById(R.id.tvDepart);
		tvGrade = (TextView) findViewById(R.id.tvGrade);
		tvClass = (TextView) findViewById(R.id.tvClass);
		tvTip = (TextView) findViewById(R.id.tvTip);
		etEdit = (EditText) findViewById(R.id.etClubName);
		ivLogo = (ImageView) findViewById(R.id.ivLogo);

		btFail = (Button) findViewById(R.id.btFail);
		btPass = (Button) findViewById(R.id.btPass);
		btSubmit = (Button) findViewById(R.id.btSubmit);
	}

	protected void initComponentValue() {
		tvClubNameLabel.setText(R.string.club_name);
		tvApplicateInfo.setText(R.string.applicate_info);
		Intent intent = getIntent();
		if (intent != null) {
			// Reads the TYPE extra, defaulting to 0 when it is absent.
			mType = intent.getIntExtra("TYPE", 0);
		}

		// 当前固定为审批详情
		mType = 0;

		// With mType at 0 the review layout is shown: the name field is locked and the submit
		// button and tip are hidden.
		if (mType == 0) {
			etEdit.setEnabled(false);
			layoutApplicate.setVisibility(View.VISIBLE);
			btSubmit.setVisibility(View.GONE);
			tvTip.setVisibility(View.GONE);

			int applyId = 30;
			// queryApplyGroupInfoEx fills applyInfo in place, and the applicant's uid is read from
			// it only afterwards.
			applyInfo = new ApplySocietyInfo();
			OapComFactory.getInstance().getOapGroupCom()
					.queryApplyGroupInfoEx(applyId, applyInfo);
			fid = applyInfo.uid;
		} else {
			tvTip.setVisibility(View.VISIBLE);
			btSubmit.setVisibility(View.VISIBLE);
			fid = GlobalVariable.getInstance().getUid();
		}
		// A cache miss builds a placeholder user whose name is the numeric id, so the name field
		// is never left unset.
		user = UserCacheManager.getInstance().getUser(fid);
		if (user == null) {
			user = new OapUser();
			user.setUid(GlobalVariable.getInstance().getUid());
			user.setFid(fid);
			user.setUsername(fid + "");
		}
		tvApplicateName.setText(user.getUserName());
		tvPhone.setText(user.getPhone());

		SimpleHeadImageLoader.display(ivLogo, fid);
		// One department id feeds three lookups, and each name passes through getFliteStr before
		// it is displayed.
		int deptid = OapDepartManager.getInstance().getDeptid(fid);

		tvGrade.setText(TextHelper.getFliteStr(OapDepartManager
				.getInstance().getDepartNameByDeptId(deptid)));
		tvClass.setText(TextHelper.getFliteStr(OapDepartManager
				.getInstance().getParentDepartNameByDeptid(deptid)));
		tvDepart.setText(TextHelper.getFliteStr(OapDepartManager
				.getInstance().getSuperiorDepartNameByDeptid(deptid)));

		// Puts the requested club name into the read-only field.
		if (applyInfo != null) {
			etEdit.setText(applyInfo.gname);
		}

	}

	protected void initEvent() {
		btFail.setOnClickListener(this);
		btPass.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
	}

	/**
	 * Closes the page; it takes a View so it can serve as a click handler.
	 */
	public void doBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btFail:// 批复未通过
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = LayoutInflater.from(this).inflate(
					R.layout.club_editview, null);
			builder.setView(view);
			// Declared final so the dialog's OK handler can read the remark typed into it.
			final EditText commend = (EditText) view.findViewById(R.id.edit);// 批复意见
			builder.setTitle(R.string.edit_fail);
			builder.setPositiveButton(com.nd.teamfile.R.string.ok, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {// 确定按钮，批复未通过
					String remark = commend.getText().toString().trim();
					// Rejects the application with code 0 and the trimmed remark; this runs only
					// when OK is tapped.
					OapComFactory.getInstance().getOapGroupCom()
							.applyDoGroupEx(applyInfo.applyid, 0, remark);
				}
			});
			builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {// 取消按钮

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
			break;
		case R.id.btPass:// 批复通过
			// Approves with code 1 and no remark, then broadcasts ACTION_ADD_CLUB so ClubActivity
			// reloads its lists.
			OapComFactory.getInstance().getOapGroupCom()
					.applyDoGroupEx(applyInfo.applyid, 1, null);
			Intent intent = new Intent(ClubActivity.ACTION_ADD_CLUB);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			break;
		case R.id.btSubmit:// 提交
			String groupName = etEdit.getText().toString().trim();
			// Names shorter than two characters after trimming are refused with a toast; for
			// example " a " trims to "a" and is rejected.
			if (groupName == null || groupName.length() < 2) {
				ToastUtils.display(this, R.string.club_name_min_2_str);
				break;
			}
			boolean applied = OapComFactory.getInstance().getOapGroupCom()
					.applyGroupEx(groupName, null);

			// The boolean result is turned into the text true or false and inserted into the
			// create_club message.
			ToastUtils.display(this, String.format(
					getResources().getString(R.string.create_club), applied + ""));
			break;
		default:
			break;
		}
	}
}
