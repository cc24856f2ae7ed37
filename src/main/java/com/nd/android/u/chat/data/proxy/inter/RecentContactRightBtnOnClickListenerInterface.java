/*
 * A single callback, onClick, that receives only a Context and returns nothing.
 */
package com.nd.android.u.chat.data.proxy.inter;

import android.content.Context;

public interface RecentContactRightBtnOnClickListenerInterface
{
    void onClick(Context context);
}
