/*
 * Caches the last message per contact and fills misses from the chat database. getLastMessage
 * answers from the map when the key is present, even if the stored value is null. Otherwise it
 * calls getLastMessageByDB, which reads the newest record for the contact's type, converts it to
 * an ImsMessage and stores the result. The map is static and shared by every caller. putMessage
 * and putMessageByFid overwrite entries, setFailLastMessageCache flags a cached message in place,
 * and clear empties the map.
 */
package com.nd.android.u.chat.data;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**最后一次聊天显示的缓存类
 */
public class LastMessageCache {

    private static Map<Contact, ImsMessage> mCache = new HashMap<Contact, ImsMessage>();
    private static LastMessageCache instance = new LastMessageCache();

    private LastMessageCache(){}

    public static LastMessageCache getInstance(){
        return instance;
    }

    public ImsMessage getLastMessage(Contact contact){
        if(contact == null)
            return null;

        // Uses containsKey instead of a null check, so a cached null answer does not trigger
        // another database read.
        if(mCache.containsKey(contact)){
            return mCache.get(contact);
        }

        return getLastMessageByDB(contact);
    }

    public ImsMessage getLastMessageByUser(long fid){
        Contact contact = new Contact();
        contact.setUid(ChatConfiguration.mUid);
        contact.setFid(fid);
        contact.setType(Contact.FRIENDTYPE);

        // Builds the same kind of friend contact as putMessageByFid, so it finds entries stored
        // there.
        return getLastMessage(contact);
    }

    public void putMessage(Contact contact, ImsMessage messageBody){
        // Stamps the current user's uid onto the caller's object, which then becomes the map key.
        contact.setUid(ChatConfiguration.mUid);

        mCache.put(contact, messageBody);
    }

    public void putMessageByFid(long fid, ImsMessage messageBody){
        Contact contact = new Contact();
        contact.setFid(fid);
        contact.setUid(ChatConfiguration.mUid);
        contact.setType(Contact.FRIENDTYPE);

        mCache.put(contact, messageBody);
    }

    public ImsMessage getLastSystemMessageByDB(Contact value){
        ImsMessage messageBody = null;

        // Always caches and returns null for this contact, so later getLastMessage calls for it
        // return null without reading the database.
        mCache.put(value, messageBody);

        return messageBody;
    }

    /**
     * UNITGROUPTYPE reads the unit group by id; for example, mUnitid 12 gives "12-u". APPTYPE
     * matches on appid and code. Unknown types and a null contact cache null.
     */
    public ImsMessage getLastMessageByDB(Contact value){
        ImsMessage messageBody = null;

        if(value != null){
            switch(value.getType()){
                // 系统消息
                case Contact.SYSTEMMSGTYPE:
                    // System messages are looked up by the current uid alone; the contact's own
                    // fields are not used.
                    ChatRecord systemRecord  = ChatDaoFactory.getInstance().getChatRecordDao().findLastSystemMessage(ChatConfiguration.mUid);
                    messageBody = MessageHelper.convertMessage(systemRecord);
                    break;
                // 个人
                case Contact.FRIENDTYPE:
                    ChatRecord chatRecord  = ChatDaoFactory.getInstance().getChatRecordDao().findLastMessage(ChatConfiguration.mUid, value.getFid(), 0);
                    messageBody = MessageHelper.convertMessage(chatRecord);
                    break;
                // 群、部门群、班群、讨论组
                case Contact.GROUPTYPE:
                case Contact.DEPARTGROUPTYPE:
                case Contact.CLASSGROUPTYPE:
                case Contact.DISCUSSIONTYPE:
                    // All four group kinds share one table and are looked up by the contact's
                    // group key.
                    ChatGroupRecord chatGroup = ChatDaoFactory.getInstance().getChatGroupRecordDao().findLastMessage(ChatConfiguration.mUid, value.getGroupKey(), 0);
                    messageBody = MessageHelper.convertGroupMessage(chatGroup);
                    break;
                // 单位群
                case Contact.UNITGROUPTYPE:
                    // The id comes from the global mUnitid; the contact's fields play no part.
                    String unitGroupId = String.format("%s-u", ChatConfiguration.mUnitid);
                    ChatGroupRecord unitRecord = ChatDaoFactory.getInstance().getChatGroupRecordDao().findLastMessage(ChatConfiguration.mUid, unitGroupId, 0);
                    messageBody = MessageHelper.convertGroupMessage(unitRecord);
                    break;
                // 应用消息
                case Contact.APPTYPE:
                    ChatRecord appRecord  = ChatDaoFactory.getInstance().getChatRecordDao().findLastMessageByAPP(ChatConfiguration.mUid, 100, value.getAppid(), value.getCode());
                    messageBody = MessageHelper.convertMessageByApp(appRecord);
                    break;
                default:
                    break;
            }
        }

        // The result is stored even when it is null, so the miss is remembered until it is
        // overwritten or cleared.
        mCache.put(value, messageBody);

        return messageBody;
    }

    /**设置某条信息发送后失败时的状态
     * @param generateId  信息id
     */
    public void setFailLastMessageCache(String generateId){
        if(generateId == null || "".equals(generateId)){
            return;
        }

        // Scans every cached entry, so the cost grows with the number of contacts.
        Iterator<Map.Entry<Contact, ImsMessage>> iter = mCache.entrySet().iterator();

        while(iter.hasNext()){
            Map.Entry<Contact, ImsMessage> entry = iter.next();

            ImsMessage msg = entry.getValue();

            if(msg == null){
                continue;
            }

            if(generateId.equals(msg.getGenerateId())){
                // 发送失败标记
                msg.setExtraflag(32768);
                break;
            }
        }
    }

    public void clear(){
        // After this, every lookup goes back to the database.
        mCache.clear();
    }

}
