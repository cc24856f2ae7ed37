/*
 * Searches the user's locally stored groups as the search bar text changes, and shows the matches
 * in a list or, when there are none, an empty-result layout. Each non-empty change cancels any
 * running SearchGroupTask and starts a new one with the key. The task filters the key, queries the
 * group DAO for the current uid in the background, and keeps the matches and their count on
 * itself. The listener then hands that list to the adapter on the UI thread. Cancelling the search
 * clears the filter and hides both the list and the empty layout after a short delay.
 */
package com.nd.android.u.cloud.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.adapter.SearchGroupAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.cloud.view.widge.SearchBarWidget;
import com.nd.android.u.cloud.view.widge.SearchBarWidget.OnSearchListener;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 本地搜索群
 *
 */
public class SearchLocalGroupActivity extends HeaderActivity implements OnSearchListener{

    private final String TAG = "SearchLocalGroupActivity";
    /**
     * Last non-empty search text; reset to empty when the search is cancelled.
     */
    protected String filter = "";
    protected SearchGroupAdapter adapter;
    protected InputMethodManager imm;
    protected LinearLayout inputly;
    /**
     * List from the latest finished search. It is null until then and is replaced by the task's
     * own list each time.
     */
    protected List<OapGroup> groupList;
    protected SearchBarWidget mSearchBarWidget;
    protected LinearLayout layoutRecommend;
    protected LinearLayout no_data_list_foot_layout;
    protected ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_contact);
        initComponent();
        initComponentValue();
        initEvent();
    }
    
    @Override
    public void initComponent() {
        super.initComponent();
        titleText.setText(getString(R.string.search_local_group));
        listView = (ListView) findViewById(R.id.local_search_result_list);
        mSearchBarWidget = (SearchBarWidget) findViewById(R.id.search_bar);
        mSearchBarWidget.setOnSearchListener(this);
        layoutRecommend = (LinearLayout) findViewById(R.id.layoutRecommend);
        layoutRecommend.setVisibility(View.GONE);
        no_data_list_foot_layout = (LinearLayout) findViewById(R.id.no_user_list_foot_layout);
    }
    

    
    @Override
    protected void initComponentValue() {
        // The adapter starts with groupList, which is still null here; showListView supplies the
        // real list once a search returns.
        adapter = new SearchGroupAdapter(this, groupList,1);
        listView.setAdapter(adapter);
    }
    
    @Override
    public void initEvent() {
        super.initEvent();
        listView.setTextFilterEnabled(true);
        listView.setDivider(null);
    }
    
    /**
     * A running search is cancelled before a new one starts, so each change of text replaces the
     * previous query.
     */
    public void searchGroup(String key) {
        if (mSearchGroupTask != null && 
                mSearchGroupTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSearchGroupTask.cancel(true);
        }
        mSearchGroupTask = new SearchGroupTask();
        mSearchGroupTask.setListener(mSearchGroupTaskListener);
        
        TaskParams params = new TaskParams();
        params.put("key", key);
        mSearchGroupTask.execute(params);        
    }
    
    /**
     * With no data only visibility changes: the adapter keeps its previous list, but the list view
     * is hidden.
     */
    public void showListView(boolean hasData) {
        if (hasData) {
            adapter.setList(groupList);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            no_data_list_foot_layout.setVisibility(View.GONE);
        }
        else {
            listView.setVisibility(View.GONE);
            no_data_list_foot_layout.setVisibility(View.VISIBLE);
        }
    }
        
    
    private TaskListener mSearchGroupTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // The task's list becomes groupList, and its count chooses between the list and the
            // empty layout.
            if(result == TaskResult.OK) {
            	SearchGroupTask stask = (SearchGroupTask) task;
            	int total = stask.getTempTotal();
            	groupList = stask.getTempList(); 
                
                if(total == 0) {
                    showListView(false);
                } else {
                    showListView(true);
                }
            }
        }
    };
    
    /**
     * Runs on the background thread and uses the task as the holder. The key goes through
     * TextHelper.getFliteStr, the task's list is cleared, and every match for the current uid is
     * added with its size as the count.
     */
    private void doSearch(SearchGroupTask task) {
        String filestr = TextHelper.getFliteStr(task.getKey());
        task.clearList();
        List<OapGroup> groupList = DaoFactory.getInstance().getOapGroupDao().
                searchGroups(GlobalVariable.getInstance().getUid(), filestr);
            task.setTempTotal(groupList.size());
            task.addAll(groupList);
    }

    protected class SearchGroupTask extends GenericTask {
        private List<OapGroup> tempList = new ArrayList<OapGroup>();
        private String key = "";
        private int tempTotal = 0;
        
        public String getKey() {
        	return key;
        }
        
        public int getTempTotal() {
            return tempTotal;
        }
        
        public List<OapGroup> getTempList() {
        	return tempList;
        }
        
        public void clearList() {
            tempList.clear();
        }
        
        
        public void addAll(List<OapGroup> list) {
            tempList.addAll(list);
        }
        
        public void setTempTotal(int total) {
        	tempTotal = total;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            // A missing key is only logged; key then stays empty and the search still runs with
            // it.
            try {
                key = params[0].getString("key");
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            doSearch(this);
            return TaskResult.OK;
        }
    }
    
    protected GenericTask mSearchGroupTask;
    
    @Override
    protected void onDestroy() {
        if (mSearchGroupTask != null && mSearchGroupTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSearchGroupTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onSearchChange(String search) {
        // Empty text is ignored, so clearing the box leaves the last results on screen until the
        // search is cancelled.
        if(!search.equals("")) {
            filter = search;
            searchGroup(search);
        }
    }

    @Override
    public void onSearchCancel() {
        // The timer fires once after 50 ms and cancels itself inside its task so that its thread
        // ends. The view changes are posted with runOnUiThread because the timer runs on its own
        // thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // 清空搜索并隐藏结果
                runOnUiThread(new Runnable() {
                    public void run() {
                        filter = "";
                        listView.setVisibility(View.GONE);
                        no_data_list_foot_layout.setVisibility(View.GONE);
                    }
                });
            }
        }, 50);
    }
    


}
