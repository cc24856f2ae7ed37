/*
 * Lets a club owner choose a member to take over ownership. The member list comes from the
 * "members" intent extra and fills a ListView. Tapping a row stores that member and asks for
 * confirmation. Confirming returns the member to the caller under "manageInfo" with RESULT_OK and
 * closes the screen; declining only closes the dialog.
 */
package com.nd.android.u.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.android.u.cloud.helper.ImageUtil;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.ui.adapter.ClubMemberAdpater;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.sass.R;
import com.nd.weibo.buss.type.MemberInfo;

import java.util.ArrayList;

/**
 * 将圈主权限转交
 */
public class TransferClubActivity extends Activity implements View.OnClickListener,ImageUtil.DoDialogListener {

	private View ivBack ;
	private ListView lvClubMember ;
	private int mGroupId ;
	private ArrayList<MemberInfo> members ;
	private ClubMemberAdpater mClubAdapter ;
	private MemberInfo selectInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.club_transfer);
		initComponent();
		initEvent();
		// initComponentValue needs the adapter created in initComponent, so it has to run after
		// it.
		initComponentValue();
	}
	
	@Override
	protected void initComponent() {
		ivBack = findViewById(R.id.ivBack);
		lvClubMember = (ListView) findViewById(R.id.lvCubMember);
		mClubAdapter = new ClubMemberAdpater(this, 1, new Handler());
	}
	
	@Override
	protected void initEvent() {
		ivBack.setOnClickListener(this);
		lvClubMember.setOnItemClickListener(checkSelect);
	}
	
	 /**
     * 选择切换权限的人
     */
    private AdapterView.OnItemClickListener checkSelect = new AdapterView.OnItemClickListener() {
 		@Override
 		public void onItemClick(AdapterView<?> parent, View view, int position,
 				long id) {
 			// The row's MemberInfo is read from the view tag keyed R.id.tag_second, so this
 			// listener relies on the adapter having set that tag on each row.
 			selectInfo = (MemberInfo) view.getTag(R.id.tag_second);
 			String dialogTitle = getResources().getString(R.string.sure_transfer_club) ;
 			String dialogMsg = getResources().getString(R.string.u_sure_transfer_club_privileges)+"\""+selectInfo.getnickname()+"\"";
 			Utils.showAlertDialog(TransferClubActivity.this, dialogTitle, dialogMsg, TransferClubActivity.this) ;
 		}
     };

	@Override
	protected void initComponentValue() {
		// The adapter is attached only after it has the member list, so the first draw already has
		// the data.
		members = (ArrayList<MemberInfo>) getIntent().getSerializableExtra("members") ;
		mClubAdapter.setMemberList(members);
		lvClubMember.setAdapter(mClubAdapter);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.ivBack:
			finish();
			break ;
		default:
			break ;
		}
		
	}

	@Override
	public void onPositiveClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent() ;
		Bundle bundle = new Bundle();
		bundle.putSerializable("manageInfo", selectInfo) ;
		intent.putExtras(bundle) ;
		setResult(RESULT_OK, intent) ;
		finish() ;
	}

	@Override
	public void onNegativeClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
