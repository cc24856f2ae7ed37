/*
 * Shows the user's apps in a draggable grid, filled from GlobalVariable's app list. SynAppInfoTask
 * refreshes that list by calling SynOapApp.initAppInfo for the uid, with at most two attempts. On
 * success, the listener reloads the lists from OapAppDao into GlobalVariable, rebinds the grid and
 * requests a corner mark for each app. On failure, it stores "isgetappinfo" = true, so the next
 * onStart retries. The refresh button runs the sync with a progress dialog and a failure toast,
 * while CMD_GETAPPINFO and onStart run it silently. A grid tap opens a category list for apps with
 * displayType set, or otherwise launches the app.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.ui.adapter.AppAdapter;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.cloud.ui.draggrid.DragGridView;
import com.nd.android.u.cloud.view.widge.DropDownPopWindow;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.List;

public class MainAppActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "MainAppActivity";
	/**
	 * Kept as this activity so the anonymous listener and the task listener can start activities
	 * and show toasts.
	 */
	private Context ctx;
	private AppAdapter adapter;
	private TextView mTextView;
	private ImageView mRefreshImage;
	protected DropDownPopWindow mDropDownPopWindow;
	protected RelativeLayout mHeaderLayout;
	private DragGridView gridView;

	/**
	 * Only one sync runs at a time: synAppInfo creates a new task only when this one is null or no
	 * longer RUNNING.
	 */
	protected GenericTask synAppInfoTask;
	private GenericTask mySendTask;
	private LinearLayout promptLayout;

	@Override
	public void handler_CMD_GETAPPINFO() {
		// Runs without a dialog or failure toast.
		synAppInfo(false);
	}

	@Override
	public void handler_CMD_31() {
		// the badge counts fetched after the list was set have arrived
		adapter.notifyDataSetChanged();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainapp);
		ctx = this;
		initComponent();
		initEvent();
	}

	/**
	 * 同步用户应用详情，只同步第一次初始应用详情
	 */
	public void synOapDetail() {
		// The obtain-group request is made only while SysParam's obtain-group value is 0.
		if (SysParam.getInstance().getObtainGroup() == 0) {
			SynObtainService.getInstance().obtainService(
					SynObtainService.OBTAINGROUPTYPE, null);
		}
	}

	protected void onStart() {
		super.onStart();
		// The key is set to true only by a failed sync in onPostExecute and cleared by a
		// successful one, so a failed refresh is retried on the next start.
		if (SharedPreferenceHelper.getInstance(this).loadBooleanKey(
				"isgetappinfo", false)) {
			synAppInfo(false);
		}
		// Runs on every start, so the grid is rebound and the obtain check repeated each time the
		// activity becomes visible.
		initComponentValue();
	}

	protected void initComponent() {
		super.initComponent();
		mRefreshImage = (ImageView) findViewById(R.id.mainapp_header_btn_refresh);
		mTextView = (TextView)findViewById(R.id.mainapp_header_text_title);
		gridView = (DragGridView) findViewById(R.id.appsplug_grid);
		adapter = new AppAdapter(this);
		promptLayout = (LinearLayout) findViewById(R.id.mainapp_prompt);
		gridView.setAdapter(adapter);
		mDropDownPopWindow = new DropDownPopWindow(this,
				mRefreshImage);
		mHeaderLayout = (RelativeLayout) findViewById(R.id.mainapp_header_layout);
	}

	protected void initComponentValue() {
		super.initComponentValue();
		// Measuring with UNSPECIFIED specs yields the header's natural height without waiting for
		// layout; that height is passed to the grid's setDeviationTop.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mHeaderLayout.measure(w, h);
		int height = mHeaderLayout.getMeasuredHeight();
		gridView.setDeviationTop(height);
		// 重新适配Adapter是为了处理grid高度显示问题
		refreshAdapter();
		synOapDetail();
	};

	/**
	 * 提示语
	 */
	protected void showPrompt() {
		// An empty or null app list shows the prompt and hides the grid; any app shows the grid.
		if (GlobalVariable.getInstance().getAppList() == null
				|| GlobalVariable.getInstance().getAppList().size() == 0) {
			promptLayout.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		} else {
			promptLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
	}

	public void refreshAdapter() {
		if (adapter == null) {
			adapter = new AppAdapter(this);
			gridView.setAdapter(adapter);
		}
		// getAppInfoByDB is called only while the adapter has no apps, i.e. the first fill or
		// after an empty list; later calls just rebind the current global list.
		if (adapter.getAppList() == null
				|| adapter.getAppList().size() == 0) {
			SynOapApp.getAppInfoByDB();
		}
		adapter.setAppList(GlobalVariable.getInstance().getAppList());
		adapter.notifyDataSetChanged();
		showPrompt();
	}

	protected void initEvent() {
		super.initEvent();
		mRefreshImage.setOnClickListener(this);
		findViewById(R.id.header_layout_left).setOnClickListener(this);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapview, View view,
					int position, long id) {
				// A displayType app is a category: its menutype and typename are passed as
				// "typecode" and "typename" to MainAppListActivity. Any other app is launched
				// directly through jumpActivity.
				OapApp app = (OapApp) adapter.getItem(position);
				if (app != null) {
					if (app.displayType) {
						Intent intent = new Intent(ctx,
								MainAppListActivity.class);
						intent.putExtra("typecode", app.menutype);
						intent.putExtra("typename", app.typename);
						ctx.startActivity(intent);
					} else {
						SynOapApp.jumpActivity(app.appid, app.code, -1, ctx,
								true);
					}
				}
			}
		});
	}

	protected void onDestroy() {
		// Each task is cancelled only while its status is still RUNNING.
		if (mySendTask != null
				&& mySendTask.getStatus() == AsyncTask.Status.RUNNING) {
			mySendTask.cancel(true);
		}
		if (synAppInfoTask != null
				&& synAppInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			synAppInfoTask.cancel(true);
		}
		super.onDestroy();
	};

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_layout_left:
			finish();
			break;
		case R.id.mainapp_header_btn_refresh:
			// A manual refresh shows the progress dialog and, on failure, a toast.
			synAppInfo(true);
			break;
		default:
			break;
		}
	}

	protected void goTo(Class cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	protected boolean showBegin;

	/** 更新应用信息 */
	private void synAppInfo(boolean _showBegin) {
		// showBegin is a field shared with the listener. A call made while a task is running still
		// overwrites it without starting a new task, so that task's failure toast follows the
		// latest caller.
		showBegin = _showBegin;
		if (synAppInfoTask == null
				|| synAppInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
			synAppInfoTask = new SynAppInfoTask();
			synAppInfoTask.setListener(synAppInfoTaskListener);
			TaskParams params = new TaskParams();
			synAppInfoTask.execute(params);
		}
	}

	// 刷新应用
	private class SynAppInfoTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Example: the first attempt throws HttpException while the network is up, so the loop
			// tries again; a second HttpException returns FAILED. If the network check fails after
			// the first error, FAILED is returned at once. Any success breaks out and returns OK.
			for (int i = 0; i < 2; i++) {
				try {
					SynOapApp.initAppInfo(GlobalVariable.getInstance()
							.getUid());
					break;
				} catch (HttpException e) {
					e.printStackTrace();
					if ((i == 1) || !CommUtil.JudgeNetWorkStatus()) {
						return TaskResult.FAILED;
					}
				}
			}
			return TaskResult.OK;
		}
	}

	protected TaskListener synAppInfoTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			if (showBegin) {
				onBegin(getResources().getString(R.string.get_app_list),
						getResources().getString(
								R.string.wait_for_refresh_app_list));
			}
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// m_dialog is the inherited dialog field set by onBegin; it is dismissed whatever the
			// result.
			if (m_dialog != null)
				m_dialog.dismiss();
			if (result == TaskResult.OK) {
				// Clearing the flag stops onStart from retrying.
				SharedPreferenceHelper.getInstance(OapApplication.getContext())
						.saveBooleanKey("isgetappinfo", false);
				// Both global lists are filled from the same DAO query, which is run once for
				// each.
				GlobalVariable
						.getInstance()
						.setAppAndTypeList(
								DaoFactory.getInstance().getOapAppDao()
										.searchOapApps(GlobalVariable.getInstance().getUid()));
				GlobalVariable.getInstance().setAppList(
						DaoFactory.getInstance().getOapAppDao()
								.searchOapApps(GlobalVariable.getInstance().getUid()));
				// Rebinds the grid to the new global list and updates the prompt.
				refreshAdapter();
				List<OapApp> list = GlobalVariable.getInstance().getAppList();
				if (list != null) {
					for (OapApp oapApp : list) {
						// Corner marks are requested per app after the grid is rebound.
						AppCornerMarkCacheManager.getInstance()
								.updateCornerMarkByService(oapApp.getAppid(), oapApp.getCode());
					}
				}
			} else {
				// Marks the sync for a silent retry on the next onStart.
				SharedPreferenceHelper.getInstance(OapApplication.getContext())
						.saveBooleanKey("isgetappinfo", true);
				if (showBegin) {
					ToastUtils.display(ctx, R.string.get_appinfo_fail);
				}
			}
			if (synAppInfoTask != null
					&& synAppInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
				synAppInfoTask.cancel(true);
			}
		}
	};

	protected void onBegin(String title, String msg) {
		// Indeterminate dialog that the back key can dismiss.
		m_dialog = ProgressDialog.show(this, title, msg, true);
		m_dialog.setCancelable(true);
	}

	/**
	 * True only when the "version_code" flag is stored as true and the stored "versionname" equals
	 * the running app's version name.
	 */
	private boolean isNewVersion() {
		if (SharedPreferenceHelper.getInstance(this).loadBooleanKey(
				"version_code", false)
				&& SharedPreferenceHelper.getInstance(this).loadKey(
						"versionname").equals(
						PubFunction.getAppVersionName(this))) {
			return true;
		} else {
			return false;
		}
	}
}
