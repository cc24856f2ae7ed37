/*
 * Shows the contact organisation tree in a ListView, driven by a TreeAdapter over the shared node
 * list held in GlobalVariable. Tapping a group either asks SynLoadUnitNodeService for its children
 * or expands and collapses it by inserting or removing child rows right after the tapped position.
 * The service reports back through loadHnalder, which redoes the expansion with the loaded data.
 * While the shared list is empty, a prompt replaces the list, its text chosen by the SysParam load
 * state, and InitContactTask rebuilds the units in the background. onCreateView must run first,
 * since every view field is set there.
 */
package com.nd.android.u.cloud.activity.sliding.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.activity.SearchUnitMemberActivity;
import com.nd.android.u.cloud.activity.SearchUserActivity;
import com.nd.android.u.cloud.activity.SendMoreUserChatActivity;
import com.nd.android.u.cloud.bean.Node;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.business.TreeNodePro;
import com.nd.android.u.cloud.business.service.SynLoadUnitNodeService;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.cache.TreeNodeCacheManager;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.adapter.TreeAdapter;
import com.nd.android.u.cloud.ui.dialog.MyProgressDialog;
import com.nd.android.u.cloud.ui.dialog.UserFunctionAlertDialog;
import com.nd.android.u.cloud.ui.event.TreeNodeStatusObserverListeren;
import com.nd.android.u.cloud.view.widge.QuickActions;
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

/**
 * 联系人组织结构树页面的基础类
 */
public class ContactBaseFragment extends Fragment {

    private static final String TAG = "ContactBaseFragment";
    /**
     * Root view inflated in onCreateView; initComponent looks up every child view in it, so it
     * must be set before initComponent runs.
     */
    public View view;

    protected TreeNode currentNode;

    /**
     * Set by onBegin; dismissed by loadUnitNodeTaskListener after a successful reload and by
     * ContactFragment.onDestroy.
     */
    protected ProgressDialog m_dialog; // 对话框
    protected long start = 0;
    protected int grouphight = -1; // 组高度标志

    protected int childhight = -1; // 子高度标志

    protected int hightdis = -1;

    /**
     * Shown instead of the list whenever the shared node list is null or empty; see
     * showPromptLayout.
     */
    protected LinearLayout promptLayout;
    protected TextView promptText;

    /**
     * Created lazily by whichever of initComponentValue or refreshUnitTreeAdapter runs first; only
     * the first of these passes selectModule and parentHandler to it.
     */
    protected TreeAdapter treeAdapter;
    protected ListView treeListView; // 联系人树列表

    /**
     * 0 is normal mode and 1 is member selection. initEvent reads it once, so it must be set
     * before onCreateView for the long-click choice; onItemClickListener reads it on every tap.
     */
    protected int selectModule;

    protected TreeNode refreshTreeNode; // 需要展开资源树的结点

    /**
     * Read by ContactFragment.handler_CMD_39 to recount and re-sort this unit's online users.
     */
    protected Node refreshNode; // 需要刷新的单元树
    protected int refreshPosition;

