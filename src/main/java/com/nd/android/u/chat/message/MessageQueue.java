/*
 * Keeps one process-wide list of unread ImsMessages in arrival order. Each public query or removal
 * builds a Filter predicate and hands it to count or get, which run one synchronized pass over the
 * list. With remove true, get collects and removes the matches in that same pass, so no other
 * caller can see a half-removed state. byContact maps each Contact type to the matching filter,
 * which lets contact-based counting and clearing share one code path.
 */
package com.nd.android.u.chat.message;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.Contact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 未读消息队列，按到达先后排列；会话打开或消息显示后从队列中移除
 */
public class MessageQueue {

	/**
	 * Created lazily inside the synchronized getInstance, so every caller shares the same list.
	 */
	private static MessageQueue instance;
	private final List<ImsMessage> mList = new ArrayList<ImsMessage>();

	private interface Filter {
		boolean accept(ImsMessage msg);
	}

	public static synchronized MessageQueue getInstance() {
		if (instance == null) {
			instance = new MessageQueue();
		}
		return instance;
	}

	public synchronized void addMessage(ImsMessage msg) {
		mList.add(msg);
	}

	public synchronized boolean contains(ImsMessage msg) {
		return mList.contains(msg);
	}

	/**
	 * 最新到达的一条，不移除；队列为空时为 null
	 */
	public synchronized ImsMessage getMessage() {
		// The last element is the newest because addMessage always appends.
		return mList.isEmpty() ? null : mList.get(mList.size() - 1);
	}

	public synchronized int getMessageCount() {
		return mList.size();
	}

	public synchronized void clear() {
		mList.clear();
	}

	public synchronized void removeMessage(ImsMessage msg) {
		// List.remove drops only the first element equal to msg.
		mList.remove(msg);
	}

