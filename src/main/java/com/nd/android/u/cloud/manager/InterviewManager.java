/*
 * Collects up to six visitor head images for a user id, in the order the visitor DAO returns them.
 * Each image is read synchronously from the application's profile head image cache by the
 * visitor's fid.
 */
package com.nd.android.u.cloud.manager;

import android.graphics.Bitmap;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.VisitorInfo;
import com.nd.android.u.cloud.db.DaoFactory;

import java.util.ArrayList;
import java.util.List;

public class InterviewManager {
	private static InterviewManager instance = new InterviewManager();
	private InterviewManager(){
		
	}
	public static InterviewManager getInstance(){
		if(instance==null){
			instance = new InterviewManager();
		}
		return instance;
	}
	
	public ArrayList<Bitmap> get (long uid){
		List<VisitorInfo> list = DaoFactory.getInstance().getVisitorDao().findVisitor(uid);
		if(list!=null&&list.size()!=0){
			ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
			// The loop stops at six entries or at the list's end, so three visitors give three
			// bitmaps and ten give six.
			for(int i=0;i<6&&i<list.size();i++){
				Bitmap bitmap = OapApplication.getmProfileHeadImageCacheManager().getSynImage(list.get(i).getFid());
				bitmaps.add(bitmap);
			}
			return bitmaps;
		}
		// Null, not an empty list, is returned when the DAO finds no visitor.
		return null;
	}
}
