/*
 * Pages of selectable labels, each outer row holding a GridView whose inner MyAdapter colours a
 * cell by whether its global index is in the shared list. A click in a grid toggles that index in
 * list, redraws that grid and sends message 0 through mHandler so the owner can react. Each bind
 * resets the page on both the recycled inner adapter and its click listener, since a row built for
 * one page can be reused for another. getHeight() measures the first grid handed out to give its
 * natural height.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

/**
 * Outer list of pageCount pages, each a GridView of PAGESIZE labels. Selected labels are stored in
 * list as global indices: page*PAGESIZE + position.
 */
public class LabelAdapter extends BaseAdapter {
	private static final String TAG = "LabelAdapter";

	private Context mContext;

	private LayoutInflater mInflater;

	/**
	 * Fixed number of outer rows; with PAGESIZE 20 the indices run from 0 to 99.
	 */
	private static int pageCount =5;

	public static int numColumns = 4;

	public final static int PAGESIZE = 20;
	
	public String[] mLabels = OapApplication.getContext().getResources().getStringArray(R.array.labels);

	public ArrayList<Integer> list;
	
	public Handler mHandler;

	public LabelAdapter(Context ct, ArrayList<Integer> list,
			Handler handler) {
		mInflater = (LayoutInflater) ct
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = ct;
		this.list = list;
		this.mHandler = handler;
	}
	
	/**
	 * First GridView returned by getView(), kept so getHeight() has a grid to measure. Before any
	 * row exists, getHeight() returns 0.
	 */
	public View view;
	
	public int getHeight(){
		int gvHeight = 0;
		if(view!=null){
			// Unspecified specs on both axes ask the grid for the size it wants, with no parent
			// limit.
			view.measure( View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) ,  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) );    
			gvHeight =view.getMeasuredHeight();   
		}
		return gvHeight;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.label_grid, null);
			holder = new Holder();
			holder.gridView = (GridView) convertView
					.findViewById(R.id.gridview);
			holder.gridView.setSelector(new ColorDrawable(0));
			holder.adapter = new MyAdapter(mContext, position);
			holder.onItemClickListener = new MyOnItemClickListener();
			holder.gridView.setOnItemClickListener(holder.onItemClickListener);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// The listener and adapter of a reused row still carry the page they were last bound to,
		// so both are overwritten here before the grid shows them.
		holder.onItemClickListener.setPosition(position);
		holder.adapter.page = position;
		holder.onItemClickListener.setAdapter(holder.adapter);
		holder.gridView.setAdapter(holder.adapter);
		if(view == null){
			view = holder.gridView;
		}
		return convertView;
	}
	
	class Holder{
		GridView gridView;
		MyAdapter adapter;
		MyOnItemClickListener onItemClickListener;
	}
	
	class MyAdapter extends BaseAdapter{
		
		protected String[] labels = OapApplication.getContext().getResources().getStringArray(R.array.labels);
		
		protected Context mContext;
		
		private int page;
		
		public MyAdapter(Context ct,int page) {
			mContext = ct;
			this.page = page;
		}

		@Override
		public int getCount() {
			return PAGESIZE;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder=null;  
	        //如果缓存convertView为空，则需要创建View  
	        if(convertView==null){  
	            holder=new Holder();  
	            convertView=LayoutInflater.from(mContext).inflate(R.layout.label_item,null);  
	            holder.textView=(TextView)convertView.findViewById(R.id.label_item_text); 
	            convertView.setTag(holder);  
	        }else{  
	            holder=(Holder)convertView.getTag();  
	        }
	        holder.textView.setText(labels[position]);
	        // Global index of the cell; page 2, cell 3 gives 2*20+3 = 43, the value stored in
	        // list.
	        int labelIndex = page*PAGESIZE+position;
	        // With a null list the cell keeps whatever background it had.
	        if(list!=null){
		        if(list.contains(labelIndex)){
		        	holder.textView.setBackgroundColor(Color.rgb(51,102 ,153));
		        }else{
		        	holder.textView.setBackgroundColor(Color.rgb(255, 255, 255));
		        }
	        }
			return convertView;
		}
		
		class Holder{
			TextView textView;
		}
		
	}
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		private int postition;
		private BaseAdapter mAdapter;
		
		public void setAdapter(BaseAdapter adapter) {
			this.mAdapter = adapter;
		}

		public void setPosition(int postition) {
			this.postition = postition;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Uses the same index rule as MyAdapter.getView(), so clicks and colours agree.
			int index = postition*PAGESIZE+arg2;
			if(list!=null){
				if(list.contains(index)){
					// Boxing the index makes this remove the value rather than the element at that
					// position; remove(43) would drop the 44th entry instead.
					list.remove(Integer.valueOf(index));
				}else{
					list.add(index);
				}
			}
			if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();
			}
			// The message carries no data, so the receiver must read list itself.
			if(mHandler!=null){
				mHandler.sendEmptyMessage(0);
			}
		}
	}
}
