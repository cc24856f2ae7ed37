/*
 * Keeps one TCP connection to the IM server and the timers around it. The constructor builds four
 * TimerTasks (IMS heartbeat, oap heartbeat, send time-out watch, message check) and schedules them
 * at once. Each task parks its own Timer thread on its own monitor while its wait flag is true;
 * the matching start method clears the flag and notifies, and stop only sets the flag so the next
 * run parks again. Connections are made by startSocketChannel or reConnectedService, which ask the
 * LBS server for an address when none is known, connect in blocking mode and then register the
 * channel for reads on a selector that startReceiveThread hands to the receive thread.
 * failExcepOption, closeResource and initResByNetAvailable take the session back to offline.
 */
package com.nd.android.u.ims.service;

import android.os.Handler;

import com.nd.android.u.IMSConfiguration;
import com.nd.android.u.api.util.Log;
import com.nd.android.u.com.DataDecoup;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.ims.helper.ReverseDataNarrow;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息发送基类
 */ 
public class MessageSendClientBase {
		
	private static final String TAG = "MessageSendClientBase";
	
	public static boolean checkResult = false;
	// 套接字收发缓冲区大小
	private static final int MAX_BUFFER_SIZE = 1024 * 64;
	/**
	 * Connect timeouts in ms: 10 s for a connection made by startSocketChannel, 500 ms per attempt
	 * in reopenSocketChannel; CHECKMSG_SCHEDULETIME is both the message-check period and the gap
	 * the check needs.
	 */
	private final int CONNECT_TIMEOUT = 10000;
	private final int RECONNECT_TIMEOUT = 500;
	private final int CHECKMSG_SCHEDULETIME = 5000;
	/**
	 * Reconnect attempt number; reConnectedService sets it to 1, and reopenSocketChannel reads it
	 * to decide whether to sleep after a failure.
	 */
	private int reconnCounter;
	protected DataDecoup datadecoup; // 消息封包解包类
	protected Handler myHandler; // 线程间通讯传递信息的句柄
	protected MessageReceiveClient messageReceiveClient; // 消息接收线程
	protected Thread receiveMessageThread; // 消息接收线程
	protected Selector selector; // 创建Selector对象

	protected Timer outTimeTimer = new Timer(); // 超时管理定时器
	protected TimerTask outTimeTimerTask = null; // 超时回收的TimerTask
	protected SocketChannel socketChannel = null; // 创建管道对象
	protected InetSocketAddress isa = null; // 地址类实例
	public boolean outTimeTimerWaitFlag = true; // 超时轮询的开启管理变量
	protected boolean loginVerifiFlag = false; // 信息回收验证标志
	protected Timer checkmsgsuccessTimer = new Timer(); // 验证管理定时器
	protected TimerTask checkmsgsuccessTimerTask = null; // 验证回收的TimerTask
	public boolean checkmsgsuccessWaitFlag = true; // 验证轮询的开启管理变量
	protected Timer heartTimer = new Timer(); // 心跳管理定时器
	protected TimerTask imsTimerTask = null; // "IMS"心跳TimerTask
	protected boolean timerWaitFlag = true; // 心跳轮询的开启管理变量
	protected Timer OapheartTimer = new Timer(); // oapheart管理定时器
	protected TimerTask oapTimerTask = null; // oap心跳TimerTask
	protected boolean oaptimerWaitFlag = true; // oaptimer轮询的开启管理变量
	/**
	 * Lose-line state, reset together by initloseLineTimer.
	 */
	protected boolean loseLineFlag = false; // 掉线检测标志
	protected int loseLinecount = 0; // 掉线检测计数
	protected boolean loseLineTimerWaitFlag = true; // 掉线检测轮询的开启管理变量

