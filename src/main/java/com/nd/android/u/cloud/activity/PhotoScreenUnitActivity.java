/*
 * Lets the user pick one organisation unit or department from a list, writes the choice to
 * PhotoScreenCondition and finishes with RESULT_OK. _onCreate takes the starting unitid/deptid
 * from the intent and builds the views and the adapter. onStart applies any pending condition,
 * starts a background load on the first start and scrolls to the selected entry. InitUnitListTask
 * builds a fresh tree list off the UI thread, and its listener hands it to showPrompt. showPrompt
 * either binds the list or shows a loading or retry prompt, chosen by the SysParam
 * obtain-unit-contact status.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.business.SelectUnitPro;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.ui.adapter.SingleSelectUnitAdapter;
import com.nd.android.u.cloud.ui.base.PhotoScreenUnitHeaderActivity;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择组织（单选）
 */
public class PhotoScreenUnitActivity extends PhotoScreenUnitHeaderActivity
{
    /**
     * Holds the node list and the selected unitid/deptid pair; it is created in initComponent, so
     * initComponentValue and setSelected depend on that having run first.
     */
    protected SingleSelectUnitAdapter mSingleSelectUnitAdapter;
    protected ListView listView;

    protected LinearLayout promptLayout;
    protected TextView promptText;
    /**
     * Null means no load has been started yet; onStart uses that to load only once. The task's
     * result replaces it, and an empty list makes showPrompt show the prompt instead of the list.
     */
    protected List<TreeNode> unitList;
    
    @Override
    protected boolean _onCreate( Bundle savedInstanceState )
    {
        // The layout and listeners are set up only when the base class's _onCreate returns true;
        // otherwise false is passed on to the caller.
        if( super._onCreate(savedInstanceState) )
        {
            setContentView( R.layout.photoscreen_unit );
            
            // A missing extra keeps the inherited value, so the intent overrides unitid/deptid
            // only when it carries them.
            unitid = getIntent().getIntExtra("unitid", unitid);
            deptid = getIntent().getIntExtra("deptid", deptid);
    
            // initComponent must come before initEvent, because initEvent attaches its click
            // listener to the listView that initComponent looks up.
            initComponent();
            initEvent();
            return true;
        }
        return false;
    }
    
    public void onStart()
    {
        super.onStart();
        titleText.setVisibility(View.VISIBLE);
        searchEdit.setVisibility(View.GONE);
        // Runs on every start, so a selection recorded in PhotoScreenCondition while this screen
        // was hidden is applied when it returns.
        initComponentValue();
        if( unitList == null )
        {
            // An empty list is assigned before loading so that later starts skip the reload; the
            // task result replaces it.
            unitList = new ArrayList<TreeNode>();//刷新
            initUnitList();
        }

        // On the first start the adapter may still have no nodes, so this can find nothing; the
        // task listener calls setSelected again once the list is bound.
        setSelected();
    }
    
    @Override
    protected void initComponentValue()
    {
        super.initComponentValue();
        // A non-null new status overrides the ids taken from the intent, and the adapter is
        // refreshed so its checked row follows them.
        if( PhotoScreenCondition.getInstance().getNewStatus() != null )
        {
            unitid = PhotoScreenCondition.getInstance().getNewStatusUnitid();
            deptid = PhotoScreenCondition.getInstance().getNewStatusDeitid();
            
            mSingleSelectUnitAdapter.setSelectedUnitid(unitid);
            mSingleSelectUnitAdapter.setSelectedDeptid(deptid);
            mSingleSelectUnitAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);
    }
	//初始化主面板	
    public void initComponent()
    {
        super.initComponent();
        listView = (ListView)findViewById( R.id.photoscreen_unit_listview );
        promptText = (TextView)findViewById(R.id.photoscreen_unit_text_prompt);
        promptLayout = (LinearLayout)findViewById(R.id.photoscreen_unit_layout_prompt);
        
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        setActivityTitle(getResources().getString(R.string.choose_department));
        mSingleSelectUnitAdapter  = new SingleSelectUnitAdapter(this);
        mSingleSelectUnitAdapter.setSelectedUnitid(unitid);
        mSingleSelectUnitAdapter.setSelectedDeptid(deptid);
        
        // Status 0 is the state that showPrompt displays as loading, so a unit fetch is requested
        // here to go with it.
        if( SysParam.getInstance().getObtainUnitContact() == 0 )
            SynObtainService.getInstance().obtainService(SynObtainService.OBTAINUNITTYPE, null);
    }
    
    /**
     * Scrolls to the first matching node, with i counting positions in the adapter's list. A node
     * matches on an exact unitid/deptid pair, or, when both are 0, as the first type-0 node whose
     * unitid equals the current user's (for example unitid 5). Nothing happens while the list is
     * null or has no match.
     */
    public void setSelected()
    {
        List<TreeNode> list = mSingleSelectUnitAdapter.getNodeList();
        if( list != null )
        {
            int i = 0;
            for( TreeNode treenode : list)
            {
                // 选中当前组织；未指定时选中当前用户所在单位
                if((treenode.getUnitid() == unitid && treenode.getDeptid() == deptid) ||
                    (unitid == 0 && deptid == 0 && 
                     treenode.getType() == 0 && GlobalVariable.getInstance().getCurrentUser() != null && 
                     treenode.getUnitid() == GlobalVariable.getInstance().getCurrentUser().getUnitid()))
                {
                    listView.setSelection( i );
                    break;
                }
                i++;
            }
        }
    }

