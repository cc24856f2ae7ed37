/*
 * Lets the user pick contacts and sends a request to the chat platform to add them to the group
 * passed in the intent. On create, a background task loads the first page of contacts. Typing in
 * the search box filters through the adapter, and scrolling to the list's end loads further
 * filtered pages, which are appended to contractList. Footer visibility is driven by total, pageNo
 * and isfootviewcancel, which are shared by the task listener, the handler, the text watcher and
 * the scroll listener. The right header button sends the add-member command and posts a 12-second
 * timeout; either the matching reply or the timeout closes the progress dialog.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.adapter.SelectRecipientAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class SelectRecipientActivity extends HeaderActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = "SelectRecipientActivity";

    private EditText editText;
	private ImageView inputbtn;
	private LinearLayout inputly;
	private ImageView clearbtn;
	private ListView listView;
	private SelectRecipientAdapter adapter;
	private InputMethodManager imm;
	private LinearLayout getMoreView;
	private ProgressDialog init_dialog;
	private LinearLayout no_user_list_foot_layout;
	/**
	 * Takes msg.what as the new total and restarts paging at page 0. The handler is given to the
	 * adapter, so its messages arrive while the adapter is in use.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				total = msg.what;
				pageNo = 0;
				Log.v(TAG, "handler'total:"+total);
				if(total == 0)
				{
					no_user_list_foot_layout.setVisibility(View.VISIBLE);
				}
				else
				{
					listView.setSelection(0);
					no_user_list_foot_layout.setVisibility(View.GONE);
				}

				// Fewer rows than pos+1 means everything fits on one page. For example, total 20
				// is below 21, so the footer is removed; with total 21 it stays.
				if(total<pos+1)
				{
					Log.v(TAG, "footview取消");
					listView.removeFooterView(getMoreView);
					adapter.notifyDataSetChanged();
					isfootviewcancel = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private ArrayList<SearchContract> selectcontractlist=new ArrayList<SearchContract>();
	private String groupkey;
	private ProgressBar progressBar;
	private int total = 0;
	private int pageNo = 0;
	/**
	 * Page size for each database query; pos copies it and is what the paging arithmetic uses.
	 */
	private static final int maxSize = 20;
	/**
	 * When the last visible index passes this, idle scrolling stops loading pages and removes the
	 * footer.
	 */
	private static final int maxListSize = 500;
	private final int pos=maxSize;
	/**
	 * True whenever getMoreView is not attached to the list. Every add and remove updates it, so
	 * the footer is never added or removed twice.
	 */
	private boolean isfootviewcancel = false;
	/**
	 * Set by moresearchFriend and cleared by the task listener, so a paged load already in flight
	 * blocks scroll-triggered loads.
	 */
	private boolean isloading = false;
	private  List<OapGroupRelation> grouplist;
	private OapGroup group;
	private int grouptype;
	// Fires after the add-member timeout: reports failure if no reply arrived, otherwise success
	private Handler myhandler=new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The "groupkey,grouptype" entry added by sendMessage2C picks the branch. Removing it
			// here keeps a stale entry from affecting a later attempt.
			if(IMSGlobalVariable.getInstance().getFackBackList().contains(groupkey+","+grouptype))
			{
					IMSGlobalVariable.getInstance().getFackBackList().remove(groupkey+","+grouptype);
					if (init_dialog != null && init_dialog.isShowing()) {
						init_dialog.cancel();
						if(!SelectRecipientActivity.this.isFinishing())
							ToastUtils.display(SelectRecipientActivity.this, R.string.add_error);
					}

				}
			 else {
					if (init_dialog != null && init_dialog.isShowing()) {
						init_dialog.cancel();
						if(!SelectRecipientActivity.this.isFinishing())
							ToastUtils.display(SelectRecipientActivity.this, R.string.add_success);
						finish();
					}
			}
		}
	};

	@Override
	public boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.selectrecipient);
			group = (OapGroup) getIntent().getSerializableExtra("group");
			if(null==group){
				finish();
				return false;
			}
			grouplist = group.getGroupMemberList();
			groupkey = group.getGroupKey();
			grouptype=group.getChatGroupType();
			initComponent();
			super.initComponentValue();
			if(contractList==null)
			{
				searchUser(false);
			}
			initEvent();
		}
		return true;
	}


	@Override
	public void initComponent() {
		super.initComponent();
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(com.nd.teamfile.R.string.ok);
		rightBtn.setBackgroundResource(com.nd.android.u.chat.R.drawable.bt_header_right_bg);
		titleText.setText(getString(R.string.selectrecipient_title));

		editText = (EditText) findViewById(R.id.local_search_edit);
		editText.addTextChangedListener(textWatcher);
		clearbtn = (ImageView) findViewById(R.id.local_search_bt_clear);
		inputbtn = (ImageView) findViewById(R.id.local_search_bt_input);
		inputly = (LinearLayout) findViewById(R.id.local_search_bt_input_ly);


		listView = (ListView) findViewById(R.id.local_search_result_list);
		listView.setCacheColorHint(0);
		listView.setDivider(null);

		// Inflated once and reused. It is attached only while more results may exist.
		getMoreView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_more_list_foot,null);
		progressBar = (ProgressBar) getMoreView.findViewById(R.id.head_progressBar);

		no_user_list_foot_layout = (LinearLayout) findViewById(R.id.no_user_list_foot_layout);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		listView.setOnItemClickListener(this);
		listView.setTextFilterEnabled(true);
		listView.setDivider(null);

		inputbtn.setOnClickListener(this);
		inputly.setOnClickListener(this);
		clearbtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);

		listView.setOnScrollListener(onScrollListener);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		editText.requestFocus();
		imm = (InputMethodManager) editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_right:
			sendMessage2C();
			break;
		case R.id.local_search_bt_input_ly:
		case R.id.local_search_bt_input:
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.local_search_bt_clear:
			editText.setText("");
			break;
		}

	}



	/**
	 * Read both by the background task and by its listener. True means fetch the next filtered
	 * page; false means the initial unfiltered page.
	 */
	private boolean freshflag;

	public void searchUser(boolean _freshflag) {

		freshflag = _freshflag;

		// When a search is already running, no new task starts, but freshflag has already been
		// overwritten.
		if (mSearchUserTask == null
				|| mSearchUserTask.getStatus() != AsyncTask.Status.RUNNING) {
			mSearchUserTask = new SearchUserTask();
			mSearchUserTask.setListener(mSearchUserTaskListener);
			TaskParams taskParams = new TaskParams();
			mSearchUserTask.execute(taskParams);
		}
	}

	public void moresearchFriend() {
		isloading = true;
		searchUser(true);
	}

	private GenericTask mSearchUserTask;
	private List<SearchContract> contractList;
	private List<SearchContract> moreContractList;

	private class SearchUserTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			// The paged branch asks for page pageNo+1 of pos rows that match the filtered text,
			// and recounts total for the same filter. A null list yields FAILED.
			if(freshflag)
			{
				String filestr = TextHelper.getFliteStr(editText.getText()
						.toString());

				List<SearchContract> contractListtemp = DaoFactory
						.getInstance().getOapUserDao()
						.searchContract(GlobalVariable.getInstance().getUid(),pageNo+1, pos, filestr);

				total = DaoFactory
						.getInstance().getOapUserDao()
						.getsearchContractSize(
								GlobalVariable.getInstance().getUid()
										.longValue(), filestr);

				if (contractListtemp == null) {
					return TaskResult.FAILED;
				} else {
					moreContractList = contractListtemp;
				}
			}else
			{
				// The initial branch fetches page 0 of pos rows with an empty filter, and counts
				// all contacts.
				contractList = DaoFactory
						.getInstance().getOapUserDao()
						.searchContract(GlobalVariable.getInstance().getUid(),0, pos, "");

				total = DaoFactory
						.getInstance().getOapUserDao()
						.getsearchContractSize(
								GlobalVariable.getInstance().getUid()
										.longValue());
				Log.d(TAG, "总数: " + total);
			}
			return TaskResult.OK;
		}

	}
	private TaskListener mSearchUserTaskListener = new TaskAdapter() {
		// After a successful paged load, rows are appended and pageNo advances. After the initial
		// load, footers are chosen from total: 0 shows the empty footer, above 20 attaches the
		// "more" footer, and anything else marks the footer absent. On failure the adapter is
		// still created so the list has one, and isloading is cleared.
		public void onPostExecute(GenericTask sender, TaskResult result) {
			if (result == TaskResult.OK) {
				if (freshflag) {
					isloading = false;
					pageNo++;
					if (moreContractList != null)
						contractList.addAll(moreContractList);
					adapter.setList(contractList);
					adapter.notifyDataSetChanged();

				} else {
					if(total == 0)
						no_user_list_foot_layout.setVisibility(View.VISIBLE);
					else if(total>pos)
					{
						no_user_list_foot_layout.setVisibility(View.GONE);
						Log.v(TAG, "第一次添加footview");

						listView.addFooterView(getMoreView);
						isfootviewcancel = false;
					}
					else
					{
						isfootviewcancel = true;
					}

					if (adapter == null) {
						Log.v(TAG, "adapter null");
						adapter = new SelectRecipientAdapter(
								SelectRecipientActivity.this, contractList,handler,selectcontractlist,grouplist);
						listView.setAdapter(adapter);
					} else {
						adapter.setList(contractList);
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				if (adapter == null) {
					adapter = new SelectRecipientAdapter(
							SelectRecipientActivity.this, contractList,handler,selectcontractlist,grouplist);
					listView.setAdapter(adapter);
				}
				if (freshflag) {
					isloading = false;
				}
			}
		}

	};

	/**
	 * Each edit creates the adapter over an empty list if none exists yet, hides the empty footer,
	 * re-attaches a removed "more" footer and then filters. Setting the adapter again after
	 * addFooterView makes the list wrap it together with the footer.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (adapter == null) {
				if (contractList == null)
					contractList = new ArrayList<SearchContract>();

				adapter = new SelectRecipientAdapter(SelectRecipientActivity.this,
						contractList,handler,selectcontractlist,grouplist);
				listView.setAdapter(adapter);

			}
			no_user_list_foot_layout.setVisibility(View.GONE);

			if(isfootviewcancel)
			{
				Log.v(TAG, "添加footview");
				listView.addFooterView(getMoreView);
				listView.setAdapter(adapter);
				isfootviewcancel = false;
			}
			adapter.getFilter().filter(s);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};



	 AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener(){
		int start_index ;
		int end_index;
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
												  int visibleItemCount, int totalItemCount) {
			// end_index is one past the last visible row, clamped to the last index. For example,
			// first 15, visible 6, total 21 gives 21, clamped to 20.
			start_index = firstVisibleItem;
			end_index = firstVisibleItem + visibleItemCount;
			if(end_index >=totalItemCount)
				end_index =totalItemCount-1;
		  }


		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// Loads are checked only once scrolling stops. The first test matches when the footer
			// row is visible, the second when there is no footer and the last row is visible.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if(!isloading)
				{

					if(end_index>maxListSize)
					{
						if(!isfootviewcancel){
							listView.removeFooterView(getMoreView);
							adapter.notifyDataSetChanged();
							isfootviewcancel = true;
						}
					}
					else
					{
						if(adapter!=null)
						{
							if( end_index ==adapter.getCount()||(isfootviewcancel&&end_index+1 ==adapter.getCount())){
								Log.v(TAG, "加载数据");
								Log.v(TAG, total+" 总数>?<: "+(pageNo*pos+pos));
								if(!isloading)
								{
									// pageNo*pos+pos is the number of rows loaded so far; with
									// pageNo 1 that is 40. If total is 40 or less nothing remains,
									// so the footer goes. Otherwise the footer is restored and the
									// next page is requested.
									if((pageNo*pos+pos)>=total)
									{
										Log.v(TAG, "footview取消");
										listView.removeFooterView(getMoreView);
										adapter.notifyDataSetChanged();
										isfootviewcancel = true;

									}else
									{
										if(!isloading&&isfootviewcancel){
											Log.v(TAG, "添加footview");
											listView.addFooterView(getMoreView);
											listView.setAdapter(adapter);
											isfootviewcancel = false;
										}

										moresearchFriend();
									}
								}
							}
						}
					}
				}
				break;

			}
		}
	};

	/**
	 * Collects the fid of each selected contact and shows the dialog. It then registers the
	 * pending key, sends the command and schedules message 1 after 12000 ms. When offline, it
	 * shows an error and asks for a reconnect.
	 */
	public void sendMessage2C( ) {
		if(selectcontractlist==null||selectcontractlist.size()==0){
			ToastUtils.display(this, R.string.not_select);
			return;
		}

		final int len=selectcontractlist.size();

		if(len<=0)return;

		if (IMSGlobalVariable.getInstance().isOnline()) {

			long[] uids=new long[len];
			for(int i=0;i<len;i++){
				uids[i]=selectcontractlist.get(i).getFid();
			}

			 onBegin( getResources().getString(R.string.send_addfriend));
			 IMSGlobalVariable.getInstance().getFackBackList().add(groupkey+","+grouptype);
			 CallPlatformIImpl.getInstance().group_cmd_c2n_add_member(groupkey, grouptype, uids);
			 myhandler.sendEmptyMessageDelayed(1, 12000);
		}else{
			ToastUtils.display(this, R.string.add_error);
			ImsSendCommand.getInstance().sendDoReconnectLogin();
		}
	}

		@Override
		public void handler_CMD_GroupAddMember(String gidstr) {
			if (init_dialog != null && init_dialog.isShowing())
				if(groupkey.equals(gidstr))
					{
					  init_dialog.cancel();
					  ToastUtils.display(this, R.string.add_success);
					  myhandler.removeMessages(1);
					  finish();
					}
		}

		/**
		 * Cancelable dialog. Both the reply and the timeout check isShowing, so once the dialog is
		 * dismissed neither one reports.
		 */
		private void onBegin(String msg) {
			init_dialog = ProgressDialog.show(SelectRecipientActivity.this, "",msg, true);
			init_dialog.setCancelable(true);
		}

	@Override
	protected void onDestroy() {
		if (init_dialog != null) {
			init_dialog.cancel();
		}
		if(mSearchUserTask != null && mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING)
			mSearchUserTask.cancel(true);
		super.onDestroy();
	}
}