	private synchronized int count(Filter filter) {
		int count = 0;
		for (ImsMessage msg : mList) {
			if (filter.accept(msg)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 按到达先后取出符合条件的消息，remove 为 true 时同时移出队列
	 */
	private synchronized List<ImsMessage> get(Filter filter, boolean remove) {
		List<ImsMessage> list = new ArrayList<ImsMessage>();
		// An explicit iterator is used so iter.remove can delete during traversal without a
		// ConcurrentModificationException.
		Iterator<ImsMessage> iter = mList.iterator();
		while (iter.hasNext()) {
			ImsMessage msg = iter.next();
			if (filter.accept(msg)) {
				list.add(msg);
				if (remove) {
					iter.remove();
				}
			}
		}
		return list;
	}

	private static boolean isGroupChat(ImsMessage msg) {
		int t = msg.getGroupMsgType();
		// A message counts as group chat only when the group flag is 1 and its group message type
		// is 0, 20480 or 20481. byGroup, byDeptid and byClassid all reject any other group message
		// type.
		return msg.getIsGroupMsg() == 1 && (t == 0 || t == 20480 || t == 20481);
	}

	private static Filter byFid(final long fid, final int isGroupMsg) {
		return new Filter() {
			public boolean accept(ImsMessage msg) {
				// Type 100 and system messages are excluded, since byApp and SYSTEM count those.
				// getMessagesByFid always passes isGroupMsg 0, whereas getMessageCountByFid lets
				// the caller choose.
				return msg.getIsGroupMsg() == isGroupMsg && msg.getType() != 100 && !msg.isSystemMsg()
						&& msg.getFriendId() == fid;
			}
		};
	}

	private static Filter byGroup(final int groupType, final long gid) {
		return new Filter() {
			public boolean accept(ImsMessage msg) {
				return isGroupChat(msg) && msg.getGroupType() == groupType && msg.getGid() == gid;
			}
		};
	}

	private static Filter byDeptid(final long deptid) {
		return new Filter() {
			public boolean accept(ImsMessage msg) {
				// Departments and classes share the department group type, so classid 0 is what
				// separates a department's own messages from its classes'.
				return isGroupChat(msg) && msg.getGroupType() == ChatGroup.getDepartGroupType()
						&& msg.getClassid() == 0 && msg.getGid() == deptid;
			}
		};
	}

	private static Filter byClassid(final int classid, final int classType) {
		return new Filter() {
			public boolean accept(ImsMessage msg) {
				return isGroupChat(msg) && msg.getGroupType() == ChatGroup.getDepartGroupType()
						&& msg.getClassid() == classid && msg.getClassType() == classType;
			}
		};
	}

	private static Filter byGroupKey(final String groupKey) {
		return new Filter() {
			public boolean accept(ImsMessage msg) {
				// A null groupKey matches nothing, so counting or removing by a null key gives 0
				// or removes nothing.
				return msg.getIsGroupMsg() == 1 && !msg.isSystemMsg() && groupKey != null
						&& groupKey.equals(msg.getGroupKey());
			}
		};
	}

	private static Filter byHeadLine(final String groupKey) {
		return new Filter() {
			public boolean accept(ImsMessage msg) {
				return msg.getIsGroupMsg() == 1 && msg.getGroupType() == ChatGroup.getUntidGroupType()
						&& groupKey != null && groupKey.equals(msg.getGroupKey());
			}
		};
	}

	private static Filter byApp(final int type, final int appid, final String code) {
		return new Filter() {
			public boolean accept(ImsMessage msg) {
				// A null code matches only messages whose code is also null, never every code.
				return msg.getIsGroupMsg() == 0 && msg.getType() == type && msg.getAppid() == appid
						&& (code == null ? msg.getCode() == null : code.equals(msg.getCode()));
			}
		};
	}

	private static final Filter SYSTEM = new Filter() {
		public boolean accept(ImsMessage msg) {
			return msg.isSystemMsg();
		}
	};

	private static Filter byContact(Contact contact) {
		switch (contact.getType()) {
		case Contact.FRIENDTYPE:
			return byFid(contact.getFid(), 0);
		case Contact.GROUPTYPE:
			return byGroup(ChatGroup.getNormalGroupType(), contact.getGid());
		case Contact.DISCUSSIONTYPE:
			return byGroup(ChatGroup.getDiscussionGroupType(), contact.getGid());
		case Contact.DEPARTGROUPTYPE:
			return byDeptid(contact.getGid());
		case Contact.CLASSGROUPTYPE:
			return byClassid(contact.getClassid(), contact.getClassType());
		case Contact.UNITGROUPTYPE:
			return byHeadLine(contact.getGroupKey());
		case Contact.APPTYPE:
			return byApp(100, contact.getAppid(), contact.getCode());
		case Contact.SYSTEMMSGTYPE:
			return SYSTEM;
		default:
			// Unknown contact types get a filter that rejects everything, so they count 0 and
			// remove nothing.
			return new Filter() {
				public boolean accept(ImsMessage msg) {
					return false;
				}
			};
		}
	}

	public int getMessageCountByFid(long fid, int isGroupMsg) {
		return count(byFid(fid, isGroupMsg));
	}

	public int getMessageCountByGroupKey(String groupKey) {
		return count(byGroupKey(groupKey));
	}

	public int getMessageCountByContact(Contact contact) {
		return count(byContact(contact));
	}

	public int getMessageCountBySystem() {
		return count(SYSTEM);
	}

	public int getMessageCountByApp(int appid, String code) {
		return count(byApp(100, appid, code));
	}

	public List<ImsMessage> getMessagesByFid(long fid, boolean remove) {
		return get(byFid(fid, 0), remove);
	}

	public List<ImsMessage> getMessagesByGid(long gid, boolean remove) {
		return get(byGroup(ChatGroup.getNormalGroupType(), gid), remove);
	}

	public List<ImsMessage> getMessagesByDiscussion(long gid, boolean remove) {
		return get(byGroup(ChatGroup.getDiscussionGroupType(), gid), remove);
	}

	public List<ImsMessage> getMessagesByDeptid(long deptid, boolean remove) {
		return get(byDeptid(deptid), remove);
	}

	public List<ImsMessage> getMessagesByClassid(int classid, int classType, boolean remove) {
		return get(byClassid(classid, classType), remove);
	}

	public List<ImsMessage> getMessagesByHeadLine(String groupKey, boolean remove) {
		return get(byHeadLine(groupKey), remove);
	}

	public List<ImsMessage> getMessagesByAppid(int type, int appid, String code, boolean remove) {
		return get(byApp(type, appid, code), remove);
	}

	public List<ImsMessage> getSystemMsgs() {
		return get(SYSTEM, false);
	}

	public void removeMessage(Contact contact) {
		get(byContact(contact), true);
	}

	public void clearUnReadMsg(Contact contact) {
		removeMessage(contact);
	}

	public void removeMessagesByFid(long fid) {
		get(byFid(fid, 0), true);
	}

	public void removeMessagesByGroupKey(String groupKey) {
		get(byGroupKey(groupKey), true);
	}

	/**
	 * 群解散等情况：该群的所有消息
	 */
	public void removeMessagesByGid(final long gid) {
		get(new Filter() {
			public boolean accept(ImsMessage msg) {
				// Wider than byGroup: any group type, group message type or system flag matches as
				// long as the gid is equal.
				return msg.getIsGroupMsg() == 1 && msg.getGid() == gid;
			}
		}, true);
	}

	public void removeMessageBySystem() {
		get(SYSTEM, true);
	}

	public void clearSysMessage() {
		removeMessageBySystem();
	}

	public void removeMessageByAppid(int type, int appid, String code) {
		get(byApp(type, appid, code), true);
	}

	public void clearAppMessage(int appid, String code) {
		removeMessageByAppid(100, appid, code);
	}

	/**
	 * 对方挂断：此前来自 uid 的视频邀请都标为已挂断
	 */
	public synchronized void updateVideoMsgStatus(long uid) {
		// Messages are changed in place and stay queued; only those of type 564 from uid are
		// touched.
		for (ImsMessage msg : mList) {
			if (msg.getType() == 564 && msg.getFromUid() == uid) {
				msg.setVideoMsgSataus(1);
			}
		}
	}
}
