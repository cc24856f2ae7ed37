/*
 * Shows a popup list of quick-reply texts anchored at the bottom-right of a given view, at half
 * that view's width. On the first show() it loads the user's saved replies through the DAO, seeds
 * and saves defaults from a string array when none exist, and appends one settings entry at the
 * end. Tapping an ordinary row passes its text to the item-select listener. Tapping the last row
 * calls the switch-to-edit listener, or starts the edit activity and flags the window for rebuild.
 * The built window is cached and reused until refresh() clears it after an edit, so the next
 * show() reloads the list.
 */
package com.nd.android.u.chat.ui.widge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.QuickReply;
import com.nd.android.u.chat.bean.QuickReplyList;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.dao.QuickReplyDao;
import com.nd.android.u.chat.ui.QuickReplyAcitivty;
import com.nd.android.u.chat.ui.adapter.QuickReplyAdapter;

/**
 * 给定一个View，在底部弹出快捷回复窗体
 * @note 宽默认为1/2
 *
 */
public class PopQuickReply {
    private Context mContext;
    private PopupWindow mWindow;
    private ListView lvQuickReply;
    private int mItemHeight;                    ///< 每个listitem的预计高度
    private QuickReplyAdapter mQuickReplyAdapter;
    private QuickReplyList mReplyList;
    private boolean mbIsToEdit = false;
    private onItemSelectListener mItemSelectListener;
    private onSwitchToEditListener mSwitchToEditListener;
    private QuickReplyDao mQuickReplyDao;


    /**
     * listitem的点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The settings entry appended in getReplyTexts is always the last element, so position
            // size()-1 means "open editing" rather than a reply.
            if ( position == (mReplyList.size() - 1) ) {  ///< 最后一个，进入编辑画面
                if ( mSwitchToEditListener != null ) mSwitchToEditListener.onSwicthToEdit();
                else {
                    // With no switch listener set, mContext must be an Activity for this cast to
                    // succeed.
                    Intent qual = new Intent(mContext, QuickReplyAcitivty.class);
                    ((Activity)mContext).startActivity(qual);

                    // This flag lets refresh() drop the cached window, so replies changed in the
                    // activity appear on the next show().
                    mbIsToEdit = true;
                }
            } else {  ///< 发送此条text
                if ( mItemSelectListener != null ) mItemSelectListener.onItemSelect(mReplyList.get(position).getText()) ;
            }

            // Every tap closes the popup, whichever branch ran.
            dismiss();
        }
    };

    /**
     * 构造函数
     */
    public PopQuickReply (Context context)
    {
        mContext = context;
    }

    public void setOnSwitchToEditListener(onSwitchToEditListener listener)
    {
        mSwitchToEditListener = listener;
    }

    public void setOnItemSelectListener(onItemSelectListener listener)
    {
        mItemSelectListener = listener;
    }

    /**
     * 创建弹出窗
     */
    private void buildWindow(View parent)
    {
        getReplyTexts();

        // 填充listview
        LinearLayout ll = new LinearLayout(mContext);
        ll.setPadding(2, 2, 2, 2);

        // listview
        lvQuickReply = new ListView(mContext);
        mQuickReplyAdapter = new QuickReplyAdapter(mContext, mReplyList);
        lvQuickReply.setAdapter(mQuickReplyAdapter);
        lvQuickReply.setOnItemClickListener(itemClickListener);

        // Each row is estimated at 40dp, so a density of 2.0 gives 80px.
        mItemHeight = dip2px(mContext, 40);
        // Height is the row count times the row height, capped by the parent. For example, 5
        // entries at 80px give 400px. With a 600px parent and no switch listener the cap is 300,
        // so h becomes 300.
        int h = mItemHeight * mReplyList.size();                                                ///< 取实际高度
        int maxHeight = parent.getHeight();
        if ( mSwitchToEditListener == null ) maxHeight /= 2;
        h = Math.min(h,  maxHeight);                      ///< 进入编辑画面的列表不能超过

        int w = parent.getWidth() / 2;

        ll.addView(lvQuickReply);
        ll.setBackgroundColor(android.graphics.Color.GRAY);
        lvQuickReply.setBackgroundResource(R.drawable.activity_bg);
        mWindow = new PopupWindow(ll, w, h);
        // A background drawable, together with focusable and outside-touchable, lets a touch
        // outside the popup dismiss it.
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
    }

    /**
     * 得到回复文本
     */
    private void getReplyTexts()
    {
        // 没有保存的回复时使用默认
        mQuickReplyDao = ChatDaoFactory.getInstance().getQuickReplyDao();
        // Replies are stored per user, keyed by the configured uid.
        mReplyList = mQuickReplyDao.getReplyByUid(ChatConfiguration.mUid);
        // Defaults are shown and also inserted into the DAO, with order equal to their array
        // index, so this seeding happens only while the stored list is empty.
        if ( mReplyList == null || mReplyList.size() == 0 ) {
            String[] strs = mContext.getResources().getStringArray(R.array.quick_reply);
            mReplyList = new QuickReplyList();
            for (int i=0,len=strs.length; i<len; i++)
            {
                QuickReply reply = new QuickReply();
                reply.setText(strs[i]);
                reply.setOrder(i);
                mReplyList.add(reply);
                mQuickReplyDao.insertReply(reply);
            }
        }

        // 追加一个快捷回复设置项
        QuickReply set = new QuickReply();
        set.setText(mContext.getString(R.string.quick_reply_set));
        // The settings entry is added only to the in-memory list, never inserted, so it does not
        // pile up in storage.
        mReplyList.add(set);
    }

    /**
     * 从编辑画面返回后，下次显示时重建窗口
     */
    public void refresh() {
        // Without a pending edit, the cached window and its list stay as built.
        if ( mbIsToEdit ) {
            mWindow = null;
            mbIsToEdit = false;
        }
    }

    /**
     * 显示弹出窗口
     * @param parent
     * @param xOffset
     * @param yOffset
     */
    public void show(View parent, int xOffset, int yOffset)
    {
        // The parent's size is read only on the first build, so later calls with a different
        // parent keep the old size.
        if ( mWindow == null ) {
            buildWindow(parent);
        }

        mWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, xOffset, yOffset);
    }

    /**
     * 隐藏窗口
     */
    public void dismiss() {
        // mWindow is created in show(), and refresh() may set it back to null.
        mWindow.dismiss();
    }

    private int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 40dp at density 1.5 gives 60.5,
        // which becomes 60.
        return (int) (dpValue*scale + 0.5f);
    }



    /**
     * 选项选择事件
     *
     */
    public static interface onItemSelectListener
    {
        /**
         * Receives the text of the tapped reply row.
         */
        public void onItemSelect(String text);
    }

    /**
     * 在窗体中切换到编辑器
     *
     */
    public static interface onSwitchToEditListener
    {
        /**
         * Called instead of starting the edit activity when this listener is set.
         */
        public void onSwicthToEdit();
    }
}
