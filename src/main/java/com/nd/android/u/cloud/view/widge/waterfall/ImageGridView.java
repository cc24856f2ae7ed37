/*
 * Shows a grid of user faces for a list of Long values, or a prompt text when the list is empty.
 * The adapter reveals the list 40 items at a time. The scroll listener records the visible range
 * and, when scrolling stops with the last loaded item in view, either runs NextPageTask, which
 * reports to the paging listener, or adds a page directly. While the user drags, new cells get a
 * default face instead of loading images, and pending head-image URLs are cleared. A header
 * listener is told to show or hide based on whether the grid is at the top, and tapping a cell
 * opens that user's profile.
 */
package com.nd.android.u.cloud.view.widge.waterfall;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.FlurryConst;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.image.HeadImageCache;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;

public class ImageGridView extends LinearLayout implements AdapterView.OnItemClickListener
{
    private Context mContext;
    private GridView mGridView;
    private TextView pormptTextView;
    private LinearLayout mPromptLayout;
    private ImageAdapter mAdapter;
    /**
     * First visible position and one past the last visible position, updated on every onScroll.
     * They drive the header logic and the last-item paging test.
     */
    private int startIndex = 0;
    private int endIndex = 0;
    private ImageGridNextPageListener mListener;
    
    /**
     * 0 when images may load, 1 from the start of a touch drag until scrolling goes idle. A fling
     * leaves it unchanged.
     */
    private int scrollerStatus = 0;
    
    /**
     * Total width used to size each face cell to a quarter of the width minus 10.
     */
    private int mWidth;
    
