/*
 * Keeps the signed-in user's recent conversations in memory and in step with the recent-contact
 * table reached through ChatDaoFactory. Three lists hold the shared state: the full recent list
 * (at most 50 rows loaded for ChatConfiguration.mUid), the friend ids, and the group-like
 * contacts. A new message goes through updateRecentContact, which writes the row, moves the
 * contact to the front of the full list and of the matching sub-list, and stores the message in
 * LastMessageCache. Loading goes through initRsecentContactList or getRecentContactList, and both
 * drop contacts whose details are incomplete before the list is used.
 */
package com.nd.android.u.chat.data;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.message.MessageQueue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecentContacts{
	/**
	 * Created when the class loads, so getInstance never returns null. The lists inside stay null
	 * until they are loaded or first updated.
	 */
	private static RecentContacts instance = new RecentContacts();
	private List<Contact> recentContactList = null;
	private List<Long> recentUserList = null;
	private List<Contact> recentGroupList = null;

	public static RecentContacts getInstance() {
		return instance;
	}
	
	private RecentContacts() {}
	
	/**
	 * Replaces the in-memory list with a fresh query of up to 50 rows and prunes it. Unlike
	 * getRecentContactList, it leaves the user and group lists as they are.
	 */
	public void initRsecentContactList(){
		recentContactList = ChatDaoFactory.getInstance().getRcentContactDao().searchRcentContacts(ChatConfiguration.mUid, 50);
		if (recentContactList == null) {
			recentContactList = new ArrayList<Contact>();
		}
		validateContactInfo();
	}
	
	/**删除信息不完整的联系人，删除后重新加载并再次校验*/
	public void validateContactInfo(){
		// Requires recentContactList to be non-null, which both loaders ensure. flag records
		// whether this pass pruned any contact.
		boolean flag = false;
		if(recentContactList.size()==0)
			return;
		
		for(int i = 0;i<recentContactList.size();i++){
			Contact contact = recentContactList.get(i);
			// A contact with incomplete details is dropped from memory, from the message queue and
			// from the table. The i-- makes the loop look again at the element that slid into
			// index i; for example, [A,B,C] with B incomplete becomes [A,C], and index 1 is
			// checked again for C.
			if (!ObtainDetailProxy.getInstance().hasContactDetail(contact))
			{
				if (recentContactList.size() > i)
				{
					recentContactList.remove(i);
				}
				MessageQueue.getInstance().removeMessage(contact);
				ChatDaoFactory.getInstance().getRcentContactDao().deleteRcentContact(contact);
				i--;
				flag = true;
			}
		}
		// After pruning, the list is reloaded so rows beyond the first 50 can move up, and the new
		// list is checked again. The recursion ends on a pass that prunes nothing, and a null
		// query result becomes an empty list.
		if(flag){
			recentContactList = ChatDaoFactory.getInstance().getRcentContactDao().searchRcentContacts(ChatConfiguration.mUid, 50);
			if(recentContactList!=null && recentContactList.size()>0)
				validateContactInfo();
			if(recentContactList == null){
				recentContactList = new ArrayList<Contact>();
			}
		}
	}
	
	/**最近联系人中的用户id*/
	public List<Long> getRecentUserList() {
		// Built from the table on first use only. If updateRecentUser has already created the
		// list, it is returned as is, without loading from the table.
		if (recentUserList == null)
		{
			initRecentUser();
		}
		return recentUserList;
	}
	
	/**最近联系人中的群组*/
	public List<Contact> getRecentGroupList() {
		// As with the user list, a list already started by updateRecentGroup is returned without
		// querying the table.
		if (recentGroupList == null)
		{
			initRecentGroup();
		}
		return recentGroupList;
	}
	
	public void updateRecentContact(Contact contact,ImsMessage msg)
	{
		// A null message ends the call before anything is written, so the ChatRecord overload does
		// nothing when the conversion gives null.
		if (msg == null)
		{
			return ;
		}
		
		// Stamps the contact with the signed-in uid and the current time before inserting it into
		// the table.
		contact.setUid(ChatConfiguration.mUid);
		contact.setTime(Calendar.getInstance().getTime());
		ChatDaoFactory.getInstance().getRcentContactDao().insertRcentContact(contact);
		// Move-to-front: a contact already present (found through Contact.equals) is removed
		// first, so updating B in [A,B,C] gives [B,A,C]. When the list was never loaded, it ends
		// up holding only this contact.
		if(recentContactList==null){
			recentContactList = new ArrayList<Contact>();
			recentContactList.add(contact);
		}
		else{
			if(recentContactList.contains(contact)){
				recentContactList.remove(contact);
			}
			recentContactList.add(0,contact);
			
		}
		
		// Friend chats update the id list, and the four group-like types update the group list.
		// Other types, such as system, headline or app messages, touch only the full list and the
		// message cache.
		switch (contact.getType())
		{
			case Contact.FRIENDTYPE:
			{
				updateRecentUser(contact.getFid());
				break;
			}
			case Contact.GROUPTYPE:
			case Contact.DEPARTGROUPTYPE:
			case Contact.CLASSGROUPTYPE:
			case Contact.DISCUSSIONTYPE:
			{
				updateRecentGroup(contact);
				break;
			}
			default: break;
		}
		
		LastMessageCache.getInstance().putMessage(contact,msg);
	}
	
	public void initRecentUser(){
		// Rebuilds the list in place: clearing keeps the same list object that earlier callers of
		// getRecentUserList still hold. Fid 0 and repeated fids are skipped, so each id appears
		// once, in table order.
		List<Contact> contactList = ChatDaoFactory.getInstance().getRcentContactDao().searchRecentUser(ChatConfiguration.mUid);
		if(recentUserList ==null){
			recentUserList = new ArrayList<Long>();
		}
		else{
			recentUserList.clear();
		}
		if(contactList!=null){
			for (Contact contact : contactList) {
				if(contact.getFid()!=0 && !recentUserList.contains(contact.getFid()))
					recentUserList.add(contact.getFid());
			}
		}
	}
	
	public void initRecentGroup(){
		// Rebuilds the group list in place from the table, with no deduplication.
		List<Contact> contactList = ChatDaoFactory.getInstance().getRcentContactDao().searchRecentGroup(ChatConfiguration.mUid);
		if(recentGroupList == null){
			recentGroupList = new ArrayList<Contact>();
		}
		else{
			recentGroupList.clear();
		}
		if(contactList!=null)
			recentGroupList.addAll(contactList);
	}
	
	public void updateRecentUser(long uid){
		
		// Because uid is a primitive long, remove binds to remove(Object) and deletes by value,
		// not by index. The id then goes to the front.
		if(recentUserList == null){
			recentUserList = new ArrayList<Long>();
			recentUserList.add(uid);
		}
		else{
			if(recentUserList.contains(uid)){
				recentUserList.remove(uid);
			}
			recentUserList.add(0,uid);
		}
		
	}
	
	public void removeAllRecentUsers()
	{
		if ( recentUserList != null )
		{
			recentUserList.clear();
		}
	}
	
	public void updateRecentGroup(Contact contact){
		
		if(recentGroupList == null){
			recentGroupList = new ArrayList<Contact>();
			recentGroupList.add(contact);
		}
		else{
			if(recentGroupList.contains(contact)){
				recentGroupList.remove(contact);
			}
			recentGroupList.add(0,contact);
		}
		
	}
	
	public void removeAllRecentsGroup()
	{
		if ( recentGroupList != null )
		{
			recentGroupList.clear();
		}
	}
	
	public void updateRecentContactByUser(long fid,ChatRecord cr){
		// The chat record is turned into an ImsMessage first, and the contact is filled in as a
		// friend chat keyed by fid.
		ImsMessage msg = MessageHelper.convertMessage(cr);
		Contact contact = new Contact();
		contact.setFid(fid);
		contact.setUid(ChatConfiguration.mUid);
		contact.setType(Contact.FRIENDTYPE);
		updateRecentContact(contact, msg);
	}
	
	public void updateRecentContactByUser(long fid,ImsMessage msg){
		Contact contact = new Contact();
		contact.setFid(fid);
		contact.setUid(ChatConfiguration.mUid);
		contact.setType(Contact.FRIENDTYPE);
		updateRecentContact(contact, msg);
	}
	
	public void updateRecentContactByGroup(long gid,ImsMessage msg){
		Contact contact = new Contact();
		contact.setGid(gid);
		contact.setUid(ChatConfiguration.mUid);
		contact.setType(Contact.GROUPTYPE);
		updateRecentContact(contact, msg);
	}
	
	public void updateRecentContactByDiscussion(long gid, ImsMessage msg){
		Contact contact = new Contact();
		contact.setGid(gid);
		contact.setUid(ChatConfiguration.mUid);
		contact.setType(Contact.DISCUSSIONTYPE);
		updateRecentContact(contact, msg);
	}
	
	public void updateRecentContactByDeptid(long gid,ImsMessage msg){
		Contact contact = new Contact();
		contact.setGid(gid);
		contact.setUid(ChatConfiguration.mUid);
		contact.setType(Contact.DEPARTGROUPTYPE);
		updateRecentContact(contact, msg);
	}

	/**
	 * Class chats are keyed by class id and class type instead of a gid.
	 */
	public void updateRecentContactByClassid(int classid, int classType, ImsMessage msg)
	{
		Contact contact = new Contact();
		contact.setClassid(classid);
		contact.setClassType(classType);
		contact.setUid(ChatConfiguration.mUid);
		contact.setType(Contact.CLASSGROUPTYPE);
		updateRecentContact(contact, msg);
	}
	
	/**通过HeadLineMsg更新最近联系人*/
	public void updateRecentContactByHeadLineMsg(ImsMessage msg)
	{
		// No fid or gid is set here; only the uid and UNITGROUPTYPE are filled in.
		Contact contact = new Contact();
		contact.setUid(ChatConfiguration.mUid);
		contact.setType(Contact.UNITGROUPTYPE);
		updateRecentContact(contact, msg);
	}
	
	/**更新JSON消息的最近联系人*/
	public void updateRecentContactByJsonMsg(ImsMessage msg)
	{
		Contact contact = new Contact();
		contact.setUid(ChatConfiguration.mUid);
		// The type, app id and code all come from the message, so the switch in
		// updateRecentContact chooses the sub-list from the message type.
		contact.setType(msg.getType());
		contact.setAppid(msg.getAppid());
		contact.setCode(msg.getCode());
		updateRecentContact(contact, msg);
	}
	
	/**更新系统消息到最近聊天*/
	public void updateRecentContactBySystemMsg(ImsMessage msg)
	{
		Contact contact = new Contact();
		contact.setUid(ChatConfiguration.mUid);
		contact.setType(Contact.SYSTEMMSGTYPE);
		updateRecentContact(contact, msg);
	}
	
	public void clearList(boolean clearSQLiteDate){
		// Empties all three in-memory lists. The table rows for mUid are deleted only when
		// clearSQLiteDate is true.
		if(recentContactList!=null){
			recentContactList.clear();
		}
		removeAllRecentsGroup();
		removeAllRecentUsers();
		if(clearSQLiteDate)
			ChatDaoFactory.getInstance().getRcentContactDao().deleteRcentContacts(ChatConfiguration.mUid);
	}
	
	/**删除最新联系人*/
	public void removeRecentContact(Contact contact)
	{
		//更新最新联系人列表中的数据
		if ( recentContactList != null )
		{
			// Reached only once the list exists. While recentContactList is null, the sub-list
			// removals and the table delete below are all skipped.
			if ( recentContactList.contains(contact) )
			{
				recentContactList.remove(contact);
			}
			removeRecentGroup(contact);//将群组中的联系人删除
			removeRecentUser(contact);//将用户中的联系人删除
			//更新数据库
			ChatDaoFactory.getInstance().getRcentContactDao().deleteRcentContact(contact);
		}
	}
	
	/**从recentUserList中删除该联系人*/
	public void removeRecentUser(Contact contact)
	{
		// Only friend contacts are looked up here, and they are found by their fid.
		if ( recentUserList != null && contact.getType() == Contact.FRIENDTYPE) 
		{
			if ( recentUserList.contains(contact.getFid()) )
			{
				recentUserList.remove(contact.getFid());
			}
		}
	}
	
	/**从recentGroupList中删除该联系人*/
	public void removeRecentGroup(Contact contact)
	{
		if ( recentGroupList != null )
		{
			if ( recentGroupList.contains(contact) )
			{
				recentGroupList.remove(contact);
			}
		}
	}
	
	public void removeRecentContactByFid(long fid){
		// The contact is filled in the same way as in updateRecentContactByUser before removal.
		Contact contact = new Contact();
		contact.setUid(ChatConfiguration.mUid);
		contact.setFid(fid);
		contact.setType(Contact.FRIENDTYPE);
		removeRecentContact(contact);
	}
	
	public void removeRecentContactByGid(long gid){
		Contact contact = new Contact();
		contact.setGid(gid);
		contact.setUid(ChatConfiguration.mUid);
		contact.setType(Contact.GROUPTYPE);
		removeRecentContact(contact);
	}
	
	public void removeRecentContactByDiscussion(long gid){
		Contact contact = new Contact();
		contact.setGid(gid);
		contact.setUid(ChatConfiguration.mUid);
		contact.setType(Contact.DISCUSSIONTYPE);
		removeRecentContact(contact);
	}
	
	public List<Contact> getRecentContactList(){
		// Always re-queries the table, prunes incomplete contacts, then rebuilds the group and
		// user lists so all three agree with the stored rows.
		recentContactList = ChatDaoFactory.getInstance().getRcentContactDao().searchRcentContacts(ChatConfiguration.mUid, 50);
		if (recentContactList == null) {
			recentContactList = new ArrayList<Contact>();
		}
		validateContactInfo();
		initRecentGroup();
		initRecentUser();
		return recentContactList;
	}
	
	public int getRecentContactSize(){
		// Counts only the in-memory list, which is 0 before anything is loaded.
		return recentContactList==null?0:recentContactList.size();
	}

}
