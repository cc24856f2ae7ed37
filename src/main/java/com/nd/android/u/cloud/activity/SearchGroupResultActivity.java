/*
 * Shows the results of a group search as a list that loads more pages while the user scrolls. The
 * starting extras pick either a group id or a trimmed keyword. searchGroup then starts
 * SearcdGroupTask, which fetches PAGESIZE groups from offset start on a background thread into
 * mResultList and moves start and total forward. The listener appends each page to list through
 * onSearchSuccess, or shows a toast on failure. The scroll listener asks for the next page once
 * the last row is visible and start is still below total, using a footer spinner instead of the
 * progress dialog.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.ui.adapter.SearchGroupAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果界面
 */
public class SearchGroupResultActivity extends HeaderActivity {
    private final String TAG = "SearchUserResultActivity";
    private SearchGroupAdapter mSearchGroupadapter;
    private ListView mResultListView = null;
    private int searchType;
    private String key = null;
    private String gid = "";
    /**
     * Offset of the next page. It advances by the number of groups each fetch returns, so with
     * PAGESIZE 15 and 40 matches it goes 0, 15, 30, 40, and after that scrolling stops asking for
     * more.
     */
    private int start = 0;
    private final int PAGESIZE = 15;
    /**
     * Match count returned by the last fetch; scrolling asks for more only while start is below
     * it.
     */
    private int total = 1;
    /**
     * One past the last visible row, written by onScroll and compared with the adapter count to
     * detect that the bottom was reached.
     */
    private int endIndex;
    private ProgressBar progressBar;
    private LinearLayout getMoreView;
    private ProgressDialog mDialog;
    /**
     * When false, onPreExecute skips the progress dialog. The first load sets it true and scroll
     * loads set it false, because the footer already shows progress.
     */
    boolean show = true;
    /**
     * Tracks whether getMoreView is attached, so it is added once per load and removed again in
     * onPostExecute.
     */
    boolean isAddFootView = false;
    /**
     * Every group received so far. Pages are appended, never replaced, and the adapter is given
     * this same list.
     */
    private List<OapGroup> list = new ArrayList<OapGroup>();
    private String groupidStr;
    
    protected boolean isLoading;
    
