/*
 * Shows three swipeable pages: flowers the current user received, flowers they sent, and a view
 * for buying flowers. Each waterfall page pulls its user ids from a ConditionUserList. Both lists
 * fetch pages from WeiBoCom.flowerinfo (0 for received, 1 for sent), replace the local flower
 * cache with each page fetched, and fall back to that cache when the first request returns null.
 * Each direction keeps its own offset, total and id list, shared by initData and
 * onNextPageExecute. A shared Handler refreshes the title indicator and page counts, the header
 * slides away or back when a page starts scrolling, and leaving returns the coin and flower counts
 * once the purchase page has loaded its data.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nd.android.u.cloud.bean.Flower;
import com.nd.android.u.cloud.com.WeiBoCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.adapter.MyViewPager;
import com.nd.android.u.cloud.ui.adapter.SendFlowerPagerAdapter;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.cloud.view.widge.SurplusFlowerView;
import com.nd.android.u.cloud.view.widge.waterfall.ConditionUserList;
import com.nd.android.u.cloud.view.widge.waterfall.ImageGridView;
import com.nd.android.u.cloud.view.widge.waterfall.WaterFallLayout;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.viewpagerindicator.TitlePageIndicatorExl;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header's left button and as the scroll listener for both
 * waterfall pages.
 */
public class SendFlowerManagerActivity extends Activity implements View.OnClickListener, ImageGridView.OnHeaderScrollListener
{
	/**
	 * Holds the three pages in order. Page counts are pushed by index: FIRST_VIEW, SECOND_VIEW,
	 * and 2 for the purchase page through handler message 100.
	 */
	protected SendFlowerPagerAdapter waterfallAdapter;
    private WaterFallLayout mFirstView;  //收到的鲜花(你收到了谁送的鲜花。。。。。。)
    private WaterFallLayout mSecondView;  //送出的鲜花(你送谁呀。。。。。。)
    private SurplusFlowerView mThirdView; //购买鲜花(充值窗口)
    private ArrayList<View> mListViews;
    private ArrayList<String> mTitleList;

  //获取数据起始位置
    private int pos1 = 0;
    private int pos2 = 0;
    /**
     * The server's "number" field, or the count of cached rows in the offline fallback.
     * onNextPageExecute stops once pos >= total.
     */
    private int total1 = 0;
    private int total2 = 0;
    /**
     * Ids in load order: senders in list1 and receivers in list2. Each is created on the first
     * initData and the same object is returned to the waterfall every time.
     */
    private ArrayList<Long> list1;
    private ArrayList<Long> list2;
    
    private MyViewPager pager;
    private TitlePageIndicatorExl indicator;

    private Button mHeaderLeftBtn;
    
    protected RelativeLayout headerLayout;
    
    /**
     * Tags set on the three page views.
     */
    public static final String FIRST_INTENT_TAG = "first";
    public static final String SECOND_INTENT_TAG = "second";
    public static final String THIRD_INTENT_TAG = "third";
    /**
     * Page indices passed to waterfallAdapter.setCount.
     */
    public final static int FIRST_VIEW = 0;
    public final static int SECOND_VIEW = 1;

