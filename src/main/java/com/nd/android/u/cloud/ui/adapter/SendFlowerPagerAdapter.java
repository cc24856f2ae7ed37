/*
 * Pages a fixed list of views in a ViewPager and gives the page indicator a title for each page,
 * with an optional count appended. counts is sized from the title list when the adapter is built
 * and uses the same indexes: setCount fills it and getTitle reads it. instantiateItem adds the
 * stored view to the pager and returns that view as the page key, which isViewFromObject matches
 * by identity; destroyItem removes the view.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;

public class SendFlowerPagerAdapter extends PagerAdapter implements TitleProvider
{
    ArrayList<View> mListViews;
    int[] counts;//最终需要注意的是，这里的角标顺序，与mTitleList中的角标顺序一一对应
    private ArrayList<String> mTitleList;
    public SendFlowerPagerAdapter(ArrayList<View> mListViews, ArrayList<String> mTitleList)
    {
        this.mListViews = mListViews;
        this.mTitleList = mTitleList;
        // With no title list, counts stays null and setCount does nothing.
        if(this.mTitleList != null)
        	counts = new int[this.mTitleList.size()];
    }
    
    public ArrayList<View> getmListViews()
    {
        return mListViews;
    }
    
    public void setmListViews(ArrayList<View> mListViews)
    {
        this.mListViews = mListViews;
    }
    
    /**
     * 设置每个item标题中显示的数目
     * @param index 对应的位置
     * @param count 数目
     */
    public void setCount(int index, int count){
    	if(counts == null || counts.length < index)
    		return;
    	// The new count shows up only the next time the indicator asks for the title.
    	counts[index] = count;
    }

    @Override
    public void destroyItem(View arg0, int arg1, Object arg2)
    {
        // Positions the list does not hold are ignored.
        if(mListViews == null || mListViews.size() <= arg1)
            return;
        ((ViewPager) arg0).removeView(mListViews.get(arg1));
    }

    @Override
    public void finishUpdate(View arg0)
    {
        
    }

    @Override
    public int getCount()
    {
        return mListViews == null ? 0 : mListViews.size();
    }

    @Override
    public Object instantiateItem(View arg0, int arg1)
    {
        if(mListViews == null)
            return null;
        ((ViewPager) arg0).addView(mListViews.get(arg1));
        // The view itself is the page key.
        return mListViews.get(arg1);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        // Identity works here because instantiateItem returns the view as its key.
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1)
    {
        
    }

    @Override
    public Parcelable saveState()
    {
        // No state is saved, so the pager has nothing to restore.
        return null;
    }

    @Override
    public void startUpdate(View arg0)
    {
        
    }

    @Override
    public String getTitle(int position)
    {
    	// With a count the title reads "name(3)". Without a title list, position 2 reads "title2".
    	if(mTitleList != null && position < mTitleList.size())
    	{
    		if(counts != null && position < counts.length)
    			return mTitleList.get(position) + "(" + counts[position] + ")";
    		else return mTitleList.get(position);
    	}else 
    		return "title" + position;
    }

}
