/*
 * Click listener that opens the profile screen for the id given to setFid; an id of -1 makes the
 * click do nothing. If setFid was never called, the id is 0, which is not skipped.
 */
package com.nd.android.u.cloud.ui.event;

import android.content.Context;
import android.view.View;

import com.nd.android.u.cloud.helper.PubFunction;

public class FriendConfigOnClickListeren implements View.OnClickListener {
    private Context context;
    private long fid;

    public FriendConfigOnClickListeren(Context context) {
        super();
        this.context = context;
    }


    public void setFid(long fid) {
        this.fid = fid;
    }

    @Override
    public void onClick(View v) {
    	 if(this.fid != -1)
    	 {    		  
            PubFunction.toTweetProfileActivity(context, fid);
    	 }
        

    }




}