	private static final String TAG = "SendFlowerManagerActivity";
	  /**
	   * Feeds the received-flowers waterfall. Rows are keyed by "fuid", and each cached Flower is
	   * stamped with the current uid.
	   */
	  private ConditionUserList receiveConditionInter = new ConditionUserList() {//收到鲜花
	        @Override
	        public ArrayList<Long> initData() {
	            ArrayList<Flower> flowerlist = null;
	              // Created once, so later calls append to the same list.
	              if(list1 == null)
	                {
	                    list1 = new ArrayList<Long>();

	                }
	            try {
	                // Requests the page that starts at pos1. Type 0 here, where the sent list
	                // passes 1.
	                JSONObject ob = new WeiBoCom().flowerinfo(GlobalVariable.getInstance().getUid(), 0, pos1);
	                JSONObject jb2  = null;
	                JSONArray jy = null;
	                // A null response counts as failure. Ids are rebuilt from cached rows whose
	                // two uid arguments are both the current user, and total1 becomes the number
	                // of rows found.
	                if(ob == null)
	                {//异常
	                    flowerlist = DaoFactory.getInstance().getFlowerDao().searchFlowerByTuid(GlobalVariable.getInstance().getUid(), GlobalVariable.getInstance().getUid());
	                    Iterator<Flower> fit = flowerlist.iterator();
	                    while(fit.hasNext())
	                    {
	                        list1.add(fit.next().getFuid());
	                    }
	                    
	                    total1 = list1.size();
	                }
	                else
	                {
	                    // Only code 200 is used. Any other code leaves list1, pos1 and total1 as
	                    // they were.
	                    if(JSONObjecthelper.getInt(ob,"code") == 200)
	                    {
	                        jb2 = JSONObjecthelper.getJSONObject(ob, "data");
	                        // Cached received rows are deleted before this page is inserted, even
	                        // if "data" turns out to be missing. The cache therefore holds only
	                        // the most recently fetched page.
	                        DaoFactory.getInstance().getFlowerDao().deleteFlowerByTuid(GlobalVariable.getInstance().getUid(), GlobalVariable.getInstance().getUid());
	                        if(jb2 != null)
	                        {
	                            total1 = JSONObjecthelper.getInt(jb2, "number");
	                            jy = JSONObjecthelper.getJSONArray(jb2,"data");
	                            if(jy != null && jy.length() != 0)
	                            {
	                                JSONObject obj = null;
	                                int length = jy.length();
	                                Flower flower = null;
	                                ArrayList<Flower> list = new ArrayList<Flower>();
	                                for(int i = 0;i < length;++i)
	                                {
	                                    obj = JSONObjecthelper.getJSONObject(jy, i);
	                                    if(obj != null)
	                                    {
	                                        long uid = JSONObjecthelper.getLong(obj,"fuid");
	                                        // Entries whose fuid reads as 0 are neither listed nor
	                                        // cached, but they still count toward pos1 below.
	                                        if(uid != 0)
	                                        {
	                                            list1.add(uid);
	                                            flower = new Flower(obj);
	                                            flower.setUid(GlobalVariable.getInstance().getUid());
	                                            list.add(flower);
	                                        }
	                                    }
	                                }
	                                DaoFactory.getInstance().getFlowerDao().insertFlowers(list);

	                                // Example: a 20-entry array with two zero fuids adds 18 ids to
	                                // list1, but moves pos1 from 0 to 20 so the next request
	                                // starts after all 20 server rows.
	                                pos1 += length;
	                            }
	                        }
	                    }
	                }
	            } catch (HttpException e) {
	                e.printStackTrace();
	            }
	              // The total goes to the waterfall before the page count is set. Message 99 then
	              // makes the indicator redraw its titles.
	              mFirstView.setTotal(total1);
	              handler.sendEmptyMessage(10);
                  if (list1== null) {
                      waterfallAdapter.setCount(FIRST_VIEW, 0);
                  } else {
                      waterfallAdapter.setCount(FIRST_VIEW, total1);
                  }
                  handler.sendEmptyMessage(99);
	              return list1;
	        }

	        @Override
	        public void onNextPageExecute(int currentCount) {
	            // No request is made once the offset has reached the known total; with total1 at 0
	            // paging never starts.
	            if(pos1 >= total1)
	                return;
	                try {
	                    JSONObject ob = new WeiBoCom().flowerinfo(GlobalVariable.getInstance().getUid(), 0,pos1);
	                    JSONObject jb2  = null;
	                    JSONArray jy = null;
	                    // A null response, a non-200 code, missing "data" or an empty array all
	                    // end the call without changing any state. Success parses the same way as
	                    // initData but leaves total1 unchanged.
	                    if(ob == null)
	                    {
	                        return;
	                    }
	                    else 
	                    {
	                        if(JSONObjecthelper.getInt(ob,"code") == 200)
	                        {
	                            jb2 = JSONObjecthelper.getJSONObject(ob, "data");
	                            // Same replace-then-insert as initData, so after paging the cache
	                            // holds only this latest page.
	                            DaoFactory.getInstance().getFlowerDao().deleteFlowerByTuid(GlobalVariable.getInstance().getUid(), GlobalVariable.getInstance().getUid());
	                            if(jb2 != null)
	                            {
	                                jy = JSONObjecthelper.getJSONArray(jb2,"data");
	                                if(jy == null || jy.length() == 0)
	                                    return;
	                                JSONObject obj = null;
	                                int length = jy.length();
	                                Flower flower = null;
	                                ArrayList<Flower> list = new ArrayList<Flower>();
	                                for(int i = 0;i < length;++i)
	                                {
	                                    obj = JSONObjecthelper.getJSONObject(jy, i);
	                                    if(obj != null)
	                                    {
	                                        long uid = JSONObjecthelper.getLong(obj,"fuid");
	                                        if(uid != 0)
	                                        {
	                                            list1.add(uid);
	                                            flower = new Flower(obj);
	                                            flower.setUid(GlobalVariable.getInstance().getUid());
	                                            list.add(flower);
	                                        }
	                                    }
	                                }
	                                DaoFactory.getInstance().getFlowerDao().insertFlowers(list);
	                                pos1 += length;
	                            }
	                            else
	                                return;
	                        }
	                        else
	                        {
	                            return;
	                        }
	                    }
	                } catch (HttpException e) {
	                    e.printStackTrace();
	                }
	        }
	    };
	    /**
	     * Feeds the sent-flowers waterfall. It is the mirror of the received list: type 1, rows
	     * keyed by "tuid", and no setUid stamp on cached Flowers.
	     */
	    private ConditionUserList sendConditionInter = new ConditionUserList() {
	        @Override
	        public ArrayList<Long> initData() {
	            ArrayList<Flower> flowerlist = null;
	              if(list2 == null)
	                {
	                    list2 = new ArrayList<Long>();
	                }
	              
	            try {
	                JSONObject ob = new WeiBoCom().flowerinfo(GlobalVariable.getInstance().getUid(), 1, pos2);
	                JSONObject jb2  = null;
	                JSONArray jy = null;
	                if(ob == null)
	                {
	                    // The offline fallback collects recipients (getTuid) from cached rows
	                    // found by sender.
	                    flowerlist = DaoFactory.getInstance().getFlowerDao().searchFlowerByFuid(GlobalVariable.getInstance().getUid(), GlobalVariable.getInstance().getUid());
	                    Iterator<Flower> fit = flowerlist.iterator();
	                    while(fit.hasNext())
	                    {
	                        list2.add(fit.next().getTuid());
	                    }
	                    total2 = list2.size();
	                }
	                else
	                {
	                    if(JSONObjecthelper.getInt(ob,"code") == 200)
	                    {
	                        // Here the cache is cleared and total2 read before jb2 is checked for
	                        // null. The received list checks jb2 first.
	                        DaoFactory.getInstance().getFlowerDao().deleteFlowerByFuid(GlobalVariable.getInstance().getUid(), GlobalVariable.getInstance().getUid());
	                        jb2 = JSONObjecthelper.getJSONObject(ob, "data");
	                        total2 = JSONObjecthelper.getInt(jb2, "number");
	                        if(jb2 != null)
	                        {
	                            jy = JSONObjecthelper.getJSONArray(jb2,"data");
	                            if(jy != null && jy.length() != 0)
	                            {
	                                JSONObject obj = null;
	                                int length = jy.length();
	                                Flower flower = null;
	                                ArrayList<Flower> list = new ArrayList<Flower>();
	                                for(int i = 0;i < length;++i)
	                                {
	                                    obj = JSONObjecthelper.getJSONObject(jy, i);
	                                    if(obj != null)
	                                    {
	                                        long uid = JSONObjecthelper.getLong(obj,"tuid");
	                                        if(uid != 0)
	                                        {
	                                            list2.add(uid);
	                                            flower = new Flower(obj);
	                                            list.add(flower);
	                                        }
	                                    }
	                                }
	                                DaoFactory.getInstance().getFlowerDao().insertFlowers(list);
	                                // pos2 moves by the full array length, as pos1 does.
	                                pos2 += length;
	                            }
	                        }
	                    }
	                }
	            } catch (HttpException e) {
	                e.printStackTrace();
	            }
	              // setCount is guarded because this list may run before waterfallAdapter is
	              // assigned.
	              handler.sendEmptyMessage(11);
	              mSecondView.setTotal(total2);
	              if (list2 == null) {
                      if(waterfallAdapter!=null)
                      {
                          waterfallAdapter.setCount(SECOND_VIEW, 0);
                      }
                  } else {
                      if(waterfallAdapter!=null)
                      {
                          waterfallAdapter.setCount(SECOND_VIEW, total2);
                      }
                  }
	              handler.sendEmptyMessage(99);
	              return list2;
	        }

	        @Override
	        public void onNextPageExecute(int currentCount) {
	            // Stops paging once pos2 has reached total2.
	            if(pos2 >= total2)
	                return;
	                try {
	                    JSONObject ob = new WeiBoCom().flowerinfo(GlobalVariable.getInstance().getUid(), 1, pos2);
	                    if(ob == null)
	                    {
	                        return;
	                    }
	                    else
	                    {
	                        if(JSONObjecthelper.getInt(ob,"code") == 200)
	                        {
	                            // Deletes cached sent rows before parsing, so only the newest page
	                            // stays cached.
	                            DaoFactory.getInstance().getFlowerDao().deleteFlowerByFuid(GlobalVariable.getInstance().getUid(), GlobalVariable.getInstance().getUid());
	                            JSONObject jb2 = JSONObjecthelper.getJSONObject(ob, "data");
	                            if(jb2 != null)
	                            {
	                                JSONArray jy = JSONObjecthelper.getJSONArray(jb2,"data");
	                                if(jy == null || jy.length() == 0)
	                                    return;
	                                JSONObject obj = null;
	                                int length = jy.length();
	                                Flower flower = null;
	                                ArrayList<Flower> list = new ArrayList<Flower>();
	                                for(int i = 0;i < length;++i)
	                                {
	                                    obj = JSONObjecthelper.getJSONObject(jy, i);
	                                    if(obj != null)
	                                    {
	                                        long uid = JSONObjecthelper.getLong(obj,"tuid");
	                                        if(uid != 0)
	                                        {
	                                            list2.add(uid);
	                                            flower = new Flower(obj);
	                                            list.add(flower);
	                                        }
	                                    }
	                                }
	                                DaoFactory.getInstance().getFlowerDao().insertFlowers(list);
	                                pos2 += length;
	                            }
	                            else
	                                return;
	                        }
	                    }
	                } catch (HttpException e) {
	                    e.printStackTrace();
	                }
	        }
	    };
    /**
     * Order matters. initComponent builds the pages and adapter, initEvent wires the back button,
     * and only then do the waterfalls start loading and the purchase view initialise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.sendflower);
        initComponent();
        initEvent();
        if(mFirstView != null)
        {
            mFirstView.initWaterFall(true);
        }
        if(mSecondView != null)
        {
            mSecondView.initWaterFall(true);
        }
        if(mThirdView != null)
        {
            mThirdView.init();
        }
	}
    /**
     * This handler is given to all three pages and to the indicator. Messages 0 and 1 focus a
     * waterfall, 99 redraws the indicator, and 100 sets the purchase page count to arg1 before
     * redrawing. Other codes, such as 10 and 11, fall through with no effect.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                	if (mFirstView != null) {//设置焦点
						mFirstView.requestFocus();
					}
                    break;
                case 1:
                	if (mSecondView != null) {//设置焦点
						mSecondView.requestFocus();
					}
                    break;
                case 99:
                    indicator.postInvalidate();
                    break;
                case 100:
                    waterfallAdapter.setCount(2, msg.arg1);
                    indicator.postInvalidate();
                    break;
            }
        }
    };
    
    /**
     * After base handling, both waterfalls reload. Command 30011 below does the same.
     */
    @Override
    public void handler_CMD_30010() {
    	super.handler_CMD_30010();
    	if (mFirstView != null) {
			mFirstView.refresh();
		}
    	if (mSecondView != null) {
    		mSecondView.refresh();
    	}
    }
    
