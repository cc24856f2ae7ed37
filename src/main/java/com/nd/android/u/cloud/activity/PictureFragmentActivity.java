/*
 * Shows a list of album images as swipeable full-screen pages, one SinglePictureView per image.
 * onCreate takes the images, start position, owner id and item index from the intent or from saved
 * state, then starts GetPicMoreInfo to fetch extra per-image info into the static mInfoList.
 * MyAdapter creates a ViewFragment per position, and each fragment registers its view in the
 * static fgs map, so the adapter can hide a page's menu when it is selected and release its bitmap
 * when it is destroyed. The task's completion, the static handler's message 1 and a local
 * broadcast all call notifyDataSetChanged, and because getItemPosition returns POSITION_NONE every
 * page is rebuilt with the current info. onDestroy clears the static adapter and map.
 */
package com.nd.android.u.cloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.view.widge.BaseSingleView;
import com.nd.android.u.cloud.view.widge.SinglePictureView;
import com.nd.android.u.image.asyncImageView.DownUtils;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.PicMoreInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PictureFragmentActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener
{
	private static final String TAG = "PictureFragmentActivity";
	
	/**
	 * The images to page through, one page per entry; a fresh start without them finishes at once.
	 */
	public ArrayList<Image> mPhotoInfos;
	/**
	 * Maps page position to its live view; filled in onCreateView and emptied in destroyItem. It
	 * is static so the static ViewFragment can reach it, and it is set to null in onDestroy.
	 */
	private static HashMap<Integer, BaseSingleView> fgs = null;
	private boolean isMy;
	private Long oap_id;
	/**
	 * Current page: set from the start position, updated in onPageSelected and saved for restore.
	 */
	int index;
	ViewPager mPager;
	/**
	 * Static so the static mHandler and the fragments' activity-wide state can reach it; null once
	 * the activity is destroyed.
	 */
	static MyAdapter mAdapter;
	private int mItemIndex;
	
	/**
	 * Extra info read by page position, in ViewFragment and in the broadcast receiver; null until
	 * the fetch finishes.
	 */
	public static ArrayList<PicMoreInfo> mInfoList;
	private GenericTask getPicInfoTask;
	private PicMoreInfoChange broadcast;
	
	/**
	 * Message what 1 rebuilds all pages if an adapter exists; other messages are ignored.
	 */
	public static Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                {
                    if (mAdapter != null)
                    {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
	    
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("isMy", isMy);
		outState.putLong("oap_id", oap_id);
		outState.putSerializable("albumlist",mPhotoInfos);
		outState.putInt("position", index);
		// Saving the info list lets a restore skip the fetch.
		outState.putSerializable("infoList", mInfoList);
		outState.putInt("itemindex", mItemIndex);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_fragment_activity);
        
        // A fresh start reads the intent and fetches the picture info. A restore takes everything
        // from the bundle, including mInfoList, and fetches again only when mInfoList was not saved.
        if (savedInstanceState == null)
        {
        	Intent intent = getIntent();
        	
	        index = intent.getIntExtra("position", 0);
	        mPhotoInfos = (ArrayList<Image>)intent.getSerializableExtra("albumlist");
	        oap_id = intent.getLongExtra("oap_id", 0l);
	        mItemIndex = intent.getIntExtra("itemindex", -1);
	        
	        // The viewer counts as the owner only when the owner id equals the current uid; this
	        // value is passed to the adapter as its isDel flag.
	        if (oap_id.equals(GlobalVariable.getInstance().getUid()))
	        {
	        	isMy = true;
	        }
	        else
	        {
	        	isMy = false;
	        }
	        // Returning here skips all pager and receiver setup, since there is nothing to show.
	        if(mPhotoInfos == null)
	        {
	        	finish();
	        	Log.v(TAG, "null");
	        	return;
	        }
	        
	        loadPicMoreInfo();
        }else{
        	index = savedInstanceState.getInt("position");
        	mPhotoInfos = (ArrayList<Image>)savedInstanceState.getSerializable("albumlist");
        	oap_id = savedInstanceState.getLong("oap_id");
        	isMy = savedInstanceState.getBoolean("isMy");
        	mInfoList = (ArrayList<PicMoreInfo>)savedInstanceState.getSerializable("infoList");
        	mItemIndex = savedInstanceState.getInt("itemindex");
        	if (mInfoList == null)
        	{
        		loadPicMoreInfo();
        	}
        }
        GlobalVariable.getInstance().setmIndex(index);
        // A new map per creation, so no views from an earlier instance stay registered.
        fgs = new HashMap<Integer, BaseSingleView>();
        mAdapter = new MyAdapter(getSupportFragmentManager(), mPhotoInfos, isMy, oap_id, mItemIndex);
        mPager = (ViewPager)findViewById(R.id.picture_pager);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        // Opens on the chosen picture; for example, position 3 shows the fourth image.
        mPager.setCurrentItem(index);
        
        IntentFilter filter = new IntentFilter(PhotoCommentActivity.ACTION_MORE_CHANGE);
        broadcast = new PicMoreInfoChange();
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcast, filter);
        
        DownUtils.setFileRoot("480");
    }
    
    private void loadPicMoreInfo()
	{
		// A new fetch starts only when none exists or the last one has finished, so a restore
		// during a fetch does not start a second one.
		if (getPicInfoTask == null ||
			AsyncTask.Status.RUNNING != getPicInfoTask.getStatus())
		{
			getPicInfoTask = new GetPicMoreInfo();
			getPicInfoTask.setListener(getPicMoreInfoListener);
            TaskParams params = new TaskParams();
            getPicInfoTask.execute(params);
		}
	}

	/**
	 * The page count is cached in mSum and refreshed only in notifyDataSetChanged, so changes to
	 * mImageList appear only after a notify.
	 */
	public class MyAdapter extends FragmentPagerAdapter{
    	private boolean isDel;
    	ArrayList<Image> mImageList;
    	private int mSum;
    	Long oap_id;
    	private int mItemId;
    	@Override
    	public void notifyDataSetChanged() {
    		// Recounted before the base call so the pager reads the new count while it refreshes.
    		mSum =  mImageList.size();
    		super.notifyDataSetChanged();
    	}
    	
    	/**
    	 * Positions with no registered view are skipped.
    	 */
    	public void hideMenu(int position)
    	{
    	    BaseSingleView fgm = fgs.get(position);
    	    if (fgm != null)
    	    {
    	        fgm.hideMenu();
    	    }
    	}
    	
        @Override
        public int getItemPosition(Object object)
        {
            // Every page is reported as gone, so each notifyDataSetChanged rebuilds all pages and
            // they pick up the current mInfoList.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position)
        {
            // FragmentPagerAdapter calls this only when it has no fragment for the position; a
            // fragment shown again runs onCreateView instead.
            Fragment f = ViewFragment.newInstance(position, mImageList, isDel, oap_id, mItemId);
            return f;
        }

        public MyAdapter(FragmentManager fm, ArrayList<Image> mImageList, boolean isDel, Long oap_id, int itemId)
        {
            super(fm);
            this.isDel = isDel;
            this.mImageList = mImageList;
            mSum = mImageList.size();
            this.oap_id = oap_id;
            mItemId = itemId;
        }

        @Override
        public int getCount()
        {
            return mSum;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The view is removed from fgs and its bitmap freed before the base class detaches the
            // fragment.
            if (object instanceof ViewFragment)
            {
                fgs.remove(position);
                ((ViewFragment) object).releaseViewBitmap();
            }
            super.destroyItem(container, position, object);
        }
    }

    /**
     * One page. Its state lives in its arguments so it can be recreated, and it reads the
     * activity's static fgs and mInfoList.
     */
    public static class ViewFragment extends Fragment {
    	boolean isMy;
    	Long oap_id;
    	int mNum;
    	ArrayList<Image> mImageList;
    	boolean isnewInstance;
    	private int itemId;
    	private BaseSingleView mView = null;
    	
        public static ViewFragment newInstance(int num, ArrayList<Image> imageList, boolean isMy, Long oap_id, int itemId) {
            ViewFragment f = new ViewFragment();

            Bundle args = new Bundle();
            args.putBoolean("isMy", isMy);
            args.putInt("num", num);
            args.putSerializable("imagelist", imageList);
            args.putLong("oap_id", oap_id);
            args.putInt("itemId", itemId);
            f.setArguments(args);
            return f;
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            // Without arguments the defaults are page 0, no images, not owner, owner id 0 and item
            // id -1.
            mNum = bundle != null ? bundle.getInt("num") : 0;
            mImageList = bundle != null ? (ArrayList<Image>) bundle.getSerializable("imagelist") : null;
            isMy = bundle != null ? bundle.getBoolean("isMy") : false; 
            oap_id = bundle != null ? bundle.getLong("oap_id") : 0l;
            itemId = bundle != null ? bundle.getInt("itemId") : -1;
            Log.v(TAG, "onCreate " + mNum);
            // True until the first view is built, then cleared, so later rebuilds of this fragment
            // pass false to SinglePictureView.
            isnewInstance = true;
        }

        public void releaseViewBitmap()
        {
            if (mView != null)
            {
                mView.releaseBitmap();
                mView = null;
            }
        }
        
        public void hideMenu()
        {
            if (mView != null)
            {
                mView.hideMenu();
            }
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	View v = null;

        	// With no container, no view is built and null is returned.
        	if (container == null) {
        	    v = null;
        	}else{
                Image p = null;
                // A position outside the list gives no picture and so no view.
                if (mImageList.size() > mNum)
                {
                    p = mImageList.get(mNum);
                }
                if (p != null)
                {
                    // isMy only becomes true here, never false, so ownership passed in through the
                    // arguments is kept.
                    if (GlobalVariable.getInstance().getUid().longValue() ==  p.getCreateUid() ){
                        isMy = true;
                    }
                    
                    // 群管理员也可以管理图片
                    List<OapGroupRelation> manageList = GlobalVariable.getInstance().findGroupManageByGid(p.getGid());
                    // For example, if the current uid 7 appears among the managers of the
                    // picture's group, the page is treated as owned.
                    if (manageList != null)
                    {
                        for (int i = 0; i < manageList.size(); i++)
                        {
                            if (GlobalVariable.getInstance().getUid().longValue() == manageList.get(i).getUid())
                            {
                                isMy = true;
                                break;
                            }
                        }
                    }
                    
                    // The static list is read once; the page takes its entry by position, or null
                    // while the fetch is pending.
                    ArrayList<PicMoreInfo> infoList = mInfoList;
                    mView = new SinglePictureView(getActivity(), p, mNum, itemId, isnewInstance, mImageList, isMy, oap_id, infoList != null ? infoList.get(mNum) : null);
                    v = mView;
                    // Registering the view lets the adapter hide its menu or free its bitmap by
                    // position.
                    fgs.put(mNum, mView);
                    isnewInstance = false;
                }
        	}
        	
            return v;
        }
    }
    
	@Override
	protected void onDestroy()
	{
		// With these null, the static handler and the fetch listener skip refreshes after destroy.
		mAdapter = null;
        fgs = null;
        // Matches the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcast);
		super.onDestroy();
	}
	
    @Override
	public void onPageScrollStateChanged(int arg0){}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2){}

	/**
	 * Hides the menu of the newly selected page and records the page for saving.
	 */
	@Override
	public void onPageSelected(int arg0){
	    if (mAdapter != null)
	    {
	        mAdapter.hideMenu(arg0);
	    }
		index = arg0;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        // Back finishes the activity and is still passed on to the base class.
        case KeyEvent.KEYCODE_BACK:
        {
            finish();
        }
        break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Clears mInfoList first so pages built during the fetch get no info. It then sends each image
     * id in page order as a decimal string (for example, 42 becomes "42") and stores the reply as
     * the new list.
     */
    private class GetPicMoreInfo extends GenericTask
	{

		@Override
		protected TaskResult _doInBackground(TaskParams... arg0)
		{
			mInfoList = null;
			ArrayList<String> imageIds = new ArrayList<String>();
			for (Image image : mPhotoInfos)
			{
			    imageIds.add(new StringBuilder(String.valueOf(image.getImageId())).toString());
			}
			mInfoList = NdWeiboManager.getInstance(PictureFragmentActivity.this).getPhotoInfo(imageIds);
			return TaskResult.OK;
		}
		
	}
	
    private TaskListener getPicMoreInfoListener = new TaskAdapter()
	{

        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            // Rebuilds all pages with the fetched info unless the activity is already destroyed.
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
        }
	    
	};
	
	/**
	 * Applies an info change from the comment screen: the "index" extra (default 0) selects the
	 * entry whose value is replaced, and all pages are then rebuilt. If the list is not loaded, it
	 * only rebuilds.
	 */
	private class PicMoreInfoChange extends BroadcastReceiver
	{

        @Override
        public void onReceive(Context arg0, Intent arg1)
        {
            int index = arg1.getIntExtra("index", 0);
            PicMoreInfo info = (PicMoreInfo) arg1.getSerializableExtra("info");
            // The entry at the broadcast's index is updated in place when the list is loaded, then
            // all pages are rebuilt.
            ArrayList<PicMoreInfo> infoList = mInfoList;
            if (infoList != null)
            {
                infoList.get(index).setValue(info);
            }
            mAdapter.notifyDataSetChanged();
        }
	    
	}
}