	public MessageSendClientBase() {
		imsTimerTask = new TimerTask() {
			// Set once the task has parked, so the run that startTimer wakes sends no heartbeat
			// and the next period sends it.
			boolean isImsTimerwake = false;

			@Override
			public void run() {
				try {
					// 如果被设置需要等待，则使等待
					if (timerWaitFlag) {
						// The flag is checked again under the monitor so that a startTimer
						// clearing it between the two checks does not leave the task waiting;
						// while parked, this Timer thread runs nothing else.
						synchronized (imsTimerTask) {
							try {
								Log.v(TAG,
										"heartTimer status is WAITING");
								if (timerWaitFlag) imsTimerTask.wait();
								isImsTimerwake = true;
							} catch (InterruptedException e) {
								Log.v(TAG,
										"heartTimer  WAITING exception");
							}
						}
					}
					// 重新激活时，防止发动心跳
					if (isImsTimerwake) {
						isImsTimerwake = false;
					} else {
						// Each heartbeat run also checks the shared send thread and replaces it
						// with a new Thread over the same messageSendClient runnable once it has
						// ended.
						datadecoup.sendIMSheart();
						if (ReceiveMessageServiceBase.messageSendThread != null
								&& (ReceiveMessageServiceBase.messageSendThread.getState() == Thread.State.TERMINATED)) {
							Log.e(TAG, "Thread.State.TERMINATED");
							// a terminated thread cannot be restarted, so a new one is created
							ReceiveMessageServiceBase.messageSendThread = new Thread(ReceiveMessageServiceBase.messageSendClient);
							ReceiveMessageServiceBase.messageSendThread.start();
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "imsTimerTask is Exception");
					e.printStackTrace();
				}
			}
		};
		oapTimerTask = new TimerTask() {
			// Counts runs since the last wake-up; it starts at 0, so the first run only increments
			// it, and sendUAPheart returns the value to carry on with.
			int oapcount = 0;

			@Override
			public void run() {
				try {
					if (oaptimerWaitFlag) {
						synchronized (oapTimerTask) {
							try {
								Log.v(TAG, "OapheartTimer status is WAITING");
								if (oaptimerWaitFlag) oapTimerTask.wait();
							} catch (InterruptedException e) {
								Log.v(TAG,
										"OapheartTimer  WAITING exception");
							}
						}
					}
					// 首次执行时跳过，之后才发送oap心跳
					if ((oapcount++) >= 1) {
						Log.v(TAG, "**********OapheartTimer**********");
						// With no network the count is reset and the flag set, so the next run
						// parks until startOapTimer and then skips one run again.
						if(IMSUtils.JudgeNetWorkStatus()){
							oapcount = datadecoup.sendUAPheart(oapcount);
						}else{
							oapcount = 0;
							oaptimerWaitFlag = true;
						}
						
					}
				} catch (Exception e) {
					Log.e(TAG, "OapheartTimer is Exception");
					e.printStackTrace();
					// Any failure also parks the task at its next run.
					oaptimerWaitFlag = true;
				}
			}
		};
		outTimeTimerTask = new TimerTask() {
			long outstartTime;
			long outnowTime;
			public void run() {
				try {
					if (outTimeTimerWaitFlag) {
						synchronized (outTimeTimerTask) {
							try {
								Log.v(TAG,
										"outTimeTimerTask status is WAITING");
								if (outTimeTimerWaitFlag) outTimeTimerTask.wait();

							} catch (InterruptedException e) {
								Log.e(TAG, "outTimeTimerTask WAITING exception");
							}
							// Timing starts when startexceptionTimer wakes the task, not when the
							// task was scheduled.
							outstartTime = System.currentTimeMillis();
						}
					}
					outnowTime = System.currentTimeMillis();
					//判断超时回收为28000ms
					if (outnowTime - outstartTime > 28000) {
							//当messageSendThred产生超时的时候，在这里要重新激活，否则会不断等待
							if (ReceiveMessageServiceBase.messageSendThread.getState() != null && ReceiveMessageServiceBase.messageSendThread.getState() == Thread.State.WAITING && loginVerifiFlag) {
									synchronized (ReceiveMessageServiceBase.messageSendClient) {
										Log.v(TAG,
												"MessageSendClient status is notify by outtimer");
										ReceiveMessageServiceBase.messageSendClient.notify();
								}
							}
					}
				} catch (Exception e) {
					Log.e(TAG, "outTimeTimerTask is Exception");
					e.printStackTrace();
				}
			}
		};

		checkmsgsuccessTimerTask = new TimerTask() {
			long checkstartTime;
			long checknowTime;

			public void run() {
				try {
					if (checkmsgsuccessWaitFlag) {
						synchronized (checkmsgsuccessTimerTask) {
							try {
								Log.v(TAG,
										"checkmsgsuccessTimerTask status is WAITING");
								if (checkmsgsuccessWaitFlag) checkmsgsuccessTimerTask.wait();
							} catch (InterruptedException e) {
								Log.e(TAG,
										"checkmsgsuccessTimerTask WAITING exception");
							}
							// Timing starts at the wake-up by starCheckmsgsuccessTimer.
							checkstartTime = System.currentTimeMillis();
						}
					}
					checknowTime = System.currentTimeMillis();
					// 判断超时为5s
					if ((checknowTime - checkstartTime > CHECKMSG_SCHEDULETIME)) {
						Log.v(TAG, "start check msg is  success");
						if(datadecoup.checkmsgsuccess()){
							// A true result parks the task again at its next run.
							checkmsgsuccessWaitFlag = true;
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "checkmsgsuccessTimerTask is Exception");
					e.printStackTrace();
				}
			}
		};

		// Delays and periods in ms: IMS heartbeat first after 78 s and then every 180 s; oap
		// heartbeat every 600 s (60 * 10000); time-out watch every 500 ms starting now; message
		// check every 5 s. All four wait flags start true, so every task parks on its first run.
		heartTimer.schedule(imsTimerTask, 78000, 180000);
		OapheartTimer.schedule(oapTimerTask, 60 * 10000, 60 * 10000);
		outTimeTimer.schedule(outTimeTimerTask, 0, 500);
		checkmsgsuccessTimer.schedule(checkmsgsuccessTimerTask, 0,
				CHECKMSG_SCHEDULETIME);
	}

	/**
	 * 启动 IMS心跳定时器
	 */
	protected void startTimer() {
		if (heartTimer != null && imsTimerTask != null) {
			synchronized (imsTimerTask) {
				Log.v(TAG, "timerTask Status is Notify");
				// The flag is cleared inside the monitor before notify, so the task's second check
				// cannot miss the wake-up; a task that has not parked yet sees false and runs
				// without waiting.
				timerWaitFlag = false;
				imsTimerTask.notify();
			}
		} else {
			Log.e(TAG, "Failed to start timer");
		}
	}

	protected void stopTimer() {
		// A running heartbeat is not interrupted; the task parks at its next run.
		timerWaitFlag = true;
	}

	protected void startAlarmTimer() {
		// Only posts message 499 to myHandler, and the handler decides what happens.
		myHandler.sendEmptyMessage(499);
	}

	protected void stopAlarmTimer() {
		myHandler.sendEmptyMessage(500);
	}

	protected void startOapTimer() {
		if (OapheartTimer != null && oapTimerTask != null) {
			synchronized (oapTimerTask) {
				Log.v(TAG, "oapTimerTask Status is Notify");
				oaptimerWaitFlag = false;
				oapTimerTask.notify();
			}
		} else {
			Log.e(TAG, "Failed to start oaptimer");
		}
	}

	protected void startexceptionTimer() {
		if (outTimeTimer != null && outTimeTimerTask != null) {
			synchronized (outTimeTimerTask) {
				Log.v(TAG, "outTimeTimer status is notify");
				outTimeTimerWaitFlag = false;
				outTimeTimerTask.notify();
			}
		} else {
			Log.e(TAG, "Failed to start outTimeTimer");
		}
	}
	

	protected void starCheckmsgsuccessTimer() {
		if (checkmsgsuccessTimer != null && checkmsgsuccessTimerTask != null) {
			synchronized (checkmsgsuccessTimerTask) {
				Log.v(TAG, "checkmsgsuccessTimer status is notify");
				checkmsgsuccessWaitFlag = false;
				checkmsgsuccessTimerTask.notify();
			}
		} else {
			Log.e(TAG, "Failed to start  checkmsgsuccessTimerTask");
		}
	}

	/**
	 * Returns false when both LBS lookups fail or an IOException occurs; sendborodcastflag decides
	 * whether that exception also sends the network error notice. A channel that is already open
	 * and connected is reused and only registered again.
	 */
	protected boolean startSocketChannel(boolean sendborodcastflag) {
		boolean success = true;
		try {
			if (socketChannel == null || !socketChannel.isOpen()
					|| !socketChannel.isConnected()) {
				if ((isa == null) || (isa.getHostName() == null)
						|| ("0.0.0.0".equals(isa.getHostName()))) {
					// Up to two LBS lookups: a failure at i=0 retries, a failure at i=1 returns
					// false, and a success breaks out.
					for (int i = 0; i < 2; i++) {
						boolean flag = getInetSocketAddress();
						if (!flag && i == 1) {
							return false;
						} else if (flag) {
							break;
						}
					}

				}
				// 创建管道对象
				socketChannel = SocketChannel.open();
				Socket socketclient = socketChannel.socket();
				socketclient.setTcpNoDelay(true);
				socketclient.setKeepAlive(true);
				socketclient.setReceiveBufferSize(MAX_BUFFER_SIZE);
				socketclient.setSendBufferSize(MAX_BUFFER_SIZE); 
				// Socket.connect on a channel's socket requires blocking mode, so the connect
				// happens before the channel is switched to non-blocking.
				socketclient.connect(isa,CONNECT_TIMEOUT);
				
				Log.v(TAG, "SocketChannel create");
			}
			socketChannel.configureBlocking(false); // 设为非阻塞方式
			if (selector == null || !selector.isOpen()) {
				// These process-wide properties are set just before the first selector is created
				// and stay set.
				System.setProperty("java.net.preferIPv4Stack", "true");
				System.setProperty("java.net.preferIPv6Addresses", "false");
				// 创建Selector对象
				selector = Selector.open(); 
				Log.v(TAG, "Selector create");
			}
			// The OP_READ registration ties the channel to the selector that startReceiveThread
			// passes to the receive client.
			socketChannel.register(selector, SelectionKey.OP_READ);// 将管道注册到selector上
		} catch (IOException e) {
			e.printStackTrace();
			if (sendborodcastflag) {
				datadecoup.sendNotifyNetworkError();
			}
			Log.e(TAG, "Failed to create a SocketChannel");
			success = false;
		}
		return success;
	}

	/**
	 * Returns false only when the thread or the receive client is missing; the selector must
	 * already have been opened by startSocketChannel or reopenSocketChannel.
	 */
	protected boolean startReceiveThread() {
		boolean started = true;
		if (receiveMessageThread != null && messageReceiveClient != null) { 
			messageReceiveClient.setSocketChannel(selector);
			messageReceiveClient.setReceiveClientWaitFlag(false);
			messageReceiveClient.setNConnectFlag(false);
			
			// WAITING threads are notified, NEW ones are started and RUNNABLE ones are left alone;
			// BLOCKED, TIMED_WAITING and TERMINATED fall through with nothing done and still
			// return true.
			if (receiveMessageThread.getState() != null&&receiveMessageThread.getState() == Thread.State.WAITING) { 
				synchronized (messageReceiveClient) {
					Log.v(TAG, "startReceiveThread  status is notify");
					messageReceiveClient.notify();
				}
			}
			else if(receiveMessageThread.getState() != null&&receiveMessageThread.getState() == Thread.State.RUNNABLE){
				// 线程已在运行，无需处理
			}
			else if (receiveMessageThread.getState() == Thread.State.NEW){
				Log.v(TAG, "startReceiveThread status is start");
				receiveMessageThread.start();
			}
		} else {
			Log.e(TAG, "Failed to start the receiving thread");
			started = false;
		}
		return started;
	}

	//手动关闭选择器和socket连接，防止重连失败后异常而终端
	protected void closeSocketChannel() {
		
		try {
			// The receive client is told to wait and its selector is woken, so the receive thread
			// stops using the channel before it is closed. messageReceiveClient must be set
			// because only IOException is caught, and the selector stays open for reuse.
			messageReceiveClient.setReceiveClientWaitFlag(true);
			messageReceiveClient.setNConnectFlag(true);
			messageReceiveClient.wakeupSelector();
			if(socketChannel!=null){
			socketChannel.close();
			}
			Log.v(TAG, "close socket success");
		} catch (IOException e) {
			// After a failed close the reference is dropped, so the next connect opens a new
			// channel.
			socketChannel = null;
			Log.v(TAG, "close socket exception");
		}
	}

	/**
	 * Same steps as startSocketChannel with a 500 ms connect timeout and no return value; callers
	 * check socketChannel and selector afterwards.
	 */
	protected void reopenSocketChannel() {
		try {
			if (socketChannel == null || !socketChannel.isOpen()
					|| !socketChannel.isConnected()) {
				if ((isa == null) || (isa.getHostName() == null)
						|| ("0.0.0.0".equals(isa.getHostName()))) {
					for (int i = 0; i < 2; i++) {
						boolean flag = getInetSocketAddress();
						if (!flag && i == 1) {
							return;
						} else if (flag) {
							break;
						}
					}
					
				}
				socketChannel = SocketChannel.open();
				Socket socketclient = socketChannel.socket();
				socketclient.setTcpNoDelay(true);
				socketclient.setKeepAlive(true);
				socketclient.setReceiveBufferSize(MAX_BUFFER_SIZE);
				socketclient.setSendBufferSize(MAX_BUFFER_SIZE);
				
				socketclient.connect(isa,RECONNECT_TIMEOUT);
				Log.v(TAG, "SocketChannel recreate");
			}
			socketChannel.configureBlocking(false);
			if (selector == null || !selector.isOpen()){
				//刚开始创建的时候也加上
				System.setProperty("java.net.preferIPv4Stack", "true");
				System.setProperty("java.net.preferIPv6Addresses", "false");
				
				selector = Selector.open();
				Log.v(TAG, "Selector recreate");
			}
			socketChannel.register(selector, SelectionKey.OP_READ);
		} catch (Exception e) {
			// Any failure closes and drops both the selector and the channel, so the next attempt
			// rebuilds them from scratch.
			if (selector != null) {
				try {
					selector.close();
					selector = null;
				} catch (IOException e1) {
					selector = null;
				}
			}
			if (socketChannel != null) {
				try {
					socketChannel.close();
					socketChannel = null;
				} catch (IOException e1) {
					socketChannel = null;
				}
			}
			try {
				// Sleeps 1000 ms only after the first attempt (reconnCounter 1), not after the
				// second.
				if(reconnCounter<2){
					Thread.sleep(1000);
					Log.v(TAG, "sleep 500ms");
				} 
			} catch (InterruptedException e1) {
				Log.v(TAG, "InterruptedException");
			}
			Log.v(TAG,
							"Connet is failed or time out,the system will automatically re-connected : IOException");
		}
	}

	protected boolean reConnectedService() {
		boolean reConnected = false;
		// Trace: attempt 1 fails and the counter becomes 2, so the loop retries; attempt 2 fails
		// and the counter becomes 3, so the state goes offline, the network error is sent and
		// false is returned. Success on either attempt returns true.
		reconnCounter = 1;
		// 最多重连两次，仍失败则通知网络错误
		for (;;) {
			reopenSocketChannel();
			try {
				if (socketChannel != null && socketChannel.isConnected()&& selector != null && selector.isOpen()) {	  
					Log.v(TAG, "Reconnect,your network connection is restored to normal ");
					 reConnected = true; 
					break;

				} else {
					Log.v(TAG,"Number of reconnect:" + reconnCounter);
					reconnCounter++;
					if (reconnCounter > 2) {
						if (!reConnected) {
							datadecoup.setStatusId(IMSUtils.STATUS_OFFLINE,true);
							datadecoup.sendNotifyNetworkError();
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "test Exception time is " + reconnCounter);
				// An exception from the checks drops both references, so reopenSocketChannel
				// rebuilds them.
				selector = null;
				socketChannel = null;
				reconnCounter++;
				if (reconnCounter > 2) {
					if (!reConnected) {
						datadecoup.setStatusId(IMSUtils.STATUS_OFFLINE, true);
						datadecoup.sendNotifyNetworkError();
					}  
					break;
				}
			}
		}
		return reConnected;
	}

	protected void messageSendClientWaitForNotify() {
		synchronized (this) {
			try {
				Log.v(TAG, "MessageSendClient Status is WAITING");
				// The calling thread stays parked until another thread notifies this object; the
				// time-out task notifies ReceiveMessageServiceBase.messageSendClient after 28 s.
				this.wait();
			} catch (InterruptedException e) {
				Log.v(TAG, "MessageSendClient  is WAITING exception");
			}
		}
	}

	private boolean getInetSocketAddress() {
		// The request bytes come from datadecoup. The reply is a 20-byte header whose bytes 16 to
		// 19 give the body length, followed by the body.
		byte[] cmdbyte = datadecoup.lbs_cb();
		// 取得数据流
		OutputStream outStream = null;
		InputStream inStream = null;
		Socket lbs_address_socket = null;
		boolean result = true;
		try {
			lbs_address_socket = new Socket(IMSConfiguration.getLBS_URL(),
					IMSConfiguration.getLBS_PORT());
			// Reads time out after 8 s, so a silent LBS server ends in the catch with a false
			// result.
			lbs_address_socket.setSoTimeout(8000);
			outStream = lbs_address_socket.getOutputStream();
			outStream.write(cmdbyte);
			outStream.flush();
			inStream = lbs_address_socket.getInputStream();
			// 接收20字节的返回包头，第16字节起的4字节为包体长度
			byte[] be = new byte[20];
			new DataInputStream(inStream).readFully(be);
			int bodyLen = ReverseDataNarrow.bytesToInt(be, 16);
			// Before the body is allocated, lengths below 18 are refused because they cannot hold
			// the fixed fields before the SFS string, and lengths above 64 KB are refused too.
			if (bodyLen < 18 || bodyLen > MAX_BUFFER_SIZE) {
				throw new IOException("invalid LBS body length: " + bodyLen);
			}
			byte[] body = new byte[bodyLen];
			new DataInputStream(inStream).readFully(body);
			// 转换返回结果：IP、端口及SFS地址
			int ip = ReverseDataNarrow.bytesToInt(body, 0);
			String ipaddress = ReverseDataNarrow.longToIP(ip);
			int port = ReverseDataNarrow.bytesToShort(body, 4);
			isa = new InetSocketAddress(ipaddress, port);
			Log.v(TAG, "LBS'ipaddress: " + ipaddress + " port:" + isa.getPort());

			String sfs = ReverseDataNarrow.getSFSUrl(body, 18, bodyLen - 18);
			datadecoup.setSFSFromLBS(sfs);
		} catch (Exception ex) {
			// Any failure clears isa, so the next connect asks LBS again.
			isa = null;
			result = false;
			Log.e(TAG, "get LBS address failture");
			ex.printStackTrace();
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
				if (inStream != null) {
					inStream.close();
				}
				if (lbs_address_socket != null) {
					lbs_address_socket.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 功能：异常选项判断
	 * 
	 * @param errorCode
	 */
	protected void failExcepOption(int errorCode) {
		// Tear-down order: stop the alarm and the heartbeat, go offline and close the socket, then
		// apply the code-specific step, and always finish with checkmsglogout.
		stopAlarmTimer();
		stopTimer();
		datadecoup.setStatusId(IMSUtils.STATUS_OFFLINE, true);
		closeSocketChannel();

		switch (errorCode) {
		case 556:
			// Code 556 also parks the oap heartbeat at its next run, 120 sends a status notice,
			// and other codes add nothing.
			oaptimerWaitFlag = true; // 条件合适，重新发送oap心跳
			break;

		case 120:
			datadecoup.sendNotifyStatus();	
			break;
		}
		datadecoup.checkmsglogout();
	}

	public void closeResource() {
		// Same tear-down as failExcepOption, without the code switch or checkmsglogout.
		stopAlarmTimer();
		stopTimer();
		datadecoup.setStatusId(IMSUtils.STATUS_OFFLINE, true);
		closeSocketChannel();
	}

	public void initResByNetAvailable() {
		// The heartbeat and alarm timers are left as they are.
		datadecoup.setStatusId(IMSUtils.STATUS_OFFLINE, true);
		closeSocketChannel();
	}
	
	public void initISAByNetAvailable(){
		// A null isa makes the next startSocketChannel or reopenSocketChannel ask LBS for a fresh
		// address.
		isa=null;
		Log.v(TAG, "set isa null");
	}

	protected void initResource(int prestatusId) {
		// Resets the lose-line state, clears the login stop flag, saves the previous status and
		// then marks the session as logging in with STATUS_LOGINING.
		initloseLineTimer();
		datadecoup.clearLoginStopFlag();
		// 保存TCP通信发生异常时的消息状态ID
		datadecoup.savePreStatus(prestatusId, true);
		// 设置状态ID为离线状态
		datadecoup.setStatusId(IMSUtils.STATUS_LOGINING, true);
	}

	protected void initResource() {
		// Same as the overload above, without saving a previous status.
		initloseLineTimer();
		datadecoup.clearLoginStopFlag();
		// 设置状态ID为离线状态
		datadecoup.setStatusId(IMSUtils.STATUS_LOGINING, true);
	}

	protected void initloseLineTimer() {
		loseLineFlag = false;
		loseLineTimerWaitFlag = true;
		loseLinecount = 0;
	}

	// 注销后通知服务器
	public void sendOfflineCode() {
		try {
			// One write call on the current channel, so socketChannel must be open; an IOException
			// is only printed.
			byte[] cmdbyte = datadecoup.logoff_cb();
			ByteBuffer bytebuf = ByteBuffer.wrap(cmdbyte);
			socketChannel.write(bytebuf);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendHeartBeatCode() {
		try {
			// The same single write as sendOfflineCode, with the heartbeat packet instead.
			byte[] cmdbyte = datadecoup.heartbeat_cb();
			ByteBuffer bytebuf = ByteBuffer.wrap(cmdbyte);
			socketChannel.write(bytebuf);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void removeMessages() {
		// A null token removes every pending callback and message of myHandler, including any
		// posted by startAlarmTimer and stopAlarmTimer.
		myHandler.removeCallbacksAndMessages(null);
	}
}
