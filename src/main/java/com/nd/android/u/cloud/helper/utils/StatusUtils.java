/*
 * Maps presence status codes to display text, to image ids and to gray-avatar decisions. Text
 * comes from a resource array read at class load, through a map built lazily on first call.
 * getStatusList builds Status objects from both lookups for the five selectable states.
 */
package com.nd.android.u.cloud.helper.utils;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.Status;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusUtils {
	/**
	 * The codes are not contiguous: no status uses 5, and the logging-in state uses 6.
	 */
	public static final int STATUS_OFFLINE = 0; // 离线
	public static final int STATUS_ONLINE = 1; // 在线
	public static final int STATUS_AWAY = 2; // 离开
	public static final int STATUS_INVISIBLE = 3; // 隐身
	public static final int STATUS_BUSY = 4;//忙碌
	public static final int STATUS_LOGINING = 6;//登录中
	public static Map<Integer, String> descMap;
	public static Map<Integer, String> statusMap;
	public static Map<Integer, Integer> imageMap;
	private final static String TAG = "StatusUtils";
	/**
	 * Read once at class initialization; getStatusDes assumes at least five entries in the order
	 * online, away, offline, busy, invisible.
	 */
	private final static String[] statusArray = OapApplication.getContext().getResources()
			.getStringArray(R.array.user_status);
	
	
	/**
	 * 获取状态描述
	 */
	public static String getStatusDes(int statusId){
		// The logging-in code reuses the offline text, and codes with no entry, such as 5, give an
		// empty string.
		if (statusMap == null) {
			statusMap = new HashMap<Integer, String>();
			statusMap.put(STATUS_ONLINE, statusArray[0]);
			statusMap.put(STATUS_AWAY, statusArray[1]);
			statusMap.put(STATUS_OFFLINE, statusArray[2]);
			statusMap.put(STATUS_BUSY, statusArray[3]);
			statusMap.put(STATUS_INVISIBLE, statusArray[4]);
			statusMap.put(STATUS_LOGINING, statusArray[2]);//登录中  与离线一个处理  都是灰色
			
		}
		
		return statusMap.containsKey(statusId) ? statusMap.get(statusId) : "";
	}
	
	
	/**
	 * imageMap is public, and nothing in this class adds entries to it, so ids resolve to 0 unless
	 * other code fills it.
	 */
	public static int getStatusImg(int statusId){
		if (imageMap == null) {
			imageMap = new HashMap<Integer, Integer>();
		}
		return imageMap.containsKey(statusId) ? imageMap.get(statusId) : 0;
	}
	
	public static String[] getStatusArray(){
		return statusArray;
	}
	
	/**
	 * 获取所有状态
	 */
	public static List<Status> getStatusList() {
		List<Status> statuses = new ArrayList<Status>();
		Status onLine = new Status(STATUS_ONLINE,getStatusImg(STATUS_ONLINE),getStatusDes(STATUS_ONLINE));
		statuses.add(onLine);
		Status away = new Status(STATUS_AWAY,getStatusImg(STATUS_AWAY),getStatusDes(STATUS_AWAY));
		statuses.add(away);
		Status busy = new Status(STATUS_BUSY,getStatusImg(STATUS_BUSY),getStatusDes(STATUS_BUSY));
		statuses.add(busy);
		Status invisible = new Status(STATUS_INVISIBLE,getStatusImg(STATUS_INVISIBLE),getStatusDes(STATUS_INVISIBLE));
		statuses.add(invisible);
		Status offline = new Status(STATUS_OFFLINE,getStatusImg(STATUS_OFFLINE),getStatusDes(STATUS_OFFLINE));
		statuses.add(offline);
		return statuses;
	}
	
	/**
	 * 好友头像是否转换为黑白
	 */
	public static boolean toGrayByUser(int statusId){
		// Only online, away and busy show in color, so offline, invisible, logging-in and unknown
		// codes all give true.
		boolean flag=true;
		if((statusId== STATUS_ONLINE) || (statusId== STATUS_AWAY)
				|| (statusId== STATUS_BUSY)){
			
			flag= false;
		}
		return flag;
	}
	
	/**
	 * 自己头像是否转换为黑白
	 */
	public static boolean toGrayByMy(){
		// The user's own avatar is gray whenever the global IMS state reports not online.
		boolean flag=true;
		if(IMSGlobalVariable.getInstance().isOnline()){
				flag= false;
		}
		return flag;
	}
	
}
