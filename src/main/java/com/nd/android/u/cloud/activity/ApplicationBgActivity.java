/*
 * Shows the user's apps in a drag grid and keeps that list in step with the server. The grid reads
 * the shared app list in GlobalVariable, which is filled from the local database when the adapter
 * is empty and reloaded from the DAO after a background sync succeeds. A sync runs from the
 * refresh button, with a progress dialog and a failure toast. It also runs silently from onStart
 * and the GETAPPINFO command when the "isgetappinfo" preference records that the last sync failed.
 * Tapping a tile opens either a category list or the app itself.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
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
import com.nd.android.u.cloud.ui.draggrid.DragGridView;
import com.nd.android.u.cloud.view.widge.DropDownPopWindow;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

public class ApplicationBgActivity extends BaseReceiverFragmentActivity {
	
	private DragGridView gridView;
	private AppAdapter adapter;
	private LinearLayout promptLayout;
	protected DropDownPopWindow mDropDownPopWindow;	
	private TextView tvRefresh;
	private ImageView mRefreshImage;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initComponent, whose findViewById calls would otherwise
        // return null; initComponentValue then relies on the adapter created there.
        setContentView(R.layout.application_activity);
        initComponent();
        initComponentValue();
        initEvent();

    }
    
    /**
     * 初始化资源ID
     */
	@Override
	protected void initComponent() {
		tvRefresh = (TextView) findViewById(R.id.tvRefresh);
		tvRefresh.setVisibility(View.VISIBLE);
		tvRefresh.setOnClickListener(clickRefresh);
		
		mRefreshImage = (ImageView) findViewById(R.id.mainapp_header_btn_refresh);
		
		gridView = (DragGridView) findViewById(R.id.appsplug_grid);
		adapter = new AppAdapter(this);
		promptLayout = (LinearLayout) findViewById(R.id.mainapp_prompt);
		gridView.setAdapter(adapter);
		
		// The drop-down window is anchored to the header refresh image.
		mDropDownPopWindow = new DropDownPopWindow(this, mRefreshImage);
	}
	
	/**
	 * 初始化资源数据
	 */
	@Override
	protected void initComponentValue() {
		// refreshAdapter runs before synOapDetail, so the grid shows the locally stored apps
		// before any server work starts.
		refreshAdapter();
		synOapDetail();
	}

	/**
	 * 初始化资源事件
	 */
	@Override
	protected void initEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				OapApp app = (OapApp) adapter.getItem(pos);
				if (app != null) {
					// A tile with displayType set is a category: it opens MainAppListActivity with
					// the category code and name as extras. Any other tile launches the app
					// directly through SynOapApp by appid and code.
					if (app.displayType) {
						Intent intent = new Intent(ApplicationBgActivity.this, MainAppListActivity.class);
						intent.putExtra("typecode", app.menutype);
						intent.putExtra("typename", app.typename);
						startActivity(intent);
					} else {
						SynOapApp.jumpActivity(app.appid, app.code, -1, ApplicationBgActivity.this, true);
					}
				}
			}
		});
	}
	
	private View.OnClickListener clickRefresh = new View.OnClickListener(){

		@Override
		public void onClick(View v) {			
            // A manual refresh passes true, so the progress dialog and the failure toast are
            // shown.
            synAppInfo(true);
		}
		
	};
	
	/**
	 * Read by the listener when the task starts and ends; it holds the value from the latest
	 * synAppInfo call.
	 */
	protected boolean showBegin;
	
	private void synAppInfo(boolean showBegin) {
		this.showBegin = showBegin;
        // A new task starts only when none exists or the previous one is no longer RUNNING, so
        // repeated taps during a sync only update showBegin.
        if (synAppInfoTask == null || synAppInfoTask.getStatus() != GenericTask.Status.RUNNING) {
            synAppInfoTask = new SynAppInfoTask();
            synAppInfoTask.setListener(synAppInfoTaskListener);
            TaskParams params = new TaskParams();
            synAppInfoTask.execute(params);
        }
	}
	
    protected GenericTask synAppInfoTask;

    protected TaskListener synAppInfoTaskListener = new TaskAdapter() {

        @Override
        public void onPreExecute(GenericTask task) {
        	if(showBegin){
        		onBegin(getResources().getString(R.string.get_app_list), 
        				getResources().getString(R.string.wait_for_refresh_app_list));
        	}
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // m_dialog is the inherited dialog set by onBegin; it stays null until a dialog has
            // been shown, hence the check.
            if (null != m_dialog) {
                m_dialog.dismiss();
            }
            if (result == TaskResult.OK) {
            	// On success the retry flag is cleared, and both global lists are reloaded from
            	// the DAO for the current uid before the grid is redrawn.
            	SharedPreferenceHelper.getInstance(OapApplication.getContext()).saveBooleanKey("isgetappinfo", false);
            	GlobalVariable.getInstance().setAppAndTypeList(DaoFactory.getInstance().getOapAppDao().searchOapApps(GlobalVariable.getInstance().getUid()));
            	GlobalVariable.getInstance().setAppList(DaoFactory.getInstance().getOapAppDao().searchOapApps(GlobalVariable.getInstance().getUid()));
                refreshAdapter();
                
                if(GlobalVariable.getInstance().getAppList() != null) {
            		// Each app's corner mark is then updated by its appid and code, so the badges
            		// follow the new list.
            		for(OapApp app : GlobalVariable.getInstance().getAppList()) {
            			AppCornerMarkCacheManager.getInstance().updateCornerMarkByService(app.getAppid(), app.getCode());
            		}
            		
            	}
            } else {
            	// On failure the flag is set, so the next onStart or GETAPPINFO command retries
            	// silently; the toast appears only for a manual refresh.
            	SharedPreferenceHelper.getInstance(OapApplication.getContext()).saveBooleanKey("isgetappinfo", true);
            	if(showBegin)
            		ToastUtils.display(ApplicationBgActivity.this, R.string.get_appinfo_fail);
            }
            if (synAppInfoTask != null && synAppInfoTask.getStatus() == GenericTask.Status.RUNNING) {
                synAppInfoTask.cancel(true);
            }
        }
    };    
    
    private class SynAppInfoTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            // At most two attempts are made. If the first initAppInfo call throws and CommUtil
            // reports the network as usable, runCount becomes 1 and the loop tries again. A throw
            // with no network, or a second throw, returns FAILED, and a success breaks out and
            // returns OK.
            int runCount = 0;
            while(runCount < 2) {
                try {
                    SynOapApp.initAppInfo(GlobalVariable.getInstance().getUid());
                } catch (HttpException e) {
                    e.printStackTrace();
                    if (runCount == 1) {
                        return TaskResult.FAILED;
                    }
                    if (CommUtil.JudgeNetWorkStatus()) {
                        runCount++;
                        continue;
                    } else {
                        return TaskResult.FAILED;
                    }
                }
                break;
            } 
            return TaskResult.OK;
        }
    }
	
	private void synOapDetail() {
		// The group obtain request is sent only while SysParam's obtain group value is 0.
		if (SysParam.getInstance().getObtainGroup() == 0) {
			SynObtainService.getInstance().obtainService(SynObtainService.OBTAINGROUPTYPE, null);
		}
	}
	
	private GenericTask mySendTask;
	
	private void refreshAdapter(){
		if(adapter == null){
			adapter = new AppAdapter(this);
			gridView.setAdapter(adapter);
		}
		// When the adapter holds no apps yet, SynOapApp loads the database copy before the global
		// list is read below.
		if(adapter.getAppList() == null || adapter.getAppList().size() == 0)
			SynOapApp.getAppInfoByDB();
		
		adapter.setAppList(GlobalVariable.getInstance().getAppList());
		adapter.notifyDataSetChanged();
        // The prompt replaces the grid when the global list is null or empty; for example, a user
        // with zero apps sees only the prompt.
        if(GlobalVariable.getInstance().getAppList()!=null && GlobalVariable.getInstance().getAppList().size()!=0){
            promptLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            promptLayout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
	}
	
    private void onBegin(String title, String message) {
        // The indeterminate dialog is stored in the inherited m_dialog, so onPostExecute and the
        // base onDestroy can dismiss it; the back key can cancel it.
        m_dialog = ProgressDialog.show(ApplicationBgActivity.this, title, message, true);
        m_dialog.setCancelable(true);
    }

	@Override
	public void onResume() {
		super.onResume();

	}	
	
	protected void onStart() {
		super.onStart();
		// The flag defaults to false, so a sync runs here only after a failed one was recorded.
		if(SharedPreferenceHelper.getInstance(this).loadBooleanKey("isgetappinfo", false)){
			synAppInfo(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mySendTask!=null && mySendTask.getStatus()==GenericTask.Status.RUNNING){
			mySendTask.cancel(true);
    	}
		
        // Cancels a sync that is still running so that it does not outlive the screen.
        if (synAppInfoTask != null && synAppInfoTask.getStatus() == GenericTask.Status.RUNNING) {
            synAppInfoTask.cancel(true);
        }
	}
	
	@Override
	public void handler_CMD_31() {
		// the badge counts fetched after the list was set have arrived
		adapter.notifyDataSetChanged();
	}

	@Override
	public void handler_CMD_GETAPPINFO() {
		// Runs the same silent retry as onStart, triggered by the GETAPPINFO command.
		if(SharedPreferenceHelper.getInstance(this).loadBooleanKey("isgetappinfo", false)){
			synAppInfo(false);
		}
	}
}
