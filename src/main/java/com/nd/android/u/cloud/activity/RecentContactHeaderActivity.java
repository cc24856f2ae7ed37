/*
 * Searches recent conversations and stored contacts as the search text changes, shows the matches
 * in a paged list, and opens the matching chat or message screen on a tap. onSearchChange resets
 * paging and calls searchUser, which cancels any running SearchUserTask and starts a new one whose
 * background step runs doSearch. doSearch reads the shared fields key, getMoreflag, pageNo and
 * filterlist. mSearchUserTaskListener then either replaces contractList with the first page or
 * appends a further page, and showListView hands the list to the adapter. An idle scroll that
 * reaches the end of the list calls moreSearchFriend to fetch the next page.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.ui.SystemMsgListActivity;
import com.nd.android.u.chat.ui.widge.ResizeLayout;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.utils.TextHelper;
import com.nd.android.u.cloud.ui.adapter.SearchRecentContactAdapter;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.cloud.view.widge.SearchBarWidget;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

import java.util.ArrayList;
import java.util.List;

public class RecentContactHeaderActivity extends Activity implements SearchBarWidget.OnSearchListener, ResizeLayout.OnResizeListener {
	protected TextView titleText;
	private String key;
	protected ListView searchListView;
	protected ResizeLayout resizeLayout;
	protected List<Object> contractList;
	protected SearchBarWidget mSearchBarWidget;
	protected SearchRecentContactAdapter searchRecentContactAdapter;
	protected RelativeLayout headerLayout;
	/**
	 * Match count reported by the first-page search: recent-contact matches plus the DAO count. It
	 * is compared with the list size to decide whether more pages remain.
	 */
	protected int total = 0;
	/**
	 * Number of extra pages loaded since the last new key; a more-page search asks the DAO for
	 * page pageNo+1.
	 */
	protected int pageNo = 0;
	/**
	 * When the first-page total exceeds this, the "more" footer is added.
	 */
	protected final int pos = 20;
	
	protected LinearLayout getMoreView;
	protected LinearLayout no_user_list_foot_layout;
	protected boolean getMoreflag;
	
	/**
	 * True from moreSearchFriend until the listener gets the page back, so the scroll listener
	 * does not request the same page twice.
	 */
	protected boolean isloading = false;
	/**
	 * False while the list is flung or touch-scrolled and true once it is idle; the value is
	 * passed on to the adapter.
	 */
	protected boolean canLoadHeader = true;
	/**
	 * Fids of user-type recent contacts that matched the key. It is passed to every DAO query, but
	 * only a first-page search rebuilds it, so later pages reuse the list built for the current
	 * key.
	 */
	private ArrayList<Long> filterlist = new ArrayList<Long>();
	
	/**
	 * Rows asked of the DAO per page; maxListSize stops paging once the list holds that many rows.
	 */
	protected static final int maxSize = 20;
	protected static final int maxListSize = 500;
	
	public RecentContactHeaderActivity() {
		
	}

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		return super._onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Clearing the text and hiding the list on start keeps results from an earlier visit off
		// the screen.
		mSearchBarWidget.clearEditText();
		switchList(false);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		
		mSearchBarWidget.clearEditText();
	}



	/**
	 * true shows only the list; false hides both the list and the no-result footer.
	 */
	protected void switchList(boolean bool) {
		if (bool) {
			searchListView.setVisibility(View.VISIBLE);
		} else {
			searchListView.setVisibility(View.GONE);
			no_user_list_foot_layout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();		
        
		titleText = (TextView)findViewById(R.id.header_text_title); 
		headerLayout = (RelativeLayout)findViewById(R.id.recent_header);
		mSearchBarWidget = (SearchBarWidget)findViewById(R.id.search_bar);
		mSearchBarWidget.setOnSearchListener(this);
		searchListView = (ListView)findViewById(R.id.recentcontact_search_list);
		searchListView.setCacheColorHint(0);
		searchListView.setDivider(null);
		resizeLayout = (ResizeLayout)findViewById(R.id.resize_layout);
		
		searchRecentContactAdapter = new SearchRecentContactAdapter(this);
		searchListView.setAdapter(searchRecentContactAdapter);
		// Inflated without a parent; it is attached as a list footer only when a first page
		// reports more than pos matches.
		getMoreView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_more_list_foot, null);	
        
		no_user_list_foot_layout = (LinearLayout)findViewById(R.id.no_user_list_foot_layout);
	}
	
	protected void setActivityTitle(String title) {
		titleText.setText(title);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		resizeLayout.setOnResizeListener(this);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// the "more" footer has no entry in the list
					if (contractList == null || position >= contractList.size()) {
						return;
					}
					Object recentobj = contractList.get(position); 
					gotoActivity(recentobj);
			}
		});
		
		searchListView.setOnScrollListener(onScrollListener);
	}

	protected AbsListView.OnScrollListener  onScrollListener = new AbsListView.OnScrollListener (){
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState){
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					canLoadHeader = false;
				    break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					canLoadHeader = true;
					// Footers are subtracted so size counts data rows only. With 20 rows and one
					// footer: count 21 and size 20, so isLast needs 19 == lastVisible - 1, meaning
					// the footer at position 20 must be visible. With no footer, the last row
					// itself must be visible.
					int hasFoot = ((ListView)view).getFooterViewsCount();
					int  size = view.getCount() - hasFoot;
					boolean isLast = false;
					isLast = (size - 1 == view.getLastVisiblePosition() - hasFoot);
					// load the next page once the last item is reached
					if(!isloading && searchRecentContactAdapter != null  && isLast && (size < maxListSize) && (size != total)){
						moreSearchFriend();
					} else  {
						searchRecentContactAdapter.setCanLoadHeader(canLoadHeader);
						searchRecentContactAdapter.notifyDataSetChanged();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					canLoadHeader = false;
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public void onSearchChange(String searchstr) {
		// The key is stored before the empty check because the background search reads this field,
		// not the argument.
		this.key = searchstr;
		// An empty or blank key cancels a running search and hides the list; contractList itself
		// is left as it was.
		if (searchstr == null || "".equals(searchstr.trim())){
			if (mSearchUserTask != null
					&& mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING) {
				mSearchUserTask.cancel(true);
			}
			switchList(false);
		} else {
			// A new key restarts paging from zero and drops the footer before the first-page
			// search.
			this.pageNo = 0;
			this.total = 0;
			this.isloading = false;
			searchListView.removeFooterView(getMoreView);
			searchUser(false);
		}
	}
	
		
	protected GenericTask mSearchUserTask;
	protected TaskListener mSearchUserTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Results that are not OK only release isloading for a more-page and leave the list
			// unchanged.
			if (result == TaskResult.OK) {
				SearchUserTask searchTask = (SearchUserTask)task;
				// getMoreflag is the field set by the latest searchUser call, so it tells which
				// kind of search this result belongs to.
				if (getMoreflag){
					 if (contractList == null) {
						 contractList = new ArrayList<Object>();
					 }
					 contractList.addAll(searchTask.getTempList());
					 isloading = false;
					 pageNo++;
					 showListView(true);
					 // The footer goes once all matches are loaded. Example: 3 recent plus 20 DAO
					 // rows gives 23 rows against total 45 (3+42); two more pages bring it to 43,
					 // then 45, which equals total.
					 if (((total==contractList.size()) || (contractList.size() >= maxListSize))) {
						 searchListView.removeFooterView(getMoreView);
					 }
				 } else {
					 // First page: no matches shows the no-result footer. Over pos matches adds
					 // the footer, and the adapter is set again so the list wraps it with the
					 // footer, which older Android versions require after addFooterView.
					 total = searchTask.getTempTotal();
					 contractList = searchTask.getTempList();
					 if (total == 0){
						showListView(false);
					 } else if (total > pos){
						 showListView(true);
						 searchListView.addFooterView(getMoreView);
						 searchListView.setAdapter(searchRecentContactAdapter);
					 } else {
						 showListView(true);
					 }
				 }
			} else {
				if (getMoreflag) {
					 isloading = false;
				}			}
		}
	};

	public void searchUser(boolean isMoreflag) {
		// The flag must be set before the task starts because doSearch and the listener both read
		// it.
		this.getMoreflag = isMoreflag;
		if (mSearchUserTask != null
				&& mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSearchUserTask.cancel(true);
		}
		mSearchUserTask = new SearchUserTask();
		mSearchUserTask.setListener(mSearchUserTaskListener);
		TaskParams params = new TaskParams();
		mSearchUserTask.execute(params);
	}

	
	/**
	 * Holds the rows found by one search run; tempTotal is set only by a first-page search.
	 */
	protected class SearchUserTask extends GenericTask {
		private List<Object> tempList = new ArrayList<Object>();
		private int tempTotal = 0;
		public int getTempTotal() {
			return tempTotal;
		}

		public List<Object> getTempList() {
			return tempList;
		}

		public void clearList() {
			tempList.clear();
		}

		public void addAll(List<SearchContract> list) {
			tempList.addAll(list);
		}

		public void addAllRecent(List<Contact> list) {
			tempList.addAll(list);
		}
		
		public void setTempTotal(int total) {
			this.tempTotal = total;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			doSearch(this);
			return TaskResult.OK;
		}
	}
	
	public void doSearch(SearchUserTask task) {
		String filestr = TextHelper.getFliteStr(key); 
		List<SearchContract> searchcontractList = null;
		   // A more-page search queries only the DAO at page pageNo+1; recent contacts are not
		   // searched again, and tempTotal stays 0, which the listener ignores in that mode.
		   if (getMoreflag) {
			   searchcontractList = DaoFactory.getInstance().getOapUserDao().searchFilterContracByKey(GlobalVariable.getInstance().getUid(), (pageNo+1), maxSize, filestr, filterlist);
		   } else {
			   int recentsize = 0;
			   ArrayList<Contact> recentlist = getRecentContactList(filestr);
			   // First page: matching recent contacts go first in the result, then DAO page 0, and
			   // the reported total is the DAO count plus the number of recent matches.
			   task.clearList();
			   if (recentlist != null) {
				  recentsize = recentlist.size();
				  task.addAllRecent(recentlist);
			   }
			   searchcontractList = DaoFactory.getInstance().getOapUserDao().searchFilterContracByKey(GlobalVariable.getInstance().getUid(), 0, maxSize, filestr, filterlist);
			   int total = DaoFactory.getInstance().getOapUserDao().getSearchFilterContracByKeySize(GlobalVariable.getInstance().getUid(), filestr, filterlist);
			   task.setTempTotal(total+recentsize);
		   }
		   // Each contact row is marked as a friend: the current user's own fid is always marked,
		   // and any other fid is marked per the NdWeiboManager following check.
		   if (searchcontractList != null) {
			   NdWeiboManager manager = NdWeiboManager.getInstance(this);
			   for (SearchContract contract : searchcontractList) {
				   if (contract.getFid() == GlobalVariable.getInstance().getUid().longValue()) {
					  contract.setIsFriend(true);
				   } else {
					  contract.setIsFriend(manager.checkUidIsMyFolling(contract.getFid()));
				   } 
			   }
			   task.addAll(searchcontractList); 
		   }
	}
	
	private ArrayList<Contact> getRecentContactList(String search) {
		  // getRecentContactList rebuilds filterlist in place; doSearch then passes it to the DAO
		  // queries that follow in the same run.
		  if (filterlist != null) {
			  filterlist.clear();
		  }
		  ArrayList<Contact> list = new ArrayList<Contact>();
		  for (Contact contact: RecentContacts.getInstance().getRecentContactList()) {
			  // Each contact type is matched its own way: -1 against the system_message string, 0
			  // against the cached user, 1 and 4 against the group found by gid, 2 by deptid, 3 by
			  // class id and class type, and 100 against the app name. Any other type never
			  // matches.
			  switch (contact.getType()) {
				case -1:
					if (getResources().getString(R.string.system_message).contains(search)) {
						list.add(contact);
					}
					break;
				case 0: {
					OapUser user = UserCacheManager.getInstance().getUser(contact.getFid());
					if (user != null){
						// Name and both spell fields match on any substring, but the uid must
						// equal the key exactly: for uid 1234, "1234" matches and "123" does not.
						// Only matches of this type are added to filterlist.
						if (((user.getUserName() != null) && (user.getUserName().contains(search))) || ((user.getSpell1() !=null) && (user.getSpell1().contains(search))) ||
								((user.getSpell2() != null) && (user.getSpell2().contains(search))) || ((""+user.getUid()).equals(search))){
							list.add(contact);
							filterlist.add(Long.valueOf(contact.getFid()));
						}
					}
				}
					break;
				case 1: {
					OapGroup group = GlobalVariable.getInstance().findGroupByGid(contact.getGid());
					if ((group != null) && (group.getGroupName() != null) && (group.getGroupName().contains(search))) {
						list.add(contact);
					}
				}
					break;
				case 2: {
					OapGroup group = GlobalVariable.getInstance().findGroupByDeptid(contact.getDeptid());
					if ((group != null) && (group.getGroupName() != null) && (group.getGroupName().contains(search))) {
						list.add(contact);
					}
				}
					break;
				case 3: {
					OapGroup group = GlobalVariable.getInstance().findGroupByClassGroup(contact.getClassid(), contact.getClassType());
					if ((group != null) && (group.getGroupName() != null) && (group.getGroupName().contains(search))) {
						list.add(contact);
					}
				}
					break;
				case 4:	{
					OapGroup group = GlobalVariable.getInstance().findGroupByGid(contact.getGid());
					if ((group != null) && (group.getGroupName() != null) && (group.getGroupName().contains(search))) {
						list.add(contact);
					}
				}
					break;
				case 100:
					String appName = ObtainDetailProxy.getInstance().getAppName(contact.getAppid(), contact.getCode());
					if ((appName != null) && (appName.contains(search))) {
						list.add(contact);
					}
					break;
				default:
					break;
			}
		} 
		return list;
	}
	
	public void showListView(boolean hasData) {
		// hideRecentContactListView does nothing in this class.
		hideRecentContactListView();
		
		if (hasData) {
	   	   searchRecentContactAdapter.setCanLoadHeader(canLoadHeader);
		   searchRecentContactAdapter.setList(contractList);
           searchRecentContactAdapter.notifyDataSetChanged();
		   searchListView.setVisibility(View.VISIBLE);
		   no_user_list_foot_layout.setVisibility(View.GONE);
		} else {
          	searchListView.setVisibility(View.GONE);
        	no_user_list_foot_layout.setVisibility(View.VISIBLE); 
        }
	}
	
	
	@Override
	public void onSearchCancel() {
		
	}
	
	
	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {
		
	}
	
	public void moreSearchFriend() {
		// Set before the search starts so a second idle scroll cannot trigger another page request
		// until the listener clears it.
		this.isloading = true;
		searchUser(true);
	}

	protected void hideRecentContactListView() {
		
	}

	/**
	 * Contact rows from the DAO open the profile screen for the current user's own fid and
	 * ChatActivity with that fid for anyone else. Recent-contact rows pick their target screen and
	 * extras from the contact type.
	 */
	private void gotoActivity(Object recentobj) {
		if (recentobj != null) {
			Intent intent = null;
			if (recentobj instanceof SearchContract) {
				SearchContract user = (SearchContract)recentobj;
				user.getUapuid();
				long fid = user.getFid();
				if (fid == GlobalVariable.getInstance().getUid().longValue()) {
					PubFunction.toTweetProfileActivity(this,fid);
				} else {
					intent = new Intent(this, ChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("fid", fid);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else {
			      Contact contact = (Contact)recentobj;
			      Bundle bundle = new Bundle();
			      switch (contact.getType()) {
					  case -1:
						intent = new Intent(this, SystemMsgListActivity.class);
						break;
					  case 0:
						intent = new Intent(this, ChatActivity.class);
						bundle.putLong("fid", contact.getFid());
						break;
					  case 1:
						intent = new Intent(this, ChatActivity.class);
						bundle.putLong("gid", contact.getGid());
						break;
					  case 2:
						intent = new Intent(this, ChatActivity.class);
						bundle.putLong("deptid", contact.getGid());
						break;
					  case 3:
						intent = new Intent(this, ChatActivity.class);
						// A class chat passes classid only when it is nonzero, and classType only
						// when both values are nonzero.
						if(contact.getClassid()!=0){
							bundle.putInt("classid", contact.getClassid());
							if(contact.getClassType()!=0)
								bundle.putInt("classType", contact.getClassType());
						}
					    break;
					  case 4:
						intent = new Intent(this, ChatActivity.class);
						bundle.putLong("gid", contact.getGid());
						bundle.putInt("grouptype", ChatGroup.getDiscussionGroupType());
						break;
					  case 100:
						intent = new Intent(this, AppMessageListActivity.class);
						int appid = contact.getAppid();
						String code = contact.getCode();
						intent.putExtra("appid", appid);
						intent.putExtra("code", code);
						break;
					  default:
						break;
				 }
				 intent.putExtras(bundle);
				 startActivity(intent);
		    }
		}
	}
}
