/*
 * Always shows the default group face; groupKey is ignored.
 */
package com.nd.android.u.chat.image;

import android.widget.ImageView;

import com.nd.android.u.chat.R;

public class SimpleGroupHeadImageLoader {
	
	public static void setGroupHeaderImage(ImageView groupFace,String groupKey){
		groupFace.setImageResource(R.drawable.group_face);
	}
	
}
