/*
 * Holds process-wide chat state in static fields: the Android context, database handle, image
 * managers and the signed-in user's identity. init must run first, since it creates the managers
 * and database that the getters, clear and clearAllUserChatHistory rely on. initParam records the
 * session identity and then loads the recent-contact list. clear empties in-memory caches and
 * queues without touching stored data, destroy also resets the identity fields, and
 * clearChatHistory deletes one user's stored records through the DAO factory.
 */
package com.nd.android.u.chat;

import android.content.Context;

import com.nd.android.u.chat.audio.AudioDownloadManager;
import com.nd.android.u.chat.audio.AudioUploadManager;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.data.GroupVariable;
import com.nd.android.u.chat.data.LastMessageCache;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.chat.image.ImageUploadManager;
import com.nd.android.u.chat.image.ProfileImageCacheManager;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.message.Smileyhelper;

import java.util.List;

public class ChatConfiguration {
    public static UDatabase mDataBase;
    public static Context mContext ;
    public static boolean isOAPClinet=true;
    private static ProfileImageCacheManager mProfileImageCacheManager;
    public List<ImsMessage> omsMsgList;
    public static String mUapSid ;
    public static String mUapUid ;
    public static String mUnitid;
    public static long mUid;
    public static String mUserName;
    
    public static Contact mCurrentChatContact;
    private static ImageUploadManager uploadImageManager;
    public  static void initParam(String sid,String uid,String userName,long userid,String unitid)
    {
        mUnitid = unitid;
        mUid= userid;
        mUserName = userName;
        mUapSid =sid;
        mUapUid = uid;
        RecentContacts.getInstance().initRsecentContactList();
        
    }
    
    public static void init(Context ctx)
    {
        mContext = ctx ;
        mProfileImageCacheManager = new ProfileImageCacheManager();
        uploadImageManager = new ImageUploadManager();
        mDataBase = UDatabase.getInstance(ctx);
        
        // These getInstance calls create the singletons eagerly at startup; their return values
        // are not needed here.
        LastMessageCache.getInstance();
        AudioUploadManager.getInstance() ;
        AudioDownloadManager.getInstance() ;
        Smileyhelper.getInstance() ;
    }
    
    public static ProfileImageCacheManager getmProfileImageCacheManager()
    {
        return mProfileImageCacheManager;
    }
    
    public static String getPackageName()
    {
        // Returns an empty string before init has stored a context.
        return mContext==null?"": mContext.getPackageName();
    }
    
    /**
     * Requires init to have run: only the first call on the profile image cache manager is
     * null-checked, the later calls through its getter are not.
     */
    public static void clear()
    {
        if(null != mProfileImageCacheManager)
            mProfileImageCacheManager.clear();
        MessageQueue.getInstance().clear();
        RecentContacts.getInstance().clearList(false);
        LastMessageCache.getInstance().clear();
        getmProfileImageCacheManager().getImageManager().clear();
        getmProfileImageCacheManager().clear();
        LastMessageCache.getInstance().clear();
        
        GroupVariable.clearGroupKeys();
        ImsSendGroupCommand.getInstance().clearGroupCount();

        // The pending-acknowledgement list may be null; it is cleared only when present.
        if (ChatGlobalVariable.getInstance().getNoAckMsgList() != null)
            ChatGlobalVariable.getInstance().getNoAckMsgList().clear();



    }
    
    public static void destroy()
    {
       // Caches are cleared before the identity is reset; the strings become empty rather than
       // null and the user id becomes 0.
       clear();
        
        mUnitid = "";
        mUid = 0;
        mUserName= "";
        mUapSid = "";
        mUapUid= "";
        
    }

    public static ImageUploadManager getUploadImageManager() {
        return uploadImageManager;
    }

    /**
     * 根据UID清除某个用户的所有聊天数据
     */
    public static void clearChatHistory(long uid){
        // Removes group records, one-to-one records, collected images and recent contacts stored
        // for this uid; in-memory caches are left as they are.
        ChatDaoFactory.getInstance().getChatGroupRecordDao().deleteAllChatRecord(uid);
        ChatDaoFactory.getInstance().getChatRecordDao().deleteChatRecordByUid(uid);
        ChatDaoFactory.getInstance().getCollectImageDao().deleteCollectImage(uid);
        ChatDaoFactory.getInstance().getRcentContactDao().deleteRcentContacts(uid);
    }
    /**
     * 清除所有用户的聊天数据
     */
    public static void clearAllUserChatHistory(){
        // Uses the database handle set in init, so this needs init to have run first.
        mDataBase.clearData();
    }
    
    

}
