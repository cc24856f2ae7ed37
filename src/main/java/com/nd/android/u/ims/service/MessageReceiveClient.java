/*
 * Runs as a reader thread on a selector. handleKey drains each readable key and uses onIOBuffer to
 * cut the byte stream into packets, each with a 28-byte header. Every complete packet goes to
 * createMessagebyData, which dispatches it by command number. Bytes that do not yet form a whole
 * packet are kept in buffered/bufferedSize and placed in front of the next read. On end of stream,
 * a read error, or a logout or forced-offline command, the thread blocks in waitForNotify until
 * another thread calls notify on this object. setSocketChannel must supply the selector before run
 * starts, and results leave through myHandler messages and the DataDecoup callbacks.
 */
package com.nd.android.u.ims.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.IMSConfiguration;
import com.nd.android.u.api.util.Log;
import com.nd.android.u.com.DataDecoup;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.bean.MsgData;
import com.nd.android.u.ims.helper.DataNarrow;
import com.nd.android.u.ims.utils.ParseIMSCmd;
import com.nd.android.u.ims.utils.ParseIMSGroupCmd;
import com.nd.android.u.ims.utils.impl.ParseIMSCmdImpl;
import com.nd.android.u.ims.utils.impl.ParseIMSGroupCmdImpl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.Iterator;

/**
 *  实际封装通道数据的类 指令代理处理类..
 *
 */
public class MessageReceiveClient implements Runnable {
	
	private static final String TAG = "MessageReceiveClient";
	private ParseIMSCmd parcmd = ParseIMSCmdImpl.getInstance();
	private ParseIMSGroupCmd pargroupcmd = ParseIMSGroupCmdImpl.getInstance();
	private Handler myHandler;
	
	/**
	 * Scratch bundle reused by the group-command cases; each of them clears it before parsing
	 * except 65285, which passes it as it is.
	 */
	private Bundle bundle = new Bundle();
    private boolean runflag = true;
    private Selector selector;
    protected DataDecoup datadecoup;
    /**
     * When set, run pauses in waitForNotify after each select returns instead of handling the
     * ready keys.
     */
    private boolean receiveClientWaitFlag;
    /**
     * When true, a dropped connection does not schedule the reconnect message to myHandler.
     */
    private boolean isNConnectFlag;
    /**
     * Time of the last scheduled reconnect message, used to keep such messages at least
     * timeBetweenReconnect apart.
     */
    private Date lastReconnectTime;
    
    /**
     * Upper bound for one read, including bytes carried over from the previous read, and for a
     * single packet, header included.
     */
    private static final int MAX_BUFFER_SIZE = 65536;
    /**
     * One minute in milliseconds: 1000 * 60 * 1 = 60000.
     */
    private static final long timeBetweenReconnect = 1000 * 60 * 1;
    
    /**
     * Read target; onIOBuffer parses packets straight out of its backing array.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(MAX_BUFFER_SIZE);
    /**
     * Holds the unparsed tail of the previous read; bufferedSize gives how many leading bytes are
     * valid, and 0 means none.
     */
    private byte[] buffered = new byte[MAX_BUFFER_SIZE];
    private int bufferedSize = 0;
    
    
    public MessageReceiveClient(Handler myHandler, DataDecoup datadecoup) {
        this.datadecoup = datadecoup;
        this.myHandler = myHandler;
    }

