/*
 * Handles the IMS side of the messaging service: it schedules keep-alives, keeps login and status
 * flags, wakes the message-send thread after login replies, expires unacknowledged sends, counts
 * lost heartbeats and decides when to reconnect. Nearly all state lives in the IMSGlobalVariable
 * singleton, which other service threads also read and write, most importantly the wsq map of
 * pending sends. Connection actions such as logout, reconnect, heartbeat check and wait go through
 * the CallPlatformIImpl singleton. Login replies hand control back to the sender by notifying
 * ReceiveMessageServiceBase.messageSendClient, and the timeout checks report failed sends to the
 * superclass through dealNoAckMsg.
 */
package com.nd.android.u.com.impl;

import com.nd.android.u.IMSConfiguration;
import com.nd.android.u.api.util.Log;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.ims.service.MessageSendClient;
import com.nd.android.u.ims.service.ReceiveMessageServiceBase;
import com.nd.android.u.ims.service.SendMessagePool;
import com.nd.android.u.ims.utils.AssemblyIMSCmd;
import com.nd.android.u.ims.utils.impl.AssemblyIMSCmdImpl;

import java.util.Iterator;
import java.util.Map;

/***
 * Desc: 接收IMS服务后台中的各种业务请求
 */
public class IMSDataDecoupImpl extends DataDecoupImpl {

	private static final String TAG = "IMSDataDecoupImpl";
	
	/**
	 * Command builder fetched once in the constructor; logoff_cb, heartbeat_cb and lbs_cb return
	 * the byte arrays it builds.
	 */
	protected AssemblyIMSCmd assemblycmd;
	
	public IMSDataDecoupImpl()
	{
		assemblycmd= AssemblyIMSCmdImpl.getInstance();
	}	


	@Override
	public void startKeepAlives() {
		// Passes the same context, class and action as stopKeepAlives.
		IMSUtils.startKeepAlives(IMSGlobalVariable.getInstance().getmContext(), IMSConfiguration.CLS, IMSConfiguration.ACTION_KEEPALIVE);
	}

	@Override
	public void stopKeepAlives() {
		IMSUtils.stopKeepAlives(IMSGlobalVariable.getInstance().getmContext(), IMSConfiguration.CLS, IMSConfiguration.ACTION_KEEPALIVE);
	}	
	
	
	//======================================== 2. 登录成功后处理数据	
	
	@Override
	public boolean setLogginingFlag(boolean flag) {
		// Refuses only a request to set the flag while a login is already flagged; clearing always
		// succeeds. Example: flag=true while isLoginingFlag() is true gives false and leaves the
		// flag set.
		if (!flag || !IMSGlobalVariable.getInstance().isLoginingFlag()) {
			IMSGlobalVariable.getInstance().setLoginingFlag(flag);
			return true;
		}
		Log.v(TAG, "Connecting systems new, return connect system cmd unavailable");
		return false;
	}
	
	@Override
	public void sendOrderProcess(){
		// screenonCheckConnet measures minutes since this timestamp to choose between a heartbeat
		// check and a plain wait.
		IMSGlobalVariable.getInstance().setLastActivityTime(System.currentTimeMillis());
	}
	
	@Override
	public void setLostheartReplyCount() {
		// Resets the counter that sendIMSheart and screenonCheckConnet increment, so the
		// escalation to reconnect starts over.
		IMSGlobalVariable.getInstance().setLoseheartreplycount(0);
		IMSGlobalVariable.getInstance().setIsheatbeatTimeoutFlag(false);
	}	
	
	@Override
	public void setStatusId(int statusId, boolean isUseBackup) {
		// With isUseBackup the given id is applied; otherwise the id that savePreStatus stored as
		// the next status is restored. Either way the listeners get the value now stored.
		if (isUseBackup)
			IMSGlobalVariable.getInstance().setStatusId(statusId);
		else
			IMSGlobalVariable.getInstance().setStatusId(IMSGlobalVariable.getInstance().getNextStatusId());
		
		changeStatusNotify(IMSGlobalVariable.getInstance().getStatusId());
	}
	
