/*
 * Shows the apps of one category, named by the "typecode" and "typename" extras that
 * MainAppActivity sets when a category tile is tapped. On each onStart, it measures the header for
 * the grid, sets the title and queries OapAppDao for that uid and typecode. An empty result shows
 * a prompt instead of the grid. Tapping an app launches it through SynOapApp.jumpActivity, and
 * CMD_31 redraws the grid.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.u.chat.ui.BaseReceiveActivity;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.adapter.AppAdapter;
import com.nd.android.u.cloud.ui.draggrid.DragGridView;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;

import java.util.Vector;

public class MainAppListActivity extends BaseReceiveActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Context ctx;
	private AppAdapter adapter;
	private Button back;
	private TextView app_text_title;
	private LinearLayout promptLayout;
	/**
	 * Replaced on each start by the intent extras; getStringExtra gives null when an extra is
	 * absent.
	 */
	private String typecode = "";
	private String typename = "";
	private LinearLayout mHeaderLayout;
	private ProgressBar head_progressBar;
	private DragGridView gridView;

	protected boolean showBegin;
	protected GenericTask synAppInfoTask;

	@Override
	public void handler_CMD_Suggest() {
	}

	@Override
	public void handler_CMD_31() {
		super.handler_CMD_31();
		// The adapter is created in initComponent, so this check only matters for a command
		// arriving before onCreate has finished.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_list);
		ctx = this;
		initComponent();
		initEvent();
	}

	protected void onStart() {
		super.onStart();
		// Extras are re-read and the DAO re-queried on every start.
		initComponentValue();
	}

	protected void initComponent() {
		back = (Button) findViewById(R.id.app_header_btn_left);
		app_text_title = (TextView) findViewById(R.id.app_text_title);
		head_progressBar = (ProgressBar) findViewById(R.id.head_progressBar);
		head_progressBar.setVisibility(View.GONE);
		gridView = (DragGridView) findViewById(R.id.appsplug_grid);
		adapter = new AppAdapter(this);
		promptLayout = (LinearLayout) findViewById(R.id.mainapp_prompt);
		gridView.setAdapter(adapter);
		mHeaderLayout = (LinearLayout) findViewById(R.id.app_detail_header);
	}

	protected void initComponentValue() {
		// 设置整体高度参数
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mHeaderLayout.measure(w, h);
		int height = mHeaderLayout.getMeasuredHeight();
		gridView.setDeviationTop(height);

		typecode = getIntent().getStringExtra("typecode");
		typename = getIntent().getStringExtra("typename");
		app_text_title.setText(typename);
		// 重新适配Adapter是为了处理grid高度显示问题
		refreshAdapter();
	};

	public void refreshAdapter() {
		if (adapter == null) {
			adapter = new AppAdapter(this);
			gridView.setAdapter(adapter);
		}
		Vector<OapApp> list = DaoFactory
				.getInstance()
				.getOapAppDao()
				.searchOapApps(GlobalVariable.getInstance().getUid(), typecode);
		// When the query is empty, the adapter keeps its previous list; only the visibility
		// changes.
		if (list == null || list.size() == 0) {
			promptLayout.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		} else {
			promptLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			adapter.setAppList(list);
			adapter.notifyDataSetChanged();
		}
	}

	protected void initEvent() {
		back.setOnClickListener(this);
		// Taps are handled by this anonymous listener, not by the activity's own onItemClick.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				OapApp app = (OapApp) adapter.getItem(index);
				if (app != null) {
					// Called with the same -1 and true arguments as in MainAppActivity.
					SynOapApp.jumpActivity(app.appid, app.code, -1, ctx, true);
				}
			}
		});
	};

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.app_header_btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	};
}
