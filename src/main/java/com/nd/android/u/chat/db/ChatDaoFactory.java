/*
 * Hands out one shared instance of each chat DAO through an eagerly created singleton. Callers
 * take the factory from getInstance and then ask it for a DAO. Each getter builds its
 * implementation on the first call and returns that same object on every later call, so all
 * callers share one DAO of each kind.
 */
package com.nd.android.u.chat.db;

import com.nd.android.u.chat.db.dao.ChatGroupRecordDao;
import com.nd.android.u.chat.db.dao.ChatRecordDao;
import com.nd.android.u.chat.db.dao.CollectImageDao;
import com.nd.android.u.chat.db.dao.QuickReplyDao;
import com.nd.android.u.chat.db.dao.RecentContactDao;
import com.nd.android.u.chat.db.dao.impl.ChatGroupRecordDaoImpl;
import com.nd.android.u.chat.db.dao.impl.ChatRecordDaoImpl;
import com.nd.android.u.chat.db.dao.impl.CollectImageDaoImpl;
import com.nd.android.u.chat.db.dao.impl.QuickReplyDaoImpl;
import com.nd.android.u.chat.db.dao.impl.RecentContactDaoImpl;

public class ChatDaoFactory {
    /**
     * Created when the class loads; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static ChatDaoFactory instance = new ChatDaoFactory();

    private ChatDaoFactory() {}

    public static ChatDaoFactory getInstance() {
        return instance;
    }

    /**
     * Null until the first getChatRecordDao call; the other DAO fields below follow the same lazy
     * pattern.
     */
    private ChatRecordDao mChatRecordDao;

    public ChatRecordDao getChatRecordDao() {
        if (mChatRecordDao == null) {
            mChatRecordDao = new ChatRecordDaoImpl();
        }
        return mChatRecordDao;
    }

    private ChatGroupRecordDao mChatGroupRecordDao;

    public ChatGroupRecordDao getChatGroupRecordDao() {
        if (mChatGroupRecordDao == null) {
            mChatGroupRecordDao = new ChatGroupRecordDaoImpl();
        }
        return mChatGroupRecordDao;
    }


    private CollectImageDao mCollectImageDao;

    public CollectImageDao getCollectImageDao() {
        if (mCollectImageDao == null) {
            mCollectImageDao = new CollectImageDaoImpl();
        }
        return mCollectImageDao;
    }

    private RecentContactDao mRecentContactDao;

    /**
     * Note the spelling Rcent in this getter's name when calling it.
     */
    public RecentContactDao getRcentContactDao() {
        if (mRecentContactDao == null) {
            mRecentContactDao = new RecentContactDaoImpl();
        }
        return mRecentContactDao;
    }

    private QuickReplyDao mQuickReplyDao;
    public QuickReplyDao getQuickReplyDao() {
        if (mQuickReplyDao == null) {
            mQuickReplyDao = new QuickReplyDaoImpl();
        }

        return mQuickReplyDao;
    }
}
