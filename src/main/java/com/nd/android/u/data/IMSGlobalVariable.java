/*
 * Keeps the IM client's shared session state in one process-wide instance reached through
 * getInstance: login status, user id, heartbeat counters, several flags and two lazily created
 * collections. IMSUtils reads statusId through isOnline, the context through getmContext and the
 * lost-heartbeat count in sendIMSheart, so the setters here steer what those helpers do. Fields
 * are plain and unsynchronized, and only the map returned by getWsqMap wraps its own access in a
 * lock.
 */
package com.nd.android.u.data;

import android.content.Context;

import com.nd.android.u.helper.utils.IMSUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class IMSGlobalVariable {
    /**
     * Created eagerly when the class loads, so getInstance normally returns this object without
     * building a new one.
     */
    private static IMSGlobalVariable instance = new IMSGlobalVariable();
    private int noAckMsgCount = 0;
    private Context mContext;
    /**
     * Holds one of the IMSUtils status constants, which isOnline compares against STATUS_OFFLINE
     * and STATUS_LOGINING.
     */
    private int statusId;
    private int nextStatusId;
    private long uid;
    private long lastActivityTime;//最近一次激活间
    /**
     * Read and incremented by IMSUtils.sendIMSheart; at 2 or more, that method stops sending
     * heartbeats and triggers a logout instead.
     */
    private int loseheartreplycount = 0;//记录心跳丢失的次数
    private boolean isheatbeatTimeoutFlag;
    private boolean isLoginingFlag = false;
    private long sidStartValidTime;   //记录sid开始生效的时间 
    private boolean isForceOffline;
    private boolean isFailOapHeart;
    private boolean isStopService = false;	//是否停止服务
    private boolean isDealMsglist = false;	//控制消息列表的处理
    private boolean isIdentityExpired;		//用户身份过期
    
    /**
     * Created on the first getWsqMap call as a synchronized TreeMap, so entries iterate in
     * ascending key order; iterating still needs a lock on the map itself.
     */
    private Map<Integer, String> wsqMap;
    
    private ArrayList<String> fackBackList;
    
	public static IMSGlobalVariable getInstance() {
	    if(instance == null) {
	    	instance = new IMSGlobalVariable();
	    }
		return instance;
	}
	
	public boolean isLoginingFlag() {
		return isLoginingFlag;
	}

	public void setLoginingFlag(boolean isLoginingFlag) {
		this.isLoginingFlag = isLoginingFlag;
	}
    
    public Map<Integer, String> getWsqMap() {
    	if(wsqMap == null)
    		wsqMap = Collections.synchronizedMap(new TreeMap<Integer, String>());
		return wsqMap;
	}

	/**
	 * Lazily creates a plain ArrayList, and every caller shares and changes this same list with no
	 * locking.
	 */
	public ArrayList<String> getFackBackList() {
		if(fackBackList == null){
			fackBackList = new ArrayList<String>();
		}
		return fackBackList;
	}

	public long getLastActivityTime() {
		return lastActivityTime;
	}

	public void setLastActivityTime(long lastActivityTime) {
		this.lastActivityTime = lastActivityTime;
	}
	
	public int getLoseheartreplycount() {
		return loseheartreplycount;
	}

	public void setLoseheartreplycount(int loseheartreplycount) {
		this.loseheartreplycount = loseheartreplycount;
	}
	
	public boolean isheatbeatTimeoutFlag() {
		return isheatbeatTimeoutFlag;
	}

	public void setIsheatbeatTimeoutFlag(boolean isheatbeatTimeoutFlag) {
		this.isheatbeatTimeoutFlag = isheatbeatTimeoutFlag;
	}

	public int getStatusId() {
		return statusId;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public int getNextStatusId() {
		return nextStatusId;
	}

	public void setNextStatusId(int nextStatusId) {
		this.nextStatusId = nextStatusId;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}	

	public int getNoAckMsgCount() {
		return noAckMsgCount;
	}

	public void setNoAckMsgCount(int noAckMsgCount) {
		this.noAckMsgCount = noAckMsgCount;
	}
	
	/**
	 * Null until setmContext is called; IMSUtils.getStatusDes dereferences it directly, while
	 * JudgeNetWorkStatus treats null as no network.
	 */
	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Only STATUS_OFFLINE and STATUS_LOGINING count as not online. A session that is still
	 * logging in is therefore treated as offline.
	 */
	public boolean isOnline(){
		if(getStatusId()!= IMSUtils.STATUS_OFFLINE && getStatusId()!= IMSUtils.STATUS_LOGINING){
			return true;
		}
		return false;
	}

	public long getSidStartValidTime() {
		return sidStartValidTime;
	}

	public void setSidStartValidTime(long sidStartValidTime) {
		this.sidStartValidTime = sidStartValidTime;
	}

	public boolean isForceOffline() {
		return isForceOffline;
	}

	public void setForceOffline(boolean isForceOffline) {
		this.isForceOffline = isForceOffline;
	}

	public boolean isFailOapHeart() {
		return isFailOapHeart;
	}

	public void setFailOapHeart(boolean isFailOapHeart) {
		this.isFailOapHeart = isFailOapHeart;
	}

	public boolean isStopService() {
		return isStopService;
	}

	public void setStopService(boolean isStopService) {
		this.isStopService = isStopService;
	}

	public boolean isIdentityExpired() {
		return isIdentityExpired;
	}

	public void setIdentityExpired(boolean isIdentityExpired) {
		this.isIdentityExpired = isIdentityExpired;
	}

	public boolean isDealMsglist() {
		return isDealMsglist;
	}

	public void setDealMsglist(boolean isDealMsglist) {
		this.isDealMsglist = isDealMsglist;
	}
	
	
}
