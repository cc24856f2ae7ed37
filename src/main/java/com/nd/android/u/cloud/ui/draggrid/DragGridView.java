/*
 * Grid view that lets the user long-press an item and drag a translucent copy of it across the
 * screen to reorder the adapter's items. A press is caught in onInterceptTouchEvent, which
 * installs a long-click listener holding that press. On long click, the item is snapshotted into a
 * floating ImageView added through the WindowManager, and the original item is hidden. While that
 * image exists, onTouchEvent moves it on each move event and asks the adapter to exchange items
 * when the finger reaches another position; on release it removes the image and has the adapter
 * show the hidden item again. The adapter must be an AppAdapter and the context an Activity.
 */
package com.nd.android.u.cloud.ui.draggrid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.nd.android.u.cloud.ui.adapter.AppAdapter;

public class DragGridView extends GridView
{
    private static final String TAG = "DragGridView";

    private int dragPosition;		 //被拖拽的项
    private String lastAnimationID;
    private Context mContext;
    boolean flag = false;
    
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams windowParams  = null;
    
    private int deviationTop;    			//偏移量
    private int dropPosition;    			//拖动到新的位置
    /**
     * Current adapter index of the dragged item; it is updated after each exchange so the next
     * move is measured from there.
     */
    private int startPosition;
    /**
     * Column count assumed for all row arithmetic; it is not read from the GridView, so it must
     * match the layout's columns.
     */
    private int nColumns = 4;    			//列数
	private int xtox;  						//拖动项左上角与 拖动缩略图的中心的距离
	private int ytoy;	
	private int mLastX;             		//用来记录当前手指按下去的坐标
	private int mLastY;
    
	private int specialPosition = -1;		//静态变量：记录行列数不对等情况的空余位置的现实位置
	private int specialItemY;  				//动态变量：记录被拖动项与其右下角的项（及被拖动项正下方的位置）的滑动是否交换 的 竖坐标Y
	private int leftBottomPosition =-1; 	//静态变量：记录行列数不对等情况下的左下角的有项的现实位置
	private int leftBtmItemY;  				//动态变量：记录被拖动项与其左下角的项的滑动是否交换 的 竖坐标Y
	private int contentViewTop;     		//实际内容区域，应用程序中标题和状态栏之下的区域起点竖坐标
	private int halfItemWidth;				//Item边长（正方形）的一半
	private int itemTotalCount;		 		//Item总数
	private int nRows;						//行数
	private int remainder;					//除以列数余数
	private int holdPosition;				//被拖动项前一个项或后一个项

	/**
	 * Set once the grid metrics are computed in the long-click listener and never reset, so those
	 * metrics, and the offsets in onTouchEvent, are computed at most once per view.
	 */
	private boolean isCountXY  = false;

	private boolean isMoving = false;

	private ImageView dragImageView = null;
	private ViewGroup dragItemView = null; 

	public int getDeviationTop()
	{
		return deviationTop;
	}

	/**
	 * This value is added to the floating image's y in both startDrag and onDrag.
	 */
	public void setDeviationTop(int deviationTop)
    {
		Log.d(TAG, "deviationTop =" + deviationTop);
        this.deviationTop = deviationTop;
    }

    public void setLongFlag(boolean temp) {
        flag = temp;
    }

    public DragGridView(Context context)
    {
        super(context);
        mContext = context;
    }
    