	@Override
	public void savePreStatus(int statusId, boolean isUseBackup) {
		// Pairs with setStatusId: with isUseBackup the given id is stored, otherwise the current
		// status is kept so it can be restored later.
		if (isUseBackup)
			IMSGlobalVariable.getInstance().setNextStatusId(statusId);
		else
			IMSGlobalVariable.getInstance().setNextStatusId(IMSGlobalVariable.getInstance().getStatusId());
	}
	
	@Override
	public void business_117_process(boolean result) {
		if (result) { 
			//wake up message thread
			MessageSendClient.checkResult = true;
			// notify() wakes only a thread already waiting on the monitor, so the loop polls until
			// the send thread is WAITING. It gives up after 25 retries of 600 ms, about 15
			// seconds, and then signals with checkResult false.
			int count = 0;
			while(true){
				if (ReceiveMessageServiceBase.messageSendThread == null || ReceiveMessageServiceBase.messageSendThread.getState() != Thread.State.WAITING ) {
					count++;
					if(count>25){
						Log.e(TAG,"117's fail count: "+count);
						MessageSendClient.checkResult = false;
						// Returning inside the synchronized block still releases the monitor.
						synchronized (ReceiveMessageServiceBase.messageSendClient) {
							Log.e(TAG, "messageSendClient timeout notify");
							ReceiveMessageServiceBase.messageSendClient.notify();
							return;
						}
					}
					Log.v(TAG,"117's count: "+count);
					try {
						Thread.sleep(600);
					}catch (InterruptedException x) {}
					continue;
				}

				synchronized (ReceiveMessageServiceBase.messageSendClient) {
					Log.v(TAG, "messageSendClient notify");
					ReceiveMessageServiceBase.messageSendClient.notify();
				}	
				Log.v(TAG, "MessageReceiveClient  notify MessageSend 117");	
				break;
			}
		}
		else {
			Log.v(TAG, "Login authentication failed");
			
			//set uap sid start valid time
			initSidStartValidTime();
			// initSidStartValidTime has just zeroed the timestamp that getlogintype and
			// getLoseLinetype measure from. The sender is then released with checkResult false.
			MessageSendClient.checkResult = false;
			synchronized (ReceiveMessageServiceBase.messageSendClient) {
				Log.v(TAG, "messageSendClient timeout notify");
				ReceiveMessageServiceBase.messageSendClient.notify();
			}
		}			
	}

	@Override
	public void business_36864_process(String my_multpt_id) {
		//wake up message thread
		MessageSendClient.checkResult=true;
		// Same handshake as the successful branch of business_117_process, but the limit is 23
		// retries. A timeout returns before the state resets and loginSucess below run.
		int count = 0;
		while(true){
			if (ReceiveMessageServiceBase.messageSendThread == null || ReceiveMessageServiceBase.messageSendThread.getState() != Thread.State.WAITING) {
				count++;
				if(count>23){
					Log.e(TAG,"36864's fail count: "+count);
					MessageSendClient.checkResult=false;
					synchronized (ReceiveMessageServiceBase.messageSendClient) {
						Log.e(TAG, "messageSendClient timeout notify");
						ReceiveMessageServiceBase.messageSendClient.notify();
						return;
					}
				}
				Log.v(TAG,"36864's count: "+count);
				try {
					Thread.sleep(600);
				}catch(InterruptedException x){}
				continue;
			}

			synchronized (ReceiveMessageServiceBase.messageSendClient) {
				Log.v(TAG, "messageSendClient notify");
				ReceiveMessageServiceBase.messageSendClient.notify();
				// The queued messages and the send pool are cleared under the same lock as the
				// wake-up, so the sender sees them cleared.
				ReceiveMessageServiceBase.messageSendClient.removeMessages();
				SendMessagePool.getInstance().clearMessagePool();
			}
			Log.v(TAG, "MessageReceiveClient  notify MessageSend ");
			break;
		}
		
		//重置数据
		IMSGlobalVariable.getInstance().setForceOffline(false);
		// Clears the heartbeat loss state left from before the login, as setLostheartReplyCount
		// does.
		IMSGlobalVariable.getInstance().setLoseheartreplycount(0);
		IMSGlobalVariable.getInstance().setIsheatbeatTimeoutFlag(false);
		IMSGlobalVariable.getInstance().setDealMsglist(true);

		
		//修改在线状态预设值 
		int nextStatusId=IMSGlobalVariable.getInstance().getNextStatusId();
		// A stored next status of offline or logging in is replaced by online before it is applied.
		if (nextStatusId==IMSUtils.STATUS_OFFLINE || nextStatusId==IMSUtils.STATUS_LOGINING)
			nextStatusId=IMSUtils.STATUS_ONLINE;
		
		// Example: a stored STATUS_LOGINING becomes STATUS_ONLINE, and that value is both stored
		// and announced.
		IMSGlobalVariable.getInstance().setStatusId(nextStatusId); 
		changeStatusNotify(nextStatusId);
		
		IMSGlobalVariable.getInstance().setStopService(false);
		
		loginSucess(my_multpt_id);
	}
	
	
	//======================================== 3. CallPlatformIImpl实现//调用IIMSCallPlatform实现		
	