    protected GenericTask mNextPageTask;
    protected TaskListener mNextPageTaskListener = new TaskAdapter()
    {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            if (mListener != null)
            {
                // endIndex is read when the task finishes, not when it started, so it reflects the
                // latest scroll position.
                mListener.getNextPageData(endIndex);
            }
        }
    };
    
    /**
     * Lets the host show or hide a header above the grid as the grid scrolls.
     */
    public interface OnHeaderScrollListener 
    {
    	void startScroll();
    	
    	void hideHeader();
     
		void showHeader();
    }
    
    private OnHeaderScrollListener mOnGridViewScrollListener;
    
    public ImageGridView(Context context, int width,String promptTitle)
    {
        super(context);
        mContext = context;
        initView(promptTitle);
        scrollerStatus = 0;
        // mWidth is read only when getView builds new cells, so setting it after initView still
        // reaches the adapter.
        mWidth = width;
    }
    
	public void initView(String promptTitle)
    {
        LayoutInflater.from(mContext).inflate(R.layout.image_grid_layout, this, true);
        mPromptLayout = (LinearLayout)findViewById(R.id.image_grid_layout_prompt);
        mGridView = (GridView)findViewById(R.id.image_grid_layout);
        pormptTextView = (TextView)findViewById(R.id.image_grid_prompt_text);
        mAdapter =  new ImageAdapter();
        mGridView.setAdapter(mAdapter);
        pormptTextView.setText(promptTitle);
        initEvent();
    }
   
    /**
     * Jumps back to the top, and only when there is at least one item to select.
     */
    public void setSelection() {
    	if(mGridView !=null && mAdapter !=null && mAdapter.getCount()>0) {
    		mGridView.setSelection(0);
    	}
    }
    
	public void setOnGridViewScrollListener(
			OnHeaderScrollListener onGridViewScrollListener) {
		this.mOnGridViewScrollListener = onGridViewScrollListener;
	}

	public void initEvent()
    {
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                switch (scrollState)
                {
                    case SCROLL_STATE_IDLE:
                    	// The header reappears on idle only when the first item is visible.
                    	if (mOnGridViewScrollListener != null && startIndex == 0) {
                    		mOnGridViewScrollListener.showHeader();
                    	}
                        
                        scrollerStatus = 0;
                        if(mAdapter!=null)
                        {
                            // Rebinding all visible cells loads the faces that were skipped while
                            // dragging.
                            mAdapter.notifyDataSetChanged();
                            if(mListener!=null &&mListener.isNextPage())
                            {
                                nextPage();
                            }
                            else
                            {
                                // Without a paging listener, a page is added once the last loaded
                                // item is visible; for example, with 40 loaded and endIndex 40,
                                // the count grows to 80 or to the list size.
                                if(endIndex>=mAdapter.getCount())
                                {
                                    mAdapter.addPage();
                                }
                            }
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                    	// Switches getView to default faces and drops queued head-image URLs so a
                    	// fast drag does not start downloads for cells already scrolled past.
                    	scrollerStatus = 1;
                        OapApplication.getmProfileHeadImageCacheManager().clearUrls();
                        break;
                    case SCROLL_STATE_FLING:
                    	// During a fling the header shows only at the top and hides everywhere
                    	// else.
                    	if (mOnGridViewScrollListener != null) {
                    		if (startIndex == 0) mOnGridViewScrollListener.showHeader();
							else mOnGridViewScrollListener.hideHeader();
                    	}
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                startIndex = firstVisibleItem;
                endIndex = firstVisibleItem + visibleItemCount;
            }
        });
    }
    
    /**
     * A null or empty list shows the prompt and hides the grid without touching the adapter. A
     * non-empty list resets the adapter to its first page and re-enables image loading.
     */
    public void setList(ArrayList<Long> list)
    {
        if(mAdapter != null && list != null && list.size() != 0)
        {
            mAdapter.setList(list);
            mPromptLayout.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            scrollerStatus = 0;
            mAdapter.notifyDataSetChanged();
        }
        else
        {
            mPromptLayout.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        }
    }
    
    public void refresh()
    {
        if(mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    class ImageAdapter extends BaseAdapter
    {
        /**
         * Number of items revealed per page.
         */
        private final int PAGESIZE = 40;
        private int pageNo = 0;
        
        ArrayList<Long> list;
        
        public void setList(ArrayList<Long> list)
        {
            this.list = list;
            pageNo = 0;
        }
        
        public void initValue()
        {
            pageNo = 0;
        }
        
        public void addPage()
        {
            pageNo ++;
        }

        // only the pages loaded so far are shown
        @Override
        public int getCount()
        {
            // For example, a list of 100 gives 40 at page 0, 80 at page 1, and 100 at page 2,
            // because 120 would exceed the list. A null list gives 0.
            int pageCount = 0;
            if(list != null)
            {
                if((pageNo + 1) * PAGESIZE <= list.size())
                {
                    pageCount = (pageNo + 1) * PAGESIZE;
                }
                else
                {
                    pageCount = list.size();
                }
            }
            return pageCount;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns null for a null list or an out-of-range position, which onItemClick checks
            // for.
            return (list != null && position < list.size()) ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled rows reuse the Holder stored as the view's tag, so views are looked up and
            // sized only when a row is first inflated.
            Holder holder = null;
            if(convertView != null)
            {
                holder = (Holder)convertView.getTag();
            }
            else
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.image_grid_item, null);
                holder = new Holder();
                holder.mFaceImageView = (ImageView)convertView.findViewById(R.id.image_grid_item_img_face);
                holder.nameText = (TextView)convertView.findViewById(R.id.image_grid_item_text_name);
                holder.mMaskImageView = (ImageView)convertView.findViewById(R.id.image_grid_item_img_mask);
                RelativeLayout.LayoutParams lp =(RelativeLayout.LayoutParams) holder.mFaceImageView.getLayoutParams();
                // Each face is a square a quarter of the width minus 10; for example, mWidth 480
                // gives 110 by 110. When mWidth is 0, the layout's own size is kept.
                if(lp!=null && mWidth !=0)
                {
                    lp.width = mWidth /4 -10;
                    lp.height = mWidth /4 -10;
                    holder.mFaceImageView.setLayoutParams(lp);
                }
                else if(mWidth !=0)
                {
                     lp = new RelativeLayout.LayoutParams(mWidth /4 -10,mWidth /4 -10);
                     holder.mFaceImageView.setLayoutParams(lp);
                }
                convertView.setTag(holder);
            }
            
            if(list != null && position < list.size())
            {
                long uid = list.get(position);
                // The logged-in user's cell uses the current user's uid and name and hides the
                // mask, and it loads its face even during a drag.
                if(uid == GlobalVariable.getInstance().getUid())
                {
                    if(GlobalVariable.getInstance().getCurrentUser() != null)
                    {
                        BindUser user = GlobalVariable.getInstance().getCurrentUser();
                        SimpleHeadImageLoader.display(holder.mFaceImageView, user.getUid());
                        holder.nameText.setText(TextHelper.getFliteStr(user.getUsername()));
                        holder.mMaskImageView.setVisibility(View.GONE);
                    }
                }
                else
                {
                    Log.d("debug", "scrollerStatus=" + scrollerStatus);
            		OapUser user = UserCacheManager.getInstance().getUser(uid);
                    if(user != null)
                    {
                        holder.nameText.setText(TextHelper.getFliteStr(user.getUserName()));
                        // avoid loading images while the grid is being dragged
                        if(scrollerStatus == 0)
                        {
                            // Other users' faces are loaded by the cached user's fid, not by the
                            // list value.
                            SimpleHeadImageLoader.display(holder.mFaceImageView, user.getFid());
                        }
                        else
                        {
                            // Clearing the tag stops the loader's earlier request from landing on
                            // this recycled cell. The idle handler's notifyDataSetChanged later
                            // loads the real face.
                            holder.mFaceImageView.setTag(null);
                            holder.mFaceImageView.setImageBitmap(HeadImageCache.mDefaultBitmap);
                        }
                    }
                }
            }
            return convertView;
        }
        
        class Holder
        {
            ImageView mFaceImageView;
            ImageView mMaskImageView;
            TextView nameText;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(mAdapter != null)
        {
            // The item is the Long list value, which is logged as a Flurry event and then passed
            // on as the profile id.
            Object obj =  mAdapter.getItem(position);
            if(obj != null)
            {
                long fid = (Long)obj;
                FlurryAgent.onEvent(FlurryConst.PHOTOWALL_SEE_DETAIL);
                PubFunction.toTweetProfileActivity(mContext, fid);
            }
        }
    }

    /**
     * Gender 1 gets the male drawable, and every other value, including 2, gets the female
     * drawable.
     */
    public void setSexImage(ImageView imageView,int gender)
    {
        if (gender == 1)
        {
            imageView.setBackgroundResource(com.nd.android.u.chat.R.drawable.male_small);
        }
        else if(gender == 2)
        {
            imageView.setBackgroundResource(com.nd.android.u.chat.R.drawable.famale_small);
        }
        else
        {
            imageView.setBackgroundResource(com.nd.android.u.chat.R.drawable.famale_small);
        }
    }
    
    public void nextPage()
    {
        // A new task starts only when none is running, so repeated idle events do not stack page
        // loads.
        if (mNextPageTask == null || mNextPageTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            mNextPageTask = new NextPageTask();
            mNextPageTask.setListener(mNextPageTaskListener);
            TaskParams params = new TaskParams();
            mNextPageTask.execute(params);
        }
    }
    
    /**
     * In the background step, has a page added on the UI thread when the last loaded item is
     * visible. The listener is then called from onPostExecute.
     */
    private class NextPageTask extends GenericTask
    {
        @Override
        protected TaskResult _doInBackground(TaskParams... params)
        {
            // This is the same last-loaded-item test as the idle handler. TaskResult.OK is
            // returned whether or not a page was added.
            if(endIndex>=mAdapter.getCount())
            {
                // Adapter changes are posted to the view's thread rather than made here.
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mAdapter.addPage();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            return TaskResult.OK;
        }
    }
    
    public ImageGridNextPageListener getmListener()
    {
        return mListener;
    }

    /**
     * When set, idle scrolling pages through nextPage and this listener instead of adding pages
     * directly.
     */
    public void setmListener(ImageGridNextPageListener mListener)
    {
        this.mListener = mListener;
    }
}
