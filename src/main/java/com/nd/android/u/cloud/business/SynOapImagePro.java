/*
 * Gathers header image version changes from the server and saves them in one batch. Each page is
 * requested from an offset past the newest locally stored show update time.
 */
package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.bean.HeaderImage;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SynOapImagePro {
	
	/**
	 * 获取服务器端users的头像ImageVersion数据    
	 * 本地 图片版本不一致   同步图片
	 */
	public void synOapImageUpdate() {
		// total starts at 1 so the first page is always requested. Example: a total of 30 served
		// as pages of 20 and 10 moves start to 20 and then 30, and the loop stops. An empty page,
		// a null response or an HttpException sets total to 0 to end the loop.
		int total = 1;
		int start = 0;
		boolean isChange = true;
		ArrayList<HeaderImage> list = new ArrayList<HeaderImage>();
		long showUpdatetime = DaoFactory.getInstance().getHeadImageDao().getMaxShowUpdateTime(GlobalVariable.getInstance().getUid());
		do {
			try {
				JSONObject json = new OapImageSupportCom().getUpdateTime(showUpdatetime,start);
				if (json != null) {
					total = JSONObjecthelper.getInt(json, "total");
					JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "data");
					
					// The gender change flag is raised once, on the first non-null response, even
					// if that response has no entries.
					if(isChange){
						isChange = false;
						PhotoScreenCondition.getInstance().setGenderChange(true);
					}
					if (jsonarray == null || jsonarray.length() == 0) {
						total = 0;
					}
					if (jsonarray != null) {
						int length = jsonarray.length();
						start +=length;
						for (int i = 0; i < length; i++) {
							JSONObject jsonTemp = JSONObjecthelper.getJSONObject(jsonarray, i);
							long uid = JSONObjecthelper.getLong(jsonTemp, "uid");
							// An existing record for the uid is reused so its other fields are
							// kept, and only the show update time is replaced.
							HeaderImage headerImage = DaoFactory.getInstance().getHeadImageDao().findHeaderImage(uid);
							if(headerImage == null){
								headerImage = new HeaderImage();
							}
							headerImage.setUid(uid);
							headerImage.setShowupdatetime(JSONObjecthelper.getLong(jsonTemp, "updatetime1"));
							list.add(headerImage);
						}
					}
				} else {
					total = 0;
				}
			} catch (HttpException e) {
				total = 0;
				e.printStackTrace();
			}
		} while (start < total);
		
		// All pages are written in one insert at the end, so pages read before a failure are still
		// saved.
		if(list.size() != 0){
			DaoFactory.getInstance().getHeadImageDao().insertHeadImage(list);
		}
	}
}