    public DragGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }
    
    /**
     * Overloads the listener setter: each down event installs a fresh long-click listener that
     * captures that event, so a drag starts from the coordinates of the latest press. It returns
     * the superclass intercept result for that event.
     */
    public boolean setOnItemLongClickListener(final MotionEvent ev) {       
    	setOnItemLongClickListener(new OnItemLongClickListener() {     
	    	@Override
	    	public boolean onItemLongClick(AdapterView<?> parent,		    			
	    			View view, int position, long id) {//响应长按事件
						int x = (int) ev.getX();			
						int y = (int) ev.getY();
					  
						mLastX = x;
						mLastY = y;
							
						// All three positions start at the pressed item; onMove later changes
						// dropPosition and startPosition.
						dragPosition = dropPosition = startPosition = position;

						if(dragPosition!=-1){

							// Child indices count only the views on screen, hence the subtraction
							// of the first visible position.
							dragItemView = (ViewGroup)getChildAt(dragPosition - getFirstVisiblePosition());

							if(!isCountXY) {
								halfItemWidth = dragItemView.getWidth()/2;					
								itemTotalCount = getCount();
								// Example: 10 items in 4 columns give nRows 2 and remainder 2, so
								// nRows becomes 3; specialPosition is 10-1-2 = 7 and
								// leftBottomPosition is 4*2 = 8.
								nRows = itemTotalCount / nColumns;			
								remainder = itemTotalCount % nColumns;
								nRows = remainder==0?nRows:(nRows+1);
								specialPosition = itemTotalCount-1-remainder;  //被隐藏的项的Position
								// A remainder of 1 turns the left-bottom case off by setting it to
								// -1.
								leftBottomPosition = remainder==1?-1:nColumns*(nRows-1);
								if(remainder==0 || nRows==1 ) {  //默认不处理，老的地方会处理
									specialPosition = -1;					
								}
								isCountXY = true;


							}				
							// The special item's top is recorded only when it is not the dragged
							// item and its view is on screen; otherwise -1 makes onMove fall back
							// to the finger's travel since the press.
							if(specialPosition!=dragPosition && dragPosition!=-1 && specialPosition>=0 && (getChildAt(specialPosition - getFirstVisiblePosition()) != null) && (getChildAt(specialPosition - getFirstVisiblePosition()) != null)) {
								specialItemY = getChildAt(specialPosition - getFirstVisiblePosition()).getTop();
							} else {
								specialItemY = -1;
							}	

							// Same for the left-bottom item; when leftBottomPosition is -1 the
							// child index is negative, getChildAt returns null, and leftBtmItemY
							// becomes -1.
							if(leftBottomPosition!=dragPosition && dragPosition != -1 && (getChildAt(leftBottomPosition - getFirstVisiblePosition()) != null) && (getChildAt(leftBottomPosition - getFirstVisiblePosition()) != null)) {
								leftBtmItemY = getChildAt(leftBottomPosition - getFirstVisiblePosition()).getTop();
							} else {
								leftBtmItemY = -1;
							}

							// The cache is rebuilt so the snapshot shows the item's current look;
							// a background color of 0 leaves the snapshot transparent.
							dragItemView.destroyDrawingCache();
							dragItemView.setDrawingCacheEnabled(true);
							dragItemView.setDrawingCacheBackgroundColor(0);
							Bitmap bm = Bitmap.createBitmap(dragItemView.getDrawingCache(true));
							Bitmap bitmap = Bitmap.createBitmap(bm, 0,0,bm.getWidth(),bm.getHeight());		
							// startDrag sets dragImageView, which is what lets onTouchEvent act on
							// the following events.
							startDrag(bitmap, x, y);
							hideDropItem();
							dragItemView.setVisibility(View.INVISIBLE); //必须要放在后面，否则getWidth等方法都不能使用。
							isMoving = false;
						}  

						
						
	    			// Returning false reports the long click as not consumed.
	    			return false;
	    		}             
	    	});         
    	return super.onInterceptTouchEvent(ev);  
    }  
    
    public void getItemShadow(int x, int y) {   
    	
    }
    
    
    @Override   
    public boolean onInterceptTouchEvent(MotionEvent ev) {   

    	
    	// Only down events install the listener; all other events go straight to the superclass.
    	if(ev.getAction()==MotionEvent.ACTION_DOWN){  //当你按下时该怎么做，带上ev参数
    		return setOnItemLongClickListener(ev);
 
    	}          
		return super.onInterceptTouchEvent(ev);     
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {   
    	
    	  // Events are handled here only during a drag, after the long press has added the
    	  // floating image; every event still reaches the superclass afterwards.
    	  if(dragImageView != null && dragPosition != GridView.INVALID_POSITION) {  
    	    	int x = (int) ev.getX();   
    	    	int y = (int) ev.getY();   
	        switch (ev.getAction()) {      
	        case MotionEvent.ACTION_DOWN:  
		        break;    
	        case MotionEvent.ACTION_MOVE: 		
	    		// isCountXY is shared with the long-click metric setup, so this branch runs only
	    		// while that flag is still false; otherwise xtox and ytoy keep their current
	    		// values.
	    		if(!isCountXY ) {
	    			xtox = x-mLastX;   //拖动项左上角与 拖动缩略图的中心的距离
	    			ytoy = y-mLastY;
	    			isCountXY = true;	
	    		}
	    		
	    		// The floating image is moved first, then items are reordered for the position
	    		// under the finger.
	    		onDrag(x, y);   
				onMove(x, y); 
	    		break;        
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        	// The image is removed before the adapter is told to show the hidden item;
	        	// dragImageView becomes null, so later events are ignored until the next long
	        	// press.
	        	stopDrag();  
	            onDrop(x, y);
	            break;   
	        default:
	        	break;

        } 
    	  }
        return super.onTouchEvent(ev);
    	
    }

    
    
    /**
     * Needs mContext to be an Activity. The content view's top is cached once it is nonzero; while
     * it is 0, it is looked up again on each call.
     */
    private int getContentVieTop()
    {
        if (contentViewTop == 0)
        {
            // 内容区域的起点竖坐标
            Activity activity = (Activity) mContext;
            Window window = activity.getWindow();

            contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

            if(contentViewTop==0) {
                Rect rect = new Rect();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
            }
        }
        
        return contentViewTop;
    }


    /**
     * 移动
     *
     * @param x
     * @param y
     */
    public void onMove(int x, int y)
    {
        // Returns early when the finger is over no item, so dropPosition keeps its last value.
        int tempPosition = pointToPosition(x, y);
        if (tempPosition == -1)
        {
            return;
        }

	    Log.i(TAG,String.format("%s,%s,%s",tempPosition,x,y));

		int sOffsetY;//被拖动项的交换 竖坐标Y
		// Without a recorded Y, the test uses the finger's travel since the press; with one, it
		// uses the finger's distance below that item's top minus half an item width. Example:
		// specialItemY 300, halfItemWidth 50 and y 420 give 70, which passes the >= 50 test below.
		if(specialItemY==-1) {
			sOffsetY = y-mLastY;
		} else {
			sOffsetY = y - specialItemY- halfItemWidth;
		}
		int lOffsetY;
		if(leftBtmItemY==-1) {
			lOffsetY = y-mLastY;
		} else {
			lOffsetY = y - leftBtmItemY- halfItemWidth;
		}

		//正常情况的
		if(tempPosition != -1 && tempPosition != dragPosition){ //这两个不相等才赋值
			dropPosition = tempPosition;  //为了灵活，计算出下面加以控制
		}else if(specialPosition!=-1 && dragPosition==specialPosition && sOffsetY >= halfItemWidth){  //拖动的项为specialPosition且满足滑动条件，所以需要移到最后一个
			dropPosition = itemTotalCount - 1; //向后移，移动的个数固定为 itemTotalCount - 1 - dragPosition
		}
		else if(leftBottomPosition!=-1 && dragPosition==leftBottomPosition && lOffsetY >= halfItemWidth){   //同上
			dropPosition = itemTotalCount - 1;
		}

		//移动情况的处理
		if (dragPosition != startPosition)   //每次移动后 与开始位置重置
		{
			dragPosition = startPosition;
		}
		{
			// Example: start 2 and drop 5 give moveNum 3, so the loop runs three times, stepping
			// dragPosition to 3, 4 and 5.
			int moveNum = dropPosition - dragPosition;
			if ((dragPosition != startPosition)&&(dragPosition == dropPosition)){
				moveNum = 0;
			}
			if (moveNum != 0)
			{
				int itemMoveNum = Math.abs(moveNum);
				for (int i = 0; i < itemMoveNum; i++)
				{
					float d1=0, d2=0;
					if (moveNum > 0)
					{
						holdPosition = dragPosition + 1;
						d1 = (dragPosition / nColumns) == (holdPosition / nColumns) ? -1 : nColumns - 1;
						d2 = (dragPosition / nColumns) == (holdPosition / nColumns) ? 0 : -1;
					} else
					{
						holdPosition = dragPosition - 1;
						d1 = (dragPosition / nColumns) == (holdPosition / nColumns) ? 1 : -(nColumns - 1);
						d2 = (dragPosition / nColumns) == (holdPosition / nColumns) ? 0 : 1;
					}
					dragPosition = holdPosition;
					AppAdapter mListAdapter = (AppAdapter) getAdapter();
					// The adapter receives the current and target indices; startPosition then
					// takes the target so the next move is measured from it.
					mListAdapter.exchange(startPosition,dropPosition);
					startPosition = dropPosition;
				}
			}
		}
	}
	
    /**
     * 向窗口移动拖拽项
     *
     * @param bm
     * @param x
     * @param y
     */
    private void startDrag(Bitmap bm, int x, int y) {
        // Any earlier floating image is removed first, so only one is attached at a time.
        stopDrag();

		if(windowParams == null) {
			windowParams = new WindowManager.LayoutParams();
	        // TOP|LEFT gravity makes x and y offsets from the window's top-left corner.
	        windowParams.gravity = Gravity.TOP | Gravity.LEFT;//这个必须加
		}


        // Centers the bitmap on the touch point. Example for y: touch y 400, content top 50,
        // bitmap height 120 and deviationTop 0 give 400-50-100-60 = 190.
        windowParams.x = x - bm.getWidth() / 2;
        windowParams.y = y - getContentVieTop() - 100 - bm.getHeight() / 2  + deviationTop;//根据您的工程，改动此处

        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT; 
         windowParams.alpha = 0.8f;
                  
        ImageView v = new ImageView(getContext());        
        v.setImageBitmap(bm);        
        
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The image is attached as its own window, not inside the grid's view tree, so its
        // position is driven only through windowParams.
        windowManager.addView(v, windowParams);
        dragImageView = v;
    }

    /**
     * 停止移动
     */
    private void stopDrag()
    {
        if (dragImageView != null)
        {
        	// Nulling the field makes a second call do nothing and stops onTouchEvent from
        	// handling further events.
        	windowManager.removeView(dragImageView);
           dragImageView = null;
        }
    }

    /**
     * 拖动
     *
     * @param x
     * @param y
     */
    private void onDrag(int x, int y)
    {
        if (dragImageView != null)
        {
            windowParams.alpha = 0.8f;
            // Uses the same placement as startDrag, but also subtracts the xtox/ytoy offset and
            // uses the dragged view's size instead of the bitmap's.
            windowParams.x = x - xtox - dragItemView.getWidth()/2;
            windowParams.y = y - ytoy - getContentVieTop() - 100 - dragItemView.getHeight()/2 + deviationTop;

            windowManager.updateViewLayout(dragImageView, windowParams);
        }
    }

    private void onDrop(int x, int y)
    {
    	AppAdapter mListAdapter = (AppAdapter) getAdapter();           
    	// Reverses the showDropItem(false) call made by hideDropItem when the drag began.
    	mListAdapter.showDropItem(true);
    	mListAdapter.notifyDataSetChanged(); //重新显示被隐藏的项    	
    }



/**
 * 拖动开始时隐藏被拖动项
 */
private void hideDropItem()
{
	AppAdapter mListAdapter = (AppAdapter) getAdapter();
	mListAdapter.showDropItem(false);  
}


	/**
	 * 拖动变换顺序时候显示的动画的实现方法
	 * 
	 * @param moveX
	 *            移动的x距离
	 * @param moveY
	 *            移动的y距离
	 * @return 返回平移动画
	 */
	public Animation getMoveAnimation(float moveX, float moveY)
	{

		// RELATIVE_TO_SELF makes moveX and moveY fractions of the view's own size, so 1.0f shifts
		// it by one item width; fillAfter keeps the view at the end point once the 300 ms run
		// ends.
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				moveX, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, moveY);
		mTranslateAnimation.setFillAfter(true);
		mTranslateAnimation.setDuration(300);
		return mTranslateAnimation;
	}
	

	
}
