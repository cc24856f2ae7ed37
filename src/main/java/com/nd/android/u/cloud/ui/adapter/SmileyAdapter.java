/*
 * Shows one page of a shared smiley list in a grid-style adapter. The constructor loads the list
 * from the Smileyhelper singleton into static fields, so every instance and the static page
 * helpers see the same list and total. The page number picks a window of pageSize entries:
 * getCount, getItem, getItemId and getView all offset the position by pageNo*pageSize.
 * getPageNoCount rounds the total up to whole pages, and getView asks the helper to draw each
 * smiley by name into a recycled image view.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nd.android.u.chat.message.Smiley;
import com.nd.android.u.chat.message.Smileyhelper;
import com.nd.android.u.oap.sass.R;

import java.util.List;

@SuppressWarnings("unused")
public class SmileyAdapter extends BaseAdapter {

    private final String TAG = "SmileyAdapter";
    /**
     * Static, so setting it here or in initAllSmileyList replaces the list for every adapter
     * instance at once.
     */
    public static List<Smiley> smileyList = null;
    /**
     * Static page size shared by all instances; changing it moves every page window and the page
     * count together.
     */
    public static int pageSize = 25;
    private int pageNo = 0;
    private Context mContext;
    private Smileyhelper smileyhelper;
    /**
     * Updated from the list size only when a list is loaded, so it keeps its previous value when
     * the helper returns null.
     */
    private static int total = 0;

    public static List<Smiley> getSmileyList() {
        return smileyList;
    }

    public static void setSmileyList(List<Smiley> smileyList) {
        SmileyAdapter.smileyList = smileyList;
    }

    public SmileyAdapter(Context context) {
        mContext = context;
        smileyhelper = Smileyhelper.getInstance();
        initAllSmileyList();
    }

    public void initAllSmileyList() {
        smileyList = smileyhelper.getSmileyList();
        if(smileyList != null) {
            total = smileyList.size();
        }
    }

    @Override
    public int getCount() {
        if(smileyList == null) {
            return 0;
        } else if( (pageNo+1)*pageSize > total) {
            return total - pageNo*pageSize;
        }
        return pageSize;
    }

    /**
     * Ceiling division: 60 smileys at 25 per page give 2 full pages plus 1 for the remainder of
     * 10, so 3 pages.
     */
    public static int getPageNoCount() {
        int default_page_count = 0;
        default_page_count+=total/pageSize;
        default_page_count+=(total%pageSize==0?0:1);
        return default_page_count;
    }
    @Override
    public Object getItem(int position) {
        if(smileyList == null) {
            return null;
        }
        // Position is relative to the page, so it is shifted by the page start to index the whole
        // list.
        return smileyList.get(pageNo*pageSize+position);
    }

    @Override
    public long getItemId(int position) {
        return pageNo*pageSize+position;
    }

    public static int getPageSize() {
        return pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    public static void setPageSize(int pageSize) {
        SmileyAdapter.pageSize = pageSize;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.smiley_item, null);
            holder.image =  (ImageView) convertView.findViewById(R.id.smiley_img);
            // The holder rides on the view so a recycled view skips the findViewById lookup.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Same absolute index as getItem, so the drawn smiley matches the item the grid reports.
        Smiley smiley = smileyList.get(pageNo*pageSize+position);
        smileyhelper.setSmiley(mContext,holder.image,smiley.getName());
        return convertView;
    }

    class Holder {
        ImageView image;
    }
}
