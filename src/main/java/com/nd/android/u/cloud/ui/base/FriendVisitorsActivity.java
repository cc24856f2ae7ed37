/*
 * Adds a recent-visitors grid to the friend profile, between the album base class and the tag
 * subclass. getUpdateVisitors fetches the friend's visitors with the current user's Oap id,
 * replaces the cached rows, and posts message 1 or 2. Both outcomes redraw from visitorsList.
 * Tapping a visitor opens their profile, and tapping position 5 opens the full visitor list. In
 * either case this screen finishes.
 */
package com.nd.android.u.cloud.ui.base;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class FriendVisitorsActivity extends FriendAlbumActivity {

	protected static final String TAG = "VisitorsActivity";
	private ArrayList<VisitorInfo> visitorsList;
	private VisitorAdapter visitorsadapter;
	private MyGridView visitor_grid;
	LinearLayout visitor_grid_label;
	TextView visitorlabeltxt;

	@Override
	protected void getVisitorSuccess() {

		refVisitorsAdapter();

	}
	
	@Override
	protected void getVisitorFail() {
		refVisitorsAdapter();
	}
	
	@Override
    protected void initComponent() {
        super.initComponent();

        visitor_grid_label = (LinearLayout) findViewById(R.id.visitor_grid_label);
        visitorlabeltxt = (TextView) visitor_grid_label
                .findViewById(R.id.label);
        visitorlabeltxt.setText(getString(R.string.visitor_title));

        visitor_grid = (MyGridView) findViewById(R.id.visitor_grid);
        visitorsadapter = new VisitorAdapter(this);
        visitor_grid.setAdapter(visitorsadapter);
    }

    @Override
    protected void initEvent() {
        // The listener is set before super.initEvent, which goes on to start the album load.
        visitor_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Position 5 sends the whole list to VisitorsListActivity instead of opening a
                // single visitor.
                if (position == 5) {
                    Intent intent = new Intent();
                    intent.putExtra("visitorsList", visitorsList);
                    intent.setClass(FriendVisitorsActivity.this,
                            VisitorsListActivity.class);
                    startActivity(intent);

                } else {
                    VisitorInfo visitor = visitorsList.get(position);
                    long fid = visitor.getFid();
                    PubFunction.toTweetProfileActivity(
                            FriendVisitorsActivity.this, fid);
                }
                // Runs after either branch, so this screen closes whenever a visitor cell is
                // tapped.
                finish();

            }
        });
        super.initEvent();
    }
	

	protected void getUpdateVisitors() {
		// A missing friend id or missing configuration returns without a message, so neither hook
		// runs.
		if (fid == 0) {
			return;
		}
		if (GlobalVariable.getInstance().getSysconfiguration() == null) {
			return;
		}

		try {
			visitorsList = OapComFactory
					.getInstance()
					.getHomeInterviewCom()
					.getinterViewList(
							fid,
							GlobalVariable.getInstance().getSysconfiguration()
									.getOapUid());
			// Cached rows are removed even when the fetch returns null. New rows are stored only
			// when a list came back.
			DaoFactory.getInstance().getVisitorDao().deleteVisitor(fid);
			if (visitorsList != null) {
				DaoFactory.getInstance().getVisitorDao().insertVisitorList(visitorsList);
			}			
			handler.sendEmptyMessage(1);
		} catch (HttpException e) {
			// On failure visitorsList keeps its previous value, so the fail hook redraws the
			// earlier or cached list.
			handler.sendEmptyMessage(2);
		} catch (JSONException e) {
			handler.sendEmptyMessage(2);

		}
	}

	public void refVisitorsAdapter() {

		// An empty or null list hides both the grid and its label.
		if (visitorsList == null || visitorsList.size() == 0) {
			visitor_grid.setVisibility(View.GONE);
			visitor_grid_label.setVisibility(View.GONE);
		} else {
			visitor_grid.setVisibility(View.VISIBLE);
			visitor_grid_label.setVisibility(View.VISIBLE);

			if (visitorsadapter == null) {

				visitorsadapter = new VisitorAdapter(this);
				visitor_grid.setAdapter(visitorsadapter);
			}

			visitorsadapter.setMvisitorList(visitorsList);
			visitorsadapter.notifyDataSetChanged();

		}

	}

	/**
	 * 从数据库中获取访客
	 */
	public void getVisitorsListByDB() {
		// Only assigns the list. The grid changes when refVisitorsAdapter runs.
		visitorsList = (ArrayList<VisitorInfo>) DaoFactory.getInstance().getVisitorDao().findVisitor(fid);
	}

}