    /**
     * Built in onCreateView, so onKeyDown and onMenuItemClickListener need onCreateView to have
     * run.
     */
    protected PopGridViewMenu popGridViewMenu;
    protected AdapterView.OnItemClickListener onMenuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Positions follow the order of the items read from R.raw.main_addressbook_unit_menu.
            switch (position) {
            case 0: // 搜索好友
                NdChatCommplatform.goToActivity(getActivity(), SearchUserActivity.class);
                break;
            case 1: // 搜索单位成员
                NdChatCommplatform.goToActivity(getActivity(), SearchUnitMemberActivity.class);
                break;
            case 2: // 刷新
                refreshUnitList();
                break;
            default:
                break;
            }
            // Called for every position, including positions not handled above.
            popGridViewMenu.showMenuWindow();
        }
    };
    /**
     * Supplied through setHandler; gets message 52 whenever the member selection changes, and is
     * given to the adapter in initComponentValue.
     */
    protected Handler parentHandler;

    protected boolean initUnitFlag = false;

    protected int count = 0;

    /**
     * 消息 31 更新单元树，其余消息刷新联系人树列表
     */
    protected Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only 31 is handled cheaply; any other code rebuilds the adapter binding, which can
            // also start InitContactTask when the shared list is empty.
            switch (msg.what) {
                case 31:// 更新单元树
                    // 更新本标签组织结构树
                    handler_CMD_31();
                    break;
                default:
                    refreshUnitTreeAdapter();
                    break;
            }
        }
    };

    /**
    * <p>
    * 管理SynLoadUnitNodeService应用的线程
    * </p>
     * <ul>
     * <li>{ msg.data<Bundle>{node{Node}} }</li>
     * <li>结构树树加载的消息句柄</li>
     * </ul>
     */
    protected Handler loadHnalder = new Handler() {
        // Assigned only when a message carries a "node" entry, so a message without one acts on
        // the node from the previous message.
        Node node = null;
        Bundle bundle;
        // loadHandle and loadErrorHandle each look the node up in the adapter list before using
        // this.
        int position; // 结点索引

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message.getData creates an empty Bundle when none was set, so containsKey is never
            // called on null.
            bundle = msg.getData();
            if (bundle.containsKey("node")) {
                node = (Node) bundle.getSerializable("node");
            }
            // 0 means the children were loaded and 1 means loading failed; any other code is
            // ignored.
            switch (msg.what) {
                case 0:
                    loadHandle();
                    break;
                case 1:
                    loadErrorHandle();
                    break;
                default:
                    break;
            }
        }

        /**
         * 加载联系人树子节点失败的处理
         */
        public void loadErrorHandle() {
            // Acts only while the node is still waiting for its first load. If the tap already
            // marked it expanded, it is flagged as read and collapsed, then setExpand re-expands
            // it from the children in memory rather than from the database.
            TreeNode treeNode = TreeNodeCacheManager.getInstance().getTreeNode(node);
            if (treeNode != null && treeNode.isFirstLoader()) {
                treeNode.setLoaderFlag(false);
                if (treeNode.isExpanded()) {
                    // 结点已展开
                    List<Node> list = treeAdapter.getNodeList();
                    // indexOf relies on Node.equals, the same match loadHandle uses in its loop.
                    position = list != null ? list.indexOf(node) : -1;
                    if (position != -1) {
                        treeNode.setAlreadyRead(true);
                        // setExpand does nothing for a node marked expanded, so the flag must be
                        // cleared first.
                        treeNode.setExpand(false);
                        setExpand(node, position);
                        treeAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // Finds the node's row by equals. On a first load it clears the loading flags and, if the
        // node is shown expanded, re-expands it from memory. On a later load it removes the node's
        // current child rows and expands again, so the new data replaces the old rows.
        public void loadHandle() {
            // Reset for each message so a row index from an earlier message is never reused.
            position = -1;
            if (node != null) {
                List<Node> list = treeAdapter.getNodeList();
                if (list != null) {
                    int index = 0;
                    for (Node nodetemp : list) {
                        if (nodetemp.equals(node)) {
                            position = index;
                            break;
                        }
                        index++;
                    }
                }
                // If the node is no longer in the displayed list, nothing is redrawn; the loaded
                // data stays in the TreeNode cache.
                if (position != -1) {
                    TreeNode treeNode = TreeNodeCacheManager.getInstance().getTreeNode(node);
                    if (treeNode != null) {
                        if (treeNode.isFirstLoader()) {
                            // 第一次加载 组
                            treeNode.setFirstLoader(false);
                            treeNode.setLoaderFlag(false);
                            if (treeNode.isExpanded()) {
                                // 结点已展开
                                treeNode.setAlreadyRead(true);
                                treeNode.setExpand(false);
                                setExpand(node, position);
                            }
                        } else {
                            //将加载好的数据收起在加载展开
                            if (treeNode.isExpanded()) {
                                // 结点已展开
                                TreeNodePro.getInstance().setCollNode(treeNode, GlobalVariable.getInstance().getNodeList(), position + 1, false, true);
                                setExpand(node, position);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * 长按treelist处理事件
     */
    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Returning true consumes the long press, so no click follows; only member nodes (type
            // 2) other than the current user are consumed.
            boolean handled = false;
            // 获得结点
            Node node;
            // The position is used directly as an index into the adapter's node list.
            node = treeAdapter.getNodeList().get(position);
            if (node.getType() == 2 && node.getFid() != GlobalVariable.getInstance().getUid()) {
                // 是成员结点且不是自己
                OapUser user = UserCacheManager.getInstance().getUser(node.getFid());
                // The dialog appears only for a cached user whose isactive is 1, but the press is
                // consumed even when no dialog is shown.
                if (user != null && user.getIsactive() == 1) {
                    AlertDialog.Builder builder = new UserFunctionAlertDialog(getActivity(), user);
                    builder.create().show();
                }
                handled = true;
            }
            return handled;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Node node;
            // 获得资源树的结点
            node = treeAdapter.getNodeList().get(position);
            // Nodes with no TreeNode in the cache ignore taps.
            TreeNode treeNode = TreeNodeCacheManager.getInstance().getTreeNode(node);
            if (treeNode != null) {
                if (treeNode.isFirstLoader()) { // 未加载
                    // A second tap while the first load is pending cancels it in the UI: the node
                    // collapses and its loading flag is cleared. The request already sent is not
                    // withdrawn.
                    if (treeNode.isExpanded()) {
                        // 结点已展开
                        treeNode.setExpand(false);
                        treeNode.setLoaderFlag(false);
                        treeAdapter.notifyDataSetChanged();
                    } else {
                        // 结点未展开，开始向服务端请求数据
                        loadTreeChildNode(node);
                        treeNode.setLoaderFlag(true);
                        treeNode.setExpand(true);
                        treeAdapter.refresh(GlobalVariable.getInstance().getNodeList());
                    }
                } else {// 已加载
                    switch (node.getType()) {
                        // Has no body, so type 0 falls through to the group handling shared with
                        // types 3, 1 and 4.
                        case 0: { // 单元点击处理结构树
                        }
                        case 3: // 讨论组点击事件处理
                        case 1: // 组织机构点击处理
                        case 4: // 兴趣组点击
                        {
                            count = 0;
                            // 点击之后检查收起/展开来增加子结点内容
                            if (treeNode.isExpanded()) {
                                // 结点已展开
                                TreeNodePro.getInstance().setCollNode(treeNode, GlobalVariable.getInstance().getNodeList(), position + 1, false, true);
                                treeAdapter.setNodeList(GlobalVariable.getInstance().getNodeList());
                                treeAdapter.notifyDataSetChanged();
                            } else {
                                // 展开之前需要向服务器请求数据
                                if ((treeNode.getIsLoadService() != 1 && node.getType() != 1) && ((GlobalVariable.getInstance()
                                        .getCurrentUser() == null || (GlobalVariable.getInstance()
                                        .getCurrentUser().getUnitid() != node.getUnitid())) || node.getType() != 0)) {
                                    loadTreeChildNode(node);
                                    treeNode.setExpand(true);
                                    treeAdapter.notifyDataSetChanged();
                                    setExpand(node, position);
                                    // The node is read again from the cache. With no child groups
                                    // and no member children it stays marked as loading and the
                                    // switch ends; otherwise its loading flag is cleared.
                                    treeNode = TreeNodeCacheManager.getInstance().getTreeNode(treeNode.getNode());
                                    if (treeNode != null) {
                                        if ((treeNode.getChildreNodeList() == null || treeNode.getChildreNodeList().size() == 0)
                                                && (treeNode.getUserchildrenList() == null || treeNode.getUserchildrenList().size() == 0)) {
                                            treeNode.setLoaderFlag(true);
                                            break;
                                        }
                                        treeNode.setLoaderFlag(false);
                                    }
                                } else {
                                    setExpand(node, position);
                                }
                            }
                            break;
                        }
                        case 2: {// 成员点击进入
                            // In selection mode, tapping another member toggles it in
                            // SelectedMemberQueue; only a toggle that returns true redraws the
                            // list and sends 52 to the parent. The user's own row is ignored.
                            if (selectModule == 1) {
                                if (node.getFid() != GlobalVariable.getInstance().getUid()) {
                                    if (SelectedMemberQueue.getInstance().toggle(node.getFid())) {
                                        treeAdapter.notifyDataSetChanged();
                                        if (parentHandler != null) {
                                            parentHandler.sendEmptyMessage(52);
                                        }
                                    }
                                }
                            } else {
                                // In normal mode a member must be in the user cache. Another user
                                // opens ChatActivity with "fid", and the user's own row opens the
                                // profile page.
                                OapUser user = UserCacheManager.getInstance().getUser(node.getFid());
                                if (user != null) {
                                    if (node.getFid() != GlobalVariable.getInstance().getUid()) {
                                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putLong("fid", node.getFid());
                                        intent.putExtras(bundle);
                                        getActivity().startActivity(intent);
                                    } else {
                                        PubFunction.toTweetProfileActivity(getActivity(), node.getFid());
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }


    };

    protected TaskListener loadUnitNodeTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // Every step runs only for TaskResult.OK. The load state is reset to 0 before
            // SynObtainService starts again, and synHandler redraws the list when that service
            // reports.
            if (result.equals(TaskResult.OK)) {
                // 刷新联系人列表
                refreshUnitTreeAdapter();
                // 重设加载状态
                SysParam.getInstance().setObtainUnitContact(0);
                // 重新从服务器拉取数据
                SynObtainService.getInstance().obtainService(SynObtainService.OBTAINUNITTYPE,
                        synHandler);
                if (m_dialog != null)
                    m_dialog.dismiss();
            }
        }
    };

    /**
     * 线程调用此handle
     */
    protected Handler synHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshUnitTreeAdapter();
        }

    };

    /**
     * initEvent reads this value, so call it before onCreateView for the long-click registration
     * to follow it.
     */
    public void setSelectModule(int selectModule) {
        this.selectModule = selectModule;
    }

    /**
     * The adapter receives the handler only when initComponentValue creates it, so call this
     * first.
     */
    public void setHandler(Handler handler) {
        this.parentHandler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initComponent must run before initEvent, because the listeners are attached to the
        // ListView it looks up.
        view = inflater.inflate(R.layout.contact, container, false);
        initComponent();
        initEvent();
        // Routes the service's load results for tapped nodes to loadHnalder.
        SynLoadUnitNodeService.getInstance().setActivityHandler(loadHnalder);

        // The order of items in this raw resource fixes the positions handled by
        // onMenuItemClickListener.
        List<MenuItem> menuitemList = MenuItemhelper
                .getInstance().getMenuItemList(R.raw.main_addressbook_unit_menu);
        popGridViewMenu = new PopGridViewMenu(getActivity(), menuitemList);
        popGridViewMenu.setPopMenuEventListener(onMenuItemClickListener);
        return view;
    }

    /**
     * 当点击菜单键，显示单位界面菜单
     */
    public void onKeyDown() {
        // A Fragment receives no key events, so the host calls this on the menu key; it needs
        // onCreateView to have built the menu.
        popGridViewMenu.showMenuWindow();
    }

    /**
     * 更新单元树
     */
    public void handler_CMD_31() {
        // Message 31 can arrive before any adapter exists, hence the null check.
        if (treeAdapter != null) {
            treeAdapter.notifyDataSetChanged();
        }

    }


    /**
     * 每个组织树结点展开之前的处理
     */
    public void setExpand(Node node, int position) {
        // Start time for the elapsed-time log at the end.
        long currentTime = System.currentTimeMillis();
        TreeNode treeNode = TreeNodeCacheManager.getInstance().getTreeNode(node);
        // Only a collapsed node is expanded. Its children are inserted into the shared list
        // starting at position + 1, from memory if it was read before and otherwise from the
        // database.
        if (treeNode != null && !treeNode.isExpanded()) {
            // 结点未展开
            treeNode.setExpand(true);
            int oldSize = GlobalVariable.getInstance().getNodeList().size();
            // 已在内存中阅读过的单元树
            if (treeNode.isAlreadyRead()) {
                TreeNodePro.getInstance().addChildNode(node,
                        GlobalVariable.getInstance().getNodeList(),
                        position + 1);
            } else { // 从数据库读取子结点
                TreeNodePro.getInstance().setExpandNodeByDB(node,
                        GlobalVariable.getInstance().getNodeList(),
                        position + 1);
            }
            // For example, a node at row 4 with three children gains rows 5 to 7; the size changes
            // by 3, so row 4 is scrolled to the top.
            if (GlobalVariable.getInstance().getNodeList().size() != oldSize) {
                treeListView.setSelection(position);
            }

            treeAdapter.setNodeList(GlobalVariable.getInstance()
                    .getNodeList());
            treeAdapter.notifyDataSetChanged();
            // The scroll is repeated whenever the cached node has any child groups or members.
            if ((treeNode.getChildreNodeList() != null && treeNode
                    .getChildreNodeList().size() != 0)
                    || (treeNode.getUserchildrenList() != null && treeNode
                    .getUserchildrenList().size() != 0)) {
                treeListView.setSelection(position);
            }
            // Logs the milliseconds the expansion took.
            Log.i(TAG, "\u5c55\u5f00\u7ed3\u70b9\u7684\u65f6\u95f4\u5dee:" + (System.currentTimeMillis() - currentTime));
        }
    }


    protected void onBegin(String title, String msg) {
        // The dialog is kept in m_dialog so the reload listener and onDestroy can dismiss it.
        m_dialog = MyProgressDialog.show(this.getActivity(), title, msg, true);
        m_dialog.setCancelable(true);
        m_dialog.show();
    }

    /**
     * 刷新联系人树列表
     */
    protected void refreshUnitTreeAdapter() {
        // Shows the prompt or the list first; showPromptLayout may already start initNodes, and
        // initNodes ignores a second call while its task runs.
        showPromptLayout();
        if (GlobalVariable.getInstance().getNodeList() == null
                || GlobalVariable.getInstance().getNodeList().size() == 0) {
            initNodes();
        }
        if (treeAdapter == null) {
            // This path builds the adapter without selectModule or parentHandler;
            // initComponentValue does nothing once an adapter exists.
            treeAdapter = new TreeAdapter(getActivity());
            treeAdapter.setNodeList(GlobalVariable.getInstance().getNodeList());
            treeListView.setAdapter(treeAdapter);
            treeListView.setOnItemClickListener(onItemClickListener);
        } else {
            treeAdapter.setNodeList(GlobalVariable.getInstance().getNodeList());
        }

        treeAdapter.notifyDataSetChanged();
    }

    protected GenericTask loadUnitNodeTask;

    protected void initNodes() {
        // 初始化组织机构树数据
        if (loadUnitNodeTask == null
                || loadUnitNodeTask.getStatus() != AsyncTask.Status.RUNNING) {
            loadUnitNodeTask = new InitContactTask();
            loadUnitNodeTask.setListener(loadUnitNodeTaskListener);
            TaskParams params = new TaskParams();
            loadUnitNodeTask.execute(params);
        }
    }



    protected void initComponentValue() {

        // Creates the mode-aware adapter only if none exists yet; ContactFragment calls it from
        // onStart.
        if (treeAdapter == null) {
            treeAdapter = new TreeAdapter(getActivity(), selectModule, parentHandler);
            treeListView.setAdapter(treeAdapter);

            treeAdapter.setNodeList(GlobalVariable.getInstance().getNodeList());

            // 刷新数据
            treeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求子结点数据
     *
     * @param node 需要进行数据加载的子结点数据
     */
    public void loadTreeChildNode(Node node) {
        // 加载结点数据
        SynLoadUnitNodeService.getInstance().obtainService(node);
    }


    protected void initEvent() {
        treeListView.setOnScrollListener(treeOnScrollListener);
        // The long-click menu is registered only in normal mode.
        if (selectModule == 0) { // 联系人长按点击
            treeListView.setOnItemLongClickListener(longClickListener);
        }
        // 联系人列表点击事件
        treeListView.setOnItemClickListener(onItemClickListener);
    }

    protected void initComponent() {

        treeListView = (ListView) view.findViewById(R.id.treelist_item_tree);

        // A cache colour hint of 0 is transparent, so the list background is not painted over
        // while scrolling.
        treeListView.setCacheColorHint(0);
        treeListView.setDivider(null);

        promptLayout = (LinearLayout) view
                .findViewById(R.id.main_treenode_layout_prompt);
        promptText = (TextView) view.findViewById(R.id.main_treenode_text_prompt);

    }


    private AbsListView.OnScrollListener treeOnScrollListener = new AbsListView.OnScrollListener() {

        int endIndex ;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // Index just past the last visible row, capped at the last row; for example, first 10
            // and visible 8 with a total of 15 gives 18, capped to 14.
            endIndex = firstVisibleItem + visibleItemCount;

            if(endIndex >= totalItemCount){
                endIndex = totalItemCount - 1;
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            // Header images load only when the list is idle; dragging and flinging turn them off,
            // and a fling also clears the pending profile image URLs.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                treeAdapter.setDisplayHeaderImageEnable(true);
                treeAdapter.notifyDataSetChanged();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                treeAdapter.setDisplayHeaderImageEnable(false);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                treeAdapter.setDisplayHeaderImageEnable(false);
                OapApplication.getmProfileHeadImageCacheManager().clearUrls();
                break;
            }
        }
    };


    protected void showPromptLayout() {
        // With nodes present the list is shown. Otherwise the load state picks the prompt: 0 and
        // any unknown value show loading and start initNodes, 1 shows the hard-loading text
        // without starting a task, and 2 shows an underlined reload link.
        if (GlobalVariable.getInstance().getNodeList() != null
                && GlobalVariable.getInstance().getNodeList().size() != 0) {
            treeListView.setVisibility(View.VISIBLE);
            promptLayout.setVisibility(View.GONE);
        } else {
            treeListView.setVisibility(View.GONE);
            promptLayout.setVisibility(View.VISIBLE);
            switch (SysParam.getInstance().getObtainUnitContact()) {
                case 0:
                    promptText.setText(R.string.loading);
                    initNodes();
                    break;
                case 1:
                    promptText.setText(Html.fromHtml(getResources().getString(R.string.hard_loading)));
                    break;
                case 2:
                    promptText.setText(Html.fromHtml("<u>" + this.getResources().getString(R.string.reload) + "</u>"));
                    promptText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshUnitList();
                            // The click listener is removed before showPromptLayout runs again,
                            // which adds a new one if the state is still 2.
                            promptText.setOnClickListener(null);
                            showPromptLayout();
                        }
                    });
                    break;
                default:
                    treeListView.setVisibility(View.GONE);
                    promptLayout.setVisibility(View.VISIBLE);
                    promptText.setText(R.string.loading);
                    initNodes();
                    break;
            }
        }
    }


    public void refreshUnitList() {

        // Shows a progress dialog, resets the load state to 0, clears the load service and
        // restarts the initial load; the dialog closes when that load reports OK.
        onBegin(getResources().getString(R.string.reflashlist), getResources().getString(R.string.waiting_for_refresh));
        SysParam.getInstance().setObtainUnitContact(0);
        SynLoadUnitNodeService.getInstance().clear();
        initNodes();
    }

    protected class InitContactTask extends GenericTask {

        private final static String TAG = "InitContactTask";

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            // Rebuilds the shared unit data off the main thread and reports OK whenever initUnits
            // returns.
            GlobalVariable.getInstance().initUnits();
            return TaskResult.OK;
        }
    }



    protected GenericTask mRefreshUnitTreeTask;

    /**
     * Cancelled by ContactFragment.onDestroy when it is running.
     */
    protected GenericTask mGetChildTask;

    /**
     * Node whose members SynDiscussionInfoTask collects; null makes that task report FAILED.
     */
    private TreeNode selectTreenode;

    /**
     * Dismissed after the member task finishes, whatever its result.
     */
    private QuickActions selectQuickAction;

    protected TaskListener getSendMemberTaskListener = new TaskAdapter() {

        @Override
        public void onPreExecute(GenericTask task) {
            super.onPreExecute(task);
            // A progress dialog with the wait text is shown before the task starts.
            onBegin("", ContactBaseFragment.this.getResources().getString(R.string.wait));
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // 如果有成员，就直接跳转，没有就什么也不处理

            if (result == TaskResult.OK) {
                // A null or empty result does nothing. One member opens a direct conversation, and
                // two or more are put in TreeNodeStatusObserverListeren.selectedList before the
                // group-send screen opens.
                if (users != null) {
                    if (users.size() != 0) {
                        if (users.size() == 1) {
                        // 一个人直接打开会话
                                NdChatCommplatform.openConversationByUser(users.get(0),
                                    getActivity());
                        } else {
                        // 多人进入群发聊天页面

                            TreeNodeStatusObserverListeren.selectedList = users;
                            NdChatCommplatform.goToActivity(getActivity(),
                                    SendMoreUserChatActivity.class);
                        }
                    }
                }
            }

            if (selectQuickAction != null) {
                selectQuickAction.dismiss();
            }
        }
    };

    private class SynDiscussionInfoTask extends GenericTask {
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {

            // Reports FAILED without a selected node. Otherwise users is replaced with a new list
            // of the node's members only when it has member children; if not, users keeps its
            // previous value and the result is still OK.
            if (selectTreenode == null) {
                return TaskResult.FAILED;
            } else {
                // 收集所选结点下的成员
                if (selectTreenode.getUserchildrenList() != null) {

                    users = new ArrayList<Long>();
                    selectTreenode.getChildUserNode(users, true);
                    return TaskResult.OK;

                }

            }
            return TaskResult.OK;
        }
    }

    /**
     * Written by SynDiscussionInfoTask in the background and read by getSendMemberTaskListener
     * afterwards.
     */
    ArrayList<Long> users = null;
    private GenericTask getSendMemberInfoTask;

    private void sendMemberChat() {
        // A new member task starts only when none is running.
        if (getSendMemberInfoTask == null
                || getSendMemberInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            getSendMemberInfoTask = new SynDiscussionInfoTask();
            getSendMemberInfoTask.setListener(getSendMemberTaskListener);
            TaskParams params = new TaskParams();
            getSendMemberInfoTask.execute(params);
        }

    }



    @Override
    public void onDestroy() {
        // A member task still running is cancelled with interruption before the fragment is
        // destroyed.
        if (getSendMemberInfoTask != null
                && getSendMemberInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            getSendMemberInfoTask.cancel(true);
        }
        super.onDestroy();
    }
}
