/*
 * Shows the user's apps in a drag grid fed from the global app list, and keeps that list in step
 * with the server through a background task. The owner drives it through onActivityStart,
 * onRefresh, handler_CMD_GETAPPINFO and onActivityDestroy. Each sync entry point goes through
 * synAppInfo, which starts SynAppInfoTask only when none is running. On success the task's
 * listener reloads the list from the database and refreshes the grid and corner marks. It also
 * stores the isgetappinfo preference flag so that a failed sync is retried on the next
 * onActivityStart, while the shared showBegin field decides whether the progress dialog and
 * failure toast appear.
 */
package com.nd.android.u.cloud.activity.sliding.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.activity.MainAppListActivity;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.cache.AppCornerMarkCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.ui.adapter.AppAdapter;
import com.nd.android.u.cloud.ui.adapter.SearchFriendAdapter;
import com.nd.android.u.cloud.ui.draggrid.DragGridView;
import com.nd.android.u.cloud.view.widge.DropDownPopWindow;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

@SuppressLint("ValidFragment")
public class SettingFragment_App extends Fragment implements SearchFriendAdapter.ListStatusListener{
	
	private View view;
	private LinearLayout promptLayout;
	protected ProgressDialog m_dialog;
	private DragGridView gridView;
	private GenericTask mySendTask;
	private AppAdapter adapter;
	
	
	private ImageView mRefreshImage;
	protected DropDownPopWindow mDropDownPopWindow;
	
	
	private Context mContext;
	/**
	 * The context comes from the constructor rather than from getActivity, and is used for the
	 * adapter, dialogs and activity starts.
	 */
	public SettingFragment_App(Context context)
	{
		this.mContext = context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.mainapp, container, false);
		// Order matters: initComponent creates gridView, adapter and promptLayout, which initEvent
		// and initComponentValue then use.
		initComponent();
		initEvent();
		initComponentValue();
	return view;
}
	
	@Override
	public boolean canToLoadHeader() {
		// Reports false to the ListStatusListener callback.
		return false;
	}
	
	public void handler_CMD_GETAPPINFO()
	{
		synAppInfo(false);
	}
	
	public void onActivityStart()
	{
		// The flag is true only after a failed sync, and defaults to false when it was never
		// saved.
		if(SharedPreferenceHelper.getInstance(mContext).loadBooleanKey("isgetappinfo", false))
		{
			synAppInfo(false);
		}
		initComponentValue();
	}
	public void onActivityDestroy()
	{
		// Tasks are cancelled only while they are running, so a finished or never-started task is
		// left alone.
		if (mySendTask != null && mySendTask.getStatus() == AsyncTask.Status.RUNNING) {
			mySendTask.cancel(true);
		}
		if(synAppInfoTask != null && synAppInfoTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			synAppInfoTask.cancel(true);
		}
	}
	
	public void onRefresh()
	{
		synAppInfo(true);
	}
	
	
	protected GenericTask synAppInfoTask;
	protected boolean showBegin;
	private void synOapDetail()
		{
			//同步OAPDETAIL
			if(SysParam.getInstance().getObtainGroup()==0)
			{
				SynObtainService service = SynObtainService.getInstance();
				service.obtainService(SynObtainService.OBTAINGROUPTYPE, null);
			}
	}
	
	/**
	 * 初始化组件
	 */
	private void initComponent() {
		
		mRefreshImage = (ImageView) view.findViewById(R.id.mainapp_header_btn_refresh);
		gridView = (DragGridView) view.findViewById(R.id.appsplug_grid);
        adapter = new AppAdapter(mContext);
        promptLayout = (LinearLayout) view.findViewById(R.id.mainapp_prompt);
        gridView.setAdapter(adapter);
        mDropDownPopWindow = new DropDownPopWindow(mContext, mRefreshImage);
	}
	
	/**
	 * 初始化组件内容
	 */
	
	private void initComponentValue() {
		refreshAdapter();
		synOapDetail();
	}
	/**
	 * 展示提示层
	 */
	private void showPrompt(){
		// A null or empty global list shows the prompt layout in place of the grid.
		if(GlobalVariable.getInstance().getAppList() == null || GlobalVariable.getInstance().getAppList().size() == 0){
			promptLayout.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}else {
			promptLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
	}
	
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new AppAdapter(mContext);
			gridView.setAdapter(adapter);
		}
		
		// While the adapter holds nothing, SynOapApp.getAppInfoByDB runs before the global list is
		// read into it.
		if (adapter.getAppList() == null
				|| adapter.getAppList().size() == 0) {
		    SynOapApp.getAppInfoByDB();
		}
		adapter.setAppList(GlobalVariable.getInstance().getAppList());
		adapter.notifyDataSetChanged();

		showPrompt();
	}
	
	
	protected void initEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				OapApp app = (OapApp) adapter.getItem(position);
				if (app != null)
				{
				    // Category entries open MainAppListActivity with their menutype and typename,
				    // and other entries jump straight to the app.
				    if(app.displayType)
				    {
				        Intent intent = new Intent(mContext, MainAppListActivity.class);
				        intent.putExtra("typecode", app.menutype);
				        intent.putExtra("typename", app.typename);
				        mContext.startActivity(intent);
				    }
				    else
				    {
				        SynOapApp.jumpActivity(app.appid, app.code, -1, mContext, true);
				    }

				}

			}
		});
	}
	private void onBegin(String title,String msg) {
		// Cancelable, so the user can dismiss the dialog while the task keeps running.
		m_dialog = ProgressDialog.show(mContext, title,msg, true);
		m_dialog.setCancelable(true);
	}
	private void synAppInfo(boolean showBegin)
	{
		// showBegin is overwritten even when a task is already running, so that task's failure
		// toast follows the latest call.
		this.showBegin = showBegin;
		if (synAppInfoTask == null || synAppInfoTask.getStatus() != AsyncTask.Status.RUNNING) 
		{
			synAppInfoTask = new SynAppInfoTask();
			synAppInfoTask.setListener(synAppInfoTaskListener);
			TaskParams params = new TaskParams();
			synAppInfoTask.execute(params);
		}
	}
	 
	protected TaskListener synAppInfoTaskListener = new TaskAdapter() {

			@Override
			public void onPreExecute(GenericTask task)
			{
				if(showBegin)
				{
					// The dialog shows only for calls that pass true, which among the shown
					// callers is onRefresh alone.
					onBegin(getResources().getString(R.string.get_app_list),getResources().getString(R.string.wait_for_refresh_app_list));
				}
			}
			
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				if (null != m_dialog) {
					m_dialog.dismiss();
				}
				if (result == TaskResult.OK) 
				{
					// Success clears the retry flag. Both global lists are then reloaded from the
					// database for the current uid before the adapter refresh.
					SharedPreferenceHelper.getInstance(OapApplication.getContext()).saveBooleanKey("isgetappinfo", false);
					GlobalVariable.getInstance().setAppAndTypeList(DaoFactory.getInstance().getOapAppDao().searchOapApps(GlobalVariable.getInstance().getUid()));
					GlobalVariable.getInstance().setAppList(DaoFactory.getInstance().getOapAppDao().searchOapApps(GlobalVariable.getInstance().getUid()));
					refreshAdapter();
					if(GlobalVariable.getInstance().getAppList() != null){
						for(OapApp app:GlobalVariable.getInstance().getAppList()){
							// Corner marks are updated for each app in the reloaded list.
							AppCornerMarkCacheManager.getInstance().updateCornerMarkByService(app.getAppid(), app.getCode());
						}
					}
				}
				else
				{
				    // Failure sets the flag so that onActivityStart syncs again, and the toast
				    // shows only when showBegin is true.
				    SharedPreferenceHelper.getInstance(OapApplication.getContext()).saveBooleanKey("isgetappinfo", true);
				    if(showBegin)
				    {
				    	ToastUtils.display(mContext, R.string.get_appinfo_fail);
				    }

				}
				if (synAppInfoTask != null&&synAppInfoTask.getStatus() == AsyncTask.Status.RUNNING) 
				{
					synAppInfoTask.cancel(true);
				}
			}
		};	
		
		private class SynAppInfoTask extends GenericTask {
			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				// At most two tries. If the first try throws while the network is up, a second try
				// runs, and if that throws too, the result is FAILED. If the first try throws with
				// no network, the result is FAILED at once. Any successful try breaks out and
				// gives OK.
				for(int i=0;i<2;i++) {
					try 
					{
						SynOapApp.initAppInfo(GlobalVariable.getInstance().getUid());
						break;
					} catch (HttpException e) {
						e.printStackTrace();
						if (i == 1) {
							return TaskResult.FAILED;
						}
						if (CommUtil.JudgeNetWorkStatus()) {
							continue;
						}
						return TaskResult.FAILED;
					}
				}
				return TaskResult.OK;
			}
	}

}
