/*
 * Builds a focusable popup list anchored below a parent view. It shows one row per title with an
 * optional icon, and the adapter reads the two lists by position. showPopWindow toggles the popup
 * open and closed, and hideMenu closes it and reports whether it was open.
 */
package com.nd.android.u.cloud.view.widge;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

/**
 * 下拉列表 pop window
 */
public class DropDownPopWindow {

    private ArrayList<String>  titleList;
    private ArrayList<Integer> imagResIdList;
    private DropDownAdapter    mAdapter;
    private Context            mContext;
    private PopupWindow        mPopupWindow;
    private ListView           listView;
    private View               mListView;
    private View               mParentView;

    public DropDownPopWindow(Context context, View parentView){
        mContext = context;
        mParentView = parentView;
        initData();
        initView();
    }

    /**
     * The title list holds a refresh label and an empty title, while the icon list stays empty.
     * The popup therefore shows two rows: "refresh" and a blank row, both with no icon.
     */
    private void initData() {
        titleList = new ArrayList<String>();
        imagResIdList = new ArrayList<Integer>();
        titleList.add(mContext.getResources().getString(R.string.refresh));
        titleList.add("");

    }

    public void initView() {
        // The context must be an Activity, since the inflater is taken from it by cast.
        LayoutInflater mLayoutInflater = ((Activity) mContext).getLayoutInflater();
        mListView = mLayoutInflater.inflate(R.layout.dropdownlist_pop, null);
        // Fixed 200 px width, height wrapping the list, focusable so it takes touch and key input.
        mPopupWindow = new PopupWindow(mListView, 200, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setFocusable(true);
        // A zero color is fully transparent, so the popup has a background drawable without a
        // visible fill.
        ColorDrawable dw = new ColorDrawable(0000000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setAnimationStyle(R.style.toast_anim);
        listView = (ListView) mListView.findViewById(R.id.dropdownlist_list);
        mAdapter = new DropDownAdapter();
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void registerOnKeyListener() {
        mListView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                keyCode = event.getAction();
                return false;
            }
        });
    }

    public void showPopWindow() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            // Opens 30 px below the parent's bottom-left corner; calling again while shown closes
            // it instead.
            mPopupWindow.showAsDropDown(mParentView, 0, 30);
        }
    }

    /**
     * Returns true only if the popup was showing and has now been dismissed; focus is turned off
     * before dismissing.
     */
    public boolean hideMenu() {
        boolean b = false;
        if (mPopupWindow.isShowing()) {
            b = true;
            mPopupWindow.setFocusable(false);
            mPopupWindow.dismiss();
        }
        return b;
    }

    class DropDownAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the title list; rows beyond the icon list get no image.
            return titleList == null ? 0 : titleList.size();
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
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.dropdown_list_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.dropdown_list_tx_name);
                holder.imageView = (ImageView) convertView.findViewById(R.id.dropdown_list_img);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Guards keep the row within each list, falling back to empty text or resource 0,
            // which clears the image.
            if (titleList != null && position < titleList.size()) {
                holder.textView.setText(titleList.get(position));
            } else {
                holder.textView.setText("");
            }

            if (imagResIdList != null && position < imagResIdList.size()) {
                holder.imageView.setImageResource(imagResIdList.get(position));
            } else {
                holder.imageView.setImageResource(0);
            }
            return convertView;
        }

        class Holder {

            TextView  textView;
            ImageView imageView;
        }

    }
}
