/*
 * Shows the device's images in a picker that lets the user choose up to nine paths and returns
 * them to the caller. The choices come from a strip of recent images, from a grid of one folder's
 * images, or from a photo taken with the camera. A single background thread asks
 * LocalImageController for the sorted media folders, and the UI thread then rebuilds the recent
 * strip and the folder list from them. All choices live in mSaSelectedImg, which every adapter
 * shares. Each grid adapter keeps a boolean array that says which of its own paths are in that
 * list, and each toggle calls UpdateFoot to redraw the footer strip and the finish button. Only
 * one of the album layout and the folder grid is visible at a time, and the activity observes the
 * controller only while the album layout is shown.
 */
package com.nd.android.u.cloud.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.image.LocalAlbum.FileInfo;
import com.nd.android.u.image.LocalAlbum.ImageFetcher;
import com.nd.android.u.image.LocalAlbum.LocalImageController;
import com.nd.android.u.image.LocalAlbum.SortedMediaFiles;
import com.nd.android.u.oap.sass.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalAlbumMultiSelect extends FragmentActivity implements 
                    AdapterView.OnItemClickListener, View.OnClickListener, Observer
{
    /**
     * Multiplies dp by the display density and adds 0.5 so the truncating cast rounds to the
     * nearest pixel; for example, 44 dp at density 1.5 is 66 + 0.5, which truncates to 66.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    private final static String TAG = "LocalAlbumMultiSelect";
    /**
     * Upper bound on mSaSelectedImg, checked by both grid adapters' setSelect and by clickRecent
     * before the camera is launched.
     */
    private static final int MAX_SELECT_COUNT = 9;      //选择图片的最大数量
    /**
     * Counts the camera placeholder at index 0, so the strip holds at most seven image paths.
     */
    private static final int MAX_RECENT_COUNT = 8;      //最近图片列表的最大数量（含拍照项）
    
    /**
     * Chosen paths in the order they were picked; the footer adapter reads it by index and
     * doFinish returns it as it stands.
     */
    private ArrayList<String> mSaSelectedImg;           //被选中图片的信息
    
    private GridView mFootGridView;                     //脚相关的控件
    private LinearLayout mllHead;
   
    private GridView mGridViewRecent;
    private HeadGridViewAdapter mHeadGridViewAdapter;
    
    private Button m_btnFinish;

    private ListView m_lvLocalAlbum;

    private LinearLayout mLayoutSelectMore;
    private GridView mGridViewSelectMore;
    private SelectMoreGridViewAdapter mSelectMoreGridViewAdapter;
    private List<SortedMediaFiles> mListAlbum;

    private LinearLayout mLayoutLocalAlubm;

    private AlbumListAdapter m_alAdapter;
    
    /**
     * Maps a grid position to the view that getView last bound for it.
     */
    private Map<Integer, View> mMapSelectMore;
    /**
     * HeadGridViewAdapter.setSelect finds a recent cell through this map rather than through the
     * grid's children.
     */
    private Map<Integer, View> mMapRecent;

    /**
     * Index 0 is an empty-string placeholder for the camera cell; the later entries are full image
     * paths.
     */
    private ArrayList<String> mListRecent;
    /**
     * Full paths of the files in the folder opened by clickToSelectMore; cleared by switchView.
     */
    private ArrayList<String> mListSelectMore;

    private FootGridViewAdapter mFootGridViewAdatper;
	
    
    protected int mScreenWidth;
	private int miScaledWidth;
	
	protected Button leftBtn;
    protected TextView titleText;
    
    private ImageFetcher mImgFetcher;
    
    private Uri photoUri = null;
    
    private File mCameraFile = null;
    
    /**
     * A single thread runs media queries one at a time in submission order; it is shut down in
     * onDestroy.
     */
    private ExecutorService mUpdateUI = Executors.newSingleThreadExecutor();

    /**
     * The order matters: initComponent creates the views and adapters, initComponentValue binds
     * them, and initEvent attaches the listeners.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.local_album_multi_select);
        
        initComponent();
        initComponentValue();
        initEvent(); 
    }
    
    protected void initComponent()
    {
    	mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
    	
    	// One quarter of the screen width is the decode size passed to the image fetcher; on a
    	// 1080 px screen that is 270 px.
    	miScaledWidth = mScreenWidth / 4;
    	
    	mImgFetcher = new ImageFetcher(this,miScaledWidth, BitmapFactory.decodeResource(getResources(), R.drawable.local_image_default));
    	
    	leftBtn = (Button) findViewById(R.id.header_btn_left);
        titleText = (TextView) findViewById(R.id.header_text_title);
        
        mSaSelectedImg = new ArrayList<String>();
        mMapRecent = new HashMap<Integer, View>();
        mMapSelectMore =  new HashMap<Integer, View>();
        
        mLayoutLocalAlubm = (LinearLayout)findViewById(R.id.layout_local_album);
        
        mHeadGridViewAdapter = new HeadGridViewAdapter();
        mListRecent = new ArrayList<String>();
        
        mllHead = (LinearLayout) View.inflate(this, R.layout.local_album_recent_grid, null);
        
        mGridViewRecent = (GridView)mllHead.findViewById(R.id.grid_recent);
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams)mGridViewRecent.getLayoutParams();
        // Room for two rows of quarter-width cells plus 5 px; for 1080 px this is 540 + 5 = 545.
        linearParams.height = mScreenWidth/2+5;
        mGridViewRecent.setLayoutParams(linearParams);
        
        m_lvLocalAlbum = (ListView)findViewById(R.id.lv_local_album);
        // A zero cache colour hint stops the list from painting a solid colour behind rows while
        // it scrolls.
        m_lvLocalAlbum.setCacheColorHint(0);

        mLayoutSelectMore = (LinearLayout) findViewById(R.id.layout_select_more);
        mGridViewSelectMore = (GridView)findViewById(R.id.grid_select_more);
        mSelectMoreGridViewAdapter = new SelectMoreGridViewAdapter();
        mListSelectMore = new ArrayList<String>();
        
        mFootGridViewAdatper = new FootGridViewAdapter();
        // The footer grid is looked up as MyGridView but is used only through the GridView
        // interface.
        mFootGridView = (MyGridView) findViewById(R.id.grid_foot);

        m_btnFinish = (Button)findViewById(R.id.btn_finish);
    }

    protected void initComponentValue()
    {
        titleText.setText(getString(R.string.local_image_lib));
        mGridViewRecent.setAdapter(mHeadGridViewAdapter);
        
        // The recent strip becomes list position 0 and shifts every folder row down by one, which
        // clickToSelectMore undoes; the header is added before setAdapter.
        m_lvLocalAlbum.addHeaderView(mllHead);
        m_alAdapter = new AlbumListAdapter(this);
        m_lvLocalAlbum.setAdapter(m_alAdapter);
        
        mGridViewSelectMore.setAdapter(mSelectMoreGridViewAdapter);

        mFootGridView.setAdapter(mFootGridViewAdatper);
        
        // Sizes the footer for the empty selection: zero items give one column 44 dp wide.
        setGridViewWidth();
    }

    protected void initEvent()
    {
        leftBtn.setOnClickListener(this);
        m_btnFinish.setOnClickListener(this);
        m_lvLocalAlbum.setOnItemClickListener(this);
        mGridViewRecent.setOnItemClickListener(this);
        mFootGridView.setOnItemClickListener(this);
        mGridViewSelectMore.setOnItemClickListener(this);
    }

    
    /**
     * 获取最近的图片路径缓存起来，第一项为拍照入口
     */
    private void getRecentList(final List<SortedMediaFiles> list) 
    {
        // On a null or empty result the previous recent entries and their selection state are
        // kept.
        if (list == null || list.isEmpty()) 
        {
            return;
        }
        mListRecent.clear();
        // Placeholder that makes position 0 the camera cell in HeadGridViewAdapter.
        mListRecent.add("");
        
        for (SortedMediaFiles smf : list) 
        {
            if (smf != null) 
            {
                List<FileInfo> listFI = smf.getFilesList();
                if (listFI != null) 
                {
                    for (FileInfo fi : listFI) 
                    {
                        // A full path is the folder path, a slash, then the file name.
                        mListRecent.add(smf.mDirInfo.mFilePathOrName+ "/" + fi.mFilePathOrName);
                        // Collection stops as soon as the list reaches eight entries, that is the
                        // placeholder plus seven images, which may come from several folders.
                        if (MAX_RECENT_COUNT == mListRecent.size()) 
                        {
                        	// The state array has to be rebuilt whenever mListRecent changes, so
                        	// that its length and indexes match the list again.
                        	mHeadGridViewAdapter.initSelectState();
                            return;
                        }
                    }
                }
            }
        }
        
        mHeadGridViewAdapter.initSelectState();
    }
    
    /**
     * Queries the controller off the UI thread, then posts the result back, because the lists that
     * the adapters read may only change on the UI thread; getRecentList runs before the adapters
     * are notified.
     */
    private void updateUI()
    {
        mUpdateUI.submit(new Runnable()
        {
            public void run()
            {
                final List<SortedMediaFiles> list = LocalImageController.getInstance().getMediaFiles();
                
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        getRecentList(list);
                        mListAlbum = list;
                        
                        mHeadGridViewAdapter.notifyDataSetChanged();
                        m_alAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
    
    /**
     * Observer callback from LocalImageController; it may arrive on any thread, and updateUI posts
     * its work to the UI thread.
     */
    public void update(Observable observable, Object data)
    {
        updateUI();
    }
    
    public void onResume()
    {
        super.onResume();
        
        // While the folder grid is showing, no refresh starts and no observer is added; switchView
        // does both on the way back.
        if (mLayoutLocalAlubm.getVisibility() == View.VISIBLE) 
        {
            updateUI();
            LocalImageController.getInstance().addObserver(this);
        }
    }
    
    @Override
    protected void onPause() 
    {
        // Pairs with the addObserver calls in onResume and switchView.
        LocalImageController.getInstance().delObserver(this);
        super.onPause();
    }

    /**
     * 选中图片的脚
     */
    private void UpdateFoot()
    {
        // The button text comes first, then the footer width is computed from the new count, then
        // the cells are redrawn.
        setFinishBtnText();
        setGridViewWidth();
        mFootGridViewAdatper.notifyDataSetChanged();
    }
    
    /**
     * 计算选择图片数量到完成按钮上
     */
    public void setFinishBtnText() 
    { 
        // No selection disables the finish button; otherwise the label shows a count out of nine,
        // for example "(3/9)" after three picks.
        if (mSaSelectedImg.size() == 0) 
        {
            m_btnFinish.setText(getString(R.string.confirm_selection));
            m_btnFinish.setEnabled(false);
        } else {
            m_btnFinish.setText(getString(R.string.confirm_selection) + " (" + mSaSelectedImg.size() + "/" + MAX_SELECT_COUNT + ")");
            m_btnFinish.setEnabled(true);
        }
       
    }
    
    /**
     *动态计算Foot容器宽度 
     */
    public void setGridViewWidth() 
    {  
        // Each footer column is 44 dp, and one spare column is added; with 3 selected at density 2
        // the width is 88 × 4 = 352 px across 4 columns.
        int itemWidth = dip2px(this, 44);
        
        int gridviewWidth = itemWidth * (mFootGridViewAdatper.getCount()+1);  
        mFootGridView.setNumColumns( mFootGridViewAdatper.getCount()+1);
        ViewGroup.LayoutParams layoutParams;
        if( mFootGridView.getLayoutParams() != null )
        {
            layoutParams = mFootGridView.getLayoutParams();
            layoutParams.width = gridviewWidth;
        }else
        {
            layoutParams = new ViewGroup.LayoutParams(gridviewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mFootGridView.setLayoutParams(layoutParams);
        // Scrolls to the cell of the last path in mSaSelectedImg, the most recent pick.
        mFootGridView.setSelection(mFootGridViewAdatper.getCount()-1);  
    }  

    public void onClick(View v)
    {
        // The left header button takes the same path as the back key.
        switch (v.getId())
        {
	        case R.id.btn_finish:
	            doFinish();
	            break;
	        case R.id.header_btn_left:
	            switchView();
	            break;
        default:
            break;
        }
    }

    /**
     *完成，并返回数据到调用页 
     */
    private void doFinish()
    {
        Intent intent = new Intent();
        // The caller reads the paths under the "SELECTED_IMG" key with RESULT_OK.
        intent.putStringArrayListExtra("SELECTED_IMG", mSaSelectedImg);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    
    @Override
    public void onDestroy()
    {
        // Drops cached bitmaps and stops the query thread before the activity is torn down.
        mImgFetcher.clearCache();
        mUpdateUI.shutdown();
        
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key goes through switchView; when that only returns from the folder grid, super
        // is skipped and the activity stays open.
        boolean bFinish = true;
        
        switch (keyCode)
        {
	        case KeyEvent.KEYCODE_BACK:
	            bFinish = switchView();
	            break;
        default:
            break;
        }
        
        if (bFinish) 
        {
            return super.onKeyDown(keyCode, event);
        }
        
        return false;
    }
    
    /**
     * 根据具体情况切换页面. 如果当前页面不能切换则自动退出Activity
     * @return true, 需要退出该页面
     */
    public boolean switchView()
    {
        boolean bFinish = false;
        
        // The folder list is emptied on both branches.
        mListSelectMore.clear();
        if (mLayoutSelectMore.getVisibility() == View.VISIBLE) 
        { 
        	mLayoutLocalAlubm.setVisibility(View.VISIBLE);
            mLayoutSelectMore.setVisibility(View.GONE);
            
            // Selections made in the folder may include recent images, so the head state is
            // rebuilt from mSaSelectedImg before the redraw.
            mHeadGridViewAdapter.initSelectState();
            mHeadGridViewAdapter.notifyDataSetChanged();
            
            titleText.setText(getString(R.string.local_image_lib));
            
            // Resumes refreshing and observing, which clickToSelectMore stopped.
            updateUI();
            LocalImageController.getInstance().addObserver(this);
        } 
        else if( View.GONE == mLayoutSelectMore.getVisibility() )
        {
        	// Leaving from the album view drops all picks and finishes without calling setResult.
        	mSaSelectedImg.clear();
            
            bFinish = true;
            finish();
        }
        
        return bFinish;
    }

    public void onItemClick(AdapterView<?> adapterView, View view,int position, long id)
    {
        // Clicks are dispatched by the id of the AdapterView that was clicked.
        switch (adapterView.getId())
        {
	        case R.id.lv_local_album:
	            clickToSelectMore(position);
	            break;
	        case R.id.grid_select_more:
	            // Grid positions here index mListSelectMore directly, because this grid has no
	            // header.
	            mSelectMoreGridViewAdapter.setSelect(position);
	            break;
	        case R.id.grid_foot:
	            disselectFoot(position);
	            break;
	        case R.id.grid_recent:
	            clickRecent(position);
	            break;
        default:
            break;
        }
    }
    
    private void clickRecent(int position)
    {
    	// Position 0 is the camera cell; it does nothing once nine paths are chosen.
    	if (0 == position) 
        {
            if (MAX_SELECT_COUNT != mSaSelectedImg.size()) 
            {
            	try 
            	{
            		// photoUri and mCameraFile are kept so that onActivityResult can find the
            		// photo.
            		mCameraFile = new File(getSotrePath());

					photoUri = Uri.fromFile(mCameraFile);
	                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);  
	                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);  
	                // Request code 0 is matched in onActivityResult.
	                startActivityForResult(intent, 0);
				} 
            	catch (Exception e) 
				{
					Log.v(TAG, e.getMessage());
				} 
             }
        }
        else
        {
        	mHeadGridViewAdapter.setSelect(position);
        }
    }
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  
    {   
    	// The result code is not checked; whether the target file exists decides it, and an
    	// existing photo is appended and the activity finishes at once with every selection.
    	if (0 == requestCode && null != photoUri) 
        {
			try 
			{
				if (mCameraFile.exists()) 
				{               
					mSaSelectedImg.add(mCameraFile.getAbsolutePath());
					doFinish();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
        }  
    }  
    
    /**
     * 根据时间戳生成拍照文件路径
     */
    private String getSotrePath()
    {
        // The name is IMG_ followed by the year, month, day, an underscore, then the hour, minute
        // and second under external storage's DCIM/Camera, so two shots in the same second map to
        // one path.
        Time t = new Time();
        t.setToNow();
        
        String AlbumName = "/DCIM/Camera/";
        String fileName = "IMG_" + t.format("%Y%m%d_%H%M%S");
        String imgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + AlbumName + fileName + ".jpg";
        
        return imgPath;
    }

    /**
     *点击Foot进行反选
     */
    private void disselectFoot(int iPosition)
    {
        // A footer position equals an index in mSaSelectedImg, because the footer adapter reads
        // that same list.
        String strRemovePath = mSaSelectedImg.get(iPosition);
        
        // When the path is in the visible grid, deselection goes through that adapter so its state
        // array and mask stay in step; its setSelect removes the path and updates the footer
        // itself, hence the return.
        if (mLayoutSelectMore.getVisibility() == View.VISIBLE) 
        {
            for (String strPath : mListSelectMore) {
                if (strPath.equalsIgnoreCase(strRemovePath)) 
                {
                    int iIndex = mListSelectMore.indexOf(strPath);
                    
                    if (-1 != iIndex) 
                    {
                    	mSelectMoreGridViewAdapter.setSelect(iIndex);
                        return;
                    }
                }
            }
        } 
        else if( View.GONE == mLayoutSelectMore.getVisibility() )
        {
            for (String strPath : mListRecent) 
            {
                if (strPath.equalsIgnoreCase(strRemovePath)) 
                {
                    int iIndex = mListRecent.indexOf(strPath);
                    if (-1 != iIndex) 
                    {
                    	mHeadGridViewAdapter.setSelect(iIndex);
                        return;
                    }
                }
            }
        }
        
        // The path is not in the visible grid, so it is removed here directly.
        mSaSelectedImg.remove(strRemovePath);
        UpdateFoot();
    }

    private void clickToSelectMore(int iPos)
    {
        // Counts the header row; with 3 folders iSize is 4, so positions 1 to 3 are accepted and
        // map to folders 0 to 2.
        int iSize = mListAlbum.size() + 1;
        
        // position 0 is the list header (recent images)
        if (iPos < 1 || iPos + 1 > iSize) 
        {
            return;
        }
        
        SortedMediaFiles smf = mListAlbum.get(iPos-1);
        if (smf != null) 
        {
            titleText.setText(smf.getDirName());
            leftBtn.setVisibility(View.VISIBLE);

            mLayoutLocalAlubm.setVisibility(View.GONE);
            mLayoutSelectMore.setVisibility(View.VISIBLE);
            
            // Observing stops while the folder grid is shown; switchView starts it again.
            LocalImageController.getInstance().delObserver(this);

            mListSelectMore.clear();
            List<FileInfo> listFI = smf.getFilesList();
            if (listFI != null) 
            {
                for (FileInfo fi : listFI) 
                {
                    mListSelectMore.add(smf.mDirInfo.mFilePathOrName+ "/" + fi.mFilePathOrName);
                }
            }
            // Runs after the list is filled so the state array matches its length and marks paths
            // that are already chosen.
            mSelectMoreGridViewAdapter.initSelectState();
            mSelectMoreGridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One row per folder, showing the folder's first image as a thumbnail and its name with its
     * file count; clicks are resolved by position, so getItem and getItemId carry no data.
     */
    public class AlbumListAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        @Override
        public int getCount()
        {
            return mListAlbum == null ? 0: mListAlbum.size();
        }

        public AlbumListAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.local_album_item, null);
                holder.ivDemo = (ImageView) convertView.findViewById(R.id.iv_demo);
                holder.tvDirName = (TextView) convertView.findViewById(R.id.tv_dir_name);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // Guards against a position beyond a list that was swapped by updateUI.
            if (mListAlbum != null && position < mListAlbum.size())
            {
                SortedMediaFiles smf = mListAlbum.get(position);

                if (smf != null)
                {
                    String strImgPath = smf.getFirstImgPath();
                    // An empty first-image path keeps the default background; otherwise the
                    // background is cleared before the thumbnail loads.
                    if (strImgPath.length() != 0) 
                    {
                    	holder.ivDemo.setBackgroundResource(0);
                        mImgFetcher.loadImage(strImgPath, holder.ivDemo);
                    }
                    // Label is the folder name followed by the count in brackets, such as
                    // "Camera(12)".
                    holder.tvDirName.setText(smf.getDirName() + "(" + smf.getFilesCount() + ")");
                }
            }

            return convertView;
        }
        
        public final class ViewHolder
        {
            public ImageView ivDemo;
            public TextView tvDirName;
        }

    }

    /**
     * One cell per chosen path, in the same order as mSaSelectedImg, so a click position maps
     * straight to the path that disselectFoot removes.
     */
    public class FootGridViewAdapter extends BaseAdapter 
    {		
        @Override
        public int getCount() 
        {
            return mSaSelectedImg.size();
        }

        @Override
        public Object getItem(int position) 
        {
           return position;
        }

        @Override
        public long getItemId(int position) 
        {
           return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder;
            if (convertView == null) 
            {
                convertView = LayoutInflater.from(LocalAlbumMultiSelect.this).inflate(R.layout.grid_view_selected, null);
                holder = new Holder();
                holder.img = (ImageView)convertView.findViewById(R.id.iv_img);
                
                // Cells are square at one eighth of the screen width, which is 135 px on a 1080 px
                // screen.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mScreenWidth/8, mScreenWidth/8);
                convertView.setLayoutParams(lp);
                
                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder)convertView.getTag();
            }
            
            if (position < mSaSelectedImg.size())
            {
            	mImgFetcher.loadImage(mSaSelectedImg.get(position),holder.img);
            }
            
            return convertView;
        }

        class Holder
        {
            ImageView  img;
        }
    }

    /**
     * Backs the recent strip: position 0 is the camera entry and later positions are image paths
     * from mListRecent.
     */
    class HeadGridViewAdapter extends BaseAdapter 
    {
        /**
         * Parallel to mListRecent; index 0, the camera entry, is left false.
         */
        private boolean[] mSelectState;

        /**
         * Marks each recent path that appears in mSaSelectedImg, compared case-insensitively, and
         * leaves the rest false.
         */
        public void initSelectState()
        {
        	if (null != mListRecent) 
        	{
        		int iSize = mListRecent.size();
            	mSelectState = new boolean[iSize];
            	
            	for (int iIndex = 0; iIndex < mListRecent.size(); iIndex++) 
                {
                    for (String strPath : mSaSelectedImg) 
                    {
                        if (strPath.equalsIgnoreCase(mListRecent.get(iIndex))) 
                        {
                        	mSelectState[iIndex] = true;
                            break;
                        }
                    }
                }
			}
        }
        
        public void setSelect(int position) 
        {
            // Rejects the camera cell, positions past the array, and any new pick once nine are
            // chosen; at the cap an already selected cell can still be deselected.
            if (null == mSelectState || position < 1 || position + 1 > mSelectState.length
                            || (MAX_SELECT_COUNT == mSaSelectedImg.size() && !mSelectState[position])) 
            {
                return;
            }
            
            mSelectState[position] = mSelectState[position] ? false:true;
            
            // The cell is taken from mMapRecent, which getView fills.
            Holder holder = (Holder)mMapRecent.get(position).getTag();
            if (holder != null) 
            {
                if (mSelectState[position]) 
                {
                    mSaSelectedImg.add(mListRecent.get(position));
                    holder.ivMask.setVisibility(View.VISIBLE);
                    holder.ivClicked.setVisibility(View.VISIBLE);
                }
                else 
                {
                    mSaSelectedImg.remove(mListRecent.get(position));
                    holder.ivMask.setVisibility(View.GONE);
                    holder.ivClicked.setVisibility(View.GONE);
                }
            }
            
            UpdateFoot();
        }

        @Override
        public int getCount() {
            // With a null list only the camera cell would be counted.
            return mListRecent == null ? 1: mListRecent.size();
        }

        @Override
        public Object getItem(int position) {
            return mListRecent != null && position < mListRecent.size() ? mListRecent.get(position): null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            Holder holder;
            
            // A recycled view keeps its holder; the map entry for this position is dropped and
            // stored again below.
            if (convertView != null) 
            {
                holder = (Holder)convertView.getTag();
                mMapRecent.remove(position);
            } 
            else 
            {
                convertView = LayoutInflater.from(LocalAlbumMultiSelect.this).inflate(R.layout.local_album_recent, null);
                holder = new Holder();
                holder.ivRecentItem = (ImageView)convertView.findViewById(R.id.iv_img);
                holder.ivMask = (ImageView)convertView.findViewById(R.id.iv_selected_mask);
                holder.ivClicked = (ImageView)convertView.findViewById(R.id.iv_clicked_to_select);
                convertView.setTag(holder);
            }
            
            if (position == 0) 
            {
            	// The camera cell shows a fixed drawable as its background instead of a loaded
            	// image.
            	holder.ivRecentItem.setBackgroundResource(R.drawable.take_photo);
            } 
            else if (position < mListRecent.size()) 
            {
            	mImgFetcher.loadImage(mListRecent.get(position), holder.ivRecentItem);
            }
            
            // Only image cells with a state entry get their mask and tick set from the array.
            if (mSelectState != null && position > 0 && mSelectState.length > position) 
            {
                if (mSelectState[position]) 
                {
                    holder.ivMask.setVisibility(View.VISIBLE);
                    holder.ivClicked.setVisibility(View.VISIBLE);
                } 
                else 
                {
                    holder.ivMask.setVisibility(View.GONE);
                    holder.ivClicked.setVisibility(View.GONE);
                }
            }
            // Records the latest view for this position, for setSelect to find.
            mMapRecent.put(position, convertView);
            return convertView;
        }
        
        class Holder
        {
            ImageView  ivRecentItem;
            ImageView  ivMask;
            ImageView  ivClicked;
        }
    }


    /**
     * Backs the folder grid; unlike the recent strip it has no camera cell, so index 0 is an
     * image.
     */
    class SelectMoreGridViewAdapter extends BaseAdapter 
    {
        /**
         * Parallel to mListSelectMore and rebuilt by initSelectState each time a folder is opened.
         */
        private boolean[] mSelectState;

        /**
         * Marks each folder path that is already in mSaSelectedImg, using the same
         * case-insensitive match as the head adapter.
         */
        public void initSelectState()
        {
        	if (mListSelectMore != null) 
        	{
        		int iSize = mListSelectMore.size();
            	mSelectState = new boolean[iSize];
            	
            	for (int iIndex = 0; iIndex < mListSelectMore.size(); iIndex++) 
                {
                    for (String strPath : mSaSelectedImg) 
                    {
                        if (strPath.equalsIgnoreCase(mListSelectMore.get(iIndex))) 
                        {
                        	mSelectState[iIndex] = true;
                            break;
                        }
                    }
                }
			}
        }

        @Override
        public int getCount() 
        {
            return mListSelectMore == null ? 0:mListSelectMore.size();
        }

        @Override
        public Object getItem(int position) 
        {
            return mListSelectMore != null && position < mListSelectMore.size() ? mListSelectMore.get(position):null;
        }

        @Override
        public long getItemId(int position) 
        {
           return position;
        }

        public void setSelect(int position) 
        {
            // Position 0 is a valid image here; a new pick is refused at nine selections, while
            // deselection is allowed.
            if (null == mSelectState || position < 0 || position > mSelectState.length
                            || (MAX_SELECT_COUNT == mSaSelectedImg.size() && !mSelectState[position])) 
            {
                return;
            }
            
            mSelectState[position] = mSelectState[position] ? false:true;
            
            Holder holder = null;
            // The cell is looked up among the grid's visible children. A cell that is off screen is
            // bound from mSelectState when getView draws it.
            View child = mGridViewSelectMore.getChildAt(position - mGridViewSelectMore.getFirstVisiblePosition());
            if (child != null) 
            {
                holder = (Holder)child.getTag();
            }
            // The selection list changes whether or not the cell is on screen; only the mask
            // update needs the holder.
            if (mSelectState[position]) 
            {
                mSaSelectedImg.add(mListSelectMore.get(position));
            } 
            else 
            {
                mSaSelectedImg.remove(mListSelectMore.get(position));
            }
            if (holder != null) 
            {
                if (mSelectState[position]) 
                {
                    holder.ivSelectedMask.setVisibility(View.VISIBLE);
                    holder.ivClicked.setVisibility(View.VISIBLE);
                } 
                else 
                {
                    holder.ivSelectedMask.setVisibility(View.GONE);
                    holder.ivClicked.setVisibility(View.GONE);
                }
            }
            UpdateFoot();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            Holder holder;
            if (convertView != null) 
            {
                holder = (Holder)convertView.getTag();
                // A recycled view keeps its holder, and the map entry for this position is
                // replaced at the end.
                mMapSelectMore.remove(position);
            }
            else
            {
                convertView = LayoutInflater.from(LocalAlbumMultiSelect.this).inflate(R.layout.local_album_recent, null);
                holder = new Holder();
                holder.ivMoreItems = (ImageView)convertView.findViewById(R.id.iv_img);
                holder.ivSelectedMask = (ImageView)convertView.findViewById(R.id.iv_selected_mask);
                holder.ivClicked = (ImageView)convertView.findViewById(R.id.iv_clicked_to_select);
                convertView.setTag(holder);
            }
            
            // The image and mask are bound only for positions inside the current folder list.
            if (mListSelectMore != null && position < mListSelectMore.size())
            {
            	mImgFetcher.loadImage(mListSelectMore.get(position), holder.ivMoreItems);
            	
            	// Mask and tick visibility come from the state array, so cells scrolled back into
            	// view show their current selection.
            	if ( mSelectState != null && position >= 0 && mSelectState.length > position) 
                {
                    if (mSelectState[position]) 
                    {
                        holder.ivSelectedMask.setVisibility(View.VISIBLE);
                        holder.ivClicked.setVisibility(View.VISIBLE);
                    } 
                    else 
                    {
                        holder.ivSelectedMask.setVisibility(View.GONE);
                        holder.ivClicked.setVisibility(View.GONE);
                    }
                }
				
			}
            
            // Records the latest view bound for this position.
            mMapSelectMore.put(position, convertView);
            return convertView;
        }

        class Holder
        {
            ImageView  ivMoreItems;
            ImageView  ivSelectedMask;
            ImageView  ivClicked;
        }
    }
}
