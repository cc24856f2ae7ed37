/*
 * Shows a photo wall of user ids in two tabs, friends and organization, each drawn either as a
 * waterfall or as a grid, with a 3D flip to switch between the two displays. The ConditionUserList
 * callbacks and grid next-page listeners fill list1 and list2, either from local queries or from
 * server pages. They then post messages to handler, which hands the lists to the grid views.
 * Typing in the search header starts background tasks whose listeners fill the dropdown and cache
 * matching ids, and the search-control button applies those ids to the current tab. The filter
 * dialog receives handler, and message 100 reapplies the PhotoScreenCondition change flags and
 * then clears them.
 */
package com.nd.android.u.cloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.anim.Rotate3dAnimation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.manager.OapFriendGroupManager;
import com.nd.android.u.cloud.manager.OapUnitManager;
import com.nd.android.u.cloud.ui.adapter.MainPagerAdapter;
import com.nd.android.u.cloud.ui.adapter.MyViewPager;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.cloud.ui.dialog.PhotoScreenDialog;
import com.nd.android.u.cloud.view.widge.waterfall.ConditionUserList;
import com.nd.android.u.cloud.view.widge.waterfall.ImageGridNextPageListener;
import com.nd.android.u.cloud.view.widge.waterfall.ImageGridView;
import com.nd.android.u.cloud.view.widge.waterfall.WaterFallLayout;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.viewpagerindicator.TitlePageIndicatorExl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Description:照片墙
 * </p> 
 */
public class WaterFallActivity extends Activity implements View.OnClickListener{
    
	private static final String TAG = "WaterFallActivity";
	
	/**
	 * Tags set on the four page views in initData, so each waterfall and grid view carries a fixed
	 * label for its tab and display mode.
	 */
	public static final String SECOND_INTENT_TAG = "second";
    public static final String FIRST_INTENT_TAG = "first";
    public static final String FIRST_GRID_INTENT_TAG = "firstgridview";
    public static final String SECOND_GRID_INTENT_TAG = "secondgridview";
    

    /**
     * Dialog built from mBuilder when the filter button is pressed; onDestroy dismisses it if it
     * is still showing.
     */
    protected Dialog mDialog;
    /**
     * Stays null until the filter button is first pressed; onResume and onActivityResult call
     * initComponentValue on it when present.
     */
    protected PhotoScreenDialog mBuilder;

    /**第一个View 标记*/
    public static final int FIRST_VIEW = 0;
    /** 第二个View 标记*/
    public static final int SECOND_VIEW = 1;
    
  //---------------------------------  原标题界面   --------------------------------
    private RelativeLayout m_rlHeader;
    private ImageView header_btn_left;
    private Button m_btnSearch;
    private Button m_btnFilt;
    /**
     * Shown in place of the search button whenever the filter is not the default condition, as
     * decided in controlHeaderShown.
     */
    private ImageView m_ivFiltAlready;
    
    //---------------------------------  搜索界面   --------------------------------
    private RelativeLayout m_rlSearch;
    /**
     * Every non-empty text change here starts doSearch; the search listeners size its dropdown
     * from the number of names found.
     */
    private AutoCompleteTextView m_actvSearch;
    private Button m_btnClearInput;
    private Button m_btnSearchControl;
	/**
	 * Key under which doSearch stores the typed prefix in TaskParams; both search tasks read it
	 * back with the same key.
	 */
	public static final String PARAM_NAME_PRE = "strNamePre";
    /**
     * Ids from the latest completed friend search, in dropdown order; created lazily and applied
     * to the first tab only when the search-control button is pressed.
     */
    private ArrayList<Long> mListSearchedFriends;
    /**
     * Ids from the latest completed organization search, kept the same way as mListSearchedFriends
     * but for the second tab.
     */
    private ArrayList<Long> mListSearchedXY;
    /**
     * Holds whichever search task ran last, SearchFriendTask or SearchXYTask; doSearch cancels it
     * while running before starting a new one.
     */
    protected GenericTask mSearchUserTask;
    /**
     * Shared by both search listeners; setStringArray stores this same reference in the adapter,
     * so clearing it here also empties the adapter's items until publishResults swaps in a copy.
     */
    private ArrayList<String> m_saSearchedName;
    private AutoTextAdapater m_atAdapter;
    private List<OapUser> m_foundXYUser;
    private List<SearchContract> m_searchedUser;

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncation; at density 1.5,
     * 222 dp gives 333.0 + 0.5 = 333.5, truncated to 333 px.
     */
    public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * Runs after SearchXYTask; any result other than OK leaves the dropdown and cached ids
     * untouched.
     */
    protected TaskListener mSearchXYTaskListener = new TaskAdapter(){
 	   
 	   @Override
 	   public void onPostExecute(GenericTask task, TaskResult result){
 		   if (result == TaskResult.OK) {
 			   SearchXYTask taskSXY = (SearchXYTask) task;
 			   // Null when SearchXYTask found no current user, which the next check treats like an
 			   // empty result.
 			   m_foundXYUser = taskSXY.m_tempList;
 			   // Nothing found: toast, drop cached ids and collapse the dropdown to zero height
 			   // before redrawing.
 			   if (null == m_foundXYUser || m_foundXYUser.size() == 0) {
 				   //Toast not searched users
 				   ToastUtils.display(WaterFallActivity.this, R.string.noneuser);
 				   if (null != mListSearchedXY) {
 					   mListSearchedXY.clear();
 				   }
 				   //set drop down height
 				   m_actvSearch.setDropDownHeight(0);
 				   m_atAdapter.notifyDataSetChanged();
 				   return;
 			   }
 			   else {
 				   //copy uid
 				   if (null == mListSearchedXY) {
 					   mListSearchedXY = new ArrayList<Long>();
 				   }
 				   mListSearchedXY.clear();
 				   
 				   if (null == m_saSearchedName) {
 					   m_saSearchedName = new ArrayList<String>();
 				   }
 				   m_saSearchedName.clear();
 				   
 				   // Ids and names are appended in the same order, so dropdown row i matches
 				   // mListSearchedXY index i.
 				   for (OapUser info : m_foundXYUser) {
 					   mListSearchedXY.add(info.getFid());
 					   m_saSearchedName.add(info.getUserName());
 				   }
 				   
 				   m_atAdapter.setStringArray(m_saSearchedName);
 				   
 				   int iSize = m_saSearchedName.size();
 				   // Five or more names cap the dropdown at 222 dp; otherwise 48 dp per row plus
 				   // 12 dp, e.g. three names give 3*48+12 = 156 dp, at density 2.0 that is 312 px.
 				   if (iSize > 4) {
 					   m_actvSearch.setDropDownHeight(dip2px(WaterFallActivity.this, 222));
 				   }
 				   else {
 					   m_actvSearch.setDropDownHeight(dip2px(WaterFallActivity.this, iSize*48 + 12));
 				   }
 			   }
 			   
 			   //info change
 			   m_atAdapter.notifyDataSetChanged();
 		   }
 	   }
     };
    
