/*
 * Finishes one uploaded voice message for a list of recipients, on a new background thread. The
 * upload manager's handler calls it with result 1 for failure and 0 for success. For each uid in
 * the list it stores a chat record addressed to that uid, and on success sends the audio to that
 * uid over IMS. On failure the message is flagged and the records are stored with extraflag -1. A
 * null list or any other result value stores and sends nothing.
 */
package com.nd.android.u.chat.audio;

import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.MD5Arithmetic;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class AudioUploadToMoreUserCallbackImpl implements AudioUploadCallback
{
    private ImsMessage message;
    
    /**
     * Holds the recipient uids; a null list means nothing is stored or sent.
     */
    private ArrayList<Long> mList;
    
    public AudioUploadToMoreUserCallbackImpl(ImsMessage message, ArrayList<Long> list)
    {
        this.message = message;
        this.mList = list;
    }
    
    @Override
    public void callback(final int result, final String fileName,
            final long fileSize, final String fkey, final String url)
    {
        // Database inserts and sends run on this new thread, not on the handler's thread that
        // called back.
        new Thread()
        {
            @Override
            public void run()
            {
                // One record is built before any branch and reused for every recipient. Only uidTo
                // and extraflag change on it. On success it is rebuilt after the message is
                // updated.
                ChatRecord cr = MessageHelper.messageTOChatRecord(message);
                int duration = message.getDurationMsel();
                if (result == 1)
                {
                    message.setUploadFault(true);
                    message.setExtraflag(-1);
                    // The broadcast goes out before the failed records are inserted.
                    SendBroadcastMsg.getInstance().sendNotifyMsg();
                    cr.setExtraflag(-1);
                    if (mList != null)
                    {
                        for (Long fid : mList)
                        {
                            cr.setUidTo(fid);
                            ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
                            // A send is tried only when an fkey is present.
                            if (fkey != null && fkey.length() > 0)
                            {
                                ImsSendCommand.getInstance().sendAudioMsg(fid, fileName,
                                        fileSize, fkey, duration);
                            }
                        }
                        
                    }
                }
                else if (result == 0)
                {
                    if (mList != null)
                    {
                        // Data and file name are set as in the single-user callback, pointing at
                        // the URL-derived local copy.
                        message.setData(url);
                        try
                        {
                            File filePath = FileHelper.getBasePath("Audio");
                            String filename = "androidVoice" + MD5Arithmetic.getMd5(message.getData())
                                    + ".amr";
                            File file = new File(filePath, filename);
                            message.setAudioFileName(file.getPath());
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        message.setType(20480);
                        message.setExtraflag(0);
                        // The record is rebuilt after the setters so it carries the URL, the new
                        // file name, the type and extraflag 0.
                        cr = MessageHelper.messageTOChatRecord(message);
                        cr.setExtraflag(0);
                        for (Long fid : mList)
                        {
                            cr.setUidTo(fid);
                            ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
                            ImsSendCommand.getInstance().sendAudioMsg(fid, fileName,
                                    fileSize, fkey, duration);
                        }
                        
                        // One broadcast is sent after all recipients are stored.
                        SendBroadcastMsg.getInstance().sendNotifyMsg();
                    }
                    
                }
                
            }
        }.start();
        
    }
}
