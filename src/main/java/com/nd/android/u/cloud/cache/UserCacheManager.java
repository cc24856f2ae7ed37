/*
 * Resolves user profiles by fid in three tiers: a static in-memory map, then the local database
 * row for the signed-in user and that fid, then a network fetch. get never waits on the network.
 * It queues the fid, a background GetUserTask drains the queue through safeGet, and a Handler
 * hands each result to the callback registered for that fid. synGetUser follows the same tiers but
 * fetches inline. The signed-in user's own id is always built from GlobalVariable's current
 * BindUser instead.
 */
package com.nd.android.u.cloud.cache;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.helper.RegexUtils;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.http.HttpException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCacheManager {
	private static final String TAG = "UserCacheManager";	
	
	/**
	 * Static and keyed by fid; get and putCache lock on the map itself when touching it.
	 */
	private static Map<Long, OapUser> mCache = new HashMap<Long, OapUser>();
	private static UserCacheManager instance = new UserCacheManager();
	
	/**
	 * Holds at most 50 pending fids; get checks remainingCapacity so that putFId's blocking put is
	 * not reached when full.
	 */
	private BlockingQueue <Long> mUserList = new ArrayBlockingQueue<Long>(50) ;
	
	/**
	 * An entry marks its fid as loading, even with a null callback, so later gets don't queue it
	 * again until the handler removes it.
	 */
	private HashMap<Long, ProfileUserCacheCallback> mCallbackMap = new HashMap<Long, ProfileUserCacheCallback>();
	
	private UserCacheManager(){
		
	}
	
	public static UserCacheManager getInstance(){
		
		return instance;
		
	}

	public OapUser getUser(long key){
		
		return get(key, null);
		
	}
	
	
	/**
	 * 异核操作
	 * @param key
	 * @param loadFinishedCallback 数据加到缓存后就执行
	 * @return
	 */
	public OapUser get(long key, ProfileUserCacheCallback loadFinishedCallback){
		OapUser user = null;

		
		if(key == GlobalVariable.getInstance().getUid()){
			user = getCurrentUser();
			return user;
		}
		
		

		do {
			synchronized (mCache) {
				user = mCache.get(key);
			}
			if(user != null){
				
				// A cached user only counts as a hit when its fid equals the key.
				if(user != null && user.getFid() == key ){
					break;
				}
			}

			//大概模糊操作
			user = DaoFactory.getInstance().getOapUserDao().findOapUser(GlobalVariable.getInstance().getUid(), key);
			// A database row is accepted only when its fid matches, and it is then promoted into
			// the memory cache.
			if(user != null && user.getFid() == key ){
				putCache(key, user);
				break;
			}
			
			//取数据异核
			if(!mCallbackMap.containsKey(key) && mUserList.remainingCapacity() > 0){
				mCallbackMap.put(key, loadFinishedCallback);
				// A load is queued for every fid that is not already pending while the queue has
				// room, so the caller never blocks; a fid left out is tried on a later lookup.
				doGetUser(key);
			}
			
			// On a miss the caller still gets a non-null placeholder: for key 1234 it is an active
			// user with fid 1234 and username "1234", and real data comes later through the
			// callback.
			if(user != null && user.getUid() !=0 && user.getFid()!=0){
				break;
			}else {
				user = new OapUser();
				user.setUid(GlobalVariable.getInstance().getUid());
				user.setFid(key);
				user.setIsactive(1);
				user.setUsername("" + key);
			}
			
		} while (false);
		return user;
		
		
	}
	
	/**
	 * 同步取数据
	 * @param key
	 * @return
	 */
	public OapUser synGetUser(long key){
		OapUser user = null;
		
		if(key == GlobalVariable.getInstance().getUid()){
			user = getCurrentUser();
			return user;
		}

		// Same tiers as get, but a miss ends in safeGet on the calling thread, so the caller waits
		// for both network requests.
		do {
			if(mCache.containsKey(key)){
				user = mCache.get(key);
				if(user != null && user.getFid() == key ){
					break;
				}
			}

			//大概模糊操作
			user = DaoFactory.getInstance().getOapUserDao().findOapUser(GlobalVariable.getInstance().getUid(), key);
			if(user != null && user.getFid() == key ){
				putCache(key, user);
				break;
			}
			
			//取数据同步
			user = safeGet(key);
		} while (false);
		
		return user;
	}
	
	/**
	 * With no BindUser it returns a bare user holding only the id; otherwise it starts from the
	 * cached entry when present, copies the extended fields from the BindUser every time, and
	 * caches the result.
	 */
	private OapUser getCurrentUser() {
		OapUser user;
		long key;
		key = GlobalVariable.getInstance().getUid();
		BindUser binduser = GlobalVariable.getInstance().getCurrentUser();
		if(binduser == null){
			OapUser oapUser = new OapUser();
			oapUser.setUid(key);
			oapUser.setUsername("" + key);
			user = oapUser;
			
			return user;
		}
		
		OapUser oapUser;
		if(mCache.containsKey(key)){
			oapUser = mCache.get(key);
		}else{
			oapUser = new OapUser();
			oapUser.setUid(binduser.getUid());
			oapUser.setUnitid(binduser.getUnitid());
			oapUser.setUnitName(binduser.getUsername());
			oapUser.setUsername(binduser.getUsername());
			oapUser.setWorkid(binduser.getWorkid());
			oapUser.setType(binduser.getType());
			oapUser.setFid(binduser.getUid());
		}
		
		//扩展信息从用户监听更新没有发现覆盖
		oapUser.setAddress(binduser.getAddr());
		oapUser.setBirthday(binduser.getBirthday());
		oapUser.setBlood(binduser.getBlood());
		oapUser.setDescription(binduser.getDescription());
		oapUser.setDuty(binduser.getDuty());
		oapUser.setEmail(binduser.getEmail());
		oapUser.setFax(binduser.getFax());
		
		try {
			// Gender is copied only when it is numeric text; any parse failure leaves the previous
			// value.
			if(binduser.getGender() != null && (!"".equals(binduser.getGender())) && RegexUtils.isNumeric(binduser.getGender())){
				oapUser.setGender(Integer.valueOf(binduser.getGender()));
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
		
		oapUser.setJoindate(binduser.getJoindate());
		oapUser.setMobilehone(binduser.getMobilephone());
		oapUser.setNickname(binduser.getNickname());
		oapUser.setPostcode(binduser.getPostcode());
		oapUser.setSignature(binduser.getSignature());
		oapUser.setSite(binduser.getSite());
		oapUser.setSysavatar(binduser.getSysavatar());
		oapUser.setTelephone(binduser.getTelephone());
		oapUser.setUap_uid(binduser.getUap_uid());
		
		
		//自己的入缓存
		putCache(key, oapUser);
		user = oapUser;
		return user;
	}

	private void putFId(long key) throws InterruptedException{
		if(mUserList != null && !mUserList.contains(key)){
			mUserList.put(key);
		}
	}

	private GetUserTask mTask = new GetUserTask();
	/**
	 * Polls the queue with a 5 ms timeout, fetches each fid through safeGet and posts the fid and
	 * user to the handler. After each pass it flags itself finished once the queue is empty, which
	 * ends the loop and lets doGetUser start a fresh thread.
	 */
	private class GetUserTask extends Thread{
		private static final int TIMEOUT = 5;
		private volatile boolean mTaskTerminated = false;
		long key;
		OapUser user = null;
		
		@Override
		public void run() {
			
			while (!mTaskTerminated) {
				
				try {
					// A timed-out poll yields null, and the exception from storing it in key is
					// caught below.
					key = mUserList.poll(TIMEOUT, TimeUnit.MILLISECONDS);
					user = safeGet(key);
					Message msg = handler.obtainMessage();
					Bundle bun = msg.getData();
					bun.putLong(EXTRA_USER_FID, key);
					bun.putSerializable(EXTRA_USER, user);
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
					
				}catch (RuntimeException e) {
					e.printStackTrace();
					
				}finally {
					// Locks the manager, the same monitor doGetUser holds while deciding whether
					// to restart the task.
					synchronized (UserCacheManager.this) {
						if (mUserList.size() <= 0) {  
	                        mTaskTerminated = true;  
	                    }	
					}
				}
			}
		}
	}
	
	
	public static final String EXTRA_USER_FID = "extra_user_fid";
	public static final String EXTRA_USER = "extra_user";
	/**
	 * Created with the manager, so it runs on the looper of the thread that first loaded this
	 * class.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle data = msg.getData();
			long key = data.getLong(EXTRA_USER_FID);
			OapUser user = (OapUser)data.getSerializable(EXTRA_USER);
			if(user != null){
				ProfileUserCacheCallback callback = mCallbackMap.get(key);
				// Removing the entry before refresh lets a later get queue the same fid again.
				mCallbackMap.remove(key);
				if(callback != null){
					//MAIN 头像用
					callback.refresh(user);
				}
			}
		}
	};	

	/**
	 * A key of -1 skips queuing but still makes sure a worker is running; a finished or flagged
	 * thread is replaced, since a Thread cannot be started twice.
	 */
	private void doGetUser(long key){
		if(key != -1){
				try {
					putFId(key);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
		synchronized (this) {
		Thread.State state = mTask.getState();  
        try {  
            if(Thread.State.NEW == state){  
                mTask.start();  
            }else if(Thread.State.TERMINATED == state || mTask.mTaskTerminated){  
                mTask = new GetUserTask();  
                mTask.start();  
            }  
        } catch (RuntimeException e) {  
            e.printStackTrace();  
        }        
		}
	}
	
	/**
	 * Base info comes from getSupportUserInfo and extended info from the first element of
	 * getSupportUserInfoExt. Failures in the extended request are ignored.
	 */
	private OapUser safeGet(long key){
		OapUser user = new OapUser();
		boolean loaded = false;
		
		//大概
		try {
			JSONObject json = OapComFactory.getInstance().getOapUserCom().getSupportUserInfo(key);
			if(user != null){
				user.setUid(GlobalVariable.getInstance().getUid());
				user.initBaseInfo(json);
				loaded = true;
			}
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
		
		//详细
		try {
			JSONArray jsonarray = OapComFactory.getInstance().getOapUserCom().getSupportUserInfoExt(key);

			if(jsonarray != null){
				if(jsonarray.length() > 0){
					JSONObject json = jsonarray.getJSONObject(0);
					if(user != null){
						user.initExtInfo(json);
					}
				}
			}
		} catch (HttpException e) {
		} catch (JSONException e) {
		}
		
		// When the base info loaded, it is cached and inserted into the database before the fid
		// and username fallback below, so only the in-memory object gets that fallback.
		user.setUid(GlobalVariable.getInstance().getUid());
		if(loaded){
			putCache(key, user);
			DaoFactory.getInstance().getOapUserDao().insertUser(user);
		}
		// For key 1234 with no matching fid from the server, the returned user gets fid 1234 and
		// username "1234".
		if(user != null && user.getFid() != key){
			user.setFid(key);
			user.setUsername(key+"");
		}
		return user;
	}
	
	

	
	public void putCache(long key,OapUser value){

		synchronized (mCache) {
			mCache.put(key, value);
		}
		
	}
	
	public void putCache(List<OapUser> list){
		
		if(list == null){
			return;
		}
		
		for(OapUser user : list){
			putCache(user.getFid(), user);
		}		
		
	}
	
	/**
	 * Each fid is looked up only to warm the cache from the database or queue a fetch; the results
	 * are discarded.
	 */
	public void putCacheByOapUnitRelation(List<OapUnitRelation> unitRelationList){
		
		if(unitRelationList == null){
			return;
		}
		
		for(OapUnitRelation unitRelation : unitRelationList){
			getUser(unitRelation.getFid());
		}
	}
	
	/**
	 * Empties only the memory map; queued fids and pending callbacks stay.
	 */
	public void clear(){
		mCache.clear();
	}
}