	@Override
	public void loseLineReLogin() {
		CallPlatformIImpl.getInstance().loseLineReLogin();
	}
	@Override
	public void notifyLogout() {
		CallPlatformIImpl.getInstance().notifyLogout();
	}
	@Override
	public void notifyException() {
		CallPlatformIImpl.getInstance().notifyException();
	}	
	
	
	//======================================== 4. 待子类实现	
	
	/**
	 * 注销命令
	 */
	@Override
	public byte[] logoff_cb(){
		return assemblycmd.U_CMD_9();
	}	
	
	/**
	 * 心跳命令
	 */
	@Override
	public byte[] heartbeat_cb(){
		return assemblycmd.U_CMD_17();
	}
	
	/**
	 * 位置上报命令
	 */
	@Override
	public byte[] lbs_cb(){
		return assemblycmd.lbscb();
	}	
	
	/**
	 * 在线状态通过IMS下的检测
	 */     
	@Override
	public boolean checkmsgsuccess() {
		// The return value is true only when the wsq map ends up empty. Keys are wsq numbers, key
		// 0 is the heartbeat entry, and each value carries the time that getcurrentTimeMillis
		// reads.
		if (IMSGlobalVariable.getInstance().getWsqMap().size()>0 ) {
			Map<Integer,String> map = IMSGlobalVariable.getInstance().getWsqMap();
			Iterator<Map.Entry<Integer, String>> iter = map.entrySet().iterator();//获取key和value的set 
			boolean isOnline=IMSGlobalVariable.getInstance().isOnline();
			if(!isOnline){
				// When offline, every entry is visited: heartbeat entries are dropped, and entries
				// past the threshold of 20 are reported as failed and removed.
				while(iter.hasNext()){
					Map.Entry<Integer, String> entry = iter.next();
					String value = entry.getValue();
					int key = entry.getKey();
					if(key==0){
						iter.remove(); 
						continue;
					}
					//off line, data locate in save bd
					if(IMSUtils.getSecondTween(IMSUtils.getcurrentTimeMillis(value), 20)){//发送20秒未收到ACK，认为发送失败，修改状态为失败
						Log.e(TAG, "offline value\u3000send fail");
						super.dealNoAckMsg(value);						
						iter.remove(); 
					}
				}					
			}
			else
			{
				// When online, only the first entry in iteration order is examined on this call.
				if(iter.hasNext()){
					Map.Entry<Integer, String> entry = iter.next();
					int key = entry.getKey();
					String value = entry.getValue();
					
					if(key==0)//heatbeat
					{
						if(IMSGlobalVariable.getInstance().isheatbeatTimeoutFlag())
						{
							// A heartbeat marked as timed out and past the threshold of 14
							// triggers logout followed by reconnect. If it is still under the
							// threshold, the second entry is checked instead.
							if( IMSUtils.getSecondTween(IMSUtils.getcurrentTimeMillis(value), 14))
							{//重复2次后任然没有收到心跳应答， 则认为心跳丢失而导致端与云平台连接断开， 需要恢复网络连接。
								CallPlatformIImpl.getInstance().notifyLogout();
								CallPlatformIImpl.getInstance().netWorkAvailable(); 	
								iter.remove();
								IMSGlobalVariable.getInstance().setIsheatbeatTimeoutFlag(false);
								Log.e(TAG, "cheak heatbeat 17 timeout");
							}
							else{
								//heartbeat not yet timed out, check the next pending message
								return checkSecendmsgSuccess();
							}
						}
						else{
							iter.remove(); 
							Log.v(TAG, "receive heatbeat 17");
						}
						// Runs the check again on the reduced map; its result is ignored and this
						// call returns false.
						checkmsgsuccess();
						return false;
					}
					
					//onLine,有回执消息
					if(IMSUtils.getSecondTween(IMSUtils.getcurrentTimeMillis(value), 30))
					{
						Log.e(TAG, "value\u3000send fail");
						// Consecutive expired sends escalate. The counter goes 0 to 1, then 1 to
						// 2, and at 2 it resets to 0 and forces logout and reconnect. Replies in
						// business_32_process and business_65088_process reset it.
						if(IMSGlobalVariable.getInstance().getNoAckMsgCount()>=2)
						{

							IMSGlobalVariable.getInstance().setNoAckMsgCount(0);
							CallPlatformIImpl.getInstance().notifyLogout();
							CallPlatformIImpl.getInstance().netWorkAvailable(); 
						}
						else{
							IMSGlobalVariable.getInstance().setNoAckMsgCount(IMSGlobalVariable.getInstance().getNoAckMsgCount()+1);
						}
						
						super.dealNoAckMsg(value);						
						iter.remove(); 
						
					}
				}
			}
			// Entries still pending mean the check is not yet passed.
			if(IMSGlobalVariable.getInstance().getWsqMap().size()>0) return false;
		}
		return true;
	}
	
