/*
 * Shows a drop-down menu of text rows under an anchor view and reports row taps to the caller's
 * OnItemClickListener. The class is itself a PopupWindow, and it also holds a second PopupWindow
 * in window. One inflated root layout is set as the content of both, but show() displays only
 * window. The constructor inflates the layout; each show() then attaches the adapter, configures
 * window, positions it and fades the root in. The adapter reads titles and length from the outer
 * instance.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;

/**
 * dismiss() is overridden so that closing this popup also closes the inner window, which is the
 * one show() displays.
 */
public class FunctionPopup extends PopupWindow{
	protected final View anchor;
	private ListView  lvUserList;
    protected final PopupWindow window;
    protected View root;
    protected Drawable background = null;
    protected final WindowManager windowManager;
    protected  String[] titles;
    private MyAdapter mAdapter;
    private int length;
    protected final Context context;
    protected final LayoutInflater inflater;
    public void dismiss() {
    	super.dismiss();
		if (window != null) {
			window.dismiss();
		}
	}
    
	public FunctionPopup(View mAnchor,String[] titles,AdapterView.OnItemClickListener mListener){
		super(mAnchor);
		this.titles = titles;
		// A null titles array is treated as zero rows, so getCount() returns 0 and getView never
		// indexes the array.
		if (titles == null)
			length = 0;
		else
			length = titles.length;
		anchor = mAnchor;
		window = new PopupWindow(anchor.getContext());
		// Touches outside the popup close it; ACTION_OUTSIDE only arrives because preShow() calls
		// setOutsideTouchable(true).
		window.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});

        windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
		context = mAnchor.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // initView() must run before the next line, because lvUserList is first assigned inside
        // it.
        initView();
        lvUserList.setOnItemClickListener(mListener);
	}
	
	 protected void initView() {
			root = (ViewGroup) inflater.inflate(R.layout.down_pop, null);
			// The root has to be focusable in touch mode to receive key events, so that the MENU
			// key can close the window while it is showing.
			root.setFocusableInTouchMode(true);
			root.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent arg2) {
					if (keyCode == KeyEvent.KEYCODE_MENU && window.isShowing()) {
						window.dismiss();
						return true;
					}
					return false;
				}
			});
			lvUserList = (ListView) root.findViewById(com.nd.weibo.R.id.lvUserList);
			setContentView(root);
	}
	 
	 private void initData() {
			// The adapter is created once and then re-attached on every show.
			if (mAdapter == null) {
				mAdapter = new MyAdapter(context,this);
			}
			lvUserList.setAdapter(mAdapter);
		}
	 
	 public void show(int width,int yoffset){
		 preShow();
		 int[] location = new int[2];
		 anchor.getLocationOnScreen(location);
		 root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		 int mWidth = anchor.getMeasuredWidth();
		 // The width argument is not applied here; the window is always 250 pixels wide. The x
		 // offset moves it left by the anchor's measured width plus 40. For example, a 100 px
		 // anchor gives -140, and a yoffset of 30 gives a downward shift of 15.
		 window.setWidth(250);
		 window.showAsDropDown(anchor, -(mWidth+40),yoffset/2);
		 AlphaAnimation aa = new AlphaAnimation(0.1f,1.0f);
			aa.setDuration(100);
			root.startAnimation(aa);
	 }
	 
	 
	 protected void preShow(){
		 initData();
		 if (background == null) {
				// The window gets a non-null background even when none is configured, because
				// PopupWindow handles outside-touch and back-key dismissal through its background.
				window.setBackgroundDrawable(new BitmapDrawable());
			}else{
				window.setBackgroundDrawable(background);
			}
			window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setTouchable(true);
			window.setFocusable(true);
			window.setOutsideTouchable(true);
			window.setContentView(root);
	 }
	 
	 
	 class MyAdapter extends BaseAdapter{
			
		 protected PopupWindow pop;
		 protected Context mContext;
		 public MyAdapter(Context context,PopupWindow pop){
			 
			 mContext = context;
			 this.pop = pop;
		 }
		 
		@Override
		public int getCount() {
			return length;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
            if (convertView == null) {
            	convertView = LayoutInflater.from(mContext).inflate(R.layout.down_pop_item, null);
                holder = new Holder();
                holder.textView = (TextView) convertView.findViewById(R.id.down_pop_item_text);
                holder.view = convertView.findViewById(R.id.view);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
			holder.textView.setText(titles[position]);
			// Every row except the last shows its separator view. With three titles, rows 0 and 1
			// show it and row 2 hides it.
			if(position<length-1)
			{
				holder.view.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.view.setVisibility(View.GONE);	
			}
            return convertView;
		}
		
		class Holder {
			TextView textView;
			View view;
		}
	 }
}
