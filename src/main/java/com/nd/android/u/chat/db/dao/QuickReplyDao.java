package com.nd.android.u.chat.db.dao;

import com.nd.android.u.chat.bean.QuickReply;
import com.nd.android.u.chat.bean.QuickReplyList;

/**
 * The parameters are named recentContact but carry QuickReply rows.
 */
public interface QuickReplyDao {

	long insertReply(QuickReply recentContact);
	
	boolean deleteReply(QuickReply recentContact);
	
	long updateReply(QuickReply recentContact);
	
	QuickReplyList getReplyByUid(long uid);
	
	boolean isExists(QuickReply recentContact);
	
}
