/*
 * Runs the contact search for the shared search screen. doSearch filters the task's key, then
 * queries the local user store for one page of matches belonging to the current uid. It marks each
 * match as friend or not and appends it to the task. The paging state (getMoreflag, pageNo,
 * maxSize) and titleText come from the base class.
 */
package com.nd.android.u.cloud.activity;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.oap.sass.R;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

import java.util.List;

public class SearchUnitMemberActivity extends BaseSearchActivity{
	private final String TAG = "SearchUnitMemberActivity";
	
	@Override
	public void setTitle() {
		titleText.setText(getString(R.string.search_contact));
	}
	
	@Override
	public void doSearch(SearchUserTask task){
		String m_searchStr = TextHelper.getFliteStr(task.getKey());
		
		List<SearchContract> resulList=null;
		
		// Loading more fetches the next page of maxSize and appends it. A fresh search starts at
		// page 0, clears earlier results and recounts the total.
		if(getMoreflag){
			resulList = DaoFactory.getInstance().getOapUserDao().searchContracByKey(GlobalVariable.getInstance().getUid(), pageNo+1, maxSize, m_searchStr);
		}else{
			resulList = DaoFactory.getInstance().getOapUserDao().searchContracByKey(GlobalVariable.getInstance().getUid(), 0, maxSize, m_searchStr);
			task.clearList();
			int tempTotal = DaoFactory.getInstance().getOapUserDao().getSearchContracByKeySize(GlobalVariable.getInstance().getUid(), m_searchStr);//从数据盒子中读取符合条件的总数据
			
			task.setTempTotal(tempTotal);
		}
		// A null page adds nothing; on a fresh search the task's list has already been cleared by
		// then.
		if(resulList!=null){
			NdWeiboManager gm = NdWeiboManager.getInstance(this);
			for(SearchContract oapuser:resulList){
				// The current user's own entry is marked as a friend outright, so only other ids
				// are checked against the weibo follow list.
				if (oapuser.getFid() == GlobalVariable.getInstance().getUid())
				{
					oapuser.setIsFriend(true);
				}
				else
				{
					oapuser.setIsFriend(gm.checkUidIsMyFolling(oapuser.getFid()));
				}
			}
			task.addAll(resulList);
		}
	}
}
