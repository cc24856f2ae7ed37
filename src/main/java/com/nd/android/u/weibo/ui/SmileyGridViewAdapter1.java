/*
 * Backs one page's grid of smiley images. On construction it walks SmileyMap's entries in
 * iteration order and keeps the keys whose index falls in that page's range. getView then shows
 * each key as an image resource in a recycled item view.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nd.android.u.chat.bean.SmileyMap;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SmileyGridViewAdapter1 extends BaseAdapter {

	private ArrayList<Integer> mResList;
	private LayoutInflater mInflater;
	private int mViewPagerPosition;
	
	public SmileyGridViewAdapter1(Context context, int viewPagerPosition) {
		mResList = new ArrayList<Integer>();
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		setViewPagerPosition(viewPagerPosition);
	}
	
	@Override
	public int getCount() {
		return mResList.size();
	}

	@Override
	public Integer getItem(int position) {
		return mResList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if( convertView == null ){
			convertView = mInflater.inflate( R.layout.smiley_grid_view_item, null );
		}
		ImageView iv = (ImageView)convertView.findViewById(R.id.smiley);
		// The map key is used directly as a drawable resource id.
		iv.setImageResource(getItem(position));
		return convertView;
	}
	
	public void setViewPagerPosition(int viewPagerPosition) {
		mViewPagerPosition = viewPagerPosition;
		//make data
        Iterator<Map.Entry<Integer, String>> ite = SmileyMap.SMILEY_MAP.entrySet().iterator();
        int i = 0;
        while( ite.hasNext() ){
        	Map.Entry<Integer, String> entry = ite.next();
        	// Page p keeps indexes p*25 up to (p+1)*25 - 1. For page 1 that is entries 25 to 49,
        	// and the loop stops when it reaches index 50.
        	if( i >= viewPagerPosition * SmileyActivity.PAGE_ITEM_SIZE ){
        		if( i >= (viewPagerPosition+1) * SmileyActivity.PAGE_ITEM_SIZE){
    				break;
    			}else{
    				mResList.add(entry.getKey());	
    			}
    		}
    		i++;
        }
	}
}