	/**
	 * Skips the first entry and applies the online rules to the second. It returns false for a
	 * heartbeat entry or when there is no second entry, and true only when a removal leaves the
	 * map empty.
	 */
	private boolean checkSecendmsgSuccess() {
		Map<Integer,String> map = IMSGlobalVariable.getInstance().getWsqMap();
		Iterator<Map.Entry<Integer, String>> iter = map.entrySet().iterator();//获取key和value的set 
		if(iter.hasNext())iter.next();
		if(iter.hasNext()){
			Map.Entry<Integer, String> entry = iter.next();
			int key = entry.getKey();
			String value = entry.getValue();
			
			if(key==0)//heatbeat
			{
				if(IMSGlobalVariable.getInstance().isheatbeatTimeoutFlag())
				{
					if( IMSUtils.getSecondTween(IMSUtils.getcurrentTimeMillis(value), 14))
					{//重复2次后任然没有收到心跳应答， 则认为心跳丢失而导致端与云平台连接断开， 需要恢复网络连接。
						CallPlatformIImpl.getInstance().notifyLogout();
						CallPlatformIImpl.getInstance().netWorkAvailable(); 	
						iter.remove();
						IMSGlobalVariable.getInstance().setIsheatbeatTimeoutFlag(false);
						Log.e(TAG, "cheak heatbeat 17 timeout");
					}
				}
				else{
					iter.remove(); 
					Log.v(TAG, "receive heatbeat 17");
				}
				return false;
			}
			
			//onLine,有回执消息
			if(IMSUtils.getSecondTween(IMSUtils.getcurrentTimeMillis(value), 30))
			{
				Log.e(TAG, "value\u3000send fail");
				if(IMSGlobalVariable.getInstance().getNoAckMsgCount()>=2)
				{

					IMSGlobalVariable.getInstance().setNoAckMsgCount(0);
					CallPlatformIImpl.getInstance().notifyLogout();
					CallPlatformIImpl.getInstance().netWorkAvailable(); 
				}
				else{
					IMSGlobalVariable.getInstance().setNoAckMsgCount(IMSGlobalVariable.getInstance().getNoAckMsgCount()+1);
				}
				
				super.dealNoAckMsg(value);						
				iter.remove(); 
				
			}
			if(IMSGlobalVariable.getInstance().getWsqMap().size()<=0) return true;
		}
		return false;
	}	