	@Override
	public void run() {
		int n = 0;
		SelectionKey key = null;
		while(this.runflag) { 
		    try {
                // Blocks until a channel is ready or wakeup is called; once wakeupSelector has
                // closed the selector, this throws and control lands in the catch below.
                n = selector.select();
                if (receiveClientWaitFlag) {
                    waitForNotify();
                    // Zeroing n skips the key loop, so select runs again after the wait ends.
                    n = 0;
                }
                if (n < 1) {
                    continue;
                }
                // Get an iterator over the set of selected keys
                Iterator<SelectionKey> keyIterator = selector.selectedKeys().iterator();

                // Look at each key in the selected set
                while (keyIterator.hasNext()) {
                    // Each key is removed from the selected set as it is taken, so it is not
                    // handled again after the next select.
                    key = keyIterator.next();
                    // remove key from selected set, it's been handled
                    keyIterator.remove();
                    if (key.isValid() && key.isReadable()) {
                        // Client socket channel has pending data
                        if (handleKey(key) == -1) {
                            // The channel is gone, so stale partial bytes must not be joined to
                            // data from a later connection.
                            bufferedSize = 0;
                            Date now = new Date();
                            // Schedules handler message 10000 after 3 seconds only when reconnects
                            // are allowed and at least a minute has passed since the last one;
                            // removeCallbacksAndMessages(null) first drops every pending message
                            // on that handler.
                            if (!isNConnectFlag
                                    && (lastReconnectTime == null
                                            || now.getTime() - lastReconnectTime.getTime() > timeBetweenReconnect)) {
                                lastReconnectTime = now;
                                myHandler.removeCallbacksAndMessages(null);
                                myHandler.sendEmptyMessageDelayed(10000, 1000 * 3);
                            }
                            // Blocks until another thread calls notify on this object.
                            waitForNotify();
                        }
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    Log.e(TAG, "Exception outter:" + e.getMessage());
                }
                e.printStackTrace();
                // key is never reset between passes, so this cancels the most recently taken key,
                // which can come from an earlier pass.
                if (key != null) {
                    key.cancel();
                }
                bufferedSize = 0;
                // Waits just as after a closed channel; without a notify the reader stays idle.
                waitForNotify();
            }
		}
	}
	
	/**
	 * Reads from the key's channel again and again until a read returns 0 bytes, the stream ends,
	 * an IOException occurs or a logout-type packet is seen. It returns -1 when the channel was
	 * closed (end of stream or IOException) and 0 otherwise, including after a logout or
	 * forced-offline packet.
	 */
	public int handleKey(SelectionKey key) {
	    int error = 0;
	    SocketChannel socketChannel = (SocketChannel)key.channel();
        boolean juestLoop = true;
        while (juestLoop) {
            try {
                buffer.clear();
                // read any left-over bytes from last time
                if (bufferedSize > 0) {
                    Log.i(TAG, "buffer left last time: " + bufferedSize);
                    // Leftover bytes go to the front, so the new read appends right after them and
                    // parsing always starts at offset 0.
                    System.arraycopy(buffered, 0, buffer.array(), 0, bufferedSize);
                    buffer.position(bufferedSize);
                }
                // Reads at most MAX_BUFFER_SIZE - bufferedSize bytes, because the buffer position
                // already sits past the leftovers.
                int len = socketChannel.read(buffer);
                if (len < 0) {
                    // Close channel on EOF, invalidates the key
                    bufferedSize = 0;
                    Log.e(TAG, "receive data fail: " + len);
                    try {
                        socketChannel.close();
                        socketChannel = null;
                        // Cancelling deregisters the key, so the selector stops reporting this
                        // channel.
                        key.cancel();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        socketChannel = null;
                        key.cancel();
                    }
                    return -1;
                } else if (len == 0) {
                    error = 0;
                    juestLoop = false;
                    continue;
                }

                int allPackageLen = len + bufferedSize;
                int currPos = 0;
                bufferedSize = 0;
                if (allPackageLen > 0) {
                    // Less than one 28-byte header, so all of it is stashed and another read
                    // follows; for example, 10 leftover bytes plus 12 new ones give 22, all kept.
                    if (allPackageLen < 28) {
                        // keep this data for next use.
                        Log.i(TAG, "keep this data for next use: " + allPackageLen);
                        bufferedSize = allPackageLen;
                        System.arraycopy(buffer.array(), 0, buffered, 0, bufferedSize);
                        continue;
                    }
                } else {
                    continue;
                }
                //开始解析数据包
                while (true) {
                    // end is the byte count left after the packet at currPos. The same count means
                    // the packet is incomplete, a smaller one means a packet or a bad 4-byte flag
                    // was consumed, 0 means everything was used, and -1 means logout. Example: 100
                    // bytes holding a 20-byte body give end 52, so currPos moves by 48 and 52
                    // bytes are parsed next.
                    int end = onIOBuffer(allPackageLen, currPos);
                    if (end > 0) {
                        if (end != allPackageLen) {
                            currPos += allPackageLen - end;
                            allPackageLen = end;
                            continue;
                        } else {
                            // Nothing was consumed, so the remaining allPackageLen bytes are
                            // copied from currPos to the front of buffered for the next read.
                            bufferedSize = allPackageLen;
                            // could not parse, keep this data for next use.
                            System.arraycopy(buffer.array(), currPos, buffered, 0, bufferedSize);
                            break;
                        }
                    } else if (end == -1) {
                        // found logout command so return now
                        error = 0;
                        juestLoop = false;
                        break;
                    }
                    // end is 0 here: everything was parsed, so the outer loop reads the channel
                    // again.
                    break;
                }
            } catch (IOException e) {
                if (e != null) {
                    Log.e(TAG, "read Exception:" + e.getMessage());
                }
                error = -1;
                try {
                    socketChannel.close();
                    socketChannel = null;
                    key.cancel();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    socketChannel = null;
                    key.cancel();
                }
                e.printStackTrace();
                juestLoop = false;
            }
        }
		return error;
	}

	/**
	 * Parses the packet that starts at currPos in buffer's array, with allPackageLen valid bytes
	 * from there. The header holds a 4-byte flag that must be 54328, a 2-byte status, 12 skipped
	 * bytes, a 2-byte command, a 4-byte sequence and a 4-byte body length, 28 bytes in all, and
	 * the body follows it. Returns the bytes left after what it consumed, allPackageLen when the
	 * packet is incomplete, or -1 for commands 9 and 33.
	 */
	private int onIOBuffer(int allPackageLen, int currPos) {
	    MsgData msgdata = null;
	    int wStatusCode, wCmd, Seq, dwLength;
	    byte[] content ;
	    int pos = 0, end = 0;
	    if (allPackageLen < 28) return allPackageLen;
	    
	    byte[] array = buffer.array();
	    int dwFlag = DataNarrow.bytesToInt(array, currPos + pos);
        pos += 4;
        // A wrong flag consumes only these 4 bytes, so parsing retries 4 bytes further on until a
        // flag matches.
        if (dwFlag != 54328) {
            Log.e(TAG, "dwFlag:" + dwFlag);
            end = allPackageLen - pos;
            return end;
        }
        
        wStatusCode = DataNarrow.bytesToShort(array, currPos + pos);
        pos += 2;
        pos += 12;
        wCmd = DataNarrow.bytesToShort(array, currPos + pos);
        pos += 2;
        Log.v(TAG, "Received commands from server：" + wCmd);

        Seq = DataNarrow.bytesToInt(array, currPos + pos);
        pos += 4;
        dwLength = DataNarrow.bytesToInt(array, currPos + pos);
        pos += 4;

        // A body too large to fit after the header is dropped by skipping just the 28 header
        // bytes; for example, dwLength 70000 exceeds 65536 - 28 = 65508.
        if (dwLength > MAX_BUFFER_SIZE - pos) {
            Log.e(TAG, "contentLength>2048");
            end = allPackageLen - pos;
            return end > 0 ? end : 0;
        } else if (allPackageLen < pos + dwLength) {
            Log.i(TAG, "no enough content data..");
            //等下一次收到数据再处理.
            return allPackageLen;
        }

        content = new byte[dwLength];
        System.arraycopy(array, currPos + pos, content, 0, dwLength);
        pos += dwLength;
        
        msgdata = new MsgData();
        msgdata.setwStatusCode(wStatusCode);
        msgdata.setwCmd(wCmd);
        msgdata.setDwSeq(Seq);
        msgdata.setDwLength(dwLength);
        msgdata.setBody(content);
        //这个指令已经退出登陆，直接返回处理.
        if(msgdata.getwCmd() == 9){
            datadecoup.notifyLogout();
            //等其他线程处理完，再处理.
            waitForNotify();
            return -1;
        }

        // A failing handler is only logged, so one bad packet does not stop the reading of later
        // ones.
        try {
            createMessagebyData(msgdata, datadecoup);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Generates an Error Message");
        }
        // 被强制下线(33)后，同9一样结束这条连接.
        if (msgdata.getwCmd() == 33) {
            return -1;
        }
        // For example, 60 bytes holding one 28-byte header and a 32-byte body give pos 60 and end
        // 0.
        end = allPackageLen - pos;
        return end > 0 ? end : 0;
    }


    public void setSocketChannel(Selector _selector) {
		this.selector = _selector;
	}
	
    public void setReceiveClientWaitFlag(boolean receiveClientWaitFlag ) {
        this.receiveClientWaitFlag = receiveClientWaitFlag;
    }
    
    public void setNConnectFlag(boolean isNConnectFlag) {
        this.isNConnectFlag = isNConnectFlag;
    }

	/**
	 * Wakes any blocked select and then closes the selector, so the next select in run throws and
	 * the reader goes to waitForNotify; the field is set to null only when close fails.
	 */
	public void wakeupSelector(){
            try {
                if (this.selector != null) {
                    selector.wakeup();
                }
            } catch (ClosedSelectorException e) {
                e.printStackTrace();
            }

            try {
                if (this.selector != null) {
                    selector.close();
                    Log.v(TAG, "selector.close");
                }
            } catch (IOException e) {
                selector = null;
                e.printStackTrace();
            }
    }
	

	/**
	 * Waits on this object's monitor, so a thread must call notify or notifyAll on this same
	 * instance to resume the reader; an interrupt also ends the wait and is only logged.
	 */
	private void waitForNotify() {
	    Log.v(TAG, "MessageReceiveClient is wait");
        try {
            synchronized (this) {
                this.wait();
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "MessageReceiveClient is wait Exception");
        }
	}
	
	/**
	 * Dispatches a parsed packet by command number. It either hands the packet to the single-user
	 * or group parser together with datadecoup, or posts the parsed bundle to myHandler; unknown
	 * commands are only logged.
	 */
	public void createMessagebyData(MsgData msg, DataDecoup datadecoup) {
		switch(msg.getwCmd()){
			case 16:
			    if(!parcmd.D_CMD_16(msg, datadecoup)) return;
				break;
			// Nothing to do here, because onIOBuffer handles command 9 before dispatch.
			case 9:
			    
			    break;
			case 17:
			    datadecoup.setLostheartReplyCount();
				break;
			case 51:
			    // Status-change commands 51 and 53 are skipped entirely unless
			    // ISDEAL_FRIENDSTATUSCHANGE is on.
			    if(!IMSConfiguration.ISDEAL_FRIENDSTATUSCHANGE){
			        break;
			    }
			    // A fresh bundle for each message, since the handler reads it after sendMessage
			    // has returned.
			    Bundle newbundle = new Bundle();
                parcmd.D_CMD_51(msg, newbundle, datadecoup);
                Message message = new Message( ) ;
                message.what = 51;
                message.setData(newbundle);
                myHandler.sendMessage(message);
                break;
			case 53:
                if(!IMSConfiguration.ISDEAL_FRIENDSTATUSCHANGE){
                    break;
                }
                newbundle = new Bundle();
                parcmd.D_CMD_53(msg, newbundle);
                message = new Message() ;
                // Command 53 is reported under the same what value, 51, as a status change.
                message.what = 51;
                message.setData(newbundle);
                myHandler.sendMessage(message);
                break;
			case 117:
				parcmd.D_CMD_117(msg, datadecoup);
				break;
			case 119:
			    parcmd.D_CMD_119(msg, datadecoup);
			    break;
			case 39:
			    newbundle = new Bundle();
                parcmd.D_CMD_39(msg, newbundle);
                message = new Message( ) ;
                message.what = 39;
                message.setData(newbundle);
                myHandler.sendMessage(message);
			    break;
			case 20481:
            			parcmd.D_CMD_20481(msg, datadecoup);
				break;
			case 30010:
            			parcmd.D_CMD_30010(msg, datadecoup);
				break;
            case 30011:
				parcmd.D_CMD_30011(msg, datadecoup);
				break;
            case 31:
				parcmd.D_CMD_31(msg, datadecoup);
				break;
            case 32:
                parcmd.D_CMD_32(msg, datadecoup);
            	break;
            case 33: // 被强制下线，通知界面后等待.
                // Forced offline: notify the platform, mark the global state, put message 33 at
                // the front of the handler queue so it is handled before others, then block until
                // notified.
                CallPlatformIImpl.getInstance().notifyExitout();
                IMSGlobalVariable.getInstance().setForceOffline(true);
                message = new Message();
                message.what = 33;
                myHandler.sendMessageAtFrontOfQueue(message);
                waitForNotify();
                break;
			case 36864:
            			parcmd.D_CMD_36864(msg, datadecoup);
				break;
            case 36868:
				parcmd.D_CMD_36868(msg, datadecoup);
				break;
		    case 65025:   
                // The shared bundle is reset so keys from an earlier group command do not carry
                // over.
                bundle.clear();
		    	pargroupcmd.D_CMD_65025(msg, bundle);
		    	int code = msg.getwStatusCode();
		    	datadecoup.groupLoginHandler(bundle, code);
		    	break;

            case 65026:
                bundle.clear();
                pargroupcmd.parseMsgGroupKey(msg, bundle);
                datadecoup.groupReceiveMsgHandler(bundle, msg.getwStatusCode());
                break;
            case 65027:   
                bundle.clear();
                pargroupcmd.D_CMD_65027(msg, bundle);
	            datadecoup.groupReceiveMsgHandler(bundle, msg.getwStatusCode());
	            break;
           
	        case 65285:
                pargroupcmd.D_CMD_65285(msg, bundle, datadecoup);
		    	break;  
	        case 65281:
	            pargroupcmd.D_CMD_65281(msg, datadecoup);
	        	break;
	       
	        case 65058:
	            bundle.clear();
	            pargroupcmd.parseMsgGroupKey(msg, bundle);
	            datadecoup.quitGroup(bundle, msg.getwStatusCode());//退出群组
	            break;
	            
	        case 65060:
	            bundle.clear();
	            pargroupcmd.parseMsgGroupKey(msg, bundle);
	            // The status code goes into the bundle under "code" and is also passed as an
	            // argument.
	            bundle.putInt("code", msg.getwStatusCode());
	            datadecoup.joinGroup(bundle, msg.getwStatusCode());  //加入群组
	            break;
	            
	        case 65063:   //删除群成员 
	            // Only a success status deletes; the sequence field is the wseq of our remove-member
	            // request.
	            if (msg.getwStatusCode() == ParseIMSGroupCmdImpl.SUCCESSSTATUSCODE) {
	                int wseq = msg.getDwSeq();
	                datadecoup.deleteGroupMemmber(wseq);
	            }
	            break;
	            
	        case 65088:
	            pargroupcmd.D_CMD_65088(msg, datadecoup);
                break;
                
	        case 65344:
	        	pargroupcmd.D_CMD_65344(msg, datadecoup);
	        	break;
	     
	        case 65346:
	            pargroupcmd.D_CMD_65346(msg, datadecoup);
	        	break;
	        
	        case 65348:
	            pargroupcmd.D_CMD_65348(msg, datadecoup);
	        	break;
	        
	        
	        case 65350:
	            pargroupcmd.D_CMD_65350(msg, datadecoup);
	        	break;
	        
	        case 65352:
	            pargroupcmd.D_CMD_65352(msg, datadecoup);
	            break;    
	        case 65360:
	            pargroupcmd.D_CMD_65360(msg, datadecoup);
                break;               
			default:
				Log.v(TAG, "Receive unresolved command :" +msg.getwCmd() + ",status:" + msg.getwStatusCode());
				break;
		}
	}
	
	
}
