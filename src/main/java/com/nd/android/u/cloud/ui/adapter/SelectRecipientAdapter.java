/*
 * Shows contacts as SelectRecipientView rows and filters them with queries against the local user
 * database. The list passed to the constructor is used directly as the backing list, so when
 * publishResults clears and refills it, the caller's list changes too. A filter query fetches up
 * to maxSize matches for the current user and, separately, the total number of matches. Publishing
 * replaces the rows and sends that total to the caller's handler as the what code of an empty
 * message. The image callback redraws the list whenever a profile image arrives.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.view.widge.SelectRecipientView;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;

import java.util.ArrayList;
import java.util.List;

public class SelectRecipientAdapter extends BaseAdapter implements RefreshBaseAdapter, Filterable
{

    private final String TAG = "SelectRecipientAdapter";
    private Context mcontext = null;
    private List<SearchContract> contractList = null;
    /**
     * Page size for each filter query. The total is counted separately, so it can be larger than
     * the rows shown: 35 matches give 20 rows and a count of 35.
     */
    private static final int maxSize = 20;
    private ProfileHeadImageCacheCallback callback = new ProfileHeadImageCacheCallback()
    {
        /**回调图片刷新*/
        @Override
        public void refresh(String url, boolean isGray, Bitmap bitmap)
        {
            SelectRecipientAdapter.this.refresh();
        }
    };

    private List<OapGroupRelation> grouplist;
    private Handler handler;
    /**
     * Selected contacts. Every row view built by this adapter receives this same list reference.
     */
    private ArrayList<SearchContract> selectcontractlist;

    public SelectRecipientAdapter(Context context, List<SearchContract> list, Handler myhandler,
            ArrayList<SearchContract> selectlist, List<OapGroupRelation> grouplist)
    {
        // Both lists are kept by reference, not copied.
        selectcontractlist = selectlist;
        mcontext = context;
        handler = myhandler;
        contractList = list;
        this.grouplist = grouplist;
    }

    /**
     * (非 Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    public int getCount()
    {
        return contractList == null ? 0 : contractList.size();
    }

    /**
     * (非 Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position)
    {
        // An empty list returns null instead of throwing. A non-empty list still throws for a
        // position outside its range.
        return contractList == null || contractList.size() == 0 ? null : contractList.get(position);
    }

    /**
     * (非 Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * (非 Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // A new row receives the image callback, the selected list and the group list, so
            // image loads and selection state reach it.
            convertView = new SelectRecipientView(mcontext, callback, selectcontractlist, grouplist);
        }
        SelectRecipientView friendView = (SelectRecipientView) convertView;
        SearchContract oapContact = null;
        // A failure while binding one row is printed and the view is returned unchanged, so a bad
        // position does not stop the list from drawing.
        try
        {
            oapContact = contractList.get(position);
            friendView.initComponentValue(oapContact);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return convertView;
    }

    public void refresh()
    {
        notifyDataSetChanged();
    }

    public void setList(List<SearchContract> list)
    {
        // Only swaps the reference; nothing is redrawn here, so refresh must follow for the list
        // to show the new rows.
        contractList = list;
    }

    @Override
    public Filter getFilter()
    {
        // A new Filter is built on each call.
        Filter filter = new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence s)
            {
                // Android runs performFiltering on a worker thread, so the database queries here
                // stay off the UI thread; publishResults runs back on the UI thread.
                Log.v(TAG, "Filters: " + s.toString());
                FilterResults results = new FilterResults();
                // 执行查询
                ArrayList<SearchContract> resultlist = (ArrayList<SearchContract>) DaoFactory.getInstance()
                        .getOapUserDao().searchContract(GlobalVariable.getInstance().getUid(), 0, maxSize, s.toString());
                // 执行查询ALL
                int total = DaoFactory.getInstance().getOapUserDao()
                        .getsearchContractSize(GlobalVariable.getInstance().getUid(), s.toString());

                results.values = resultlist;
                // count holds the full total, not the size of values.
                results.count = total;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                ArrayList<SearchContract> contractlistemp = (ArrayList<SearchContract>) results.values;
                int totalcount = results.count;
                // 刷新列表
                contractList.clear();
                if (contractlistemp != null)
                {
                    contractList.addAll(contractlistemp);
                }
                // The handler receives the total match count as the message's what value.
                handler.sendEmptyMessage(totalcount);
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    class Holder
    {

        /** 用戶头像 */
        ImageView faceimg;
        /** 用戶名 */
        TextView nicknametext;
        ImageView cursonimg;
    }
}
