/*
 * Chooses the group avatar drawable. When the global receivegroupmsg setting is 0 the masked icon
 * is shown; otherwise a boolean preference named by groupKeyPre decides between the normal group
 * face (true) and the masked icon (false).
 */
package com.nd.android.u.image;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.sass.R;

public class SimpleGroupHeadImageLoader {
    
    public static void displayGroupHeaderImage(ImageView groupFace,String groupKeyPre) {
        
        //0：不接收群消息
        if(GlobalVariable.getInstance().getReceivegroupmsg() == 0)
        {
            groupFace.setImageResource(R.drawable.group_maskmsg_big);
            
        }else
        {
                // 判断是否显示
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext().getApplicationContext());
    		    // A missing preference counts as true, so groups default to the normal face.
    		    boolean key = sp.getBoolean(groupKeyPre, true);
    		    if(key)
    		    {
    		        groupFace.setImageResource(R.drawable.group_face);
    		    }else
    		    {
    	                groupFace.setImageResource(R.drawable.group_maskmsg_big);
    		    }
            }
        
    }

}
