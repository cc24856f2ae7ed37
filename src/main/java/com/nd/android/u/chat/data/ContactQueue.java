/*
 * Keeps a per-contact list of DetailEntity in a HashMap keyed by Contact, and builds Contact
 * values for the current user. The add methods return new Contacts stamped with
 * ChatConfiguration.mUid and a type. getContactDetailEntitys creates and stores an empty list on
 * the first lookup for a contact. removeContactData empties a contact's list but keeps its key,
 * and clear drops every entry.
 */
package com.nd.android.u.chat.data;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.message.DetailEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactQueue {
    private static final String TAG = ContactQueue.class.getSimpleName();

    private static ContactQueue instance = new ContactQueue();    
    
    /**
     * Lookups depend on Contact.equals and hashCode; the map itself is unsynchronized.
     */
    private Map<Contact, List<DetailEntity>> mMsgMap = new HashMap<Contact, List<DetailEntity>>();
    
    public static ContactQueue getInstance() {
        if (instance == null) {
            instance = new ContactQueue();
        }

        return instance;
    }

    public void clear(){
    	mMsgMap.clear();
    }
    
    /**
     * Has an empty body and changes nothing.
     */
    public void clearRecentList(){
    }
    
    private ContactQueue() {

    }
    
    /**
     * The add methods only build a Contact and store nothing here.
     */
    public Contact addUserContact(long fid) {

        Contact contact = new Contact();
        contact.setFid(fid);
        contact.setUid(ChatConfiguration.mUid);
        // 个人联系人
        contact.setType(Contact.FRIENDTYPE);

        return contact;
    }

    public Contact addGroupContact(long gid) {

        Contact contact = new Contact();
        contact.setGid(gid);
        contact.setUid(ChatConfiguration.mUid);
        // 群联系人
        contact.setType(Contact.GROUPTYPE);
        
        return contact;
    }

    /**
     * 添加上课时班群的联系人
     * @param classid         班索引
     * @param classType        班类型
     * @return
     */
    public Contact addClassGroupContact(int classid, int classType) {

        Contact contact = new Contact();
        contact.setClassid(classid);
        contact.setClassType(classType);
        contact.setUid(ChatConfiguration.mUid);
        // Class groups are identified by classid and classType, not by gid.
        contact.setType(Contact.CLASSGROUPTYPE);

        return contact;
    }
    
	/**添加部门群聊
	 * @param gid 群索引
	 * @return
	 */
	public Contact addDepartGroupContact(long gid) {

		Contact contact = new Contact();
		contact.setGid(gid);
		contact.setUid(ChatConfiguration.mUid);
		contact.setType(Contact.DEPARTGROUPTYPE);
		
		return contact;
	}

    public boolean removeContactData(Contact contact){

        // Overwrites the uid on the caller's own object with the current user's before the lookup.
        contact.setUid(ChatConfiguration.mUid);

        if (mMsgMap.containsKey(contact) && mMsgMap.get(contact)!=null) {

        	// The list is emptied, not removed, so the key stays and later lookups return this
        	// same, now empty, list.
        	mMsgMap.get(contact).clear();
        }

        // Returns true even when the contact has no entry.
        return true;
    }

    public List<DetailEntity> getContactDetailEntitys(Contact contact) {

    	// A null contact returns null and leaves the map untouched.
    	if(contact==null){
    		return null;
    	}
    	
        List<DetailEntity> msgList = null;
        
        if (mMsgMap.containsKey(contact)) {
            msgList = mMsgMap.get(contact);
        } else {
            msgList = new ArrayList<DetailEntity>();
            // The new list is stored, so every later lookup and every caller that appends to it
            // share one object; unlike removeContactData, the contact's uid is left unchanged
            // here.
            mMsgMap.put(contact, msgList);
        }

        return msgList;
    }

	/**
	 * 添加讨论组
	 * @param gid 群索引
	 * @return
	 */
	public Contact addDiscussion(long gid) {

		Contact contact = new Contact();
		contact.setGid(gid);
		contact.setUid(ChatConfiguration.mUid);
		// Discussion groups are keyed by gid, like ordinary groups.
		contact.setType(Contact.DISCUSSIONTYPE);

		return contact;
	}


}
