/*
 * Declares a source of an initial list of longs and a next-page hook taking an index.
 */
package com.nd.android.u.cloud.view.widge.waterfall;

import java.util.ArrayList;

public interface ConditionUserList
{
    public ArrayList<Long> initData();
    
    public void onNextPageExecute(int index);
}
