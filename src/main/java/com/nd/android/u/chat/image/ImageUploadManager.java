/*
 * Queues image file paths for upload, runs the uploads one at a time on a worker thread, and
 * passes each outcome back through a Handler to a callback keyed by that path. doUploadImage and
 * doUploadImageToMoreuser enqueue a path with its callback and start the worker if none is live.
 * The worker copies each file to a temporary JPEG, posts it to the share-file service, caches it
 * under its download URL and reports the result code and fkey. Callbacks then patch the
 * ImsMessage, update or insert chat records and send the message over IMS to a single contact, a
 * group or a list of friends.
 */
package com.nd.android.u.chat.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.com.ImageCom;
import com.nd.android.u.chat.data.LastMessageCache;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 上传文件的线程管理器
 */
public class ImageUploadManager {
	/**
	 * Path the worker is processing right now, or null between items; contains() reads it so that
	 * an item already taken off the queue still counts as in progress.
	 */
	String filepath;
	/**
	 * Pending file paths, capacity 100; put blocks once 100 paths are waiting. This object is also
	 * the lock that guards worker start-up and shutdown.
	 */
	private BlockingQueue<String> mMessageList=new ArrayBlockingQueue<String>(100);
	private UpLoadImageTask mTask=new UpLoadImageTask();//开启传图片线程
	
	/**
	 * Sampling limit for createThumbnailBitmap: the decoded width and height are halved until
	 * neither exceeds 480.
	 */
	protected static final int    MAX_BITMAP_SIZE      = 480;        //最大的压缩图 480*480
	
	protected static final String IMAGE_RETURN_RESULT   = "result";  //http上传返回结果代码
	protected static final String IMAGE_RETURN_ERRORINFO= "errorinfo";//http上传返回错误信息
	protected static final String IMAGE_RETURN_FKEY     = "fkey";//http上传返回文件key

	/**
	 * Each queued path is added here together with its callback, and the handler removes it once
	 * that path's result comes back.
	 */
	private HashMap<String,ImageUploadCallback> map=new HashMap<String,ImageUploadCallback>();//键是filename，值的回调
	
