/*
 * Runs the sending side. A loop takes raw packets from SendMessagePool and reads the command
 * number from byte offset 18. It then either handles the packet as a control command (login,
 * relogin, network change, logout, heartbeat) or writes it to the socket channel. Which commands
 * are acted on depends on the online flag in IMSGlobalVariable, and login-type work runs only when
 * datadecoup.setLogginingFlag(true) returns true, with the flag set back to false afterwards.
 * Connection state, timers and the receive client come from NetWorkBase; the constructor builds
 * the receive thread but does not start it.
 */
package com.nd.android.u.ims.service;

import android.os.Handler;

import com.nd.android.u.api.util.Log;
import com.nd.android.u.com.DataDecoup;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.helper.DataNarrow;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 发送消息到端口的类.
 */
public class MessageSendClient extends NetWorkBase implements Runnable {
	private static final String TAG = "MessageSendClient";
	private SendMessagePool aPool = SendMessagePool.getInstance();
    
	public MessageSendClient(Handler myHandler, DataDecoup datadecoup) {
	    this.datadecoup = datadecoup;
	    this.myHandler = myHandler;
	    messageReceiveClient = new MessageReceiveClient(myHandler, datadecoup);
	    receiveMessageThread = new Thread(messageReceiveClient);
	}
	
	@Override
	public void run() {
	    //发送数据接口在这里，子线程无限循环，让其读取消息池子中的数据
		while(true){
			Object objMsg = aPool.getMessage();
			// Null items are only logged, and the loop goes on to the next one.
			if(null == objMsg){
				Log.i(TAG, "Message queue receives a null object");
			}else{
				try {
				    int cmd = sendMsg(objMsg);
					Log.v(TAG, "Send     messages to   server："+cmd);
				} catch (Exception e) {
				    // Resets the login flag, which an exception thrown inside a login branch would
				    // otherwise leave set.
				    datadecoup.setLogginingFlag(false);
				    Log.e(TAG, "catch MessageSendClien the outest exception ");
					e.printStackTrace();
				}
			}
		}
	}
	