	@Override
	public void checkmsglogout() {
		
		// Drains the whole map: every entry is removed whatever its age, and heartbeat entries are
		// dropped without a report.
		Map<Integer,String> map = IMSGlobalVariable.getInstance().getWsqMap();
		
		Iterator<Map.Entry<Integer, String>> iter = map.entrySet().iterator();//获取key和value的set 
		int count=0;
		while(iter.hasNext()){
			Map.Entry<Integer, String> entry = iter.next();
			String value = entry.getValue();
			int key = entry.getKey();
			if(key==0){
				iter.remove(); 
				continue;
			}
			
			//receive no ack message
			if(IMSUtils.getSecondTween(IMSUtils.getcurrentTimeMillis(value), 3)){//发送三秒未收到ACK
				// Counts entries past the threshold of 3 and reports each one as failed.
				count++;
				Log.e(TAG, "offline value\u3000send fail");
				super.dealNoAckMsg(value);						
				iter.remove(); 
			}
			else{
				// A newer entry is reported only when exactly two older ones came before it.
				// Example: old, old, new reports all three, but old, new removes the new one
				// silently.
				if(count==2){
					//send a message to app layer
					super.dealNoAckMsg(value);
					iter.remove(); 					
				}
				else{
					iter.remove(); 
				}
			}
		}				
	}
	
	//======================================== 5. 断网、 重连后的检测处理

	@Override
	public void netWorkUnAvailable() {
		// The platform is told only when the connection was online; the UI update always runs.
		if(IMSGlobalVariable.getInstance().isOnline()){
			CallPlatformIImpl.getInstance().netWorkUnAvailable();
		}
		super.netWorkUnAvailableUI();
	}
	
	@Override
	public void netWorkAvailable() {
		// The UI is updated first, and a reconnect is sent only if the superclass allows
		// reconnecting on network recovery.
		super.netWorkAvailableUI();	
		if(super.isReconetBynetNormal()){
			Log.v(TAG, "The network is available,send reconnect command");
			CallPlatformIImpl.getInstance().netWorkAvailable();
		}
	}	
	

	@Override
	public void screenonCheckConnet(){
		// Offline with reconnect allowed sends a reconnect. Offline without it does nothing.
		if(!IMSGlobalVariable.getInstance().isOnline() && super.isReconetBynetNormal()){
			Log.v(TAG, "The network is available,send reconnect command");
			CallPlatformIImpl.getInstance().netWorkAvailable();
		}
		else 
		{
			if(IMSGlobalVariable.getInstance().isOnline())
			{
				int heartbeatouttime = IMSUtils.getMinutesTween(System.currentTimeMillis(),IMSGlobalVariable.getInstance().getLastActivityTime());
				Log.v(TAG, "heartbeatouttime:"+heartbeatouttime);
				// When online, more than 6 minutes since the last activity sends a heartbeat
				// check, otherwise a wait. Both raise the loss count that sendIMSheart escalates
				// on.
				if(heartbeatouttime>6)
				{
					CallPlatformIImpl.getInstance().s_check_heartbeat(IMSUtils.generate());
					IMSGlobalVariable.getInstance().setLoseheartreplycount(IMSGlobalVariable.getInstance().getLoseheartreplycount()+1); 
				}else{
					CallPlatformIImpl.getInstance().s_wait();
					IMSGlobalVariable.getInstance().setLoseheartreplycount(IMSGlobalVariable.getInstance().getLoseheartreplycount()+1); 
				}
			}
		}	
	}	
	
	
	//======================================== 6. UAP心跳
	