	// 传输文件
	public void doUploadImage(ImsMessage message){
		if(null!=message){
			try {
				putMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Starts the worker if it was never started. It also starts a new worker if the current
		// one has ended or has flagged itself to stop, because a terminated Thread cannot be
		// restarted.
		synchronized (mMessageList) {
			Thread.State state=mTask.getState();
			if(Thread.State.NEW==state){
				mTask.start();
			}else if(Thread.State.TERMINATED==state||mTask.mTaskTerminated){
				mTask=new UpLoadImageTask();
				mTask.start();
			}
		}
	}
	
	/**
	 * 转发图片到其他人
	 * @param message
	 * @param mList
	 */
	public void doUploadImageToMoreuser(ImsMessage message,ArrayList<Long> mList){
		if(null!=message){
			try {
				putMessageToMoreUser(message,mList);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Same worker start-up logic as doUploadImage.
		synchronized (mMessageList) {
			Thread.State state=mTask.getState();
			if(Thread.State.NEW==state){
				mTask.start();
			}else if(Thread.State.TERMINATED==state||mTask.mTaskTerminated){
				mTask=new UpLoadImageTask();
				mTask.start();
			}
		}
	}
	/**
	 * 
	 * @param msg
	 * @param mList
	 * @throws InterruptedException
	 */
	private void putMessageToMoreUser(ImsMessage msg,ArrayList<Long> mList) throws InterruptedException{
		// Paths that are null or already queued are ignored, so the first caller's callback is
		// kept for a duplicate path.
		if(null==msg.getFilePath()){
			return;
		}
		if (mMessageList.contains(msg.getFilePath())) {
			return;
		}
		mMessageList.put(msg.getFilePath());
		map.put(msg.getFilePath(), new ImageUploadToMoreUserCallbackImpl(msg,mList));
	}
	
	/**
	 * 加入东西！
	 * @param msg
	 * @throws InterruptedException
	 */
	private void putMessage(ImsMessage msg) throws InterruptedException {
		if(null==msg.getFilePath()){
			return;
		}
		if (mMessageList.contains(msg.getFilePath())) {
			return;
		}
		mMessageList.put(msg.getFilePath());
		map.put(msg.getFilePath(), new ImageUploadCallbackImpl(msg));
	}
	
	/**
	 * 判断还在发否
	 * @param url
	 * @return
	 */
	public boolean contains(String url){
		if(filepath!=null&&filepath.equals(url)){
			return true;
		}
		return mMessageList.contains(url);
	}
	
	/**
	 * Worker loop: it waits up to 100 ms for each path and sets mTaskTerminated to stop itself
	 * once a pass ends with the queue empty.
	 */
	private class UpLoadImageTask extends Thread {
		private final static int TIMEOUT = 100;
		private volatile boolean mTaskTerminated = false;
		int result;
		private String fkey="";
		private File mFile;
		File dstFile;
		@Override
		public void run() {
			while (mTaskTerminated != true) {
				try {
					filepath = mMessageList.poll(
							TIMEOUT, TimeUnit.MILLISECONDS);
					// An empty or timed-out poll skips straight to the finally block, which can
					// end the loop when nothing is queued.
					if (null != filepath && !"".equals(filepath)) {
						mFile = new File(filepath);
						if(mFile==null){
							continue;
						}
						try{
							// The copy goes to a uniquely timestamped file in the image folder. It
							// is created first because copyFile2 returns -1 if the target does not
							// already exist.
							dstFile=new File(FileHelper.getBasePathIMAGE(),"upload"+System.currentTimeMillis()+".jpg");
							if(!dstFile.exists()){
								dstFile.createNewFile();
							}
							// The continue statements still run the finally block. A missing,
							// empty or failed copy is therefore reported to the handler as result
							// 0.
							if(copyFile2(mFile,dstFile)<=0){
								continue;
							}
						}catch(IOException e){
							e.printStackTrace();
							continue;
						}
						JSONObject json=null;
						try {
							// If the post throws, json stays null and result stays 0, so the item
							// is reported as failed.
							json=ImageCom.getInstance().postImageToShareFileService(dstFile);
						} catch (HttpException e) {
							e.printStackTrace();
						}
						if (json!=null) {
							result = JSONObjecthelper.getInt(json, IMAGE_RETURN_RESULT);
							fkey = JSONObjecthelper.getString(json, IMAGE_RETURN_FKEY);
							fkey = TextHelper.changeCharset(fkey, "UTF-8", "US-ASCII");
							//存到本地！
							String url=ImageCom.getInstance().getShareFileServiceDownUrl(fkey, ChatConfiguration.mUid);
							ChatConfiguration.getmProfileImageCacheManager().getImageManager().writeFile(url, dstFile);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// The temporary copy is always deleted, and the result is posted only when a
					// file was taken. Code 200 carries the fkey in the bundle; any other code is
					// sent as what = 0.
					if (dstFile!=null) {
						dstFile.delete();
					}
					if (mFile != null) {
						Message message = handler.obtainMessage();
						Bundle bundle=new Bundle();
						bundle.putString("mFileStr", mFile.getPath());
						message.setData(bundle);
						if (result == 200) {//发送成功
							message.what = result;
							bundle.putString(IMAGE_RETURN_FKEY, fkey);
						} else {//失败
							message.what = 0;
						}
						handler.sendMessage(message);
					}
					
					// Per-item state is reset so the next poll starts clean. The empty-queue check
					// runs under the same lock used by the start-up code.
					result=0;
					dstFile=null;
					filepath=null;
					mFile=null;
					synchronized (mMessageList) {
						if (mMessageList.size() <= 0) {
							mTaskTerminated = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the looper of the thread that constructed the manager, so callbacks run there instead
	 * of on the worker.
	 */
	Handler handler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String mFileStr=msg.getData().getString("mFileStr");
			// The callback is removed before it runs, so each path is reported at most once. The
			// url argument holds the fkey only on code 200, and is empty otherwise.
			ImageUploadCallback call=map.get(mFileStr);
			if (call!=null) {
				map.remove(mFileStr);
				String url="";
				if(msg.what==200&&msg.getData().containsKey(IMAGE_RETURN_FKEY)){
				   url=msg.getData().getString(IMAGE_RETURN_FKEY);
				}
				call.refresh(msg.what, url);
				SendBroadcastMsg.getInstance().sendNotifyUploadImage();
			}
		}
	};
	
	//file2 file1备份
	public long copyFile2(File f1, File f2) {
		long copiedBytes = 0;
		if(!f1.exists()){
			return -1;
		}
		if(!f2.exists()){
			return -1;
		}
		FileInputStream fi = null;
		FileOutputStream fo = null;
		try {
			fi = new FileInputStream(f1);
			FileChannel in = fi.getChannel();//得到对应的文件通道
			fo=new FileOutputStream(f2);
			FileChannel out = fo.getChannel();//得到对应的文件通道
			long size = in.size();
			in.transferTo(0, in.size(), out);//连接两个通道，将输入通道的数据传输到目的通道
			in.close();
			out.close();
			copiedBytes = size;
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fi != null) {
					fi.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fo != null) {
					fo.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return copiedBytes;
	}
	
	//存留在本地
	public void saveMyBitmap(File file, Bitmap bit) throws IOException {
		if(bit!=null){
			FileOutputStream fOut = null;
			try{
				fOut = new FileOutputStream(file);
			}catch (FileNotFoundException e){
				e.printStackTrace();
				throw e;
			}
			bit.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			try{
				fOut.flush();
			}catch (IOException e){
				e.printStackTrace();
			}
			try{
				fOut.close();
			}catch (IOException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Without needcompress, it decodes the full image in a single pass. With it, a bounds-only
	 * pass reads the size, and the stream is reopened because the first decode has consumed it.
	 * Any IOException or RuntimeException returns null.
	 */
	protected Bitmap createThumbnailBitmap(Uri imageUri, boolean needcompress) {
        //从Uri加载图片
        InputStream stream = null;
        try {
            final int IMAGE_MAX_SIZE = MAX_BITMAP_SIZE;

            stream = ChatConfiguration.mContext.getContentResolver().openInputStream(imageUri);

            // With needcompress, first decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = needcompress;
            
            //通过反射设定字段"inNativeAlloc"为true
            try {
                // Sets inNativeAlloc only if the running platform's Options class has that public
                // field; otherwise the exceptions are swallowed.
                Field valuefield = BitmapFactory.Options.class.getField("inNativeAlloc");
                valuefield.setBoolean(o, true);
            } catch (IllegalArgumentException e) {
            	e.printStackTrace();
            } catch (SecurityException e) {

            } catch (IllegalAccessException e) {

            } catch (NoSuchFieldException e) {
                
            }
            
            Bitmap b = BitmapFactory.decodeStream(stream, null, o);
            if (needcompress) {
	            stream.close();
	
	            // The scale doubles until both dimensions fit within 480. For example, 2000x1500
	            // divides to 1000x750 at scale 2 and 500x375 at scale 4 (500 is still above 480),
	            // then 250x187 at scale 8, so inSampleSize becomes 8.
	            int scale = 1;
	            while (o.outWidth / scale > IMAGE_MAX_SIZE || o.outHeight / scale > IMAGE_MAX_SIZE) {
	                scale *= 2;
	            }
	
	            // Decode with inSampleSize
	            o.inJustDecodeBounds = false;
	            o.inSampleSize = scale;
	            stream = ChatConfiguration.mContext.getContentResolver().openInputStream(imageUri);
	            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o);
	            return bitmap;
            }
            
            return b;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
        }
    }
	
	/**
	 * 
	 *  @ClassName ImageUploadCallbackImpl
	 *  @DirPath com.nd.android.u.chat.image
	 *  功能：图片返回值回掉实现
	 */
	class ImageUploadCallbackImpl implements ImageUploadCallback{

		ImsMessage message;
		public ImageUploadCallbackImpl(ImsMessage message) {
			this.message=message;
		}
		@Override
		public void refresh(int result,String url) {
			if(!IMSGlobalVariable.getInstance().isOnline()){//网络不通
				message.getImagemsgList().get(0).setUploaderror(true);
				return;
			}
			switch(result){
			case 200://成功
				message.getImagemsgList().get(0).setImgurl(url);
				message.getImagemsgList().get(0).setUploading(false);
				message.setExtraflag(0);
				// The message data is rebuilt after imgurl, uploading and extraflag change, so the
				// stored record and the sent text contain the URL.
				message.setData(message.toString());// 更新chatrecord中的影响上传成功的字段
				// The target is chosen by contact type when a contact exists, and otherwise by
				// isGroupMsg and groupType: a friend or non-group chat updates a ChatRecord and
				// uses s_wy_msg, while normal, discussion and department/class groups update a
				// ChatGroupRecord and use onlySendGroupMsg.
				if ((message.getContact() != null && message.getContact().getType() == Contact.FRIENDTYPE)
						|| message.getIsGroupMsg() == 0) {
					ChatRecord cr = MessageHelper.messageTOChatRecord(message);
					ChatDaoFactory.getInstance().getChatRecordDao().updateChatRecordByMsgSeq(cr);
					if (message.getContact() != null) {
						ImsSendCommand.getInstance().s_wy_msg(0,
								message.getContact().getFid(),
								message.toString());
					} else {
						ImsSendCommand.getInstance().s_wy_msg(0,
								message.getToUid(), message.toString());
					}
				} else if ((message.getContact() != null && message
						.getContact().getType() == Contact.GROUPTYPE)
						|| (message.getIsGroupMsg() == 1 && message
								.getGroupType() == ChatGroup.getNormalGroupType())) {
					ChatGroupRecord cgr = MessageHelper
							.messageTOChatGroupRecord(message);
					ChatDaoFactory.getInstance().getChatGroupRecordDao()
							.updateChatRecordByMsgSeq(cgr);						
					if (message.getContact() != null) {
						ImsSendGroupCommand.getInstance()
								.onlySendGroupMsg(
										message.getContact().getGroupKey(),
										ChatGroup.getNormalGroupType(), 0, 0,
										message.toString());
					} else {
						ImsSendGroupCommand
								.getInstance()
								.onlySendGroupMsg(
										new StringBuilder(String
												.valueOf(message.getGid()))
												.toString(),
										ChatGroup.getNormalGroupType(), 0, 0,
										message.toString());
					}
				} else if ((message.getContact() != null && message
						.getContact().getType() == Contact.DISCUSSIONTYPE)
						|| (message.getIsGroupMsg() == 1 && message
								.getGroupType() == ChatGroup
								.getDiscussionGroupType())) {
					ChatGroupRecord cgr = MessageHelper
							.messageTOChatGroupRecord(message);
					ChatDaoFactory.getInstance().getChatGroupRecordDao()
							.updateChatRecordByMsgSeq(cgr);
					if (message.getContact() != null) {
						ImsSendGroupCommand
								.getInstance()
								.onlySendGroupMsg(
										message.getContact().getGroupKey(),
										ChatGroup.getDiscussionGroupType(), 0,
										0, message.toString());
					} else {
						ImsSendGroupCommand
								.getInstance()
								.onlySendGroupMsg(
										new StringBuilder(String
												.valueOf(message.getGid()))
												.toString(),
										ChatGroup.getDiscussionGroupType(), 0,
										0, message.toString());
					}
				} else if ((message.getContact() != null && (message
						.getContact().getType() == Contact.DEPARTGROUPTYPE || message.getContact()
						.getType() == Contact.CLASSGROUPTYPE))
						|| (message.getIsGroupMsg() == 1 && message
								.getGroupType() == ChatGroup.getDepartGroupType())) {
					ChatGroupRecord cgr = MessageHelper
							.messageTOChatGroupRecord(message);
					ChatDaoFactory.getInstance().getChatGroupRecordDao()
							.updateChatRecordByMsgSeq(cgr);
					if (message.getContact() != null) {
						// Department and class groups pass the literal group type 10 instead of a
						// ChatGroup getter.
						ImsSendGroupCommand.getInstance().onlySendGroupMsg(
								message.getContact().getGroupKey(), 10, 0, 0,
								message.toString());
					} else {
						ImsSendGroupCommand.getInstance().onlySendGroupMsg(
								message.getGroupKey(), 10, 0, 0,
								message.toString());
					}
				}
				break;
			default:
				break;
			}
			// Every code except 200 marks the image as failed, including codes the switch ignores.
			if(result!=200){
				message.getImagemsgList().get(0).setUploaderror(true);
			}
			SendBroadcastMsg.getInstance().sendNotifyUploadImage();
		}
	}
	
	class ImageUploadToMoreUserCallbackImpl implements ImageUploadCallback{
		ImsMessage message;
		ArrayList<Long> mList;
		public ImageUploadToMoreUserCallbackImpl(ImsMessage message,ArrayList<Long> mList) {
			this.message=message;
			this.mList=mList;
		}
		@Override
		public void refresh(final int result,final String url) {
			new Thread(){
				public void run() {
					if(!IMSGlobalVariable.getInstance().isOnline()){//网络不通
						message.getImagemsgList().get(0).setUploaderror(true);
						return;
					}
					if(mList!=null){ 
						switch(result){
						case 200://成功
							message.getImagemsgList().get(0).setImgurl(url);
							message.getImagemsgList().get(0).setUploading(false);
							message.setExtraflag(0);
							message.setData(message.toString());// 更新chatrecord中的影响上传成功的字段
							// One ChatRecord is reused: its recipient is changed before each
							// insert, and every friend gets the same message text and cache entry.
							ChatRecord cr=MessageHelper.messageTOChatRecord(message);
							for(long fid:mList){
								cr.setUidTo(fid);
								ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
								ImsSendCommand.getInstance().s_wy_msg(0, fid, message.toString());
								LastMessageCache.getInstance().putMessageByFid(fid, message);
							}
							SendBroadcastMsg.getInstance().sendNotifyUploadImage();
							return;
						}
						// On failure, a record marked as an upload error is still inserted and
						// cached for each friend.
						for(long fid:mList){
							message.getImagemsgList().get(0).setUploaderror(true);
							ChatRecord cr=MessageHelper.messageTOChatRecord(message);
							cr.setUidTo(fid);
							ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
							LastMessageCache.getInstance().putMessageByFid(fid, message);
						}
						SendBroadcastMsg.getInstance().sendNotifyUploadImage();
					}
				};
			}.start();
		}
	}
}
