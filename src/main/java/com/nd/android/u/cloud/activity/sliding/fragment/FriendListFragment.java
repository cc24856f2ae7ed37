/*
 * Shows the user's friends either as an expandable list grouped by friend group or as a grid of
 * avatars, and switches between the two with a pinch gesture. onCreateView inflates the layout and
 * wires views, gestures and the pop-up menu. onStart, the sync handler and refresh() then rebuild
 * both adapters from the groups held in GlobalVariable, and the menu can reload those groups from
 * the server in a background task. mFids flattens every group's fids in group order and is the
 * shared index for grid clicks and long clicks. While the list scrolls, a floating bar shows the
 * group whose rows are at the top and slides up as the next group header arrives.
 */
package com.nd.android.u.cloud.activity.sliding.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.manager.MotionEventManager;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.SearchUnitMemberActivity;
import com.nd.android.u.cloud.activity.SearchUserActivity;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.business.SynOapFriendGroupPro;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.adapter.FriendGroupAdapter;
import com.nd.android.u.cloud.ui.adapter.ImageAdapter;
import com.nd.android.u.cloud.ui.dialog.UserFunctionAlertDialog;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.menu.MenuItem;
import com.nd.android.u.menu.MenuItemhelper;
import com.nd.android.u.menu.PopGridViewMenu;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class FriendListFragment extends Fragment {
    
    protected static final String TAG                 = "FriendListActivity";

    /**
     * Display modes held in mState; the chosen mode is read back from GlobalVariable in
     * initComponent and saved there in onPause.
     */
    public static final int SHOW_GRIDVIEW = 1;
    public static final int SHOW_LISTVIEW = 0;
    
    protected ExpandableListView   listView;
    protected FriendGroupAdapter   friendGroupAdapter;

    private PopGridViewMenu        popGridViewMenu;
    private AdapterView.OnItemClickListener onMenuItemClickListener;

    protected List<OapFriendGroup> friendGroupList;

    // 浮动分组栏
    protected LinearLayout         supernatantLayout;
    protected TextView             supernatantNameText;
    protected TextView             supernatantCountText;
    /**
     * Compared in onScroll with the incoming first visible position and item count to skip the
     * group walk when both match; both start at -1.
     */
    private int  preFirstVisibleItem = -1;
    private int  preTotalItem = -1;
    protected RelativeLayout.LayoutParams layoutParams;
    /**
     * Height of the first visible row minus that of the second, measured once in onScroll (-1
     * means not yet measured) and used to push the floating bar up.
     */
    private int  heightDistance = -1;
    /**
     * Base top margin of the floating bar; the bar is reset to it whenever it is pinned.
     */
    private static final int MARGINTOP = 0;
    
    /**
     * Set by onScroll: true when the top row is a child row of an expanded group, false when it is
     * a group header.
     */
    private boolean flag = false;
    /**
     * True when the next row to reach the top will be the following group's header, that is when
     * the top row is a last child or the header of a collapsed or empty group.
     */
    private boolean end = false;
    /**
     * The floating bar is shown for theGroupExpandPosition only when this equals it or when flag
     * is true.
     */
    private int nextGid = -1;
    /**
     * Index of the group whose rows are at the top of the list, or -1; the floating bar's click
     * collapses this group, and hideLinearLayout resets it.
     */
    private int theGroupExpandPosition = -1;
    /**
     * In select mode child clicks toggle members in SelectedMemberQueue and long clicks open
     * nothing. The adapter reads this only when refreshFriendGroupAdapter first creates it, so it
     * must be set before the first refresh.
     */
    private boolean selectModule = false;
    /**
     * Fids of all groups concatenated in group order, rebuilt on each refreshFriendGroupAdapter. A
     * friend in two groups appears twice. Grid positions index into it.
     */
    private ArrayList<Long> mFids = new ArrayList<Long>();
    
    private OapFriendGroup friendGroup;

    protected TextView             addFriendText;

    protected LinearLayout         promptLayout;

    private ProgressDialog         m_dialog;

    protected GenericTask          mRefreshFriendListTask;

    public View                    view;
    
    /**
     * Any message from the sync service reruns refresh(); registered in onStart.
     */
    protected Handler synHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refresh();
        }

    };
    
    /**
     * Set through setHandler. It is handed to the adapter when the adapter is created and receives
     * message 52 after a selection toggle.
     */
    private Handler parentHandler;
    
    /**
     * listView的长按操作监听事件
     */
    private AdapterView.OnItemLongClickListener onListViewLongClick = new AdapterView.OnItemLongClickListener() {
        
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0,
                View view, int arg2, long arg3) {
            // Defaults to consuming the long click; rows without a tag keep that result.
            boolean flag = true;
            // In select mode the long click is not consumed and no dialog opens.
            if (selectModule) {
                flag = false;
            } else {
                if (view.getTag() != null) {
                    // The tag must hold a Long fid; any other tag type fails this cast.
                    long fid = (Long) view.getTag();
                    flag = false;
                    OapUser user = UserCacheManager.getInstance().getUser(fid);
                    if (user != null) {
                        AlertDialog.Builder builder = new UserFunctionAlertDialog(getActivity(), user);
                        builder.create().show();
                    }
                }                   
            }
            return flag;
        }
    };
    
    /**
     * AdapterView.OnItemLongClickListener， 长按GridView的监听函数
     */
    private AdapterView.OnItemLongClickListener onGridViewLongClick = new AdapterView.OnItemLongClickListener() {
        
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0,
                View view, int position, long arg3) {
                if (!selectModule) {
                    // Assumes grid positions line up with mFids, which is the list the grid
                    // adapter was given.
                    long fid = mFids.get(position);
                    OapUser user = UserCacheManager.getInstance().getUser(fid);
                    if (user != null) {
                        AlertDialog.Builder builder = new UserFunctionAlertDialog(getActivity(), user);
                        builder.create().show();
                    }                    
                }
            // Never consumes the long click.
            return false;
        }
    };

       /**
     * 点击浮动分组栏，收起当前分组
     * 
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        
     
        @Override
        public void onClick(View arg0) {
                // 隐藏浮动分组栏
                supernatantLayout.setVisibility(View.GONE);
                layoutParams.topMargin = MARGINTOP;
                listView.collapseGroup(theGroupExpandPosition);
        }
    };

    /**
     * Raised by a pinch in EventManager.onTripleZoom and cleared in onUp, where it decides whether
     * to swap list and grid.
     */
    private boolean mbChangeView = false;
    /**
     * Listener for DoRefreshFrinedListTask: shows a progress dialog before the load, then updates
     * the list or shows a failure toast.
     */
    public TaskListener myDoGetUserInfoTaskListener = new TaskAdapter() {

        @Override
        public void onPreExecute(GenericTask task) {
            onBegin(getResources().getString(R.string.reflashlist),
                    getResources()
                            .getString(R.string.waiting_for_refresh));
                super.onPreExecute(task);
        }


        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (m_dialog != null) {
                m_dialog.dismiss();
            }
            if (TaskResult.OK == result) {
                // Only the grouped adapter is reloaded on this path; mFids and the grid adapter
                // are not rebuilt here.
                friendGroupAdapter.refresh(GlobalVariable.getInstance()
                        .getFriendGroupList());
                // Expands the first group again after the reload; onGroupExpanded ignores it when
                // there are no groups.
                onGroupExpanded(0);
                showPormpt();
            }else{
                ToastUtils.displayTimeLong(getActivity(),
                            getResources().getString(R.string.refresh_listview_fail));

            }
        }

    };

    /**
     * Overwritten in initComponent by the saved mode.
     */
    private int mState = SHOW_LISTVIEW;
    
    private Animation mZoomIn;
    private Animation mZoomOut;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initComponent must run before initEvent, which attaches listeners to the views it looks
        // up, gvFriends included.
        view = inflater.inflate(R.layout.friends_list, container, false);
        initComponent();
        initEvent();
        return view;
    }

    /**
     * 初始化组件内容
     */
    public void initComponent() {    
        // 有分组的好友列表
        listView = (ExpandableListView) view
                .findViewById(R.id.friendlist_friend_list);
        listView.setGroupIndicator(getResources().getDrawable(
                R.drawable.expander_ic_folder));
        // A zero cache colour hint keeps the list background transparent while scrolling.
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        // 浮动分组栏
        supernatantLayout = (LinearLayout) view
                .findViewById(R.id.main_friendlist_supernatant);
        supernatantNameText = (TextView) view
                .findViewById(R.id.main_friendlist_supernatant_name);
        supernatantCountText = (TextView) view
                .findViewById(R.id.main_friendlist_supernatant_count);
        // Cached once and mutated later by the scroll listener and showLinearLayout to move the
        // floating bar.
        layoutParams = (RelativeLayout.LayoutParams) supernatantLayout
                .getLayoutParams();
        // Prompt布局
        promptLayout = (LinearLayout) view
                .findViewById(R.id.friends_list_layout_prompt);
        addFriendText = (TextView) view.findViewById(R.id.friends_list_tx_add);

        // Underlines the empty-list text so it reads as a link; its click opens user search.
        addFriendText.setText(Html.fromHtml("<u>"
                + getResources().getString(R.string.no_friend) + "</u>"));
        
        // Menu items come from a raw resource; their order fixes the positions handled in
        // initMenuEvent.
        List<MenuItem> menuitemList = MenuItemhelper.getInstance().getMenuItemList(
                R.raw.main_friendlist_menu);
        popGridViewMenu = new PopGridViewMenu(getActivity(), menuitemList);
        // Creates onMenuItemClickListener, which must exist before it is passed to the menu on the
        // next line.
        initMenuEvent();
        popGridViewMenu.setPopMenuEventListener(onMenuItemClickListener);
        
        gvFriends = (GridView) view.findViewById(R.id.gvFriend);
        // Restores the saved list or grid mode before showPormpt sets visibility.
        mState = GlobalVariable.getInstance().getFriendListShowState(getActivity());
        // One gesture manager for each view. Both route pinches and taps into the shared
        // mbChangeView, mState and mFids.
        new EventManager(gvFriends);
        new EventManager(listView);
        mZoomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        mZoomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomout);
    }


    public boolean isSelectModule() {
        return selectModule;
    }

    public void setSelectModule(boolean selectModule) {
        this.selectModule = selectModule;
    }
    
    /**
     * Rebuilds the adapters, then applies visibility; called from onStart and from synHandler.
     */
    public void refresh() {
        refreshFriendGroupAdapter();
        showPormpt();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        refresh();   
        // Registers synHandler for the friend sync type so that messages it delivers rerun
        // refresh().
        SynObtainService.getInstance().obtainService(SynObtainService.OBTAINFRIENDTYPE, synHandler);
    }
    
    /**
     * 展开某一组
     * 
     * @param groupPosition
     */
    public void onGroupExpanded(int groupPosition) {
        // Ignores negative positions, a missing list and positions at or past the group count. For
        // example, with zero groups, expanding 0 does nothing.
        if (groupPosition >= 0&&listView!=null&&friendGroupAdapter.getGroupCount()>groupPosition) {
            listView.expandGroup(groupPosition);
        }
    }

    /**
     * The grouped adapter is created once and given selectModule and parentHandler at that moment;
     * later calls only feed it new groups.
     */
    public void refreshFriendGroupAdapter() {
        List<OapFriendGroup> groups = GlobalVariable.getInstance().getFriendGroupList();
        if (friendGroupAdapter == null) {
            friendGroupAdapter = new FriendGroupAdapter(getActivity(), groups);
            friendGroupAdapter.setSelectModule(selectModule);
            friendGroupAdapter.setHandler(parentHandler);
            listView.setAdapter(friendGroupAdapter);
        }
        // Clears and refills mFids in place from every group's fid list, e.g. groups with 2 and 3
        // fids give 5 entries.
        mFids.clear();
        for (OapFriendGroup oapFriendGroup : groups) {
            mFids.addAll(oapFriendGroup.getFidList());
        }
        friendGroupAdapter.refresh(groups);
        
        if (mImageAdapter == null) {
            // The grid adapter is created once with the screen width in pixels from
            // Display.getWidth.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            mImageAdapter = new ImageAdapter(getActivity(), width);
            mImageAdapter.setList(mFids);
            gvFriends.setAdapter(mImageAdapter);
        }
        
        // Redraws the grid after mFids has been refilled.
        mImageAdapter.notifyDataSetChanged();
        onGroupExpanded(0);
    }

    public void refreshFriendList() {
        // Starts a task only when none exists or the last one is not RUNNING, so a refresh tapped
        // during a load is ignored. A new task object is made each time because an AsyncTask runs
        // only once.
        if (mRefreshFriendListTask == null
                || mRefreshFriendListTask.getStatus() != AsyncTask.Status.RUNNING) {
            mRefreshFriendListTask = new DoRefreshFrinedListTask();
            mRefreshFriendListTask
                    .setListener(myDoGetUserInfoTaskListener);
            TaskParams params = new TaskParams();
            mRefreshFriendListTask.execute(params);
        }
    }
    
    //刷新好友列表
    public class DoRefreshFrinedListTask extends GenericTask {

        @Override
        public TaskResult _doInBackground(TaskParams... params) {
            try {
                SynOapFriendGroupPro.getInstance().loadOapFriendGroups(GlobalVariable.getInstance().getUid());
                // Skipped on HttpException, so the groups in GlobalVariable are left as they were
                // when the load fails.
                GlobalVariable.getInstance().initFriendGroups();            
            } catch (HttpException e) {
                e.printStackTrace();
                // Only HttpException maps to FAILED; unchecked exceptions are not caught here.
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }

    }

    /**
     * 初始化事件函数
     * 
     */
    protected void initEvent() {
        // 滚动监听事件
        listView.setOnScrollListener(onScrollListener);
        // 浮动分组监听事件
        supernatantLayout.setOnClickListener(onClickListener);
        // 好友监听事件
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView arg0, View arg1,
                    int groupPosition, int childPosition, long arg4) {
                // Children of the grouped adapter are fids boxed as Long.
                OapUser user = UserCacheManager.getInstance()
                        .getUser((Long)friendGroupAdapter.getChild(groupPosition, childPosition));
                if (user == null) {
                    // An uncached user consumes the click and does nothing else.
                    return true;
                }
                if (selectModule) {
                    // When toggle returns false, the method returns at once, so neither the parent
                    // message nor the redraw happens.
                    boolean flag = SelectedMemberQueue.getInstance().toggle(user.getFid());
                    if (!flag) {
                        return flag;
                    }
                    if (parentHandler != null) {
                        parentHandler.sendEmptyMessage(52);
                    }
                    friendGroupAdapter.notifyDataSetChanged();
                } else {
                    // Clicking another user opens a chat; clicking oneself opens one's own
                    // profile.
                    if (user.getFid() != GlobalVariable.getInstance().getUid()) {
                        NdChatCommplatform.openConversationByUser(user.getFid(), getActivity());
                    } else {
                        PubFunction.toTweetProfileActivity(getActivity(), user.getFid());
                    }
                }
                return false;
            }

        });

        // 添加好友监听事件
        addFriendText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NdChatCommplatform.goToActivity(getActivity(), SearchUserActivity.class);
            }
        });
        // Long clicks on the list open the user dialog; long clicks on the grid are handled by
        // onGridViewLongClick.
        listView.setOnItemLongClickListener(onListViewLongClick);

        gvFriends.setOnItemLongClickListener(onGridViewLongClick);
    }
    
    

    protected void onBegin(String title, String msg) {

        // ProgressDialog.show already displays the indeterminate dialog. Cancelable lets the back
        // key close it, but the task keeps running.
        m_dialog = ProgressDialog.show(getActivity(), title, msg, true);
        m_dialog.setCancelable(true);
        m_dialog.show();
    }
    
    
 

    /**
     * 隐藏浮动分组布局
     * 
     */
    public void hideLinearLayout() {
        // theGroupExpandPosition is reset only when the bar was visible.
        if (supernatantLayout.getVisibility() == View.VISIBLE) {
            supernatantLayout.setVisibility(View.GONE);
            theGroupExpandPosition = -1;
        }
    }

    /**
     * 显示浮动分组布局
     * @param friendGoup
     */
    public void showLinearLayout(OapFriendGroup friendGoup) {      
        // A null group leaves the bar unchanged.
        if (friendGoup != null) {
            if (layoutParams == null) {
                layoutParams = (RelativeLayout.LayoutParams) supernatantLayout
                    .getLayoutParams();
            }
            supernatantLayout.setVisibility(View.VISIBLE);
            // Pins the bar at the base margin. Scrolling may then shift it up again through the
            // same layoutParams.
            layoutParams.topMargin = MARGINTOP;
            supernatantLayout.setLayoutParams(layoutParams);
            supernatantNameText.setText(friendGoup.getName());
            // The count is the size of the fid list in brackets, e.g. "[5]" for five fids, or
            // "[0]" when the list is null.
            if (friendGoup.getFidList() != null) {
                supernatantCountText.setText("["
                        + friendGoup.getFidList().size() + "]");
            } else {
                supernatantCountText.setText("[0]");
            }
        }
    }

    /**
     * 设置当listview滚动时的监听函数用于，显示和隐藏浮动分组布局
     * 
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the idle state is handled: it finds the top group again, shows the bar if
            // needed and refreshes the adapter.
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                final int firstVisibleItem = listView
                        .getFirstVisiblePosition();

                // Flat row layout: group i's header sits at lastVisibleItem + i, where
                // lastVisibleItem sums the child counts of expanded groups before i. Example:
                // group 0 expanded with 3 children, group 1 collapsed. The rows are 0 header0, 1–3
                // children, 4 header1. First visible 4 gives group 1, collapsed, so end=true and
                // nextGid=2. First visible 3 is group 0's last child, so nextGid=1 and end=true.
                // First visible 2 gives nextGid=0.
                int lastVisibleItem = 0;
                for (int i = 0; i < listView.getExpandableListAdapter()
                        .getGroupCount(); i++) {
                    if (firstVisibleItem == lastVisibleItem + i) {
                        theGroupExpandPosition = i;

                        if (listView.isGroupExpanded(i)
                                && listView.getExpandableListAdapter()
                                        .getChildrenCount(i) > 0) {
                            nextGid = theGroupExpandPosition;
                            end = false;
                        } else {
                            end = true;
                            nextGid = theGroupExpandPosition + 1;
                        }

                        break;
                    }
                    if (listView.isGroupExpanded(i)) {
                        if (firstVisibleItem <= lastVisibleItem + i
                                + listView.getExpandableListAdapter()
                                        .getChildrenCount(i)) {
                            theGroupExpandPosition = i;

                            if (firstVisibleItem == lastVisibleItem + i
                                    + listView.getExpandableListAdapter()
                                            .getChildrenCount(i)) {
                                nextGid = theGroupExpandPosition + 1;
                                end = true;
                            } else {
                                nextGid = theGroupExpandPosition;
                                end = false;
                            }

                            break;
                        }
                        lastVisibleItem += listView.getExpandableListAdapter()
                                .getChildrenCount(i);
                    }
                }

                // On idle the bar is only shown here; it is not hidden when the top row belongs to
                // another group.
                if (theGroupExpandPosition == nextGid) {

                    friendGroup = (OapFriendGroup) listView
                            .getExpandableListAdapter().getGroup(
                                    theGroupExpandPosition);
                    showLinearLayout(friendGroup);

                }

                // Refreshes the adapter with its current data after the scroll settles.
                friendGroupAdapter.refresh();

                break;

            default:
                break;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

            // Scroll events can arrive before refreshFriendGroupAdapter sets an adapter.
            if (listView.getExpandableListAdapter() == null) {
                return;
            }

            if (preFirstVisibleItem == firstVisibleItem
                    && totalItemCount == preTotalItem) {
                return;
            }

            // Same walk as in onScrollStateChanged; see the trace there. This walk also sets flag.
            int lastVisibleItem = 0;
            for (int i = 0; i < listView.getExpandableListAdapter()
                    .getGroupCount(); i++) {
                if (firstVisibleItem == lastVisibleItem + i) {                  
                    theGroupExpandPosition = i;

                    if (listView.isGroupExpanded(i)
                            && listView.getExpandableListAdapter()
                                    .getChildrenCount(i) > 0) {
                        nextGid = theGroupExpandPosition;
                        end = false;
                    } else {
                        end = true;
                        nextGid = theGroupExpandPosition + 1;
                    }

                    // The top row is a header, so the bar does not slide.
                    flag = false;
                    break;
                }

                if (listView.isGroupExpanded(i)) {
                    if (firstVisibleItem <= lastVisibleItem + i
                            + listView.getExpandableListAdapter()
                                    .getChildrenCount(i)) {
                        theGroupExpandPosition = i;

                        if (firstVisibleItem == lastVisibleItem + i
                                + listView.getExpandableListAdapter()
                                        .getChildrenCount(i)) {
                            nextGid = theGroupExpandPosition + 1;
                            end = true;
                        } else {
                            nextGid = theGroupExpandPosition;
                            end = false;
                        }

                        // The top row is inside an expanded group's children.
                        flag = true;
                        break;
                    }
                    lastVisibleItem += listView.getExpandableListAdapter()
                            .getChildrenCount(i);
                }

            }

            // If the walk matched nothing, theGroupExpandPosition keeps its previous value. At -1
            // the bar is left alone.
            if (theGroupExpandPosition != -1) {
                // The bar shows when the top row is a child, or the header of an expanded group
                // with children.
                if (flag || theGroupExpandPosition == nextGid) {

                    friendGroup = (OapFriendGroup) listView
                            .getExpandableListAdapter().getGroup(
                                    theGroupExpandPosition);

                    showLinearLayout(friendGroup);

                    // The top row is a group's last child, so the next header is about to reach
                    // the top and the bar is pushed up by the overlap.
                    if (flag && end) {
                        // Measured once from the first two visible rows.
                        if (heightDistance == -1 && listView.getChildAt(1)!=null && listView.getChildAt(0)!=null) {
                            heightDistance = listView.getChildAt(0).getHeight()
                                    - listView.getChildAt(1).getHeight();

                        }

                        if ((heightDistance + listView.getChildAt(0).getTop()) < 0) {

                            // Example: rows 80 and 60 pixels high give heightDistance 20. With the
                            // first row's top at -30 the sum is -10, so topMargin becomes -10 and
                            // the bar slides up by 10.
                            layoutParams.topMargin =MARGINTOP + (listView.getChildAt(0).getTop() + heightDistance);
                        }

                    } else {
                        layoutParams.topMargin = MARGINTOP;
                        supernatantLayout.setLayoutParams(layoutParams);
                        
                    }

                } else {
                    // The top row is the header of a collapsed or empty group, so no bar shows.
                    hideLinearLayout();
                }

            }

        }

    };

    @Override
    public void onDestroy() {
        // Dismisses the dialog so it does not outlive the fragment's window, and cancels a running
        // load with interrupt.
        if (m_dialog != null) {
            m_dialog.dismiss();
        }
        if (mRefreshFriendListTask != null
                && mRefreshFriendListTask.getStatus() == AsyncTask.Status.RUNNING) {
            mRefreshFriendListTask.cancel(true);
        }
        super.onDestroy();
    }


    /**
     * 根据用户的数量判断提示信息的显示
     */
    protected void showPormpt() {
        // Both branches hide the floating bar and the prompt, so the friend counts do not change
        // the result.
        if (GlobalVariable.getInstance().getFriendGroups() == null ||
            GlobalVariable.getInstance().getFriendGroups().getFriendGroupList() == null||
            (GlobalVariable.getInstance().getFriendGroups().getFriendGroupList().size() <=0&&
            GlobalVariable.getInstance().getFriendGroups().getCountFriend()<=0)) {

            supernatantLayout.setVisibility(View.GONE);
            promptLayout.setVisibility(View.GONE);
        }else{
            supernatantLayout.setVisibility(View.GONE);
            promptLayout.setVisibility(View.GONE);
        }
        
        // Shows only the view that matches the current mode.
        if (mState == SHOW_GRIDVIEW) {
            listView.setVisibility(View.GONE);
            gvFriends.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            gvFriends.setVisibility(View.GONE);
        }
        
    }

    /**
     * 当点击菜单键，显示好友界面菜单
     */
    public void onKeyDown() {
        // The host calls this for the menu key to open the friends menu.
        popGridViewMenu.showMenuWindow();
    }
    
    /**
     * 初始化菜单监听事件
     */
    public void initMenuEvent() {
        onMenuItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                // Positions follow the item order in the raw menu resource: 0 and 1 open searches,
                // 2 reloads from the server, 3 asks the parent MainFrameActivty to switch, only
                // when this activity has a parent.
                switch (position) {
                case 0: // 搜索好友
                    NdChatCommplatform.goToActivity(getActivity(), SearchUserActivity.class);
                    
                    break;
                case 1: //搜索同单位用户
                    NdChatCommplatform.goToActivity(getActivity(), SearchUnitMemberActivity.class);
                    break;
                case 2: //刷新
                    refreshFriendList();
                    break;
                case 3: //切换界面
                    if (getActivity().getParent() != null) {
                        ((MainFrameActivty) getActivity().getParent()).switchActivity(1);
                    }
                    break;
                default:
                    break;
                }
                // showMenuWindow is called again after any position is handled.
                popGridViewMenu.showMenuWindow();
            }
        };
    }
    
    private void debug(String content) {
        Log.d("debug", content);
    }
    
    /**
     * The adapter gets this handler only if it is set before the first refresh; the selection
     * message in onChildClick always uses the latest value.
     */
    public void setHandler(Handler handler) {
        parentHandler = handler;
    }
    
    private ImageAdapter mImageAdapter;
    private GridView gvFriends;
    /**
     * 切换GridView和ListView的显示效果
     */
    private void changeView() {
        // Swaps visibility, plays the zoom animations on both views and flips mState, which
        // onPause saves.
        if (mState == SHOW_GRIDVIEW) {
            gvFriends.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            gvFriends.startAnimation(mZoomIn);
            listView.startAnimation(mZoomOut);
            mState = SHOW_LISTVIEW;
        } else {
            gvFriends.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            gvFriends.startAnimation(mZoomOut);
            listView.startAnimation(mZoomIn);
            mState = SHOW_GRIDVIEW;
        }
    }
    
    @Override
    public void onPause() {
        // Saves the mode so initComponent restores it next time.
        GlobalVariable.getInstance().setFriendListShowState(getActivity(), mState);
        super.onPause();
    }
    
    private class EventManager extends MotionEventManager {
        /**
         * Grid cell under the finger when it lifts; -1 in list mode or when no cell is hit, as
         * pointToPosition returns -1 then.
         */
        private int mPosition;
        
        public EventManager(View view) {
            super(view);
        }
        
        @Override
        protected boolean onTripleZoom(float rate) {
            // Marks the gesture as a pinch so onUp does not treat it as a tap.
            mbChangeView = true;
            return super.onTripleZoom(rate);
        }
        
        @Override
        protected boolean onUp(float x, float y) {
            if (mbChangeView) {
                // Swaps views only when the final scale is below 1.0, e.g. 0.8 swaps and 1.2 does
                // not; the flag is cleared either way.
                if (getFinalTripleZoom() < 1.0f) {
                    changeView();
                }
                mbChangeView = false;
            } else {
                if (mState == SHOW_GRIDVIEW) {
                    mPosition = gvFriends.pointToPosition((int) x, (int) y);
                } else {
                    mPosition = -1;
                }
            }
            return super.onUp(x, y);
        }
        
        @Override
        protected boolean onClick() {
            // Checked against mFids.size() because the list may have changed since the grid last
            // drew.
            if ((mState == SHOW_GRIDVIEW) && (mPosition != -1) && (mPosition < mFids.size())) {
                OapUser user = UserCacheManager.getInstance()
                .getUser(mFids.get(mPosition));
                if (user == null) {
                    // An uncached user consumes the tap without reaching super.onClick.
                    return true;
                } else {
                    //点击自己
                    if (user.getFid() != GlobalVariable.getInstance().getUid()) {
                        NdChatCommplatform.openConversationByUser(user.getFid(), getActivity());
                    } else {
                      PubFunction.toTweetProfileActivity(getActivity(), user.getFid());
                    }
                }
            }
            return super.onClick();
        }
    } 

}
