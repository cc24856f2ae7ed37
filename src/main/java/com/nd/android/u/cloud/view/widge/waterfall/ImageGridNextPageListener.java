/*
 * Lets ImageGridView ask whether to page, then passes the visible end index.
 */
package com.nd.android.u.cloud.view.widge.waterfall;

public interface ImageGridNextPageListener
{
    public boolean isNextPage();
    
    public void getNextPageData(int index);
}