     /**
      * Works like mSearchXYTaskListener, but keeps only contacts whose fid is already in list1, so
      * friend search matches only ids loaded into the friend tab.
      */
     protected TaskListener mSearchFriendTaskListener = new TaskAdapter(){
   	   
    	   @Override
    	   public void onPostExecute(GenericTask task, TaskResult result){
    		   if (result == TaskResult.OK) {
    			   SearchFriendTask taskSF = (SearchFriendTask) task;
    			   m_searchedUser = taskSF.m_tempList;
    			   if (null == m_searchedUser || m_searchedUser.size() == 0) {
    				   //Toast not searched users
    				   ToastUtils.display(WaterFallActivity.this, R.string.noneuser);
    				   if (null != mListSearchedFriends) {
    					   mListSearchedFriends.clear();
    				   }
    				   m_actvSearch.setDropDownHeight(0);
    				   m_atAdapter.notifyDataSetChanged();
    				   return;
    			   }
    			   else {
    				   //copy uid
    				   if (null == mListSearchedFriends) {
    					   mListSearchedFriends = new ArrayList<Long>();
    				   }
    				   mListSearchedFriends.clear();
    				   
    				   if (null == m_saSearchedName) {
    					   m_saSearchedName = new ArrayList<String>();
    				   }
    				   m_saSearchedName.clear();
    				   
    				   // For each contact, list1 is scanned linearly, so the cost grows with
    				   // results times loaded friend ids.
    				   for (SearchContract info : m_searchedUser) {
    					   boolean isFind = false;
    					   //check from list1
    					   for (long fid : list1) {
    						   if (info.getFid() == fid) {
    							   isFind = true;
    							   break;
    						   }
    					   }
    					   if (isFind) {
    						   mListSearchedFriends.add(info.getFid());
    						   m_saSearchedName.add(info.getUsername());
    					   }
    				   }
    				   
    				   m_atAdapter.setStringArray(m_saSearchedName);
    				   
    				   // iSize counts only kept names; if every contact was filtered out, size 0
    				   // gives a 12 dp dropdown and no toast is shown.
    				   int iSize = m_saSearchedName.size();
    				   if (iSize > 4) {
    					   m_actvSearch.setDropDownHeight(dip2px(WaterFallActivity.this, 222));
    				   }
    				   else {
    					   m_actvSearch.setDropDownHeight(dip2px(WaterFallActivity.this, iSize*48 + 12));
    				   }
    			   }
    			   
    			   //info change
    			   m_atAdapter.notifyDataSetChanged();
    		   }
    	   }
         };
    /**
     * Description:内部类。搜索好友
     */
    protected class SearchFriendTask extends GenericTask {
    	/**
    	 * Read by mSearchFriendTaskListener after an OK result; stays null if the query threw.
    	 */
    	public List<SearchContract> m_tempList;
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Callers must pass exactly one TaskParams carrying PARAM_NAME_PRE.
			TaskParams param = params[0];
			
			try {
				// Queries the local user DAO with the current uid and the typed prefix; the other
				// two arguments are passed as they stand.
				m_tempList = DaoFactory.getInstance().getOapUserDao()
						.searchContracByKey(GlobalVariable.getInstance().getUid(), 0, -1, param.getString(PARAM_NAME_PRE));
						
			} catch (Exception e) {
				// Any exception becomes FAILED, which the listener ignores, so the previous
				// dropdown stays.
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
    	
    }
    