	@Override
	public int sendUAPheart(int forcecount) {
		int ret = super.sendUAPheartUI(forcecount);	
		// A superclass result of 0 while neither online nor logging in starts a single reconnect
		// login. ret is passed back unchanged.
		if(!IMSGlobalVariable.getInstance().isOnline() && !IMSGlobalVariable.getInstance().isLoginingFlag() && ret==0)
		{
			Log.e(TAG, "15 minutes to check network");
			CallPlatformIImpl.getInstance().reconnectOnceLogin();
		}
		
		return ret;
	}

	@Override
	public void sendIMSheart() {
		if(IMSGlobalVariable.getInstance().isOnline()){
			int recount=IMSGlobalVariable.getInstance().getLoseheartreplycount();
			// Escalation by loss count: 0 sends s_wait and sets 1; 1 sends a heartbeat check and
			// sets 2; 2 or more forces logout and reconnect. The count is not reset here;
			// setLostheartReplyCount resets it.
			if(recount>=2)
			{
				CallPlatformIImpl.getInstance().notifyLogout();
				CallPlatformIImpl.getInstance().netWorkAvailable(); 
			}				
			else{
				if(recount==1)
				{
					CallPlatformIImpl.getInstance().s_check_heartbeat(IMSUtils.generate());
					IMSGlobalVariable.getInstance().setLoseheartreplycount(IMSGlobalVariable.getInstance().getLoseheartreplycount()+1); 
				}
				else{
					CallPlatformIImpl.getInstance().s_wait();
					IMSGlobalVariable.getInstance().setLoseheartreplycount(recount+1); 
				}

			}
		}
	}

	@Override
	public int getlogintype() {
		// offlinetime is the number of minutes from the sid start time set in
		// initSidStartValidTime to now.
		int offlinetime=IMSUtils.getMinutesTween(System.currentTimeMillis(),IMSGlobalVariable.getInstance().getSidStartValidTime());  
		Log.v(TAG, "offlinetime: "+offlinetime);
		//over 25 minutes offline: full re-authentication, otherwise plain reconnect
		return offlinetime>25?0:5; 		
	}

	@Override
	public int getLoseLinetype() {
		int offlinetime=IMSUtils.getMinutesTween(System.currentTimeMillis(),IMSGlobalVariable.getInstance().getSidStartValidTime());  
		Log.v(TAG, "offlinetime: "+offlinetime);
		// Same 25-minute cutoff as getlogintype. Example: 30 minutes gives 8, and 10 minutes gives
		// 7.
		return offlinetime>25?8:7; 				
	}	

	
	//======================================== 7. 私有方法
	@Override
	public void business_32_process(int wsq, boolean result) {
		// Any reply resets the consecutive no-ack counter used by checkmsgsuccess.
		IMSGlobalVariable.getInstance().setNoAckMsgCount(0);
		Map<Integer,String> map = IMSGlobalVariable.getInstance().getWsqMap();
		if (!result) { //Not online
			Log.i(TAG, "Receive messages that return status 404");
			// On failure the entry stays in the map, so the timeout checks can still find it. If
			// wsq is absent, value is null and is passed on as it is.
			String value = map.get(wsq);
			super.dealNoAckMsg(value);
		}
		else {
			map.remove(wsq);
		}
	}

	@Override
	public void business_65088_process(int wsq, boolean result) {
		// Same handling as business_32_process, without the log line.
		IMSGlobalVariable.getInstance().setNoAckMsgCount(0);
		Map<Integer,String> map = IMSGlobalVariable.getInstance().getWsqMap();
		if (!result) { //Not online
			String value = map.get(wsq);
			super.dealNoAckMsg(value);
		}
		else {
			map.remove(wsq);
		}
	}
	
	private void initSidStartValidTime()
	{
		// Zero is the start time that getlogintype and getLoseLinetype measure against after a
		// failed login.
		IMSGlobalVariable.getInstance().setSidStartValidTime(0L);
	}	
	
}
