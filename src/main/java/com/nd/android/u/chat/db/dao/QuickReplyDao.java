package com.nd.android.u.chat.db.dao;

import com.nd.android.u.chat.bean.QuickReply;
import com.nd.android.u.chat.bean.QuickReplyList;

/**
 * Quick reply rows of uu_quickreply, keyed by uid and uuid.
 */
public interface QuickReplyDao {

	long insertReply(QuickReply quickReply);
	
	boolean deleteReply(QuickReply quickReply);
	
	long updateReply(QuickReply quickReply);
	
	QuickReplyList getReplyByUid(long uid);
	
	boolean isExists(QuickReply quickReply);
	
}
