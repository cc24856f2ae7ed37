/*
 * Holds process-wide chat state in a singleton that is created on the first getInstance call: the
 * pending message lists, the group keys, the chat text size and cached display metrics.
 * noAckMsgList and omsMsgList are synchronized lists, while groupKeyList is a plain ArrayList. The
 * text size always stays within 14 to 30.
 */
package com.nd.android.u.chat.data;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.message.ImsMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatGlobalVariable {
	
	public static final float TEXT_SIZE_MIN = 14.0f;
	public static final float TEXT_SIZE_MAX = 30.0f;
	
	private static ChatGlobalVariable instance;

	private String multptid;

	private boolean isactivityonpause;

	private boolean isdaemon;
	
	private float mChatTextSize = TEXT_SIZE_MIN;

	private List<ImsMessage> omsMsgList;
	
	/**
	 * Public and also exposed through getNoAckMsgList, which rebuilds the list if the field has
	 * been set to null.
	 */
	public List<String> noAckMsgList = Collections.synchronizedList(new ArrayList<String>());

	private DisplayMetrics mDisplayMetric;
	
	/**
	 * Kept free of duplicates by contains checks, which rely on ChatGroup.equals.
	 */
	private ArrayList<ChatGroup> groupKeyList = new ArrayList<ChatGroup>();

	private ChatGlobalVariable() {

	}

	public static ChatGlobalVariable getInstance() {

		if (instance == null) {
			instance = new ChatGlobalVariable();
		}

		return instance;
	}

	public String getMultptid() {
		return multptid;
	}

	public void setMultptid(String multptid) {
		this.multptid = multptid;
	}

	public List<ImsMessage> getOmsMsgList() {
		if (omsMsgList == null) {
			omsMsgList = Collections.synchronizedList(new ArrayList<ImsMessage>());
		}

		return omsMsgList;
	}

	public List<String> getNoAckMsgList() {
		if (noAckMsgList == null) {
			noAckMsgList = Collections.synchronizedList(new ArrayList<String>());
		}
		return noAckMsgList;
	}

	public void addNormalGroupKey(String gid) {
		
		// A null or empty gid is ignored before any group is built.
		if (gid == null || "".equals(gid)) {
			return;
		}
		
		ChatGroup group = new ChatGroup(gid, ChatGroup.getNormalGroupType());

		// setGroupKeyList can store null; adding, removing and clearing then do nothing.
		if (groupKeyList == null) {
			return;
		}
		
		if(!groupKeyList.contains(group)) {
			groupKeyList.add(group);
		}
	}
	
	public void addDepartGroupKey(String gid){
		
		if (gid == null || "".equals(gid)) {
			return;
		}
		
		ChatGroup group = new ChatGroup(gid, ChatGroup.getDepartGroupType());

		if (groupKeyList == null) {
			return;
		}
		
		if(!groupKeyList.contains(group)) {
			groupKeyList.add(group);
		}
	}
	
	public void clearAllGroupKeys() {
		if (groupKeyList != null) {
			groupKeyList.clear();
		}
	}

	public void removeGroupKey(String gid, int type) {
		if (gid == null || "".equals(gid)) {
			return;
		}

		// Removes the entry that ChatGroup.equals matches against a group built from this gid and
		// type.
		ChatGroup group = new ChatGroup(gid, type);

		if (groupKeyList == null) {
			return;
		}
		
		if (groupKeyList.contains(group)) {
			groupKeyList.remove(group);
		}
	}

	/**
	 * Returns the live list, so a caller's changes alter the shared state.
	 */
	public ArrayList<ChatGroup> getGroupKeyList() {
		return groupKeyList;
	}

	public void setGroupKeyList(ArrayList<ChatGroup> groupkeyList) {
		// Replaces the list by reference; a null argument turns the add and remove methods into
		// no-ops.
		this.groupKeyList = groupkeyList;
	}

	public boolean isIsactivityonpause() {
		return isactivityonpause;
	}

	public void setIsactivityonpause(boolean isactivityonpause) {
		this.isactivityonpause = isactivityonpause;
	}

	public boolean isIsdaemon() {
		return isdaemon;
	}

	public void setIsdaemon(boolean isdaemon) {
		this.isdaemon = isdaemon;
	}



	public float getChatTextSize() {
		// The field starts at 14 and the setter clamps it, so this only restores the lower bound.
		if (mChatTextSize < TEXT_SIZE_MIN) {
			mChatTextSize = TEXT_SIZE_MIN;
		}
		return mChatTextSize;
	}
	
	public void setChatTextSize(float mChatTextSize) {
		
		// Clamps into range: 10 becomes 14, 42 becomes 30, and 20 is kept as 20.
		if(mChatTextSize<TEXT_SIZE_MIN) {
			this.mChatTextSize = TEXT_SIZE_MIN;
		}else if(mChatTextSize>TEXT_SIZE_MAX) {
			this.mChatTextSize = TEXT_SIZE_MAX;
		}else{
			this.mChatTextSize = mChatTextSize;
		}
		
	}

	public DisplayMetrics getMetric(Activity activity) {

		// The first call measures through the given activity; later calls return the same cached
		// object no matter which activity is passed.
		if (mDisplayMetric == null) {
			mDisplayMetric = new DisplayMetrics();

			activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetric);
		}

		return mDisplayMetric;
	}
}