	//事件
    @Override
    protected void initEvent()
    {
        super.initEvent();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0,View arg1,int arg2,long arg3)
            {
                // arg2 is the clicked position; it indexes unitList, which is the same list
                // showPrompt gives the adapter.
                TreeNode treeNode = unitList.get(arg2);
                treeNode.toggleSingleChecked();
                
                // The choice goes into the shared PhotoScreenCondition; the result intent carries
                // no extras, so the caller reads the selection from there.
                PhotoScreenCondition.getInstance().setUnitParam(treeNode.getUnitid(),treeNode.getDeptid(),treeNode.getNodeName());

                Intent intent =  new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    
    public void initUnitList()
    {
        // A new task starts only when none exists or the last one is no longer running, so calls
        // from onStart and handler_CMD_631 during a load do not start a second one.
        if ( mInitUnitTask == null || 
                mInitUnitTask.getStatus() != AsyncTask.Status.RUNNING) 
        {
            mInitUnitTask = new InitUnitListTask();
            mInitUnitTask.setListener(mInitUnitListTaskListener);
            
            TaskParams params = new TaskParams();
            mInitUnitTask.execute(params);
        }
    }
    
    /**
     * Cancelled in onDestroy if it is still running.
     */
    public GenericTask mInitUnitTask; // 在离开的时候要停止
    public TaskListener mInitUnitListTaskListener = new TaskAdapter()
    {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            // The loaded list is taken only on an OK result; either way the selection is applied
            // again.
            if( TaskResult.OK == result )
            {
                unitList = ((InitUnitListTask)task).loadedList;
                showPrompt();
            }
            
            setSelected();
        }
    };

    /**
     * 刷新界面
     */
    protected void showPrompt()
    {
        // The empty case picks its prompt from the SysParam status: 0 shows loading, 1 a link to
        // reload the organisation contacts, 2 (failure) a link to retry. Any other value leaves
        // the prompt text as it is.
        if( unitList == null || unitList.size() == 0 )
        {
            promptLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            
            switch ( SysParam.getInstance().getObtainUnitContact() )
            {
            case 0:
                promptText.setText(R.string.loading);
                promptLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                
                // 正在拉取数据
                break;
                
            case 1:
            {
                // Wrapping the text in <u> renders it underlined so it reads as a link.
                promptText.setText( Html.fromHtml( "<u>" + getResources().getString(R.string.reload_org_contact) + "</u>") );
                promptText.setOnClickListener(new View.OnClickListener()
                {                                
                    @Override
                    public void onClick(View arg0)
                    {
                        // The status is set to 0 before the request so that the showPrompt call
                        // below shows the loading text; removing the listener stops repeated taps
                        // from sending more requests.
                        SysParam.getInstance().setObtainUnitContact(0);
                        SynObtainService.getInstance().obtainService(SynObtainService.OBTAINUNITTYPE, null);
                        promptText.setOnClickListener( null );
                        showPrompt();
                    }
                });
            }
                break;
                
            case 2: // 取信息失败
            {
                {
                    promptText.setText( Html.fromHtml( "<u>" + getResources().getString(R.string.reload) + "</u>") );
                    promptText.setOnClickListener(new View.OnClickListener()
                    {                                
                        @Override
                        public void onClick(View arg0)
                        {
                            SysParam.getInstance().setObtainUnitContact(0);
                            SynObtainService.getInstance().obtainService(SynObtainService.OBTAINUNITTYPE, null);
                            promptText.setOnClickListener( null );
                            showPrompt();
                        }
                    });
                }
            }
                break;
            }
            
        }
        else
        {
            // The adapter and list are reset on each call, so a reloaded list replaces the old
            // one.
            mSingleSelectUnitAdapter.setNodeList(unitList);
            listView.setAdapter(mSingleSelectUnitAdapter);
            promptLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            mSingleSelectUnitAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Builds the unit and department tree for the current user on a worker thread and keeps it in
     * loadedList for the listener.
     */
    public class InitUnitListTask extends GenericTask
    {
        private List<TreeNode> loadedList;

        @Override
        protected void onPreExecute()
        {
            // The prompt shows whatever text it currently has while the list is hidden during the
            // load.
            super.onPreExecute();
            
            promptLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        
        @Override
        public TaskResult _doInBackground(TaskParams... params)
        {
            // A new list is built here and handed over on the UI thread when the load finishes,
            // so the list the adapter shows is never changed from this thread.
            List<TreeNode> list = new ArrayList<TreeNode>();
            SelectUnitPro.getInstance().onlyBuildUnitAndDept(list,GlobalVariable.getInstance().getUid());
            loadedList = list;
            return TaskResult.OK;
        }
    };
    
    /**
     * Reloads the list; initUnitList's running check keeps this from overlapping a load already in
     * progress.
     */
    @Override
    public void handler_CMD_631()
    {
        initUnitList();
    }

     @Override
    public void onDestroy()
    {
        // A load still running is cancelled so that it does not go on updating this activity's
        // views after it is destroyed.
        if( mInitUnitTask != null && mInitUnitTask.getStatus() == AsyncTask.Status.RUNNING )
            mInitUnitTask.cancel(true);
        super.onDestroy();
    }
    
    long preTime;
    long currentTime;
}
