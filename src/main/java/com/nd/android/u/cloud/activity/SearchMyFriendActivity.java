/*
 * Searches the user's local contacts by keyword, one page at a time, for the search screen that
 * BaseSearchActivity drives, and marks each found contact with whether the user already follows
 * it.
 */
package com.nd.android.u.cloud.activity;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.oap.sass.R;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

import java.util.List;

/**
 * APP内搜索我的好友
*/
public class SearchMyFriendActivity extends BaseSearchActivity {
    private final String TAG = "SearchMyFriendActivity";

    public void setTitle() {
        titleText.setText(getString(R.string.search_my_friend));
    }

    /**
     * With getMoreflag set, the page after pageNo is appended without clearing the list or
     * recounting. Otherwise page 0 is loaded, the list is cleared and total is recounted. Pages
     * hold maxSize contacts.
     */
    public void doSearch(SearchUserTask task) {
        // The key goes through TextHelper.getFliteStr before it reaches either DAO query.
        String filestr = TextHelper.getFliteStr(task.getKey());
        List<SearchContract> searcntContactList;
        if(getMoreflag) {
            searcntContactList =
                    DaoFactory.getInstance().getOapUserDao().searchContracByKey(GlobalVariable.getInstance().getUid(),
                            pageNo + 1, maxSize, filestr);
        } else {
            searcntContactList =
                    DaoFactory.getInstance().getOapUserDao().searchContracByKey(GlobalVariable.getInstance().getUid(),
                            0, maxSize, filestr);
            task.clearList();
            int total =
                    DaoFactory.getInstance().getOapUserDao().
                            getSearchContracByKeySize(GlobalVariable.getInstance().getUid(), filestr);
            task.setTempTotal(total);
        }

        // A null page adds nothing, but on a first search the list has already been cleared and
        // the total updated by this point.
        if (searcntContactList != null) {
            // 设置是否已经加为好友
            NdWeiboManager weibo = NdWeiboManager.getInstance(this);
            for (SearchContract contact : searcntContactList) {
                // The user's own entry counts as a friend; any other contact is a friend only if
                // NdWeiboManager reports that the user follows its uid.
                if (contact.getFid() == GlobalVariable.getInstance().getUid()) {
                    contact.setIsFriend(true);
                } else {
                    contact.setIsFriend(weibo.checkUidIsMyFolling(contact.getFid()));
                }
            }
            task.addAll(searcntContactList);
        }        
    }
    
}
