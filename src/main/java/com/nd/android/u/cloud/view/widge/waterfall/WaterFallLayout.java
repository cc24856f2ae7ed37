/*
 * Shows user entries in several columns, adds a page at a time as the user scrolls, and frees or
 * reloads images as rows move away from or toward the viewport. A page load starts in
 * refreshWaterFlow. RefreshTask reports an offset to the ConditionUserList listener and builds and
 * measures one FlowView per user id into resultList on the background thread. myTaskListener then
 * appends each view to the currently shortest column on the UI thread. Per-column index arrays and
 * mPinMark record each row's bottom offset, which the scroll callbacks and refresh use to pick
 * rows to recycle or reload. addEndFlag lets only one page load run at a time, and setList or
 * initWaterFall reset column state through clear before loading again.
 */
package com.nd.android.u.cloud.view.widge.waterfall;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class WaterFallLayout extends LinearLayout{

	private static final String TAG = "WaterFallLayout";
	
    
    private int mColumnCount = 3;       // 瀑布流图像列数
    private int mPageCount = 15;       // 每页数量
    private int mCurrentPage = -1;      // 当前页，-1表示还未初始化
    private int mLoadedCount = 0;       // 当前已经加载图像数

    private int mColumnHeights[];  //各列当前高度
    private int mLineIndex[];    //每列行索引
    private int mBottomIndex[];    //各列中当前可视最底部有效内容索引
    private int mTopIndex[];    //各列中当前可视最顶部有效内容索引
    /**
     * One map per column from row index to that column's accumulated height just after the row,
     * i.e. the row's bottom offset; filled by addFlowView and read when deciding which rows lie
     * within two screen heights of the scroll position.
     */
    private HashMap<Integer, Integer>[] mPinMark = null;
    
    
    protected GenericTask mLoadTask;
    protected GenericTask mRefreshTask;
    protected GenericTask mInitTask;
    
    /**
     * Scroll top offset last reported to onAutoScroll; refresh measures distances from it.
     */
    private int endt;
    /**
     * Height of the scroll view, captured on the first scroll callback where it measures nonzero;
     * 0 until then.
     */
    private int scrollHeight;

    private Context mContext;
    /**
     * Passed to every FlowView; its handleMessage does nothing, so any message sent to it is
     * dropped.
     */
    private Handler handler;
    private Vector<FlowView> resultList = new Vector<FlowView>();		//待添加的图片视图
    
    private Vector<LinearLayout> waterfallItems;		// 各列容器

    private String mPromptStr;

    private int itemWidth;
    
    private LinearLayout footLayout;

    private LinearLayout waterfallContainer;
    
    private LazyScrollView waterfallScroll;
    private Handler parentHandler;
    
    /**
     * When true, the next RefreshTask shows the footer; scroll-triggered loads set it and
     * onPostExecute clears it, so loads started by setList or the init path run without the
     * footer.
     */
    private boolean showFootLayoutDisplay = false;

    
    /**
     * True while no page load is in flight; refreshWaterFlow clears it and myTaskListener sets it
     * back, which also makes onBottom ignore repeated bottom hits during a load.
     */
    private boolean addEndFlag = true;

    
    private ConditionUserList mConditionUserListListener;
    private int total = -1;		//用户总数
    
    /**
     * When true, onBottom requests another page even after every known id has been added.
     */
    private boolean isOuterRefresh = false;
    
    private ArrayList<Long> userList;
    private TextView promptTextView;	//显示提示文字
    private ViewGroup promptLayout;		//提示文字布局

    private LinearLayout refreshLayout;	//刷新中布局
    
    /**
     * Set by clear(true) and reset just before a new load starts; while true, myTaskListener
     * discards finished views, so a page built before a reset never reaches the new columns.
     */
    private boolean isClean = false;

    /**
     * Set by setList while a page load is running. myTaskListener then starts the new list.
     */
    private boolean restartPending = false;

    /**
     * Inflates the layout into itself, then splits the width evenly: 720 px over 3 columns gives
     * itemWidth 240, and each FlowView later gets 230 to fit the 5 px padding on both sides of its
     * column.
     */
    public WaterFallLayout(Context context, int width, int columnCount, String promptStr) {
    	super(context);
        mContext = context;
        mColumnCount = columnCount;
        mPromptStr = promptStr;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.waterfall_layout, this, true);
        itemWidth = width / columnCount ;
        this.mColumnHeights = new int[this.mColumnCount];
        this.mLineIndex = new int[this.mColumnCount];
        this.mBottomIndex = new int[this.mColumnCount];
        this.mTopIndex = new int[this.mColumnCount];
        mPinMark = new HashMap[this.mColumnCount];
        for (int i = 0; i < this.mColumnCount; ++i) 
        {   	
        	// Row indices start at -1 so the first addFlowView in a column makes row 0; mTopIndex
        	// stays 0.
        	this.mLineIndex[i] = -1;
        	this.mBottomIndex[i] = -1;
        	this.mPinMark[i] = new HashMap<Integer, Integer>();
          }
        for (int i = 0; i < columnCount; ++i) {
        	this.mLineIndex[i] = -1;
        	this.mBottomIndex[i] = -1;
        	this.mPinMark[i] = new HashMap<Integer, Integer>();
        }            
        // initComponent must run first because initLayout adds the columns to waterfallContainer,
        // which initComponent looks up.
        initComponent();
        initLayout();
        promptTextView.setText(mPromptStr);
        this.setOnTouchListener(onTouchListener);
    }
    
    /**
	 * 刷新瀑布流界面时，重新加载可视范围附近的图片
	 * */
	public void refresh()
	{
		//清除图片加载器缓存中的图片url列表。
		OapApplication.getmProfileHeadImageCacheManager().clearUrls();
		// For each column, walks rows from just below the bottom tracked row up to just above the
		// top tracked row, loading images whose bottom offset is less than two screen heights past
		// endt.
		for(int j=0; j<mColumnCount; j++)
		{
			// Clamped to mLineIndex so the walk never starts past the last existing row.
			int bottomIndex = Math.min(this.mBottomIndex[j]+1, this.mLineIndex[j]);
			int topIndex = Math.max(this.mTopIndex[j]-1, 0);
			boolean hasFirst = false;
			// The loop goes past topIndex while hasFirst is set and stops at the first row index
			// that has no pin mark, such as -1.
			for(int k=bottomIndex; k>=topIndex || hasFirst; )
			{
				hasFirst = false;
				if(!mPinMark[j].containsKey(k))
				{
					break;
				}
				int spt = mPinMark[j].get(k);
				//如果当前界面的离底部距离小于屏幕高度的2个多屏
				if(spt < endt+scrollHeight*2){
					FlowView imageView = (FlowView) waterfallItems.get(j).getChildAt(k);
					if(imageView != null)
					{
						imageView.loadImage();
					}
				}
				// Example with topIndex 3 and endt 1000: after row 3 is checked k becomes 2, and
				// if row 3 ends at 1200 (> 1000) row 2 is still visited; the walk goes on upward
				// while each visited row ends below 1000.
				if(--k <= topIndex && spt > endt){
					hasFirst = true;
				}
			}
		}
	}
    
    private ImageGridView.OnHeaderScrollListener mOnHeaderScrollListener;
    
    public void setOnHeaderScrollListener(ImageGridView.OnHeaderScrollListener mOnHeaderScrollListener)
    {
    	this.mOnHeaderScrollListener = mOnHeaderScrollListener;
    }
     
     /**
      * Only clear(true) does anything: it resets paging and all per-column tracking, rebuilds
      * empty columns, hides the footer and sets isClean so a page still loading is discarded.
      */
     public void clear(boolean isClean)
     {
    	 if(isClean)
    	 {
    		 this.isClean = true;
    		 this.mCurrentPage = -1;
    		 this.mLoadedCount = 0;
    		 this.mColumnHeights = new int[this.mColumnCount];
    		 this.mLineIndex = new int[this.mColumnCount];
    		 this.mBottomIndex = new int[this.mColumnCount];
    		 this.mTopIndex = new int[this.mColumnCount];
    		 this.mPinMark = new HashMap[this.mColumnCount];
    		 for (int i = 0; i < this.mColumnCount; i++) 
    		 {
    			 this.mLineIndex[i] = -1;
    			 this.mBottomIndex[i] = -1;
    			 this.mPinMark[i] = new HashMap<Integer, Integer>();
    		 }
 		    // Rebuilt in step with the container so waterfallItems.get(i) and the i-th column on
 		    // screen stay the same view.
 		    waterfallItems.removeAllElements();
    		 
    		// 清除所有列    		    		    		
    		waterfallContainer.removeAllViews();   
    		for (int i = 0; i < mColumnCount; i++) {
                LinearLayout itemLayout = new LinearLayout(mContext);
                LayoutParams itemParam = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
                itemLayout.setPadding(5, 5, 5, 5);
                itemLayout.setOrientation(LinearLayout.VERTICAL);
                itemLayout.setLayoutParams(itemParam);
                
                //保存列表的实例
                waterfallItems.add(itemLayout);               
                //添加列
                waterfallContainer.addView(itemLayout);
            }
    		 footLayout.setVisibility(View.GONE);		
    	 }
     }
     /**
      * 设置父类Handler
      * */   
    public void setParentHandler(Handler parentHandler)
    {	
    	this.parentHandler = parentHandler;
    }

    /**
     * Looks up the views from waterfall_layout that the other methods use; the footer starts
     * hidden.
     */
    protected void initComponent() {	
        footLayout = (LinearLayout) findViewById(R.id.waterflow_foot_layout);    
        waterfallContainer = (LinearLayout) findViewById(R.id.waterfall_container);
        waterfallScroll = (LazyScrollView) findViewById(R.id.waterfall_scroll);
        refreshLayout = (LinearLayout) findViewById(R.id.waterfall_layout_refresh);
        promptTextView = (TextView) findViewById(R.id.waterfall_text_prompt);
        promptLayout = (ViewGroup) findViewById(R.id.waterfall_layout_prompt);
        footLayout.setVisibility(View.GONE);
        waterfallScroll.getView();
    }
     /**
      * 设置滚动监听，滚动到接近底部时加载下一页，并初始化各列
      * */
     private void initLayout() {	    	
    	 // Reaching the top shows the header and any scroll hides it; both reaching the bottom and
    	 // scrolling down near the end request the next page.
    	 waterfallScroll.setOnScrollListener(new LazyScrollView.OnScrollListener() {
	
 			@Override
 			public void onTop() {
 				if(mOnHeaderScrollListener != null)
 				{
 					mOnHeaderScrollListener.showHeader();
 				}
 			}
 			@Override
 			public void onScroll() {
 				
 				if(mOnHeaderScrollListener != null)
 				{
 					mOnHeaderScrollListener.hideHeader();
 				}
 			}
 			@Override
 			public void onBottom() {
 				//为了对连续快速滑动时的保护（此种情况下，会因为上次刷新没完成导致发生再次刷新，到达最底部的阀值
 				if(!addEndFlag){
 					return;
 				}
 				// Nothing loads before a list has been set.
 				if(userList != null){
 				// Stops once mLoadedCount, the index of the last added id, reaches the end of both
 				// the list and total: with 40 ids and total 40 it stops once index 39 is added.
 				// With total left at -1 only the list size counts.
 				if(!isOuterRefresh && mLoadedCount >= userList.size() -1 && mLoadedCount >= total - 1){
 					return;
 				}
 				showFootLayoutDisplay = true;
 				refreshWaterFlow();
 			}
 			}	
 			@Override
 			public void onAutoScroll(int l, int t, int oldl, int oldt) {
 				//查看top时，自动显示头部
 				if(t == 0)
 				{
 					if(mOnHeaderScrollListener != null)
 					{
 						mOnHeaderScrollListener.showHeader();
 					}
 				}

 				reLoadAndRecycleFlowView(t,oldt);
 				// Stored for refresh, which has no scroll offset of its own.
 				endt = t;
 				
 				if(userList != null){
 				if(mLoadedCount >= userList.size() -1 && mLoadedCount >= total - 1){
 					return;
 				}
            	// On downward scrolls, a page is requested once at most one viewport height of
            	// content remains below the visible area: content 5000, viewport 800, scrollY 3500
            	// gives 3500+1600 = 5100 ≥ 5000.
            	if(t > oldt)
            	{
            		if(waterfallScroll != null && waterfallScroll.getChildAt(0) != null && waterfallScroll.getChildAt(0).getMeasuredHeight() <= waterfallScroll.getScrollY()+waterfallScroll.getHeight()*2)
            		{
            			showFootLayoutDisplay = true;
                        refreshWaterFlow();
            		}  		
            	}
 				}
 			}
         });
        
        handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				
			}
		};
		
        waterfallItems = new Vector<LinearLayout>();
        
        // 初始化列
        for (int i = 0; i < mColumnCount; i++) {
            LinearLayout itemLayout = new LinearLayout(mContext);
            LayoutParams itemParam = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
            itemLayout.setPadding(5, 5, 5, 5);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setLayoutParams(itemParam);
            
            //保存列表的实例
            waterfallItems.add(itemLayout);           
            //添加列
            waterfallContainer.addView(itemLayout);
        }
     }
     
     /**
      * Pairs a new and old scroll offset as longs.
      */
     class Coordinate
     {
    	 long t;
    	 long oldt;
    	 
    	 public Coordinate(int t, int oldt)
    	 {
    		 this.t = t;
    		 this.oldt = oldt;
    	 }
     }
     
     /**
      * Steps from oldt toward t in 200 px increments. At each step and for each column, it
      * recycles at most one row leaving the two-screen window, reloads at most one row entering
      * it, and moves mTopIndex and mBottomIndex by one. A jump from 0 to 1000 visits 1000, 800,
      * 600, 400 and 200.
      */
     private void reLoadAndRecycleFlowView(long t, long oldt)
     {
    	 if(scrollHeight == 0)
			{
				scrollHeight = waterfallScroll.getMeasuredHeight();
			}
    	 if(t > oldt)
    	 {
    		 
    		 for(long ot = t; ot > oldt; ot -= 200)//滚动轴向下滚动
    		 {
    			 // Downward steps within the first screen height do nothing; with scrollHeight 800
    			 // the jump above acts only at 1000.
    			 if(ot > scrollHeight){
	    			 for(int j = 0; j<mColumnCount; j++)
	    			 {
	    				 // Clamped so an empty column (index -1) is read as row 0.
	    				 int bottomIndex = Math.min(this.mBottomIndex[j], this.mLineIndex[j]);
	    				 bottomIndex = bottomIndex < 0 ? 0 : bottomIndex;
	    				 // A column without that row ends the whole pass, leaving later columns
	    				 // and steps untouched.
	    				 if(!mPinMark[j].containsKey(bottomIndex))
							{
								return;
							}
	    				 //如果当前顶部位置距屏幕顶部距离大于屏幕高度的2倍，则回收
	    				 if(this.mPinMark[j].get(this.mTopIndex[j])<ot-scrollHeight*2)
	    				 {
		    				 // Reached once the top row ends more than two screen heights above
		    				 // the step offset: with scrollHeight 800 at offset 2000, a top row
		    				 // ending at 300 (< 400) is freed. The top index never passes the
		    				 // bottom index.
		    				 FlowView imageView = (FlowView) waterfallItems.get(j).getChildAt(this.mTopIndex[j]);
		    				 imageView.recycle();
		    				 if(this.mTopIndex[j]<this.mBottomIndex[j])
		    						 this.mTopIndex[j]++;
	    				 }
	    				 //如果当前底部位置距屏幕底部距离加上屏幕高度的2倍小于滚动条高度，则加载
	    				 if(this.mPinMark[j].get(bottomIndex)<(scrollHeight*2+ot))
	    				 {
	    					 // Reached while the bottom row ends less than two screen heights
	    					 // below the step offset (before 3600 in the same example); the bottom
	    					 // index then moves down one row, but not past the last row.
	    					 FlowView imageView = (FlowView) waterfallItems.get(j).getChildAt(bottomIndex);
		    				 imageView.reLoadImage();
		    				 if(this.mBottomIndex[j]<this.mLineIndex[j])
		    					 this.mBottomIndex[j]++;
	    				 } 
	    			 }
    			 }
    		 }
    	 }
    	 else if( t < oldt)
    	 {
    		 // Upward steps from t toward oldt, applying the same window in the other direction.
    		 for(long ot = t; ot < oldt; ot += 200)//滚动轴向上滚动
    		 {
    			 for(int j = 0; j<mColumnCount; j++)
    			 {
    				 LinearLayout columnView = waterfallItems.get(j);
    				 int topIndex = Math.max(this.mTopIndex[j], 0);
    				 // As above, a column without a pin mark at its bottom index ends the whole
    				 // pass.
    				 if(!mPinMark[j].containsKey(this.mBottomIndex[j]))
    					{
    						return;
    					}
    				 //如果当前底部位置距屏幕底部距离大于屏幕高度的2倍，则回收
    				 if( this.mPinMark[j].get(this.mBottomIndex[j])>=(scrollHeight*2+ot))
    				 {
	    				 // The bottom row is freed once it ends two screen heights or more below
	    				 // the step offset; the bottom index moves up but not below 0.
	    				 FlowView imageView = (FlowView) columnView.getChildAt(this.mBottomIndex[j]);
	    				 imageView.recycle();
	    				 if(this.mBottomIndex[j]>0)
	    					 this.mBottomIndex[j]--;
    				 }
    				 //如果当前顶部位置距屏幕顶部距离小于屏幕高度的2倍，则加载
    				 if(this.mPinMark[j].get(topIndex) >= ot - scrollHeight*2)
    				 {
    					 // The top row is reloaded while it ends no more than two screen heights
    					 // above the step offset; the top index then moves up one row, stopping at
    					 // 0.
    					 FlowView imageView = (FlowView) columnView.getChildAt(topIndex);
    					 imageView.reLoadImage();
    					 if(this.mTopIndex[j]>0)
    						 this.mTopIndex[j]--;
    				 }
    			 } 
    		 }
    	 }
     }
     
     /**
      * 刷新下一页内容
      * */
     public void refreshWaterFlow() {
         // A running task or a cleared addEndFlag makes this call a no-op, and addEndFlag stays
         // false until myTaskListener runs.
         if ((mRefreshTask == null || mRefreshTask.getStatus() != AsyncTask.Status.RUNNING) && addEndFlag) {
        	 addEndFlag = false;
             mRefreshTask = new RefreshTask();
             mRefreshTask.setListener(myTaskListener);
             TaskParams params = new TaskParams();             
             
             mRefreshTask.execute(params);
         }
     }

     //刷新页面
     public class RefreshTask extends GenericTask {

         @Override
         protected void onPreExecute() {
        	 if(showFootLayoutDisplay)
        	 {
        		 footLayout.setVisibility(View.VISIBLE);
        	 }
        	 
        	 // Column heights are re-read from the laid-out columns before each page, so
        	 // addFlowView stacks new rows on the real heights, padding included.
        	 for (int i = 0; i < mColumnHeights.length; i++){
                 mColumnHeights[i] = waterfallItems.get(i).getMeasuredHeight();
              }
             super.onPreExecute();
         }

         @Override
         public TaskResult _doInBackground(TaskParams... params) {  
        	 if(mConditionUserListListener!=null)
        	 {
        		 // Computed before addItemToContainer advances mCurrentPage, so right after a
        		 // clear it is -1 × 15.
        		 mConditionUserListListener.onNextPageExecute(mCurrentPage * mPageCount);  
        	 }
        	 // Builds views into resultList on the background thread; myTaskListener places them
        	 // in columns later.
        	 addItemToContainer(mPageCount);
             return TaskResult.OK;
         }
     }
     
     /**
      * Always clears first, so earlier rows vanish and isClean drops a page still loading.
      */
     public void setList(ArrayList<Long> userList){
    	 clear(true);
    	 this.userList = userList;
    	 // A null or empty list shows the prompt instead of loading.
    	 if(userList == null || (userList != null && userList.size() == 0)){
    		 promptLayout.setVisibility(View.VISIBLE);
    		 refreshLayout.setVisibility(View.GONE);
    	 }else if(!addEndFlag){
    		 // A page load is still running; its onPostExecute starts this list.
    		 restartPending = true;
    	 }else{
    		 // Cleared so myTaskListener keeps the new page.
    		 isClean = false;
    	     refreshWaterFlow();
    	 }
    	 
     }

     /**
      * Skipped while an InitTask runs; otherwise clears (only when isClean is true) and fetches
      * the list before the first page.
      */
     public void initWaterFall(boolean isClean) {
         if ((mInitTask == null || mInitTask.getStatus() != AsyncTask.Status.RUNNING)) {
        	 clear(isClean);
        	 mInitTask = new InitTask();
        	 mInitTask.setListener(mInitTaskListener);
             TaskParams params = new TaskParams();             
             
             mInitTask.execute(params);
         }
     }
     
     //初始化数据
     public class InitTask extends GenericTask {

         @Override
         protected void onPreExecute() {
        	super.onPreExecute();
        	refreshLayout.setVisibility(View.VISIBLE);
     		promptLayout.setVisibility(View.GONE);
         }

         @Override
         public TaskResult _doInBackground(TaskParams... params) {  
        	 if(mConditionUserListListener!=null)
        	 {
        		 // Replaces userList from the background thread; mInitTaskListener reads it after
        		 // the task ends.
        		 userList = mConditionUserListListener.initData();
        	 }
        	
             return TaskResult.OK;
         }
     }
     
     public void setConditionUserList(ConditionUserList mConditionUserList)
     {
    	 this.mConditionUserListListener = mConditionUserList;
     }

     /**
      * 添加图像
      * */
     private void addItemToContainer(int pageCount) {
         // mCurrentPage starts at -1, so the first call loads page 0.
         mCurrentPage++;
         // Example: page 2 with pageCount 15 covers indices 30 to 44.
         int t = mCurrentPage * pageCount;
         // Works on a copy, so later changes to userList cannot shift indices mid-page.
         ArrayList<Long> userListTemp = new ArrayList<Long>(userList);
         int imageCount = userListTemp.size();    
         
         // When the list holds fewer ids than total and this page reaches its end, initData
         // supplies a longer list first: 30 ids, total 100, page 1 (15 × 2 = 30 ≥ 30) triggers a
         // refetch.
         if((imageCount < total)&&((mCurrentPage + 1) * pageCount >= imageCount))
         {
             if(mConditionUserListListener!=null)
             {
            	 userList = mConditionUserListListener.initData();
            	 userListTemp = new ArrayList<Long>(userList);
            	 imageCount = userListTemp.size();
             }
         }
         
         // Stops at the list end, so a short last page adds fewer items and a page past the end
         // adds none.
         for (int i = t; i < (mCurrentPage + 1) * pageCount && i < imageCount; i++) {
            long uid = userListTemp.get(i);
             
             addImage(uid, i);
             
             // Holds the index of the last id added, not a count: after the first page of 15 it is
             // 14.
             mLoadedCount = i;
         }
         int imageSize =mLoadedCount;
     }

     /**
      * 添加图像到某列中
      * */
     private void addImage(long uid, int id) {

    	 // Views are narrower than the column by its 10 px of horizontal padding.
    	 FlowView flowView = new FlowView(mContext, itemWidth-10);
         // The id is the user's index in the list.
         flowView.setId(id);
         
         FlowTag flowTag = new FlowTag();
         flowTag.setFlowId(id);
         flowTag.setUid(uid);
         flowTag.setItemWidth(itemWidth-10);
         flowView.setFlowTag(flowTag);
         flowView.setViewHandler(handler);
         if(flowView.getLayoutParams() != null)
        	 flowView.getLayoutParams().width = itemWidth-10;
         else{
        	 LayoutParams lp = new LayoutParams(itemWidth-10, LayoutParams.WRAP_CONTENT);
        	 flowView.setLayoutParams(lp);
         }
         // Measured with unspecified bounds so addFlowView can read a height before the view is
         // placed.
         flowView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
         // Queued for myTaskListener, which drains resultList on the UI thread.
         resultList.add(flowView);
         
     }

    public void addFlowView(FlowView item)
    {
    	// Picks the shortest column so the columns grow evenly.
    	int columnIndex = getMinHeight();
    	waterfallItems.get(columnIndex).addView(item);
    	int height = item.getMeasuredHeight();
    	 //记录当前底行索引，操作成功后即自增
        this.mLineIndex[columnIndex] += 1;  
        // mLineIndex starts at -1, so the first row in a column is 0.
        item.setRowIndex(mLineIndex[columnIndex]);
        item.setColumnIndex(columnIndex);
        // Example: with heights {300, 200, 250}, an item 120 tall goes to column 1, which becomes
        // 320, and mPinMark[1] maps the new row to 320.
        this.mColumnHeights[columnIndex] = this.mColumnHeights[columnIndex] + height;
        //此处需注意索引顺序，要保证mColumnHeights数组的应用顺序与mPinMark中的列表索引一致
        this.mPinMark[columnIndex].put(this.mLineIndex[columnIndex], this.mColumnHeights[columnIndex]);
    	// The newest row is inside the loaded window, so the bottom index tracks it.
    	this.mBottomIndex[columnIndex] = this.mLineIndex[columnIndex];
    	item.loadImage();
    }
     
     /**
      * Returns the first column with the smallest height, so ties go to the lowest index: {120,
      * 80, 80} gives 1.
      */
     private int getMinHeight()
     {
     	int index = 0;
     	int size = this.mColumnHeights.length;
     	for(int i=0;i<size;i++)
     	{
     		if(this.mColumnHeights[i]<this.mColumnHeights[index])
     		{
     			index = i;
     		}
     	}
     	return index;
     }
     
     public TaskListener myTaskListener = new TaskAdapter(){
        @Override
        public void onPostExecute(GenericTask task, com.nd.android.u.task.TaskResult result){
        	footLayout.setVisibility(View.GONE);
        	showFootLayoutDisplay = false;
        	// Locks resultList while draining it, since the background task fills it.
        	synchronized (resultList) 
            {
	            if(TaskResult.OK == result && resultList!=null && resultList.size()>0){
	            	for(int i=0;i<resultList.size();i++)
	            	{
	            		FlowView item = resultList.get(i);
	            		// Views built before a clear(true) are dropped.
	            		if(!isClean)
	            			addFlowView(item);
	            	}
	            	
	            	
	            }
	            if(resultList != null){
	            	resultList.clear();
	            }
	            // Set before any restart so setList can start the pending list.
	            addEndFlag = true;
            } 
            if(restartPending){
            	restartPending = false;
            	// This task still reports RUNNING until onPostExecute returns, which would keep
            	// refreshWaterFlow from starting the new list.
            	mRefreshTask = null;
            	setList(userList);
            	return;
            }
            // Hides the loading layout shown by InitTask once a page arrives.
            if(refreshLayout.getVisibility() == View.VISIBLE){
           	    refreshLayout.setVisibility(View.GONE);
            }
            // A list that is still null or empty shows the no-data text in the prompt.
            if(userList == null || (userList != null && userList.size() == 0)){
            	promptTextView.setText(com.nd.android.u.oap.sass.R.string.no_data_now);
            	promptLayout.setVisibility(View.VISIBLE);
            }else{
            	promptLayout.setVisibility(View.GONE);
            }
        }
    };
    
    /**
     * Starts the first page once InitTask has fetched the list, or shows the prompt if the list is
     * null or empty.
     */
    public TaskListener mInitTaskListener = new TaskAdapter(){
        
            
            @Override
            public void onPostExecute(GenericTask task, com.nd.android.u.task.TaskResult result){   
            	
        	  
                if(userList == null || (userList != null && userList.size() == 0)){
                
                	promptLayout.setVisibility(View.VISIBLE);
                	refreshLayout.setVisibility(View.GONE);
                }else{
                	// Cleared before loading so myTaskListener keeps the new page.
                	isClean = false;
                	refreshWaterFlow();
                }
            }
        };
        
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touches to normal view handling.
				return false;
			}
        	
        };
    

      /**
       * 释放资源
       *
       */
      public void onDestroy() {
         // Cancels each task that is still running; cancel(true) may interrupt its background
         // thread.
         if (mRefreshTask != null
              && mRefreshTask.getStatus() == AsyncTask.Status.RUNNING) {
             mRefreshTask.cancel(true);
         }
         if (mLoadTask != null
              && mLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
	          mLoadTask.cancel(true);
         }
         if (mInitTask != null
              && mInitTask.getStatus() == AsyncTask.Status.RUNNING) {
	         mInitTask.cancel(true);
        }
      }

	/**
	 * Full user count. At -1 it triggers no refetch in addItemToContainer and does not hold back
	 * the end-of-list checks.
	 */
	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<Long> getUserList() {
		return userList;
	}

	public void setUserList(ArrayList<Long> userList) {
		this.userList = userList;
	}

	public int getPageCount() {
		return this.mPageCount;
	}
	
	public int getCurrentPage()
	{
		return this.mCurrentPage;
	}

	public boolean isOuterRefresh() {
		return isOuterRefresh;
	}

	public void setOuterRefresh(boolean isOuterRefresh) {
		this.isOuterRefresh = isOuterRefresh;
	}
     
}
