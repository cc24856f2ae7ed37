/*
 * Keeps a Xiami music ID as decimal text in the inherited data1 field, converting it to and from
 * long.
 */
package com.nd.weibo.buss.type.NdType;

import android.text.TextUtils;

/** 音乐 */
public class MusicNdTweet extends NdTweet {
    public MusicNdTweet() {

    }

    /**
     * 取虾米音乐ID
     * 
     * @return 返回虾米音乐ID
     */
    public long getXiamiId() {
        String strData1 = super.getData1();
        // Empty text, or text with any non-digit character such as "-5" or "12a", gives 0.
        if (!TextUtils.isEmpty(strData1) && TextUtils.isDigitsOnly(strData1))
            return Long.valueOf(strData1);

        return 0;
    }

    /**
     * 设置虾米音乐ID
     * 
     * @param id 要设置的虾米音乐ID
     */
    public void setXiamiId(long id) {
        super.setData1(String.valueOf(id));
    }
}