    protected boolean isFootViewCancel;
    
    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        // The layout is built only when the base setup succeeds; initComponent must run before
        // initEvent, which uses mResultListView.
        if (super._onCreate(savedInstanceState)) { 
            setContentView(R.layout.search_user_result);
            initComponent();
            initEvent();
            initComponentValue();
        }        
        return true;
    }
    
    @Override
    protected void initEvent() {
        super.initEvent();
        mResultListView.setOnScrollListener(new OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滚到底部
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                        && endIndex == mSearchGroupadapter.getCount() && start < total) {
                    //加载更多界面
                    if (!isAddFootView) {
                        // The top row and its pixel offset are saved because setting the adapter
                        // again below resets the scroll position; setSelectionFromTop restores it
                        // afterwards.
                        int firstPos = mResultListView.getFirstVisiblePosition();
                        View firstChild = mResultListView.getChildAt(0);
                        int firstTop = firstChild == null ? 0 : firstChild.getTop();
                        mResultListView.addFooterView(getMoreView);
                        mResultListView.setAdapter(mSearchGroupadapter);
                        mSearchGroupadapter.notifyDataSetChanged();
                        mResultListView.setSelectionFromTop(firstPos, firstTop);
                        isAddFootView = true; 
                    }
                    show = false;
                    searchGroup();
                }
            }
            
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                endIndex = firstVisibleItem + visibleItemCount;
            }
        });
    }

    @Override
    public void initComponent() {
        super.initComponent();
        mResultListView = (ListView)findViewById(R.id.search_result_user_list);
        mResultListView.setCacheColorHint(0);
        mResultListView.setDivider(null);
        getMoreView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_more_list_foot, null);
        progressBar = (ProgressBar) getMoreView.findViewById(R.id.head_progressBar);
    }

    @Override
    public void initComponentValue() {
        super.initComponentValue();
        Intent intent =this.getIntent();
        Bundle bundle = intent.getExtras();
        // Type 0 searches by group id and type 1 by keyword; any other type leaves gid empty and
        // key null, and the search still runs.
        searchType =bundle.getInt("type");
        switch(searchType){
        case 0:
            if (bundle.containsKey("groupid")) {
                this.gid = bundle.getString("groupid");
            }
            break;
        case 1:
            if (bundle.containsKey("key")) {
                this.key = bundle.getString("key");
                if (key != null) {
                    key = key.trim();
                }
            }
            break;
        default:
            break;
        }

        show = true;
        searchGroup();
        setActivityTitle(R.string.searchresult);
        rightBtn.setVisibility(View.GONE);
        
    }
    
  
    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        if (mDialog != null) {
            mDialog.cancel();
        }
        if(mSearcdGroupTask != null &&
                mSearcdGroupTask.getStatus() == AsyncTask.Status.RUNNING){
            mSearcdGroupTask.cancel(true);
        }
        super.onDestroy();
    }

    private List<OapGroup> mResultList;    
    

    /**
     * Runs on the UI thread after a successful fetch. It appends the new page, creates the adapter
     * on the first page or refreshes it later, toasts the no-result text if the whole list is
     * still empty, and closes the dialog.
     */
    private void onSearchSuccess() {
        if(mSearchGroupadapter == null) {
            if(mResultList != null) {
                list.addAll(mResultList);
            }
            mSearchGroupadapter = new SearchGroupAdapter(this, list);
            mResultListView.setAdapter(mSearchGroupadapter);
        } else {
            if(mResultList != null) {
                list.addAll(mResultList);
            }
            mSearchGroupadapter.setList(list);
        	mSearchGroupadapter.notifyDataSetChanged();
        }
        
        if(list == null || list.size() == 0) {
            onSearchFailure(getResources().getString(R.string.search_nothing));
        }        
        
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    
    private void onBegin(String msg) {
    	mDialog = ProgressDialog.show(this, "", msg, true);
    	mDialog.setCancelable(true);
    }
    

    private void onSearchFailure(String reason) {
        ToastUtils.display(this, reason);
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
    
    /**
     * A new fetch starts only when none is running, so a scroll during a load is ignored rather
     * than queued. A finished task is replaced because an AsyncTask can execute only once.
     */
    public void searchGroup(){
        if (mSearcdGroupTask == null 
                || mSearcdGroupTask.getStatus() != AsyncTask.Status.RUNNING){
            mSearcdGroupTask = new SearcdGroupTask();
            mSearcdGroupTask.setListener(mSearcdGroupTaskListener);
            TaskParams params = new TaskParams();
            mSearcdGroupTask.execute(params); 
        }
    }

    private GenericTask mSearcdGroupTask;
    
    private TaskListener mSearcdGroupTaskListener = new TaskAdapter(){

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if(isAddFootView){
                mResultListView.removeFooterView(getMoreView);
                isAddFootView = false;
            }
            if (result == TaskResult.OK) {
                onSearchSuccess();
            } else if(task.getMessage().equals("404")){
                onSearchFailure(getResources().getString(R.string.search_nothing));
            } else {
            	onSearchFailure(getResources().getString(R.string.search_fail));
            }
        }

        @Override
        public void onPreExecute(GenericTask task) {
        	if(show){
        		onBegin(getResources().getString(R.string.waiting_for_search));
        	}
        }
        
    };
    
    private class SearcdGroupTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                mResultList = new ArrayList<OapGroup>();
                total = OapComFactory.getInstance().getOapGroupCom().searchGroup(mResultList, gid, key, start, PAGESIZE);                
                if(mResultList != null){
                    start = start + mResultList.size();               
                }  

            }catch (HttpException e) {
                e.printStackTrace();
                message = Integer.toString(e.getStatusCode());
                return TaskResult.FAILED;
            }
            
            return TaskResult.OK;
        }

    }
}
