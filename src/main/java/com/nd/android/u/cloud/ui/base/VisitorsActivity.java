/*
 * Shows a grid of recent visitors and lets the user open one visitor's profile or the full visitor
 * list. getVisitorsListByDB fills visitorsList from the database, and getUpdateVisitors fills it
 * from the server and replaces the stored copy; they report through handler messages 2 and 3.
 * refVisitorsAdapter then pushes the list into the grid, or hides the grid and its label when
 * there is nothing to show. TagActivity calls both loaders from its background task.
 */
package com.nd.android.u.cloud.ui.base;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.MyDetailActivity;
import com.nd.android.u.cloud.activity.VisitorsListActivity;
import com.nd.android.u.cloud.bean.VisitorInfo;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.ui.adapter.VisitorAdapter;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

import org.json.JSONException;

public class VisitorsActivity extends MyDetailActivity {
	protected static final String TAG = "VisitorsActivity";
	private MyGridView visitor_grid;
	private VisitorAdapter visitorsadapter;
	private ArrayList<VisitorInfo> visitorsList;
	LinearLayout visitor_grid_label;
	TextView visitorlabeltxt;
	@Override
	protected void initComponent() {
		super.initComponent();
		visitor_grid_label = (LinearLayout) this
				.findViewById(R.id.visitor_grid_label);
		visitorlabeltxt = (TextView) visitor_grid_label
				.findViewById(R.id.label);
		visitorlabeltxt.setText(this.getString(R.string.visitor_title));
		visitor_grid = (MyGridView) findViewById(R.id.visitor_grid);
		visitorsadapter = new VisitorAdapter(this);
		visitor_grid.setAdapter(visitorsadapter);
	}
	
	@Override
	protected void initEvent() {
		visitor_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 5, the sixth cell, opens the full list screen with the whole
				// visitorsList. Positions 0 to 4 open the profile for that visitor's fid; for
				// example, position 2 uses visitorsList.get(2).
				if (position == 5) {
					Intent it = new Intent();
					it.putExtra("visitorsList", visitorsList);
					it.setClass(VisitorsActivity.this, VisitorsListActivity.class);
					startActivity(it);
				} else {
					VisitorInfo visitor = visitorsList.get(position);
					long fid = visitor.getFid();
					PubFunction.toTweetProfileActivity(VisitorsActivity.this, fid);
				}
			}
		});
		super.initEvent();
	}
	
	/**
	 * Does blocking server and database work and is called from TagActivity's background task.
	 * Both query arguments are the configuration's OAP uid, while stored rows are deleted by
	 * GlobalVariable's uid.
	 */
	protected void getUpdateVisitors() {
		if (GlobalVariable.getInstance().getSysconfiguration() != null) {
			try {
				visitorsList = OapComFactory
						.getInstance()
						.getHomeInterviewCom()
						.getinterViewList(
								GlobalVariable.getInstance()
										.getSysconfiguration().getOapUid(),
								GlobalVariable.getInstance()
										.getSysconfiguration().getOapUid());
				DaoFactory
						.getInstance()
						.getVisitorDao()
						.deleteVisitor(GlobalVariable.getInstance().getUid());
				if (visitorsList != null) {
					DaoFactory.getInstance().getVisitorDao()
							.insertVisitorList(visitorsList);
				}
			} catch (HttpException e) {
				// On a fetch failure, visitorsList keeps its earlier value and message 2 is sent.
				// Message 3 below is still sent afterwards.
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
			handler.sendEmptyMessage(3);
		} else {
			handler.sendEmptyMessage(2);
		}
	}
	@Override
	protected void getVisitorSuccess() {
		refVisitorsAdapter();
	}
	@Override
	protected void getVisitorFail() {
		refVisitorsAdapter();	
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		refVisitorsAdapter();
	}
	
	public void refVisitorsAdapter() {
		// Null and empty lists are treated alike: the grid and its label are hidden and the
		// adapter keeps its old data.
		if (visitorsList != null && visitorsList.size() != 0) {
			visitor_grid.setVisibility(View.VISIBLE);
			visitor_grid_label.setVisibility(View.VISIBLE);
			if (visitorsadapter == null) {
				visitorsadapter = new VisitorAdapter(this);
				visitor_grid.setAdapter(visitorsadapter);
			}
			visitorsadapter.setMvisitorList(visitorsList);
			visitorsadapter.notifyDataSetChanged();
		} else {
			visitor_grid.setVisibility(View.GONE);
			visitor_grid_label.setVisibility(View.GONE);
		}
	}
	public void getVisitorsListByDB() {
		// Leaves visitorsList unchanged when no configuration is present.
		if (GlobalVariable.getInstance().getSysconfiguration() != null) {
			visitorsList = (ArrayList<VisitorInfo>) DaoFactory
					.getInstance()
					.getVisitorDao()
					.findVisitor(GlobalVariable.getInstance().getUid());
		}
	}
}
