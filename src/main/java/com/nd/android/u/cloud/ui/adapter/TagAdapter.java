/*
 * Lists tag names in rows whose backgrounds cycle through three selectors, optionally followed by
 * one extra edit row. When isShowTagbtn is false, getCount reports one item past the list;
 * getItemViewType marks the position equal to listsize as the pseudo type, and getView inflates
 * tag_edititem for it instead of a tag row. listsize is cached in setmTagList, so the pseudo
 * position only follows a new list when it is set through that method. refresh just tells the list
 * to rebind.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class TagAdapter extends BaseAdapter {
    @SuppressWarnings("unused")
    private static final String TAG = "TagAdapter";

    private static final int TYPE_NORMAL = 0;
    /**
     * Marks the extra row that sits after the last tag.
     */
    private static final int TYPE_PSUDO = 1;

    /**
     * List size captured in setmTagList; it is the position of the pseudo row.
     */
    private int listsize = 0;

    private LayoutInflater mInflater;
    public ArrayList<TagInfo> mtagList = null;
    private boolean isShowTagbtn;

    public TagAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public TagAdapter(Context context, boolean isShowTag) {
        isShowTagbtn = isShowTag;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (mtagList == null)
            return 0;

        // With 4 tags and the flag false, the count is 5 and position 4 is the pseudo row; with
        // the flag true, only the 4 tags are counted.
        return (isShowTagbtn == true) ? mtagList.size() : (mtagList.size() + 1);// 添加一个伪item项
    }

    @Override
    public Object getItem(int position) {
        if (mtagList == null)
            return null;

        return mtagList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position one past the last tag becomes the pseudo row.
        if (position == listsize)
            return TYPE_PSUDO;

        return TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep recycling apart, so a tag row is never reused for the edit row or the
        // other way round.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        int type = getItemViewType(position);

        if (convertView == null) {

            switch (type) {
                case TYPE_NORMAL:
                    convertView = mInflater.inflate(R.layout.tag_item, null);
                    holder = new Holder();
                    holder.txt = (TextView) convertView.findViewById(R.id.tagBtn);
                    holder.op = (LinearLayout) convertView.findViewById(R.id.opTagBtn);
                    convertView.setTag(holder);

                    break;
                case TYPE_PSUDO:
                    // The edit row gets no holder and no bound data; its layout is shown as
                    // inflated.
                    convertView = mInflater.inflate(R.layout.tag_edititem, null);
                    break;
                default:
                    break;
            }

        } else {
            switch (type) {
                case TYPE_NORMAL:
                    // Only normal rows carry a holder tag, so the pseudo type reads nothing back.
                    holder = (Holder) convertView.getTag();
                    break;
                default:
                    break;
            }
        }

        switch (type) {
            case TYPE_NORMAL:
                TagInfo tag = mtagList.get(position);

                holder.txt.setText(tag.getTagname());
                // Backgrounds cycle by position mod 3: position 4 gives 1, so it uses the second
                // selector.
                int yushi = position % 3;
                switch (yushi) {
                    case 0:
                        holder.op.setBackgroundResource(R.drawable.tag_item1_bg_selector);
                        break;
                    case 1:
                        holder.op.setBackgroundResource(R.drawable.tag_item2_bg_selector);
                        break;
                    case 2:

                        holder.op.setBackgroundResource(R.drawable.tag_item3_bg_selector);
                        break;
                }

                break;
            case TYPE_PSUDO:
                break;
        }

        return convertView;
    }

    static class Holder {
        LinearLayout op;
        TextView txt;

    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public ArrayList<TagInfo> getmTagList() {
        return mtagList;
    }

    public void setmTagList(ArrayList<TagInfo> tagList) {
        mtagList = tagList;

        // When the new list is null, listsize keeps its previous value.
        if (mtagList != null) {
            listsize = mtagList.size();
        }
    }

}