    /**
     * Description:内部类。搜索本单位用户
     */
    protected class SearchXYTask extends GenericTask {
    	/**
    	 * Stays null when there is no current user while the task still returns OK.
    	 */
    	public List<OapUser> m_tempList;
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			
			try {
				// The unit id of the current user limits the search to that unit.
				if (null != GlobalVariable.getInstance().getCurrentUser() ) {
					m_tempList = DaoFactory.getInstance().getOapUserDao()
							.searchUserByKey(GlobalVariable.getInstance()
									.getUid(), GlobalVariable.getInstance().getCurrentUser().getUnitid(), param
									.getString(PARAM_NAME_PRE));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
    	
    }
    
     /**
     * 自动完成提示功能的适配器
     */
	public class AutoTextAdapater extends BaseAdapter implements Filterable
	{
		/**
		 * Inflater for the dropdown row layout, taken from the context given to the constructor.
		 */
		private LayoutInflater mInflater;
		/**
		 * Rows shown in the dropdown; set by setStringArray and replaced with a copy by
		 * MyFilter.publishResults.
		 */
		ArrayList<String> m_saDropDownItems;
		/**
		 * Created lazily by setStringArray or getFilter; the same instance is reused afterwards.
		 */
		MyFilter myFilter;
		/**
		 * Records the constraint text of the last result published by MyFilter.
		 */
		String tempKeyString;
		
		/**
		 * 构造AutoTextAdapater
		 * @param SaDropDownItems 下拉列表的列表项
		 * @param context 上下文对象
		 *
		 */
		public AutoTextAdapater(ArrayList<String> SaDropDownItems, Context context)
		{
			// Keeps the caller's list reference rather than a copy.
			this.m_saDropDownItems = SaDropDownItems;
			mInflater = LayoutInflater.from(context);
	        
		}
		
		/**
		 * 构造AutoTextAdapater
		 * @param context 上下文对象
		 *
		 */
		public AutoTextAdapater(Context context)
		{
			// Leaves the item list null, so getCount returns 0 until setStringArray is called.
			mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * 设置下拉列表内容
		 *
		 * @param saDropDownItems 下拉列表的列表项
		 */
		public void setStringArray(ArrayList<String> saDropDownItems)
		{
			// resetContains must follow so the filter returns the new list; without it
			// performFiltering would keep returning the list it captured earlier.
			this.m_saDropDownItems = saDropDownItems;
			if(myFilter ==null)
			{
				myFilter = new MyFilter();
			}
			myFilter.resetContains();
		}

		
		@Override
		public Filter getFilter() {
			
			// Filter is created on first request, so getFilter never returns null.
			if(myFilter ==null)
			{
				myFilter = new MyFilter();
			}
			return myFilter;
			
		}
		
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return (m_saDropDownItems == null) ? 0 : m_saDropDownItems.size();
		}

		
		@Override
		public Object getItem(int position) {
			return (m_saDropDownItems == null) ? null : m_saDropDownItems.get(position);
		}

		
		@Override
		public long getItemId(int position) {
			// Row position doubles as the row id.
			return position;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// Inflates a row only when no recycled view is given, and caches its TextView in a
			// ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.auto_cplted_list_item,null);
				holder.tvName = (TextView) convertView.findViewById(R.id.auto_cplted_list_item);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//给holder赋值
			if (m_saDropDownItems != null) {
				
				// Text is set only when the list exists; otherwise the recycled row keeps its
				// previous text.
				holder.tvName.setText(m_saDropDownItems.get(position));
		        
			}
			return convertView;
		}

		
		/**
		 * 缓存View使用类
		 */
		class ViewHolder
		{
			public TextView tvName;
		}
		
		/**
		 * 列表项过滤类
		 */
		class MyFilter extends Filter
		{
			/**
			 * The list performFiltering returns: the adapter items captured at construction or at
			 * the last resetContains.
			 */
			ArrayList<String> m_saContains;
			public MyFilter()
			{
				this.m_saContains = m_saDropDownItems;
			}
			
			/**
			 * 重设field成员
			 *
			 */
			public void resetContains()
			{
				this.m_saContains = m_saDropDownItems;
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults result = new FilterResults();
				// With no captured list, the result stays empty, with null values and count 0.
				if(m_saContains != null)
				{
					result.values = m_saContains;
					result.count = m_saContains.size();
				}
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// With both results and constraint present, the items are copied into a new list,
				// so a later clear of m_saSearchedName does not empty the dropdown; e.g. three
				// names give a new three-item list.
				if(results != null && constraint != null)
				{
					ArrayList<String> temp =(ArrayList<String>) results.values;
					if(temp != null)
					{
						ArrayList<String> sa_temps = new ArrayList<String>();
						for(int i=0;i<temp.size();i++)
						{
							sa_temps.add(temp.get(i));
						}
						m_saDropDownItems = sa_temps;
						
						tempKeyString = constraint.toString();
					}
				}
				else if(m_saDropDownItems !=null)
				{
					m_saDropDownItems.clear();
				}
			}
			
		}
	};
	
	/**
	 * Keeps the control button label in step with the text: empty text shows the cancel label, any
	 * other text shows the search label and starts a search on every keystroke.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
    	

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 0) {
				m_btnSearchControl.setText(getString(R.string.search_cancel));
			}
			else {
				m_btnSearchControl.setText(getString(R.string.begin_to_search));
				doSearch(s.toString());
			}
		}	

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
	};

	//根据输入框内容搜索当前页的用户
	private void doSearch(String strNameToSearch) {
		// Picks the search by current tab: friends use SearchFriendTask, anything else
		// SearchXYTask; both read the prefix from the text field.
		if (mCurrentItemId == FIRST_VIEW) {
			// Cancelling a still-running task before replacing it keeps at most one search in
			// flight per keystroke sequence.
			if (null != mSearchUserTask && mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING) {
				mSearchUserTask.cancel(true);
			}
			//search user
			mSearchUserTask = new SearchFriendTask();
			mSearchUserTask.setListener(this.mSearchFriendTaskListener);
			TaskParams params = new TaskParams();
			params.put(PARAM_NAME_PRE, m_actvSearch.getText().toString());
			mSearchUserTask.execute(params);
		}
		else {
			if (null != mSearchUserTask && mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING) {
				mSearchUserTask.cancel(true);
			}
			//search xy
			mSearchUserTask = new SearchXYTask();
			mSearchUserTask.setListener(this.mSearchXYTaskListener);
			TaskParams params = new TaskParams();
			params.put(PARAM_NAME_PRE, m_actvSearch.getText().toString());
			mSearchUserTask.execute(params);
		}
	}
	
	/**
	 * Hides the soft keyboard first, even when the header layouts are missing, then swaps the
	 * search header back to the title header.
	 */
	private void showTitleHeader() {
		
		if (null != getCurrentFocus() && null != getCurrentFocus().getWindowToken()) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken()   
	                , InputMethodManager.HIDE_NOT_ALWAYS); 
		}
		if (null == m_rlHeader || null == m_rlSearch) {
			return;
		}
		
		m_rlHeader.setVisibility(View.VISIBLE);
		// Clearing the text fires textWatcher with empty text, which only relabels the button and
		// starts no search.
		m_actvSearch.setText("");
		m_rlSearch.setVisibility(View.GONE);
		
	}
	
	/**
	 * Swaps in the search header with an empty field, then focuses the field and toggles the soft
	 * keyboard.
	 */
	private void showSearchHeader() {
		if (null != m_rlHeader && null != m_rlSearch) {
			m_rlHeader.setVisibility(View.GONE);
			
			m_actvSearch.setText("");
			m_rlSearch.setVisibility(View.VISIBLE);
		}
		
		m_actvSearch.requestFocusFromTouch(); 
		InputMethodManager imm =(InputMethodManager)
		getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,
		InputMethodManager.HIDE_NOT_ALWAYS);
	}
    
	/**
	 * Index of the shown tab, FIRST_VIEW or SECOND_VIEW; changed only by handler messages with
	 * those codes and read by doSearch, SwapViews and onClick.
	 */
	protected int mCurrentItemId;
	/**
	 * Waterfall pager and grid pager show the same two tabs; only one is visible at a time and
	 * SwapViews keeps both on mCurrentItemId.
	 */
	private MyViewPager pager;
	private TitlePageIndicatorExl indicator;
	
