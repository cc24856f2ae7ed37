/*
 * A TextView that displays one quick reply's text and keeps the reply bean passed to setData.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.widget.TextView;

import com.nd.android.u.chat.bean.QuickReply;

/**
 * 快速回复项目
 *
 */
public class QuickReplyView extends TextView {
    private QuickReply mQuickReply;

    /**
     * 构造函数
     *
     * @param context
     */
    public QuickReplyView(Context context) {
        super(context);
    }

    /**
     * 设置数据
     * @param quickReply
     */
    public void setData(QuickReply quickReply)
    {
        mQuickReply = quickReply;
        this.setText(quickReply.getText());
    }
}
