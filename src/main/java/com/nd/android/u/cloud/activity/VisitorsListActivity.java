/*
 * Shows a list of visitor records and opens a profile when a row is tapped. onCreate fills
 * visitorsList first, from saved state, the intent's list extra, or the visitor DAO keyed by the
 * "UID" extra. It then builds either the list or an empty-data view, and finally attaches the
 * click handler. The same list is read by all three steps and written back in onSaveInstanceState,
 * so the call order matters.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.android.u.cloud.bean.VisitorInfo;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.adapter.VisitorsListAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

/**
 * 文件描述:来访者列表activity
 */

public class VisitorsListActivity extends HeaderActivity {
    private ArrayList<VisitorInfo> visitorsList;
    private ListView visitor_list;
    private VisitorsListAdapter visitorsadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitorslist);

        // initData must run first because initComponent and initEvent both read visitorsList, and
        // initEvent attaches a listener only if initComponent created the ListView.
        initData(savedInstanceState);
        initComponent();
        initEvent();
    }

    /**
     * 初始化数据方法
     *
     * @param savedInstanceState
     */
    private void initData(Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            // A missing "UID" extra yields 0; the uid is used only when no list was passed in the
            // intent.
            long uid = getIntent().getLongExtra("UID", 0);
            visitorsList = (ArrayList<VisitorInfo>) getIntent().getSerializableExtra("visitorsList");
            if (visitorsList == null) {
                visitorsList = (ArrayList<VisitorInfo>) DaoFactory.getInstance().getVisitorDao().findVisitor(uid);
            }
        } else {

            // On recreation the list comes back under the key written in onSaveInstanceState, and
            // the intent is not read again.
            visitorsList = (ArrayList<VisitorInfo>) savedInstanceState.getSerializable("list");
        }

    }

    /**
     * 保存页面状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("list", visitorsList);
    }

    /**
     * 初始化控件方法
     */
    @Override
    protected void initComponent() {
        super.initComponent();
        setActivityTitle(getString(R.string.recent_visitors));

        // With a null or empty list the noData view is shown and the method returns before
        // visitor_list is assigned, so it stays null and initEvent skips the listener.
        if (visitorsList == null || visitorsList.size() == 0) {
            findViewById(R.id.noData).setVisibility(View.VISIBLE);
            return;
        }
        visitor_list = (ListView) findViewById(R.id.visitor_list);
        visitor_list.setVisibility(View.VISIBLE);


        visitorsadapter = new VisitorsListAdapter(this, visitorsList);
        visitor_list.setAdapter(visitorsadapter);

    }

    /**
     * 初始化控件触发事件方法
     */
    @Override
    protected void initEvent() {
        super.initEvent();
        if (visitor_list != null) {
            visitor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes visitorsList directly, which relies on the adapter
                    // being built over this same list in the same order.
                    VisitorInfo visitor = visitorsList.get(position);
                    PubFunction.toTweetProfileActivity(VisitorsListActivity.this, visitor.getFid());
                }
            });
        }

    }

}
