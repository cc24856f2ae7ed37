/*
 * Orders group relations so offline members sink below everyone else and, otherwise, the higher
 * grade comes first.
 */
package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.cache.StatusCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.utils.StatusUtils;
import com.nd.android.u.data.IMSGlobalVariable;

import java.util.Comparator;

class ComparatorOapGroupRelation implements Comparator<OapGroupRelation>{

	int status1 = 0;
	int status2 = 0;

	@Override
	public int compare(OapGroupRelation ogr1, OapGroupRelation ogr2) {
		// Each side's status comes from the local status id when it is the signed-in user and from
		// the status cache otherwise; both fields are reset first because the instance keeps them
		// between calls.
		int current = 1;
		status1 = 0;
		status2 = 0;


		if (ogr1.getFid() != GlobalVariable.getInstance().getUid()) {//当比较的用户不是自己时，去状态缓存加载好友状态
			status1 = StatusCacheManager.getInstance().getUserStatus(ogr1.getFid());
		}else{
			status1 = IMSGlobalVariable.getInstance().getStatusId();
		}


		if (ogr2.getFid() != GlobalVariable.getInstance().getUid()) {//当比较的用户不是自己时，去状态缓存加载好友状态
			status2 = StatusCacheManager.getInstance().getUserStatus(ogr2.getFid());
		}else{
			status2 = IMSGlobalVariable.getInstance().getStatusId();
		}
		//先比较在线状态
		if (status1 != status2 ){

			if (status1 == StatusUtils.STATUS_OFFLINE && status2 != StatusUtils.STATUS_OFFLINE){
				return current;
			}else if (status1 != StatusUtils.STATUS_OFFLINE && status2 == StatusUtils.STATUS_OFFLINE){
				return -1;
			}
		}else{
			return  ogr2.getGrade() - ogr1.getGrade();
		}
		// Reached when statuses differ but neither is offline, so grade decides as for equal
		// statuses. Example: grades 3 and 7 give 7 - 3 = 4, putting the grade-7 member first.
		return ogr2.getGrade() - ogr1.getGrade();
	}

}
