/*
 * Lists grades as SelectSectionView rows. Every row is given the same shared list of selected
 * grades and the caller's handler. The grade list is held by reference: setList swaps it without
 * redrawing, and refresh triggers the redraw. getList and getGroupList return the same list.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.cloud.bean.OapGrade;
import com.nd.android.u.cloud.view.widge.SelectSectionView;

import java.util.ArrayList;
import java.util.List;

public class SelectSectionAdapter extends BaseAdapter implements RefreshBaseAdapter
{
    private static final String TAG = "SelectSectionAdapter";
    private List<OapGrade> classList;

    /**
     * The list of selected grades. Every row view receives this same reference.
     */
    private ArrayList<OapGrade> selectclasslist;
    private Handler myHandler;
    private Context context = null;
    
    public SelectSectionAdapter(Context c, List<OapGrade> myClassList, ArrayList<OapGrade> selectclasslist, Handler myHandler)
    {
        this.context = c;
        this.classList = myClassList;
        this.selectclasslist = selectclasslist;
        this.myHandler=myHandler;
    }

    public List<OapGrade> getList()
    {
        return classList;
    }

    public int getCount()
    {
        return classList == null ? 0 : classList.size();
    }

    public Object getItem(int position)
    {
        // There is no empty-list check here. A null list gives null, and any position outside the
        // list throws.
        return classList == null ? null : classList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {

        if (convertView == null)
        {
            // Every new row gets the same selected list and handler references.
            convertView = new SelectSectionView(context, selectclasslist, myHandler);
        }
        SelectSectionView selectSectionView = (SelectSectionView) convertView;
        OapGrade myclass = null;
        // A failure while binding one row is printed and the view is returned unchanged, so the
        // list keeps drawing.
        try
        {
            myclass = classList.get(position);
            selectSectionView.initComponentValue(myclass);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return convertView;
    }

    public List<OapGrade> getGroupList()
    {
        return classList;
    }

    public void setList(List<OapGrade> classList)
    {
        // Only swaps the reference; call refresh afterwards to redraw.
        this.classList = classList;
    }

    
    public void refresh()
    {
        notifyDataSetChanged();
    }
}