    @Override
    public void handler_CMD_30011() {
    	super.handler_CMD_30011();
    	if (mFirstView != null) {
			mFirstView.refresh();
		}
    	if (mSecondView != null) {
    		mSecondView.refresh();
    	}
    }
    /**
     * Reloads both waterfalls each time the activity returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mFirstView != null)
        {
            mFirstView.refresh();
        }
        if(mSecondView != null)
        {
            mSecondView.refresh();
        }
    }
    
    /**
     * initData must run before the adapter is built, because the adapter takes mListViews and
     * mTitleList. The indicator binds to the pager only after the pager has its adapter.
     */
    @Override
    protected void initComponent() {
        headerLayout = (RelativeLayout) findViewById(R.id.sendflower_layout_header);
        mHeaderLeftBtn = (Button) findViewById(R.id.header_btn_left);
        
        //set data
        initData();
        waterfallAdapter = new SendFlowerPagerAdapter(mListViews, mTitleList);
        pager = (MyViewPager) findViewById(R.id.sendflower_layout_pager);
        pager.setAdapter(waterfallAdapter);
        indicator = (TitlePageIndicatorExl) findViewById(R.id.sendflower_indicator);
        indicator.setViewPager(pager);

        indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);

        // Lets the indicator post messages to the same handler as the pages.
        indicator.setmHandler(handler);
    }

    /**
     * Titles are added in the same order as the views, so title i labels page i.
     */
    public void initData(){
    	
        mTitleList = new ArrayList<String>();
        mTitleList.add(getString(R.string.who_sent_me));
        mTitleList.add(getString(R.string.i_send_a_who));
        mTitleList.add(getString(R.string.purchase_flower));
        mListViews = new ArrayList<View>();
        Display ds = getWindowManager().getDefaultDisplay();
        int tempW;
        // Uses the shorter screen side so the waterfall width does not depend on orientation.
        // Example: a 1280x720 display gives 720 either way.
        if(ds.getWidth()>ds.getHeight())//以短边为基准，此时使用高度
        {
        	tempW = ds.getHeight();
        }
        else//以宽为基准了
        {
        	tempW = ds.getWidth();
        }
        // Both waterfalls get the same width and arguments. Only their list source and tag differ.
        mFirstView = new WaterFallLayout(this, tempW, 3, getResources().getString(R.string.no_data_now));
        mFirstView.setConditionUserList(receiveConditionInter);
        mFirstView.setTag(FIRST_INTENT_TAG);
        mListViews.add(mFirstView);
        mFirstView.setOnHeaderScrollListener(this);
        mFirstView.setParentHandler(handler);
        
        
        mSecondView = new WaterFallLayout(this, tempW, 3, getResources().getString(R.string.no_data_now));
        mSecondView.setConditionUserList(sendConditionInter);
        mSecondView.setTag(SECOND_INTENT_TAG);
        mSecondView.setOnHeaderScrollListener(this);
        mSecondView.setParentHandler(handler);
        mListViews.add(mSecondView);
        
        mThirdView = new SurplusFlowerView(this);
        mThirdView.setTag(THIRD_INTENT_TAG);
        mThirdView.setParentHandler(handler);
        mListViews.add(mThirdView);
    }
    
    @Override
    protected void initEvent() {
    	super.initEvent();
        mHeaderLeftBtn.setOnClickListener(this);
    }
    /**
     * Lets each page release its resources before the activity is torn down.
     */
    @Override
    protected void onDestroy()
    {
        //回收资源
        if(mListViews != null)
        {
            for(View view : mListViews)
            {
                if(view instanceof WaterFallLayout)
                {
                    WaterFallLayout layout = ((WaterFallLayout)view);
                    layout.onDestroy();
                }
                else if(view instanceof SurplusFlowerView)
                {
                    SurplusFlowerView v = (SurplusFlowerView)view;
                    v.onDestroy();
                }
            }
        }
        super.onDestroy();
    }
    
    /**
     * Toggles the header. When an animation is still attached it does nothing, because showHeader
     * and hideHeader both clear theirs on end; an attached animation therefore means one is still
     * running.
     */
    private void translateHeaderAnimation(RelativeLayout layout) {
        if (layout != null) {
            Animation aniBottom = layout.getAnimation();
            if(aniBottom == null)
            {//防止动画重复作用
                int visibity = layout.getVisibility();
                if (visibity == View.VISIBLE) {
                    hideHeader();
                } else {
                    showHeader();
                }
            }
            
        }
    }
    
    /**
     * 屏幕开始滚动
     */
    @Override
    public void startScroll() {
        //切换头部的显示与隐藏
        translateHeaderAnimation(headerLayout);
    }
    /**
     * Acts only when the header is GONE. It is made visible first, then slides down from one
     * header height above its place over 400 ms.
     */
    @Override
    public void showHeader() {
        if (headerLayout.getVisibility() == View.GONE) {
            headerLayout.setVisibility(View.VISIBLE);
            int height = headerLayout.getHeight();
            // 顶部从上方一个高度处移入
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -height, 0);
            translateAnimation.setInterpolator(new AccelerateInterpolator());
            translateAnimation.setDuration(400);
            
            // 动画结束时清除动画
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {                    
                    // Detaches the animation so translateHeaderAnimation accepts the next toggle.
                    headerLayout.clearAnimation();
                }
            });
            headerLayout.startAnimation(translateAnimation);
        }}
    
    /**
     * Acts only when the header is VISIBLE. It slides up by its own height over 400 ms.
     */
    @Override
    public void hideHeader() {
        if (headerLayout.getVisibility() == View.VISIBLE) {
            // 获取头部的高度
            int height = headerLayout.getHeight();
            // 顶部向上移动刚好被屏幕遮住
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -height);
            translateAnimation.setInterpolator(new AccelerateInterpolator());
            translateAnimation.setDuration(400);
            headerLayout.startAnimation(translateAnimation);
            
            // 动画结束后隐藏头部
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {                    
                    // The header becomes GONE only when the slide ends, so it stays visible while
                    // it moves.
                    headerLayout.setVisibility(View.GONE);
                    headerLayout.clearAnimation();
                    
                }
            });
        }
    }
    
    
    /**
     * Only the header's left button is registered in this class, so any click here leaves the
     * screen.
     */
    @Override
    public void onClick(View v) {
    	doBack();
    }
    
    /**
     * Back is handled on key release, and the event is still passed to the superclass afterwards.
     */
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			doBack();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
    
    /**
     * Returns RESULT_OK with the coin and flower counts only if the purchase view fetched its
     * data. Otherwise it returns RESULT_CANCELED with an empty intent, and it always finishes.
     */
    private void doBack()
    {
    	Intent intent = new Intent();
    	if(mThirdView.getIsGetData())
    	{
    		intent.putExtra("KEYMYCOIN", mThirdView.getMyCoin());
    		intent.putExtra("KEYMYFLOWER", mThirdView.getMyFlower());
    		setResult(RESULT_OK, intent);
    	}
    	else
    	{
    		setResult(RESULT_CANCELED, intent);
    	}
    	finish();
    }
}
