/*
 * Holds queued items in one process-wide queue. setMessage adds a non-null object and then
 * signals, while getMessage waits on that signal only when the queue looks empty and then polls.
 */
package com.nd.android.u.ims.service;

import com.nd.android.u.api.util.Log;
import com.nd.android.u.ims.helper.MessageHandleSignal;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 *  单例模式
 *  该类保存待处理的消息队列，取消息时若队列为空则等待通知
 */
public class MessageHandlePool {

	private static final String TAG = "OapSendMessagePool";
	/**
	 * Created lazily by double-checked locking; volatile makes the constructed instance visible to
	 * other threads.
	 */
	private static volatile MessageHandlePool _instance = null;
	private static Queue aryltMessagePool = null; //ConcurrentLinkedQueue
	private static MessageHandleSignal signal = null;
	
	MessageHandlePool(){
		aryltMessagePool = new ConcurrentLinkedQueue();
		signal = new MessageHandleSignal();
	}

	public static MessageHandlePool getInstance() {
	    if (_instance == null) {
    		synchronized (MessageHandlePool.class) {
    		    if (_instance == null) {
    		        _instance = new MessageHandlePool();
    		    }
    		}
	    }
	    return _instance;
	}
	
	public synchronized void setMessage(Object input){
		if(null == input){
			Log.v(TAG, "setMessage is null");
		}else{
		    aryltMessagePool.add(input);
			signal.notifyTheWait();
		}
	}
	
	public Object getMessage(){
		if(aryltMessagePool.isEmpty()){
			try {
				signal.waitForNotify();
			} catch (InterruptedException e) {
				Log.e(TAG, "*****waitForNotify ");
			}
		}

		// Can return null if the wait ends by interrupt or with the queue still empty, so callers
		// must check the result.
		Object objMsg = aryltMessagePool.poll();
		return objMsg;
	}

	public int getSize(){
		return aryltMessagePool.size();
	}
	
}