	private MyViewPager gridPager;
	private TitlePageIndicatorExl gridIndicator;
	/**
	 * 所有标题
	 */
	private ArrayList<String> mTitleList;

	/**
	 * Page views for the waterfall pager, in the order friends, organization; onDestroy relies on
	 * it holding only WaterFallLayout views.
	 */
	private ArrayList<View> mListViews;
	/**
	 * Page views for the grid pager, in the same tab order as mListViews.
	 */
	private ArrayList<View> mListGridViews;
	
	private WaterFallLayout mFirstView;
	private ImageGridView mFirstGridView;
	private WaterFallLayout mSecondView;
	private ImageGridView mSecondGridView;
	
    /**
     * Number of ids requested from the server per page in every paged fetch.
     */
    private final int COUNT = 48;
    /**
     * Empty-state text for the friend views, read from the application context when the activity
     * object is built.
     */
    private final String NOFRIENDDATA = OapApplication.getContext().getResources()
    		.getString(R.string.no_friend_now);
    private final String NOUNITDATA = OapApplication.getContext().getResources()
    		.getString(R.string.no_org_member);
    private final int COLUMN = 3;
    /**
     * Server offset for friend paging; it advances by the number of entries returned, so 48
     * entries with two zero uids add 46 ids but move the offset by 48.
     */
    private int friendStart = 0;
    private int unitStart = 0;

	
    /**
     * Data source for the friend waterfall. A non-zero order means server-ranked paging from
     * offset 0; order 0 loads the gender-filtered friend list locally in one call.
     */
    private ConditionUserList friendCondition = new ConditionUserList() {
        @Override
        public ArrayList<Long> initData() {
            if (PhotoScreenCondition.getInstance().getOrder() != 0){ // _DESC
                // The existing list object is cleared and reused, so the lock taken on list1 stays
                // the same object.
                if(list1 == null){
                    list1 = new ArrayList<Long>();
                }else{
                    list1.clear();
                }

                // Offset reset so the first fetch under the new condition starts from the
                // beginning.
                friendStart = 0;
                // With list1 empty, 0 plus the page count is at least 0, so this always fetches
                // the first page.
                onNextPageExecute(0);
            }else {
                // Local mode replaces list1 with a new list.
                list1 = OapFriendGroupManager.getInstance().searchFriendByGender(GlobalVariable.getInstance().getUid(), PhotoScreenCondition.getInstance().getNewGender());
            }
            // Message 10 makes handler give list1 to the first grid view on the handler's thread.
            handler.sendEmptyMessage(10);

            return list1;
        }

        @Override
        public void onNextPageExecute(int startItem) {

            // Page size falls back to 15 until the waterfall exists, then uses its own page count.
            int onePagenum =  15;
            if(mFirstView != null){
                onePagenum = mFirstView.getPageCount();
            }

            if(list1 != null){
                // Locking on list1 serializes the size check and appends with the grid listener,
                // which locks the same list.
                synchronized (list1) {
                    // Fetches only when the next page would reach the end of the loaded ids: with
                    // 48 loaded and page count 15, startItem 33 gives 48 >= 48 and fetches, while
                    // startItem 30 gives 45 and does not.
                    if (startItem + onePagenum >= list1.size()) {
                        try {
                            JSONObject json = OapComFactory.getInstance().getWeiBoCom().searchFlowerFriendDesc(friendStart,PhotoScreenCondition.getInstance().getGender(), COUNT);
                            if(json != null){
                                JSONArray result = JSONObjecthelper.getJSONArray(json, "result");
                                if(result != null){
                                    int length = result.length();
                                    friendStart += length;
                                    for (int i = 0; i < length; i++) {
                                        JSONObject child = JSONObjecthelper.getJSONObject(result, i);
                                        long mFlwUid = JSONObjecthelper.getLong(child, "uid");
                                        // Entries whose uid reads as 0 are skipped but still
                                        // counted in friendStart.
                                        if(mFlwUid != 0){
                                            list1.add(mFlwUid);
                                        }
                                    }
                                }
                            }
                        } catch (HttpException e) {
                            // On an HTTP failure the list and offset are unchanged, so the next
                            // call asks for the same offset again.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Data source for the organization waterfall. Paged mode fetches the first page for the
     * selected department inline; order 0 queries locally by unit or department and gender.
     */
    private ConditionUserList unitCondition = new ConditionUserList() {
        @Override
        public ArrayList<Long> initData() {

            if (PhotoScreenCondition.getInstance().getOrder() != 0){ // _DESC
                if(list2 == null){
                    list2 = new ArrayList<Long>();
                }else{
                    list2.clear();
                }

                // Offset reset before the inline first-page fetch under the new condition.
                unitStart = 0;
                synchronized (list2) {
                    try {
                        JSONObject json = OapComFactory.getInstance().getWeiBoCom().searchFlowerUserDesc(PhotoScreenCondition.getInstance().getDeptid(), unitStart,PhotoScreenCondition.getInstance().getGender(), COUNT);
                        if(json != null){
                            JSONArray result = JSONObjecthelper.getJSONArray(json, "result");
                            if(result != null){
                                int length = result.length();
                                unitStart += length;
                                for (int i = 0; i < length; i++) {
                                    JSONObject child = JSONObjecthelper.getJSONObject(result, i);
                                    long mFlwUid = JSONObjecthelper.getLong(child, "uid");
                                    if(mFlwUid != 0){
                                        list2.add(mFlwUid);
                                    }
                                }
                            }
                        }
                    } catch (HttpException e) {
                        if(e != null){
                            e.printStackTrace();
                        }
                    }
                }
            }else {
                // When the selected unit is the current user's unit and department id is 0, the
                // whole unit comes from the local DAO; otherwise OapUnitManager searches child
                // departments.
                if (PhotoScreenCondition.getInstance() != null && GlobalVariable.getInstance().getCurrentUser() != null &&
                        GlobalVariable.getInstance().getCurrentUser().getUnitid() == PhotoScreenCondition.getInstance().getUnitid() &&
                                PhotoScreenCondition.getInstance().getDeptid() == 0) {
                    list2 = DaoFactory.getInstance().getOapUserDao().searchUserByUnitid(GlobalVariable.getInstance().getUid(), PhotoScreenCondition.getInstance().getUnitid(), PhotoScreenCondition.getInstance().getGender());
                } else {
                    list2 = OapUnitManager.getInstance().searchChildsDeptid(GlobalVariable.getInstance().getUid() ,PhotoScreenCondition.getInstance().getUnitid(), PhotoScreenCondition.getInstance().getDeptid(), PhotoScreenCondition.getInstance().getGender());
                }
            }
            // Message 11 makes handler give list2 to the second grid view.
            handler.sendEmptyMessage(11);

            return list2;
        }

        @Override
        public void onNextPageExecute(int startItem) {

            // Page size falls back to 18 until the second waterfall exists.
            int onePagenum =  18;

            if(mSecondView != null){
                onePagenum = mSecondView.getPageCount();
            }

            if(list2 != null){
                synchronized (list2) {
                    // Same end-of-list test as the friend source, advancing unitStart instead of
                    // friendStart.
                    if (startItem + onePagenum >= list2.size()) {
                        try {
                            JSONObject json = OapComFactory.getInstance().getWeiBoCom().searchFlowerUserDesc(PhotoScreenCondition.getInstance().getDeptid(), unitStart,PhotoScreenCondition.getInstance().getGender(), COUNT);
                            if(json != null){
                                JSONArray result = JSONObjecthelper.getJSONArray(json, "result");
                                if(result != null){
                                    int length = result.length();
                                    unitStart += length;
                                    for (int i = 0; i < length; i++) {
                                        JSONObject child = JSONObjecthelper.getJSONObject(result, i);
                                        long mFlwUid = JSONObjecthelper.getLong(child, "uid");
                                        if(mFlwUid != 0){
                                            list2.add(mFlwUid);
                                        }
                                    }
                                }
                            }
                        } catch (HttpException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Id lists behind the organization and friend tabs; also the lock objects for paging, and
     * replaced wholesale in local mode.
     */
    private ArrayList<Long> list2;
    private ArrayList<Long> list1;

    /**
     * Handles tab selection (what 0 or 1), delivery of loaded lists to the grids (10 and 11) and
     * reapplying filter conditions (100).
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FIRST_VIEW: //好友
                    if (mFirstView != null) {
                        mFirstView.requestFocus();
                    }

                    // Work runs only on a real tab change: both indicators move, the search header
                    // closes, and a tab showing search results reloads its normal list.
                    if(mCurrentItemId != msg.what){
                        mCurrentItemId = msg.what;
                        gridIndicator.onPageSelected(mCurrentItemId);
                        indicator.onPageSelected(mCurrentItemId);

                        showTitleHeader();

                        //set not searched user
                        if (m_bFriendSearched && null != mFirstView) {
                            // initWaterFall(true) reloads from the condition source, replacing the
                            // search-result list.
                            mFirstView.initWaterFall(true);
                        }
                        m_bFriendSearched = false;
                    }
                    break;
                case SECOND_VIEW: //机构
                    if (mSecondView != null) {
                        mSecondView.requestFocus();
                    }

                    if(mCurrentItemId != msg.what){
                        mCurrentItemId = msg.what;
                        gridIndicator.onPageSelected(mCurrentItemId);
                        indicator.onPageSelected(mCurrentItemId);

                        showTitleHeader();
                        //set not searched user
                        if (m_bXYSearched && null != mSecondView) {
                            mSecondView.initWaterFall(true);
                        }
                        m_bXYSearched = false;
                    }
                    break;
                case 10: //第一个griview 数据
                    if(mFirstGridView != null){
                        // The list is passed before setSelection is called on the grid.
                        mFirstGridView.setList(list1);
                        mFirstGridView.setSelection();
                    }
                    break;
                case 11: //第二个griview 数据
                    if(mSecondGridView != null){
                        mSecondGridView.setList(list2);
                        mSecondGridView.setSelection();
                    }
                    break;
                case 100: //相应条件过滤
                    // Order 0 turns outer refresh off on both waterfalls; any other order turns it
                    // on.
                    if(PhotoScreenCondition.getInstance().getOrder() == 0){
                        if(mSecondView != null){
                            mSecondView.setOuterRefresh(false);
                        }
                        if(mFirstView != null){
                            mFirstView.setOuterRefresh(false);
                        }
                    }else{
                        if(mSecondView != null){
                            mSecondView.setOuterRefresh(true);
                        }
                        if(mFirstView != null){
                            mFirstView.setOuterRefresh(true);
                        }
                    }

                    // Gender is checked first, so only one reload branch runs; each reloads both
                    // waterfalls and then clears the change flags.
                    if(PhotoScreenCondition.getInstance().isGenderChange()){ //重新装载
                        if(mFirstView != null){
                            mFirstView.initWaterFall(true);
                        }

                        if(mSecondView != null){
                            mSecondView.initWaterFall(true);
                        }
                        setChangedAfter();
                    }else if(PhotoScreenCondition.getInstance().isUnitConditionChanage()){ //重新装载
                        if(mFirstView != null){
                            mFirstView.initWaterFall(true);
                        }

                        if(mSecondView != null){
                            mSecondView.initWaterFall(true);
                        }
                        setChangedAfter();
                    }else if(PhotoScreenCondition.getInstance().isOrderChange()){
                        // An order change also empties both grids before reloading, since their
                        // ids came from the previous ordering.
                        mSecondGridView.setList(new ArrayList<Long>());
                        mFirstGridView.setList(new ArrayList<Long>());

                        if(mFirstView != null){
                            mFirstView.initWaterFall(true);
                        }

                        if(mSecondView != null){
                            mSecondView.initWaterFall(true);
                        }
                        setChangedAfter();
                    }

                    // Header buttons are updated after every filter message, whether or not
                    // anything changed.
                    controlHeaderShown();

                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void handler_CMD_30010() {
        // Refreshes all four views; it assumes onCreate has built them.
        mFirstView.refresh();
        mFirstGridView.refresh();
        mSecondView.refresh();
        mSecondGridView.refresh();
    }

    @Override
    public void handler_CMD_30011() {
         // Command 30011 is handled the same way as 30010.
         handler_CMD_30010();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout must be set before initComponent looks up views, and conditions initialized
        // before the waterfalls load data.
        this.setContentView(R.layout.waterfall);
        PhotoScreenCondition.getInstance().init();

        initComponent();
        // initEvent attaches listeners to fields that initComponent fills, so it must come second.
        initEvent();

        if (mFirstView != null) {
            mFirstView.initWaterFall(true);
        }
        if (mSecondView != null) {
            mSecondView.initWaterFall(true);
        }
        // Both pagers open on the organization tab (SECOND_VIEW), matching the analytics event
        // below.
        if (gridPager != null) {
            gridPager.setCurrentItem(SECOND_VIEW);
        }
        if (pager != null) {
            pager.setCurrentItem(SECOND_VIEW);
        }
        // Logs an analytics event for the opening tab.
        FlurryAgent.onEvent("照片墙校友tab");
    }
    @Override
    public void handler_CMD_631(){
    	super.handler_CMD_631();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reset, gender or unit changes reload only the organization grid and waterfall; reset is
        // cleared here, while setChangedAfter clears the other flags.
        if (PhotoScreenCondition.getInstance().isReset()) {
            mSecondGridView.setList(new ArrayList<Long>());

            if (mSecondView != null) {
                mSecondView.initWaterFall(true);
            }
            setChangedAfter();
            PhotoScreenCondition.getInstance().setReset(false);
        } else if (PhotoScreenCondition.getInstance().isGenderChange()) {
            mSecondGridView.setList(new ArrayList<Long>());

            if (mSecondView != null) {
                mSecondView.initWaterFall(true);
            }
            setChangedAfter();
        } else if (PhotoScreenCondition.getInstance().isUnitConditionChanage()) {
            mSecondGridView.setList(new ArrayList<Long>());

            if (mSecondView != null) {
                mSecondView.initWaterFall(true);
            }
            setChangedAfter();
        }

        // Both grids are refreshed on every resume.
        if (mFirstGridView != null) {
            mFirstGridView.refresh();
        }
        if (mSecondGridView != null) {
            mSecondGridView.refresh();
        }

        // Lets an open filter dialog reload its controls from the current condition.
        if(mBuilder !=null){
            mBuilder.initComponentValue();
        }

        // The friend waterfall is reloaded and the title header restored on every resume,
        // replacing any friend search results shown.
        if (mFirstView != null) {
            mFirstView.initWaterFall(true);
            this.showTitleHeader();
            mFirstView.refresh();
        }
        if (mSecondView != null) {
            // The organization waterfall reloads only when its current list exists and is empty;
            // otherwise it is just refreshed.
            if (null != mSecondView.getUserList() && mSecondView.getUserList().size() == 0) {
                mSecondView.initWaterFall(true);
            }
            mSecondView.refresh();
        }
    }
    
    /**
     * Grid paging for friends. isNextPage is true only in ordered mode; getNextPageData repeats
     * the friend source's fetch with a fixed page of 28, sharing friendStart and the list1 lock
     * with the waterfall.
     */
    ImageGridNextPageListener mImageGridFriendNextPageListener = new ImageGridNextPageListener() {
        public boolean isNextPage() {
            return PhotoScreenCondition.getInstance().getOrder() != 0;
        }

        @Override
        public void getNextPageData(int startItem) {
            FlurryAgent.onEvent("照片墙获取更多");

            // Fixed page size: with 40 ids loaded, startItem 12 gives 40 >= 40 and triggers a
            // fetch.
            int onePagenum =  28;
            if(list1 != null){
                synchronized (list1) {
                    if (startItem + onePagenum >= list1.size()) {
                        try {
                            JSONObject json = OapComFactory.getInstance().getWeiBoCom().searchFlowerFriendDesc(friendStart,PhotoScreenCondition.getInstance().getGender(), COUNT);
                            if(json != null){
                                JSONArray result = JSONObjecthelper.getJSONArray(json, "result");
                                if(result != null){
                                    int length = result.length();
                                    friendStart += length;
                                    for (int i = 0; i < length; i++) {
                                        JSONObject child = JSONObjecthelper.getJSONObject(result, i);
                                        long mFlwUid = JSONObjecthelper.getLong(child, "uid");
                                        if(mFlwUid != 0){
                                            list1.add(mFlwUid);
                                        }
                                    }
                                }
                            }
                        } catch (HttpException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    };
	  
    /**
     * Grid paging for the organization tab, sharing unitStart and the list2 lock with the
     * organization waterfall.
     */
    ImageGridNextPageListener mImageGridUserNextPageListener = new ImageGridNextPageListener() {
        public boolean isNextPage() {
            return PhotoScreenCondition.getInstance().getOrder() != 0;
        }

        @Override
        public void getNextPageData(int startItem) {
            FlurryAgent.onEvent("照片墙获取更多");

            int onePagenum =  28;
            if(list2 != null){
                synchronized (list2) {
                    if (startItem + onePagenum >= list2.size()) {
                        try {
                            JSONObject json = OapComFactory.getInstance().getWeiBoCom().searchFlowerUserDesc(PhotoScreenCondition.getInstance().getDeptid(), unitStart,PhotoScreenCondition.getInstance().getGender(), COUNT);
                            if(json != null){
                                JSONArray result = JSONObjecthelper.getJSONArray(json, "result");
                                if(result != null){
                                    int length = result.length();
                                    unitStart += length;
                                    for (int i = 0; i < length; i++) {
                                        JSONObject child = JSONObjecthelper.getJSONObject(result, i);
                                        long mFlwUid = JSONObjecthelper.getLong(child, "uid");
                                        if(mFlwUid != 0){
                                            list2.add(mFlwUid);
                                        }
                                    }
                                }
                            }
                        } catch (HttpException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    };
    
    @Override
    protected void initComponent() {
    	
        // View lookups must finish before initData, which attaches the adapter to m_actvSearch.
        m_rlHeader 			= (RelativeLayout) findViewById(R.id.waterfall_layout_header);
        header_btn_left 	= (ImageView) findViewById(R.id.header_btn_left);
        m_btnSearch			= (Button) findViewById(R.id.header_btn_search);
        m_btnFilt			= (Button) findViewById(R.id.header_btn_filter);
        
        m_ivFiltAlready		= (ImageView) findViewById(R.id.header_iv_filt_Already);
        
        // Neither tab starts out showing search results.
        m_bFriendSearched	= false;
        m_bXYSearched		= false;
        
        m_rlSearch			= (RelativeLayout) findViewById(R.id.waterfall_layout_search);
        m_actvSearch		= (AutoCompleteTextView) findViewById(R.id.header_text_search);
        m_btnClearInput		= (Button) findViewById(R.id.header_btn_clear_input);
        m_btnSearchControl	= (Button) findViewById(R.id.header_btn_search_control);
        m_btnSwitchView		= (Button) findViewById(R.id.header_bt_switch_view);
        mContainer			= (ViewGroup) findViewById(R.id.container);
        // Keeps the drawing cache for the flip animation on the container.
        mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        
        // Builds the page views and title list that the adapters below need.
        initData();
        
        // Both adapters share mTitleList, so page i means the same tab in either pager.
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(mListViews,mTitleList);
        
        pager = (MyViewPager) findViewById(R.id.waterfall_layout_pager);
        gridPager = (MyViewPager) findViewById(R.id.waterfall_layout_grid_pager);
        pager.setAdapter(pagerAdapter);

        MainPagerAdapter pagerGridAdapter = new MainPagerAdapter(mListGridViews,mTitleList);
        gridPager.setAdapter(pagerGridAdapter);

        indicator = (TitlePageIndicatorExl) findViewById(R.id.waterfall_indicator);
        indicator.setViewPager(pager);
        indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);
        // Both indicators get handler so tab changes arrive as messages 0 and 1.
        indicator.setmHandler(handler);

        gridIndicator = (TitlePageIndicatorExl) findViewById(R.id.waterfall_indicator_grid);
        gridIndicator.setViewPager(gridPager);
        gridIndicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);
        gridIndicator.setmHandler(handler);
    }

    /**
     * 初始化布局
     */
    public void initData(){
    	
    	// Title order matches FIRST_VIEW = 0 (friends) and SECOND_VIEW = 1 (organization).
    	mTitleList = new ArrayList<String>();
        mTitleList.add(getString(R.string.friend));
        mTitleList.add(getString(R.string.organization));

        mListViews = new ArrayList<View>();
        mListGridViews = new ArrayList<View>();

        Display display = getWindowManager().getDefaultDisplay();
        int width =	display.getWidth();
        int hegiht = display.getHeight();

        // 照片墙使用屏幕宽高中较小的值
        mFirstView = new WaterFallLayout(this, ((width > hegiht)? hegiht: width),COLUMN, NOFRIENDDATA);
        mFirstView.setConditionUserList(friendCondition);
        mFirstView.setTag(FIRST_INTENT_TAG);
        mListViews.add(mFirstView);

        // Same smaller screen side as above, written another way: a 720 x 1280 screen gives 720
        // for both waterfalls.
        mSecondView = new WaterFallLayout(this, ((width <= hegiht)? width: hegiht),COLUMN, NOUNITDATA);
        mSecondView.setConditionUserList(unitCondition);
        mSecondView.setTag(SECOND_INTENT_TAG);
        mListViews.add(mSecondView);

        //第一个griview 数据
        mFirstGridView = new ImageGridView(this, width, NOFRIENDDATA);
        mFirstGridView.setTag(FIRST_GRID_INTENT_TAG);
        mListGridViews.add(mFirstGridView);

        //第二个griview 数据
        mSecondGridView = new ImageGridView(this, width, NOUNITDATA);
        mSecondGridView.setTag(SECOND_GRID_INTENT_TAG);
        mListGridViews.add(mSecondGridView);

        // Adapter starts with no items; the search listeners fill it through setStringArray.
        m_atAdapter = new AutoTextAdapater(this);
        m_actvSearch.setAdapter(m_atAdapter);

        // Each grid gets the paging listener for its own tab's list.
        mFirstGridView.setmListener(mImageGridFriendNextPageListener);
        mSecondGridView.setmListener(mImageGridUserNextPageListener);
    }

        
    /**
     * First half of the flip: rotates the container from start to end degrees about its centre
     * over 500 ms, accelerating. When it ends, DisplayNextView posts SwapViews, which shows the
     * waterfall for position 0 or the grid for 1 and rotates back.
     */
    private void applyRotation(int position, float start, float end) {
            // Find the center of the container
            final float centerX = mContainer.getWidth() / 2.0f;
            final float centerY = mContainer.getHeight() / 2.0f;
   
            // Create a new 3D rotation with the supplied parameter
            // The animation listener is used to trigger the next animation
            final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new DisplayNextView(position));
   
            mContainer.startAnimation(rotation);
        }
    /**
     * True while the tab shows search-result ids instead of its normal list; cleared when the tab
     * reloads after leaving search.
     */
    private boolean m_bFriendSearched;
    private boolean m_bXYSearched;
 
    @Override
    protected void initEvent() {
         // Waterfall and grid views get their listeners elsewhere; only header controls are wired
         // here.
         header_btn_left.setOnClickListener(this);
         m_btnSearch.setOnClickListener(this);
         m_btnFilt.setOnClickListener(this);
         m_actvSearch.addTextChangedListener(textWatcher);
         m_btnClearInput.setOnClickListener(this);
         m_btnSearchControl.setOnClickListener(this);
         m_btnSwitchView.setOnClickListener(this);
         // Tapping the triangle area runs the same display switch as the switch button.
         findViewById(R.id.header_layout_triangle).setOnClickListener(this);
    }


    /**
     * Clears the gender, order and unit change flags after a reload so later checks do not reload
     * again; the reset flag is left alone.
     */
    private void setChangedAfter() {
        PhotoScreenCondition.getInstance().setGenderChange(false);
        PhotoScreenCondition.getInstance().setOrderChanged(false);
        PhotoScreenCondition.getInstance().setUnitConditionChanage(false);
    }
    
    private void controlHeaderShown() {
    	// Default filter shows the search button; any other filter hides it and shows the filtered
    	// marker.
    	if (PhotoScreenCondition.getInstance().isDefaultCondition()) {
    		m_btnSearch.setVisibility(View.VISIBLE);
    		m_ivFiltAlready.setVisibility(View.GONE);
    	}
    	else {
    		m_btnSearch.setVisibility(View.GONE);
    		m_ivFiltAlready.setVisibility(View.VISIBLE);
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Lets an open filter dialog reload its controls after a returning activity.
        if(mBuilder !=null){
            mBuilder.initComponentValue();
        }
    }
    
	@Override
	protected void onDestroy() {
		if (null != mListViews) {
			// The cast holds because initData puts only WaterFallLayout views in mListViews; the
			// grid views are not destroyed here.
			for(View view : mListViews) {
				WaterFallLayout wf = (WaterFallLayout) view;
				wf.onDestroy();
			}
		}
		
		// Dismissing before destruction avoids leaking the dialog window.
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
     * Description:内部类
     */
    private final class DisplayNextView implements Animation.AnimationListener {
            /**
             * Display to show after the flip: 0 for waterfall, 1 for grid.
             */
            private final int mPosition;

            private DisplayNextView(int position) {
                    mPosition = position;
            }

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                    // Posting defers the swap until the animation callback has returned, running
                    // it on the UI thread.
                    mContainer.post(new SwapViews(mPosition));
            }

            public void onAnimationRepeat(Animation animation) {
            }
    }

    /**
     * Description:切换瀑布流与九宫格显示
     */
    private final class SwapViews implements Runnable {
            private final int mPosition;

            public SwapViews(int position) {
                    mPosition = position;
            }

            /**
             * Second half of the flip: swaps which pager and indicator are visible, then rotates
             * from 90 back to 0 degrees.
             */
            public void run() {
                    final float centerX = mContainer.getWidth() / 2.0f;
                    final float centerY = mContainer.getHeight() / 2.0f;
                    Rotate3dAnimation rotation;

                    if (mPosition == 0) {
                    	
                    	// Both pagers go to the current tab first so the shown display matches the
                    	// tab just used.
                    	pager.setCurrentItem(mCurrentItemId);
                    	gridPager.setCurrentItem(mCurrentItemId);
                    	
                    	indicator.setVisibility(View.VISIBLE);
                    	pager.setVisibility(View.VISIBLE);
                    	
                    	gridIndicator.setVisibility(View.GONE);
                    	gridPager.setVisibility(View.GONE);
                    	
                    	rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
                    	
                    } else {
                    	
                    	pager.setCurrentItem(mCurrentItemId);
                    	gridPager.setCurrentItem(mCurrentItemId);
                    	
                    	indicator.setVisibility(View.GONE);
                    	pager.setVisibility(View.GONE);
                    	
                    	gridIndicator.setVisibility(View.VISIBLE);
                    	gridPager.setVisibility(View.VISIBLE);
                    	
                    	rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
                    	
                    }

                    // Same 500 ms duration as the first half, decelerating into the final
                    // position.
                    rotation.setDuration(500);
                    rotation.setFillAfter(true);
                    rotation.setInterpolator(new DecelerateInterpolator());
                    mContainer.startAnimation(rotation);
            }
    }

    /**
     * Container that both flip halves rotate; set in initComponent.
     */
    protected ViewGroup mContainer;
    private Button m_btnSwitchView;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_left:
			finish();
			break;
		case R.id.header_layout_triangle:
		case R.id.header_bt_switch_view:
			// A hidden waterfall indicator means the grid is showing, so the flip goes to the
			// waterfall (0); otherwise to the grid (1).
			if (indicator.getVisibility() == View.GONE) {
				FlurryAgent.onEvent("照片墙瀑布流显示");
				applyRotation(0, 0, 90);
			}else{
				FlurryAgent.onEvent("照片墙九宫格显示");
                applyRotation(1, 0, 90);
			}
			break;
		case R.id.header_btn_clear_input:
			m_actvSearch.setText("");
			m_btnSearchControl.setText(getString(R.string.search_cancel));
			break;
		case R.id.header_btn_search:
			FlurryAgent.onEvent("照片墙查找");
			showSearchHeader();
			break;
		case R.id.header_btn_filter:
			FlurryAgent.onEvent("照片墙条件过滤");

			// A new dialog is built on each press with the current tab and handler, replacing the
			// previous mBuilder and mDialog.
			mBuilder = new PhotoScreenDialog(this,mCurrentItemId,handler);
	        mDialog = mBuilder.create();
	        mDialog.show();
	        break;
		case R.id.header_btn_search_control:
			String strNameToSearch = m_actvSearch.getText().toString();
			//set list
			if (null == strNameToSearch || strNameToSearch.length() == 0) {
				//not search
				showTitleHeader();
				if (mCurrentItemId == FIRST_VIEW && m_bFriendSearched) {
					if (null != mFirstView) {
						mFirstView.initWaterFall(true);
					}
					m_bFriendSearched = false;
				}
				else if (SECOND_VIEW == mCurrentItemId && m_bXYSearched) {
					if (null != mSecondView) {
						mSecondView.initWaterFall(true);
					}
					m_bXYSearched = false;
				}
				break;
			}
			else {
				if (mCurrentItemId == FIRST_VIEW) {
					// Applies the ids stored by the last completed search for this tab to both its
					// grid and waterfall; with none stored, a toast is shown instead.
					if (null != mFirstGridView && null != mListSearchedFriends && mListSearchedFriends.size() != 0) {
						mFirstGridView.setList(mListSearchedFriends);
						mFirstGridView.setSelection();
						mFirstView.setList(mListSearchedFriends);
						m_bFriendSearched = true;
					}
					else {
						//not search
						ToastUtils.display(this, R.string.noneuser);
					}
				}
				else {
					if (null != mSecondGridView && null != mListSearchedXY && mListSearchedXY.size() != 0) {
						mSecondGridView.setList(mListSearchedXY);
						mSecondGridView.setSelection();
						mSecondView.setList(mListSearchedXY);
						m_bXYSearched = true;
					
					}
					else {
						//not search
						ToastUtils.display(this, R.string.noneuser);	
					}
				}
			}
			break;
			
		default:
			break;
		}
	}
}