	//返回处理的指令号.
	private int sendMsg(Object objMsg) {
	    int cmd = 0;
	    byte[] aryObjMsgByte = (byte[]) objMsg;
        // Offset 18 is the command field of the 28-byte header, which starts with a 4-byte flag, a
        // 2-byte status and 12 more bytes.
        cmd = DataNarrow.bytesToShort(aryObjMsgByte, 18); //字节转换.
        ByteBuffer bytebuf = ByteBuffer.wrap(aryObjMsgByte);
        
        if (cmd == 501 || cmd == 502) { // 登陆指令.
            if (!IMSGlobalVariable.getInstance().isOnline()) {
                Log.i(TAG, "Start login system");
                if (datadecoup.setLogginingFlag(true)) {
                    if (!loginSystem(cmd, aryObjMsgByte)) { //第一次登陆失败.
                        // Byte 29 is the second body byte after the 28-byte header. For login
                        // modes 0, 1, 4, 5 and 6, a failed login falls back to lose-line relogin;
                        // for any other mode the client stays offline after closeResource.
                        closeResource();
                        // 登陆方式为以下几种时，转入掉线重连.
                        if (aryObjMsgByte[29] == 6
                                || aryObjMsgByte[29] == 1
                                || aryObjMsgByte[29] == 0
                                || aryObjMsgByte[29] == 5
                                || aryObjMsgByte[29] == 4) {
                            Log.i(TAG, "Ticket Login fail,start loselinerelogin");
                            startLoseLineRelogin();
                        }
                    } else {
                        initloseLineTimer();
                    }
                    datadecoup.setLogginingFlag(false);
                }
            } else {
                Log.e(TAG, "IMS currently has been online, receiving a login repeat cmd");
            }
            return cmd;
        } 

        if (IMSGlobalVariable.getInstance().isOnline()) {
            switch (cmd) { // 先处理好异常，等待信号，最后发出指令.
            // Commands 32 and 65088 start the check timer and then fall through to the normal send
            // below.
            case 32:
            case 65088:
                starCheckmsgsuccessTimer();
                break;
            case 505:
                if (datadecoup.setLogginingFlag(true)) {
                    handleException(cmd, bytebuf);
                    datadecoup.setLogginingFlag(false);
                }
                return cmd;
            case 506: // 网络不可用.
                Log.i(TAG, "Receive Network not available:  " + cmd);
                // Stores the previous status as -1 before failExcepOption(120), the same code that
                // command 555 uses.
                datadecoup.savePreStatus(-1, false);
                oaptimerWaitFlag = true;
                failExcepOption(120);
                return cmd;
            case 556: // 退出系统.
                Log.v(TAG, "Receive commands to exit the system:  " + cmd);
                failExcepOption(556);
                return cmd;
            case 555: // 下线命令.
                Log.v(TAG, "Receive offline orders:  " + cmd);
                failExcepOption(120);
                return cmd; //一条处理好，不执行下面的命令.
            case 557: // 下线命令.
                sendOfflineCode();
                oaptimerWaitFlag = true;
                return cmd;
            case 1717: // 心跳包单独处理.
                sendHeartBeatCode();
                starCheckmsgsuccessTimer();
                return cmd;
            default:
                break;
            }

            /* 开始发送指令部分的代码... */
            if (socketChannel == null || !socketChannel.isConnected()) {
                // With no connected channel the packet is not sent, and handleException tries a
                // relogin instead.
                handleException(cmd, bytebuf);
                return cmd;
            } 

            // write can send fewer bytes than asked; each retry continues from the buffer's
            // current position.
            try {
                // 发送消息.
                if(socketChannel.write(bytebuf) != aryObjMsgByte.length){
                    Log.e(TAG, "Write data returned is not equal:" + aryObjMsgByte.length);
                    if(socketChannel.write(bytebuf) != aryObjMsgByte.length){
                        Log.e(TAG, "second write returns are not equal:" + aryObjMsgByte.length);
                    }
                }
            } catch (IOException e) {
            	Log.e(TAG, "IO exception, resend the second");
                try{
                    // One more attempt after an IOException; a second failure goes to
                    // handleException and skips sendOrderProcess.
                    if(socketChannel.write(bytebuf) != aryObjMsgByte.length){
                        Log.e(TAG, "after IO exception,second write returns are not equal:" + aryObjMsgByte.length);
                    }
                } catch (IOException ex) {
                    if (ex != null) {
                        Log.e(TAG, "Second IO exception, reconnect" + ex.getMessage());
                    }
                    ex.printStackTrace();
                    handleException(cmd, bytebuf);
                    return cmd;
                }
            }
            // Reached only when no second IOException occurred while writing.
            datadecoup.sendOrderProcess();
        } else { // 离线.
            switch (cmd) {
            case 504: // 掉线重连.
                if (datadecoup.setLogginingFlag(true)) {
                    if (reLoginByLoseLineTimer(datadecoup.getBlowfish(), datadecoup.getTicket())) {
                        Log.v(TAG, "loselinerelogin success,loseLineTimer is waiting");
                        initloseLineTimer();
                    } else {
                        closeResource();
                        // The message-list failure handling runs on the first lose-line attempt or
                        // when isDealMsglist is set.
                        if (loseLinecount == 1 || IMSGlobalVariable.getInstance().isDealMsglist()) {
                            datadecoup.loginFailDealMsglist();
                        }
                    }
                    datadecoup.setLogginingFlag(false);
                }
                break;
            case 506: // 网络不可用.
                Log.i(TAG, "offline Receive Network not available:  " + cmd);
                oaptimerWaitFlag = true;
                break;
            case 507: // 网络可用，重连.
                // Network is back: startOapTimer runs, then one immediate relogin is tried, and if
                // that fails, lose-line relogin takes over.
                startOapTimer();
                if (datadecoup.setLogginingFlag(true)) {
                    if (!netAvailablereLogin()) {
                        Log.e(TAG, "Network is available first reconnect failed");
                        closeResource();
                        Log.e(TAG, "Start dropping reconnect");
                        startLoseLineRelogin();
                    } else {
                        Log.e(TAG, "Network is available , the first reconnect successfully");
                        initloseLineTimer();
                    }
                    datadecoup.setLogginingFlag(false);
                }
                break;
            case 557: // 下线命令.
                oaptimerWaitFlag = true;
                break;
            default:
                Log.e(TAG, "not logged on, receive cmd：" + cmd);
            }
        }
        return cmd;
	}
	
	/**
	 * 遇到才处理异常，发送中，网络原因.
	 * @param cmd
	 * @param bytebuf
	 */
	private void handleException(int cmd, ByteBuffer bytebuf) {
	    // Commands for which ignoreException returns true are dropped without a relogin. Otherwise
	    // a failed imsRelogin closes resources and starts lose-line relogin, and a successful one
	    // restarts the lose-line timer.
	    if (!ignoreException(cmd)) {
            if (!imsRelogin(cmd, bytebuf)) {
                closeResource();
                startLoseLineRelogin();
            } else {
                initloseLineTimer();
            }
        }
	}



}
