/*
 * Lets the user review and edit a chosen list of tags, then save it to the server and the local
 * database. The list comes from the launching intent or from saved state, and the ViewFlow pager
 * and the selected-tag grid both show it, so removing a tag means refreshing both. A Handler
 * refreshes the screen: message 200 shows the name and comment of the current page's group, and
 * any other message refreshes the count, the grid and the empty tip. Save runs a background task
 * that sends the joined tag IDs. On success, the listener stores the list, returns it to the
 * caller and closes the screen.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.DisplayUtil;
import com.nd.android.u.chat.utils.MySystemParams;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.com.TagCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.tag.Taghelper;
import com.nd.android.u.cloud.ui.adapter.LabelEditAdapter;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class TagManagerActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {
    private static final String TAG = "TagManagerActivity";
    //ViewFlow
    protected  ViewFlow mViewflow;
    protected CircleFlowIndicator mCfi;
    protected GridView labelGridView;	  
    
    protected LabelEditAdapter mLabelAdapter;
    protected CardAdapter selectedAdapter;
    
    protected RelativeLayout headerLayout;
    
    protected LinearLayout titleLayout;
    
    protected TextView numberText;
    protected TextView groupNameText;
    protected TextView commentText;
    protected TextView m_tvTip;
    protected Button saveBtn;
    protected RelativeLayout bottomLayout;
    
    private Button leftBtn;
    private ProgressDialog  m_dialog; //进度对话框
    protected ArrayList<TagInfo> list;
    protected GenericTask saveTagTask;
  private  ViewFlow.ViewSwitchListener mViewSwitchListener;
  
  /**
   * Runs on the main thread, so the pager's switch listener and any code holding this handler can
   * update views through it; currentId keeps the last page index it was given.
   */
  private Handler handler = new Handler(){
	  int currentId;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// arg1 is the page index from onSwitched, or 0 for the first message sent from
			// initComponent.
			case 200:
				currentId = msg.arg1;
				groupNameText.setText(Taghelper.getInstance().getGroupName(currentId));
				commentText.setText("　("+Taghelper.getInstance().getComment(currentId)+")");
				break;
			// Any other what value is treated as "the selected list changed": it refreshes the
			// count label, the grid and the empty tip, so list must not be null here.
			default:
				numberText.setText(String.format(getResources().getString(R.string.selected_num_tag), list.size()));
				selectedAdapter.notifyDataSetChanged();
				controlShow();
				break;
		}
	}
	  
  };

  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
	    setContentView(R.layout.tag_manager);
	    // A fresh start reads the "tag_list" extra; a restart reads the copy written in
	    // onSaveInstanceState. Either way list may be null, which controlShow and updateTagSize
	    // allow for.
	    if(savedInstanceState == null){
	        list = (ArrayList<TagInfo>) getIntent().getSerializableExtra("tag_list");
	    }else{
	    	list = (ArrayList<TagInfo>) savedInstanceState.getSerializable("tag_list");
	    }
		initComponent();
		initEvent();
    }
    

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putSerializable("tag_list", list);
    }
    
    /**
     * Sizes the grid to fill the display height left below the header and title, minus a reserved
     * band kept for the pager. It depends on measured heights, so it gives useful values only
     * after layout.
     */
    protected void initHeight() {
	    int maxHeight  = getWindowManager().getDefaultDisplay().getHeight();
    	int headerHeight = headerLayout.getMeasuredHeight();
    	int titleHeight = titleLayout.getMeasuredHeight();
 	    int rest = maxHeight - headerHeight - titleHeight;
	    ViewGroup.LayoutParams lp2 = labelGridView.getLayoutParams();
	    if (lp2 != null) {
		    int band;
	        int unclampedBand = DisplayUtil.px2dip(240, MySystemParams.getInstance(this).scale);
	        // The band is held between 350 and half the display height. For example, on a 1280 px
	        // display an unclamped 200 gives 350, 700 gives 640 and 500 stays 500.
	        if (unclampedBand < 350) {
		        band = 350;
	        } else if (unclampedBand > maxHeight / 2) {
		        band = maxHeight / 2;
	        } else {
		        band = unclampedBand;
	        }
		    // Example: 1280 - 100 header - 80 title = 1100, minus a band of 350, gives a grid
		    // height of 750.
		    lp2.height = rest-band;
	    }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // Window focus arrives after the first layout pass, when the measured heights used by
	    // initHeight are set. It runs again on each later focus change.
	    initHeight();
    }

    @Override
    protected void initComponent() {
	    super.initComponent();
	    mCfi = (CircleFlowIndicator) findViewById(R.id.tag_manager_viewflowindic);
	    mViewflow = (ViewFlow) findViewById(R.id.tag_manager_viewflow);
	    mViewflow.setHandler(handler);
	    labelGridView = (GridView) findViewById(R.id.tag_manager_layout_grid);
	    // The pager adapter holds the same list object as the grid adapter, so edits to list show
	    // in both.
	    if(mLabelAdapter == null){
		    mLabelAdapter = new LabelEditAdapter(this, list,handler);
			mViewflow.setAdapter(mLabelAdapter);
		    
	    }
	    
	    mCfi.setViewFlow(mViewflow);

	    headerLayout = (RelativeLayout)findViewById(com.nd.android.u.chat.R.id.header_layout);
	    bottomLayout = (RelativeLayout)findViewById(R.id.tag_manager_layout_bottom);
	    
	    titleLayout = (LinearLayout)findViewById(R.id.tag_manager_layout_title);
	    
	    numberText = (TextView)findViewById(R.id.tag_text_number);
	    groupNameText = (TextView)findViewById(R.id.tag_manager_text_groupname);
	    commentText = (TextView)findViewById(R.id.tag_manager_text_comment);
	    m_tvTip = (TextView)findViewById(R.id.tag_iv_no_tag);
	    saveBtn = (Button)findViewById(R.id.header_btn_right);

	    
	    mViewflow.setFlowIndicator(mCfi);
	    selectedAdapter = new CardAdapter();
	    
	    leftBtn = (Button)findViewById(R.id.header_btn_left);
	    labelGridView.setAdapter(selectedAdapter);
		mViewSwitchListener = new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int currentItem) {
				Message message = handler.obtainMessage(200,
						currentItem,0 );
	            handler.sendMessage(message);
			}
		};
	    mViewflow.setOnViewSwitchListener(mViewSwitchListener);
	    // Shows the first page's group name and comment before any swipe happens.
	    Message message = handler.obtainMessage(200,0,0);
	    handler.sendMessage(message);
	    controlShow();
    }

    /**
     * Shows the no-tag tip in place of the grid when list is null or empty. INVISIBLE keeps the
     * grid's space, so the layout does not shift.
     */
    public void controlShow(){
    	if((list==null)||(list.size()==0)){
    		m_tvTip.setVisibility(View.VISIBLE);
    		labelGridView.setVisibility(View.INVISIBLE);
    	}
    	else{
    		m_tvTip.setVisibility(View.GONE);
    		labelGridView.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Reloads list from the intent only. If an adapter already exists it is notified but keeps the
     * list it was built with.
     */
    @Override
    protected void initComponentValue() {
	    super.initComponentValue();
	    list = (ArrayList<TagInfo>) getIntent().getSerializableExtra("tag_list");
        if(mLabelAdapter == null){
		    mLabelAdapter = new LabelEditAdapter(this, list,handler);
			mViewflow.setAdapter(mLabelAdapter);
        }else{
        	mLabelAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void initEvent() {
	    super.initEvent();
	    labelGridView.setOnItemClickListener(this);
	    saveBtn.setOnClickListener(this);
	    leftBtn.setOnClickListener(this);
    }
    
    
	@Override
	protected void onStart() {
		super.onStart();
		updateTagSize();
	}
    
    /**
     * Same text as the handler's default case, but it also works when list is null by showing 0.
     */
    protected void updateTagSize(){
        if(list!=null){
			numberText.setText(String.format(getResources().getString(R.string.selected_num_tag),list.size()));
        }else{
			numberText.setText(String.format(getResources().getString(R.string.selected_num_tag),0));
        }
    }


	/**
	 * Tapping a card removes that tag. An out-of-range position leaves list unchanged but still
	 * refreshes the views.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(list!=null && position<list.size()){
        	list.remove(position);
        }
		selectedAdapter.notifyDataSetChanged();
        mLabelAdapter.notifyDataSetChanged();
        updateTagSize();
        controlShow();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.header_btn_left:
			this.finish();
			break;
		case R.id.header_btn_right:
			saveTag();
			break;
		}
		
	}

	/**
	 * Starts a save only if no earlier save task is still running, so repeated taps do not send
	 * overlapping requests.
	 */
	private void saveTag() {
			   if ((saveTagTask == null)
				|| (saveTagTask.getStatus() != AsyncTask.Status.RUNNING)) {
            saveTagTask = new SendFlowerTask();
			saveTagTask.setListener(saveTagTaskListener);
			TaskParams params = new TaskParams();
            saveTagTask.execute(params);
		}
	}

protected TaskListener saveTagTaskListener = new TaskAdapter(){
    @Override
	public void onPreExecute(GenericTask task) {
        onBegin(getResources().getString(R.string.save_tag),getResources().getString(R.string.wait_for_save_tag));		
	}
		
    // Closes the progress dialog first, then acts on the result.
    @Override
	public void onPostExecute(GenericTask task, TaskResult result) {
	    if(m_dialog != null){
		    m_dialog.cancel();
	    }
        if(result==TaskResult.OK) {
            ToastUtils.display(TagManagerActivity.this, R.string.save_success);
            // Stamps the current user's uid on each tag before storing.
            if(list!=null){
    			for(TagInfo tag:list){
    				tag.setUid(GlobalVariable.getInstance().getUid());
    			}
    		}
    		// Deletes the user's stored tags before inserting, so the database ends up with
    		// exactly the saved list and no leftovers. The caller gets the same list under
    		// "TAG_LIST".
    		DaoFactory.getInstance().getTagDao().deleteTag(GlobalVariable.getInstance().getUid());
    		DaoFactory.getInstance().getTagDao().insertTagList(list);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("TAG_LIST", list);
            intent.putExtras(bundle);
		    setResult(Activity.RESULT_OK, intent);
		    TagManagerActivity.this.finish();
        }else {
            ToastUtils.display(TagManagerActivity.this, R.string.save_fail);
        }
	    }
    	
};

    /**
     * Sends the selected tag IDs to the server in the background and reports OK or FAILED to
     * saveTagTaskListener.
     */
    private class SendFlowerTask extends GenericTask {
        // Copied on the UI thread when the task is built, as taps keep changing list meanwhile.
        private final ArrayList<TagInfo> tags = list==null ? new ArrayList<TagInfo>() : new ArrayList<TagInfo>(list);

        @Override
		protected TaskResult _doInBackground(TaskParams... params) {

            int count=0;
            StringBuffer strBuf  = new StringBuffer();
            // Joins the IDs with commas; for example, IDs 5, 9 and 12 give "5,9,12", and no tags
            // give an empty string.
            for(TagInfo tag: tags){
            	if(count==0){
            		strBuf.append(tag.getTagid());
            		count++;
            	}else{
            	   strBuf.append(","+tag.getTagid());                	
                }
            	count++;
            }
            
            try {
            	 new TagCom().tagChange(GlobalVariable.getInstance().getUid(), strBuf.toString());
			} catch (HttpException e) {
					e.printStackTrace();
			 return TaskResult.FAILED;
			}
		     return TaskResult.OK;
		}    	
    }
    
    /**
     * Shows an indeterminate progress dialog that the user can cancel. Cancelling hides the dialog
     * only; it does not stop the task.
     */
    protected void onBegin(String title, String info) {
        m_dialog = ProgressDialog.show(this, title,info, true);
        m_dialog.setCancelable(true);
        m_dialog.show();
    }
    
    /**
     * Backs the selected-tag grid straight from list, so it must be notified after any change to
     * list.
     */
    class CardAdapter extends BaseAdapter{

		class Holder{
			ViewGroup relativeLayout;
			TextView textView;
		}
		@Override
		public int getCount() {
			return (list==null ? 0 : list.size());
		}

		@Override
		public Object getItem(int position) {
			if(list != null && list.size() > position){
				return list.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every item gets ID 0, so click handling relies on position alone.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if(convertView == null){
			    convertView = LayoutInflater.from(TagManagerActivity.this).inflate(R.layout.tag_card_item, null);
			    holder = new Holder();
			    holder.relativeLayout = (ViewGroup) convertView.findViewById(R.id.tag_card_item_layout);
			    holder.textView = (TextView) convertView.findViewById(R.id.tag_card_item_name);
			    convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			// Backgrounds repeat every three cards; for example, position 4 gives remainder 1 and
			// so the second selector.
			int remain = position % 3;
			switch(remain){
			case 0:
		        holder.relativeLayout.setBackgroundResource(R.drawable.tag_item1_bg_selector);
		        break;
			case 1:
		        holder.relativeLayout.setBackgroundResource(R.drawable.tag_item2_bg_selector);
		        break;
			case 2:
			    holder.relativeLayout.setBackgroundResource(R.drawable.tag_item3_bg_selector);
			    break;
			}
			// The card text is the TagInfo's string form.
			holder.textView.setText(""+list.get(position));
			return convertView;
		}
    	
    }
}
