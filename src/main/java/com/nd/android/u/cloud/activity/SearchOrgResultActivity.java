/*
 * Shows organisation units found for a keyword, twenty per page, with a footer the user taps to
 * load the next page. initComponentValue reads the keyword from the intent and calls searchOrg,
 * which starts SearchOrgTask unless one is already running. The task asks OapRequestProcessImpl
 * for the page at offset pageNo*pos and stores the list and total in fields. On success the page
 * is appended to the adapter and the total is shown; any failure toasts an error and closes the
 * activity.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.adapter.SearchOrgAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.ResponseException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.HashMap;
import java.util.List;

public class SearchOrgResultActivity extends HeaderActivity {
    private static final String TAG ="SearchOrgResultActivity";
    private SearchOrgAdapter searchorgdadapter;
    private ListView resultListView = null;
    private Intent intent;
    private int selectId = 0;
    private String keyword;
    private List<OapUnit> resulList;
    /**
     * Total match count from the last reply; it decides whether the footer shows and when paging
     * stops.
     */
    private int total = 0;
    /**
     * Zero-based page index; the request offset is pageNo * pos.
     */
    private int pageNo = 0;
    private final int pos = 20;
    private TextView search_result_org_item_txt;
    private LinearLayout getMoreView;
    private ProgressDialog m_dialog;
    
    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        
        if (super._onCreate(savedInstanceState)) { 
            setContentView(R.layout.search_org_result);
            initComponent();
            initComponentValue();           

        }        
        return true;
    }
    
    @Override
    public void initComponent() {
        super.initComponent();
        resultListView = (ListView)findViewById(R.id.search_result_org_list);
        resultListView.setCacheColorHint(0);
        resultListView.setDivider(null);
        search_result_org_item_txt = (TextView)findViewById(R.id.search_result_org_item_txt);
        getMoreView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_unit_list_foot, null);
        // The footer is added before any adapter is set, so it is part of the list from the first
        // page on.
        resultListView.addFooterView(getMoreView);
        getMoreView.setOnClickListener(moreOnClick); 
      
    }
    
    @Override
    public void initComponentValue() {
        super.initComponentValue();
        titleText.setText(getString(R.string.searchresult));
        rightBtn.setVisibility(View.GONE);
        intent =getIntent();
        keyword =intent.getStringExtra("keyword");
        searchOrg();
        super.initEvent();        
    }
    
    @Override
    protected void onDestroy() {
        if (m_dialog != null) {
            m_dialog.cancel();
        }
        if (mSearchOrgTask != null && mSearchOrgTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSearchOrgTask.cancel(true);
        }
        super.onDestroy();
    }
    /**
     * 搜索更多按钮监听
     */
    View.OnClickListener moreOnClick=new  View.OnClickListener() {
        public void onClick(View paramView) {
            moresearchFriend();
        }
    };
    
    public void moresearchFriend(){
        // All matches are loaded once the end of the current page reaches total. With total 45,
        // clicks move pageNo to 1 (offset 20) and then 2 (offset 40, five units); the next click
        // sees 60 >= 45, so it toasts and removes the footer.
        if((pageNo*pos)+pos >= total) { 
        	ToastUtils.display(this, R.string.get_all_org_info);
            resultListView.removeFooterView(getMoreView);
            searchorgdadapter.notifyDataSetChanged();
        } else {
            pageNo++;
            // selectId is applied only when the adapter is first created, so the value taken here
            // on later pages is not used.
            selectId = (int)resultListView.getSelectedItemId();           
            searchOrg();
        }
    }
    
    private void onSearchSuccess() {
        // The first page becomes the adapter's list; later pages are appended to that same list.
        if(searchorgdadapter == null) {    
            searchorgdadapter = new SearchOrgAdapter(this, resulList);
            resultListView.setAdapter(searchorgdadapter);
            resultListView.setSelection(selectId);
        } else {
            searchorgdadapter.getList().addAll(resulList);
            searchorgdadapter.notifyDataSetChanged();
        } 
        
        // The footer is shown whenever the total exceeds one page; moresearchFriend removes it
        // once every page is loaded.
        if(total > pos) {
            getMoreView.setVisibility(View.VISIBLE);
        }else {
            getMoreView.setVisibility(View.GONE);
        }
        search_result_org_item_txt.setText(String.format(getResources().getString(R.string.search_some_unit), total));
        if (m_dialog != null) {
            m_dialog.dismiss();
        }
    }


    private void onBegin(String msg) {
        m_dialog = ProgressDialog.show(this, "", msg, true);      
        m_dialog.setCancelable(true);
    }

    private void onSearchFailure(String reason) {
        ToastUtils.display(this, reason);
        if (m_dialog != null) {
            m_dialog.dismiss();
        }
        // A failure on the first page or on a later one returns RESULT_OK with the starting intent
        // and closes the screen.
        setResult(RESULT_OK, intent);
        finish();
    }
    
    
    public void searchOrg(){
        if (mSearchOrgTask == null 
                || mSearchOrgTask.getStatus() != AsyncTask.Status.RUNNING){
            mSearchOrgTask = new SearchOrgTask();
            mSearchOrgTask.setListener(mSearchOrgTaskListener);
            TaskParams params = new TaskParams();
            mSearchOrgTask.execute(params); 
        }
    }
    
    private GenericTask mSearchOrgTask;
    private TaskListener mSearchOrgTaskListener = new TaskAdapter(){

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {
                onSearchSuccess();
            } else {
            	onSearchFailure(getResources().getString(R.string.search_fail));
            }
        }

        @Override
        public void onPreExecute(GenericTask task) {
            // Every fetch, including later pages, shows a cancelable progress dialog.
            onBegin(getResources().getString(R.string.waiting_for_search));
        }
        
    };
    
    private class SearchOrgTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {

            try {
                // Runs in the background and writes resulList and total, which onSearchSuccess
                // reads on the UI thread; a null map leaves both with their earlier values.
                HashMap<String, Object> map = OapRequestProcessImpl.getInstance().search(keyword, -1, pageNo*pos, pos);
                if(map != null){
                    resulList = (List<OapUnit>)map.get("list");
                    total = (Integer)map.get("total");
                }
                
            } catch (ResponseException e) {
                e.printStackTrace();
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

}
