/*
 * Declares the callbacks the business layer supplies for connection events: network up or down,
 * reconnect-need flags, the SFS server address from an LBS result, service recovery,
 * notification-center updates, and a count-based heartbeat that returns an int.
 */
package com.nd.android.u.com;

/**
 * businessAndLogic解耦以后 在业务层提供的方法接口
 * 
 *
 */
public  interface  CommDataDecoup {

	 //业务需要提供的方法  对helperc层做的解耦方法
	 //网络打开
	 public void netWorkAvailableUI();
	 
	  //网络自动不可用
	 public void netWorkUnAvailableUI();
	 
	 
	 /**
	  * 需要重连标志
	  * @return
	  */
	 public boolean isReconetBynetNormal();
	 /**
	  * 链接断开
	  * @return
	  */
	 public boolean isReconetByLoseLine();
     
	//根据LBS结果设置SFS服务器地址
		public void setSFSFromLBS(String lbs_data);
     
	 //网络链接成功 
	 public void recoveryService();
	 
	  //通知中心的数据管理
	 public void sendNotifyStatus();
	 
	 /**
	  * DataDecoup declares these same five notify methods with identical signatures.
	  */
	 public void cancelNotify();
	 
	 public void sendNotifyWrite2ServerError();
	 
	 public void sendNotifyNetworkError();
	 
	 public void sendNotifyWaitOutTimeError();
	 
	 //心跳检测的心跳重写
	 public int sendUAPheartUI(int count) ;
	 
}
