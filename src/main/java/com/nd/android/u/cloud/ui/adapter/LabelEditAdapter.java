/*
 * Tag picker grouped by name: each outer row is one group from Taghelper, and its GridView lists
 * that group's TagInfo entries. Selected tags are the TagInfo objects in selectedList, which is
 * shared with the caller, and a cell is shaded when selectedList contains it. A click removes a
 * selected tag, or adds an unselected one while fewer than 20 are selected. It then redraws the
 * grid and sends message 0 through mHandler. getHeight() measures the first grid handed out.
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

import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.tag.Taghelper;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LabelEditAdapter extends BaseAdapter {
	private static final String TAG = "LabelAdapter";

	private Context mContext;

	private LayoutInflater mInflater;

	public static int numColumns = 4;

	public ArrayList<TagInfo> selectedList;
	
	public Handler mHandler;
	
	private HashMap<String,ArrayList<TagInfo>> mTags;
	
	private ArrayList<String> groupNames;

	public LabelEditAdapter(Context ct, ArrayList<TagInfo> list,
			Handler handler) {
		mInflater = (LayoutInflater) ct
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = ct;
		this.selectedList = list;
		this.mHandler = handler;
		// Group names and the tag map are fetched once, at construction. getView() then looks up
		// each group's tags in mTags by its name.
		this.mTags = Taghelper.getInstance().getTagMaps();
		this.groupNames = Taghelper.getInstance().getGroupNames();
	}
	
	private View view;
	
	public int getHeight(){
		int gvHeight = 0;
		if(view!=null){
			// Unspecified specs on both axes give the grid's wanted height, with no parent limit.
			view.measure( View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) ,  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) );    
			gvHeight =view.getMeasuredHeight();   
		}
		return gvHeight;
	}

	@Override
	public int getCount() {
		// Without group names there are no rows.
		if (groupNames != null){
			return groupNames.size();
		}else{
			return 0;
		}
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
			holder.adapter = new MyAdapter(mContext);
			holder.onItemClickListener = new MyOnItemClickListener();
			holder.gridView.setOnItemClickListener(holder.onItemClickListener);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.onItemClickListener.setAdapter(holder.adapter);
		holder.gridView.setAdapter(holder.adapter);
		// Each bind points the reused inner adapter at the current group's tags, found in mTags by
		// the group name at this position.
		holder.adapter.setList(mTags.get(groupNames.get(position)));
		// Only the first grid handed out is kept for getHeight().
		if(view == null){
			view = holder.gridView;
		}
		return convertView;
	}
	
	class Holder{
		MyOnItemClickListener onItemClickListener;
		GridView gridView;
		MyAdapter adapter;
	}
	
	class MyAdapter extends BaseAdapter{
		
		private ArrayList<TagInfo> list;
		
		protected Context mContext;
		
		public MyAdapter(Context ct) {
			mContext = ct;
		}
		public ArrayList<TagInfo> getList() {
			return list;
		}
		public void setList(ArrayList<TagInfo> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			if (list != null){
				return list.size();
			}else{
				return 0;
			}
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
	        // Cells are matched to selectedList with contains(), so selection follows TagInfo
	        // equality rather than position in the grid.
	        TagInfo taginfo = list.get(position);
	        holder.textView.setText(taginfo.getTagname());
	        // A null selectedList leaves the background as it was.
	        if(selectedList!=null){
		        if(selectedList.contains(taginfo)){
		        	holder.textView.setBackgroundColor(Color.rgb(228, 228, 228));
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
		
		private MyAdapter mAdapter;
		
		public void setAdapter(MyAdapter adapter) {
			this.mAdapter = adapter;
		}
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Tags come from the adapter this listener was bound with, so arg2 indexes the group
			// shown in the clicked grid.
			ArrayList<TagInfo> list = mAdapter.getList();
			if(selectedList!=null){
				TagInfo taginfo = list.get(arg2);
				// Removal is always allowed and redraws and notifies at once.
				if(selectedList.contains(taginfo)){
					selectedList.remove(taginfo);
					if(mAdapter!=null){
						mAdapter.notifyDataSetChanged();
					}
					if(mHandler!=null){
						mHandler.sendEmptyMessage(0);
					}
				}else{
					// At 20 selected tags, a click on an unselected one is ignored: nothing is
					// added, redrawn or sent.
					if(selectedList.size()<20){
						selectedList.add(taginfo);
						if(mAdapter!=null){
							mAdapter.notifyDataSetChanged();
						}
						if(mHandler!=null){
							mHandler.sendEmptyMessage(0);
						}
					}
				}
			}
		}
	}
}
