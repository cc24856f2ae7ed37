/*
 * Shows an organisation's code, name, type and short name, either for a unit passed as the
 * "oapunit" extra or, without that extra, for the current user's own unit. SearchOrgDetailTask
 * fetches details for unitid and replaces oapunit with the first result; its listener wraps the
 * fetch in a progress dialog and, on success, redraws the fields from oapunit. In own mode a
 * successful fetch also copies the unit fields into the current user and saves it. The refresh
 * button, and own mode with an empty unit code, start the same fetch.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.DatailUtils;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.cloud.ui.event.AddOrgOnClick;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.ResponseException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.List;

public class OrgDetailActivity extends HeaderActivity {
	private final String TAG = "OrgDetailActivity";
	private TextView unitcode ;
	private TextView unitname ;
	private TextView org_stytle ;
	private TextView org_short ;

	private ImageView heardimg;
	private ImageButton addbtn;
	private LinearLayout addlayout;
	private GenericTask mSearchOrgDetailTask;
	private ProgressDialog m_dialog;
	private OapUnit oapunit;
	private int unitid;
	private ImageView identity_bt_refresh;
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Views, values and listeners are set up only when the base class's _onCreate returns
		// true.
		if(super._onCreate(savedInstanceState)){
			setContentView(R.layout.orgdetail_layout);
			initComponent();
			Intent intent = getIntent();
			
			if(intent != null && intent.hasExtra("oapunit")){
				oapunit = (OapUnit) intent.getSerializableExtra("oapunit");
				// unitid must be set before searchOrgDetail, because the task queries by it.
				unitid = oapunit.getUnitid();
				initComponentValue();
				searchOrgDetail();
			}else{
				// Own mode: oapunit stays null until a fetch succeeds, and the add controls are
				// hidden.
				isOwn = true;
				initMyComponentValue();
				addlayout.setVisibility(View.GONE);
			}
			// Listeners are attached after oapunit is chosen, so the AddOrgOnClick handlers get
			// the passed unit, or null in own mode.
			initEvent();
		}
		return true;
	}
	
	@Override
	public void initComponent() {
		super.initComponent();
		unitcode = (TextView) findViewById(R.id.search_org_list_item_unitid);
		unitname = (TextView) findViewById(R.id.search_org_list_item_unitname);
		
		heardimg = (ImageView) findViewById(R.id.search_org_list_item_img);
		addbtn = (ImageButton) findViewById(R.id.search_org_list_item_btn_add);
		addlayout = (LinearLayout) findViewById(R.id.search_org_list_item_ly_add);
		identity_bt_refresh = (ImageView)findViewById(com.nd.android.u.chat.R.id.identity_bt_refresh);
		
		org_short= (TextView)findViewById(R.id.org_short);
		org_stytle=(TextView)findViewById(R.id.org_stytle);
		
		titleText.setText(getString(R.string.orgdetail_title));
		identity_bt_refresh.setImageResource(R.drawable.refresh);
		identity_bt_refresh.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);
	}
	@Override
	public void initComponentValue() {
		super.initComponentValue();
		if(oapunit != null){
			// An empty unit code leaves the code view's existing text in place instead of clearing
			// it.
			if(!TextHelper.isEmpty(oapunit.getUnitcode())){				
				unitcode.setText(oapunit.getUnitcode());
			}
			unitname.setText(oapunit.getName());
			org_stytle.setText(DatailUtils.getUintTypeNameFormType(oapunit.getUnittype()));
			org_short.setText(oapunit.getShortname());	
		}
	}

	/**
	 * Calls only the base version of initComponentValue, since oapunit is still null here; the
	 * user's unitid is taken for later fetches.
	 */
	public void initMyComponentValue() {
		super.initComponentValue();
		BindUser user = GlobalVariable.getInstance().getCurrentUser();
		if(user != null){
			unitid = user.getUnitid();
			unitname.setText(user.getUnitname());
			org_stytle.setText(DatailUtils.getUintTypeNameFormType(user.getUnittype()));
			org_short.setText(user.getUnitshortname());
			if(!TextHelper.isEmpty(user.getUnitcode())){				
				unitcode.setText(user.getUnitcode());
			}else{
				// A missing code triggers a fetch, whose success stores the unit fields on the
				// current user.
				searchOrgDetail();
			}
		}
	}
	@Override
	public void initEvent() {
		super.initEvent();
		addlayout.setOnClickListener(new AddOrgOnClick(this,oapunit));
		addbtn.setOnClickListener(new AddOrgOnClick(this, oapunit));
		identity_bt_refresh.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				searchOrgDetail();
			}
			
		});
	}

	@Override
	protected void onDestroy() {
		if(m_dialog!=null){
			m_dialog.cancel();
		}
		// cancel(true) may interrupt the running fetch; the dialog is cancelled first.
		if(mSearchOrgDetailTask != null && mSearchOrgDetailTask.getStatus() == AsyncTask.Status.RUNNING){
			mSearchOrgDetailTask.cancel(true);
		}
		super.onDestroy();
	}
	
	public void searchOrgDetail(){
		// While a fetch is running, further calls, such as repeated refresh taps, start nothing.
		if(null == mSearchOrgDetailTask || mSearchOrgDetailTask.getStatus() != AsyncTask.Status.RUNNING){
			mSearchOrgDetailTask = new SearchOrgDetailTask();
			mSearchOrgDetailTask.setListener(
					mSearchOrgDetailTaskListener);
			TaskParams params = new TaskParams();
			mSearchOrgDetailTask.execute(params);
		}
	}
	private void onBegin(String msg)
	{
		m_dialog=ProgressDialog.show(OrgDetailActivity.this, "", msg, true);
		// The user can dismiss the dialog, but that does not stop the task.
		m_dialog.setCancelable(true);
	}
	
	private void onSearchFailure(String reason){
		ToastUtils.display(this, reason);
		if(m_dialog != null)
			m_dialog.dismiss();
	}
	
	private void onSearchSuccess(){
		// In own mode oapunit has just been filled by the task, so its fields overwrite the user's
		// unit code, type, short name and name before saving.
		if(isOwn){
			BindUser user = GlobalVariable.getInstance().getCurrentUser();
			if(user != null){
				user.setUnitcode(oapunit.getUnitcode());
				user.setUnittype(oapunit.getUnittype());
				user.setUnitshortname(oapunit.getShortname());
				user.setUnitname(oapunit.getName());
				DaoFactory.getInstance().getUserInfoDAO().updateUserInfo(user);
			}
		}
		initComponentValue();
		
		if(m_dialog != null)
			m_dialog.dismiss();
	}

	private TaskListener mSearchOrgDetailTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			String msg = getResources().getString(R.string.waiting_for_refresh);
			onBegin(msg);
		}

		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Any result other than OK, including an empty search result, shows the fixed failure
			// text.
			if (result == TaskResult.OK) {
				onSearchSuccess();
			} else {
				onSearchFailure(getResources().getString(R.string.get_org_info_fail));
			}		
		}

	};
	
	private class SearchOrgDetailTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Only the first unit of the result is used; a null or empty list counts as
				// failure and leaves oapunit unchanged.
				List<OapUnit> list = OapRequestProcessImpl.getInstance().searchDetail(unitid);
				if(list!=null && list.size()>0)
					oapunit = list.get(0);
				else
					return TaskResult.FAILED;
			} catch (ResponseException e) {
				e.printStackTrace();
				// The exception text is kept in message before reporting failure.
				message = e.getMessage();
				return TaskResult.FAILED;
			} catch (HttpException e) {
				e.printStackTrace();
				message = e.getMessage();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}		
	}
	/**
	 * True only when the screen was opened without the "oapunit" extra.
	 */
	private boolean isOwn = false;
}
