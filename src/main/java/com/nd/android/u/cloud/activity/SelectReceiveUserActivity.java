/*
 * Shows an expandable tree of units and members so the user can pick message recipients, then
 * opens a one-to-one or multi-user chat. A background task builds the tree into its own list; on
 * success the listener copies it into memberList, and showPrompt either binds the adapter or shows
 * a loading or reload prompt chosen by SysParam's obtain-unit-contact state. Row clicks expand or
 * collapse a node by splicing its descendants into memberList in place, or toggle a member's
 * check. The label, the finish button and the click handler read the selection from the static
 * TreeNodeStatusObserverListeren.selectedList, not from the tree. onStart builds the tree only
 * while memberList is null, and onResume and refresh revalidate node status against it.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.business.SelectUnitPro;
import com.nd.android.u.cloud.business.TreeNodePro;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.ui.adapter.SelectMemberAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.cloud.ui.event.TreeNodeStatusObserverListeren;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

/**
 * HeaderActivity's header buttons arrive in leftBtnHandle and rightBtnHandle; the finish button
 * arrives in onClick.
 */
public class SelectReceiveUserActivity extends HeaderActivity implements View.OnClickListener {
    protected Button mFinishBtn;
    protected ListView listView;
    protected TextView promptText;
    protected LinearLayout promptLayout;
    /**
     * Flat list shown by the adapter, where an expanded node's visible descendants follow it
     * directly, so a clicked row position is also an index into this list.
     */
    protected List<TreeNode> memberList;
    /**
     * Overwritten from the intent on every onStart (null when the extra is absent) and handed back
     * to PersonalMessageActivity when jumpback is set.
     */
    protected String sendmsg = "";
    /**
     * Set to 3 in _onCreate and passed unchanged to buildMemberNode.
     */
    protected int personpermission = 0;
    protected TreeNodeStatusObserverListeren tnObserver;
    protected SelectMemberAdapter selectMemberAdapter;
    /**
     * Refreshed only by showSelectUserName, so onClick sees whatever selection that method last
     * read.
     */
    protected ArrayList<Long> selectList;
    protected boolean jumpback;
    protected EditText mSelectUserNamesEditText;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        // If the base class refuses creation, no layout, views or observer are set up and false is
        // returned.
        boolean onCreate = false;
        if (super._onCreate(savedInstanceState)) {
            onCreate = true;
            // The layout must be set before initComponent, because findViewById finds nothing
            // until then.
            setContentView(R.layout.select_receive_user);
            initComponent();
            initEvent();
            // Each creation registers a fresh observer with the TreeNodePro singleton, but the
            // selection it shares here is a static list.
            tnObserver = new TreeNodeStatusObserverListeren();
            TreeNodePro.getInstance().setTnObserver(tnObserver);
            personpermission = 3;
        }

        return onCreate;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Extras are re-read on each start; onNewIntent's setIntent makes a reused instance pick
        // up the newest ones here.
        initComponentValue();
        Intent intent = getIntent();
        jumpback = intent.getBooleanExtra("jumpback", false);
        sendmsg = intent.getStringExtra("sendmsg");

        // The tree is built only the first time; later starts keep the current list and its expand
        // state.
        if (memberList == null) {
            memberList = new ArrayList<TreeNode>();
            initMemberList();
        }

        // Runs on every start, even while the build task is still running and memberList is empty.
        refresh();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (memberList != null) {
            // Re-syncs node status through TreeNodePro when returning to the screen, then redraws
            // the rows.
            TreeNodePro.getInstance().vailidateTreeNodeStatus(memberList);

            if (selectMemberAdapter != null) {
                selectMemberAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        mSelectUserNamesEditText = (EditText) findViewById(R.id.select_receive_member_text_selected);
        mFinishBtn = (Button) findViewById(R.id.select_receive_member_btn_finish);
        listView = (ListView) findViewById(R.id.select_receive_member_listview);
        promptText = (TextView) findViewById(R.id.select_receive_member_prompt);
        promptLayout = (LinearLayout) findViewById(R.id.select_layout_receive_member_prompt);
        // A cache colour hint of 0 is transparent, and a null divider removes the row separators.
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        setActivityTitle(R.string.select_receive_one);
        // The adapter is only created here; showPrompt attaches it once the list has rows.
        selectMemberAdapter = new SelectMemberAdapter(this);
        rightBtn.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mFinishBtn.setOnClickListener(this);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void leftBtnHandle() {
        // With jumpback set, the message screen is started again carrying the draft text, and this
        // activity is not finished.
        if (jumpback) {
            Intent intent = new Intent();
            intent.setClass(this, PersonalMessageActivity.class);
            intent.putExtra("sendmsg", sendmsg);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    protected void rightBtnHandle() {
        super.rightBtnHandle();
    }

    public void initMemberList() {
        // A second build is not started while one is running; a finished or never-run task is
        // replaced by a new one.
        if (mInitUnitTask == null || mInitUnitTask.getStatus() != AsyncTask.Status.RUNNING) {
            mInitUnitTask = new InitMemberListTask();
            mInitUnitTask.setListener(mInitUnitListTaskListener);
            TaskParams params = new TaskParams();
            mInitUnitTask.execute(params);
        }
    }

    public GenericTask mInitUnitTask;
    public TaskListener mInitUnitListTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // The list is refilled only on OK; clearing and refilling keeps the same memberList
            // object the adapter already holds.
            if (TaskResult.OK == result) {
                if (memberList != null && task instanceof InitMemberListTask) {
                    memberList.clear();
                    memberList.addAll(((InitMemberListTask) task).builtList);
                }
                showPrompt();
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's node list, which setNodeList has set to
            // memberList.
            TreeNode treeNode = selectMemberAdapter.getNodeList().get(position);

            if (treeNode != null) {
                // Types 0, 1, 3 and 4 expand or collapse in place, type 2 toggles its check, and
                // any other type is ignored.
                switch (treeNode.getType()) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                        if (treeNode.isExpanded()) {
                            // Children start at the next row; childExpand true clears only the
                            // clicked node's flag.
                            setCollNode(treeNode, memberList, position + 1, false, true);
                            selectMemberAdapter.setNodeList(memberList);
                            selectMemberAdapter.notifyDataSetChanged();
                            showSelectUserName();
                        } else {
                            setExpand(treeNode, position);
                        }
                        break;
                    case 2:
                        treeNode.toggleChecked();
                        selectMemberAdapter.notifyDataSetChanged();
                        showSelectUserName();
                        break;
                }
            }
        }
    };

    /**
     * Runs only if the node is expanded and getChildreNodeList is non-null; otherwise nothing is
     * removed and the flag stays set. Because the descendants sit right after the node, each child
     * found is at index position, so it is removed there and i steps back. For [A, a1, a1x, a2, B]
     * with a1 expanded, collapsing A removes a1, then the recursive call removes a1x, then a2,
     * leaving [A, B].
     */
    public void setCollNode(TreeNode treeNode, List<TreeNode> nodeList, int position, boolean isExpand,
            boolean childExpand) {
        if ((treeNode != null) && (treeNode.getChildreNodeList() != null) && (nodeList != null) && treeNode.isExpanded()) {
            if (childExpand) {
                treeNode.setExpand(isExpand);
            }

            for (int i = position; i < nodeList.size(); i++) {
                TreeNode childTreeNode = nodeList.get(i);

                if (treeNode == null) {
                    return;
                }

                if (childTreeNode.getParent() != null && childTreeNode.getParent().equals(treeNode)) {
                    nodeList.remove(position);
                    i--;

                    if (childTreeNode.isExpanded() && childTreeNode.getType() != 2) {
                        // childExpand is false, so the child keeps its expanded flag and
                        // addChildNode later restores its subtree.
                        setCollNode(childTreeNode, nodeList, position, false, false);
                    }
                }
            }
        }
    }

    public void setExpand(final TreeNode treeNode, final int position) {
        if (treeNode != null) {
            if (!treeNode.isExpanded()) {
                treeNode.setExpand(true);
                // Descendants go right after the clicked row, including those of children that are
                // still flagged as expanded.
                addChildNode(treeNode, memberList, position + 1);
                selectMemberAdapter.setNodeList(memberList);
                selectMemberAdapter.notifyDataSetChanged();

                // 如果有子节点（单位的子单位或单位下的人员子节点）
                if ((treeNode.getChildreNodeList() != null && treeNode.getChildreNodeList().size() != 0)
                        || (treeNode.getUserchildrenList() != null && treeNode.getUserchildrenList().size() != 0)) {
                    // Scrolls the clicked row to the top of the list so its newly shown children
                    // are visible below it.
                    listView.setSelection(position);
                }
            }
        }
    }

    /**
     * Returns how many descendants were visited, and the recursion uses that number to place
     * deeper rows. For A with children a1 (expanded, holding a1x) and a2, calling it at position 1
     * puts a1 at 1, a1x at 2 and a2 at 3, and returns 3.
     */
    public int addChildNode(TreeNode treeNode, List<TreeNode> nodeList, int position) {
        int count = 0;

        try {
            if (treeNode != null && treeNode.getChildrenTreeNodeList() != null) {
                for (TreeNode childNode : treeNode.getChildrenTreeNodeList()) {
                    // A position equal to the size appends, and a child already in the list is not
                    // added twice; count still grows in both cases so later offsets stay aligned.
                    if (position + count <= nodeList.size() && !nodeList.contains(childNode)) {
                        nodeList.add(position + count, childNode);
                    }

                    count++;

                    if (childNode.isExpanded()) {
                        count += addChildNode(childNode, nodeList, position + count);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Any rows inserted before the exception stay in the list, but the caller is told none
            // were added.
            count = 0;
        }

        return count;
    }

    protected void showPrompt() {
        // The prompt and the list are shown alternately, so exactly one of them is visible.
        if (memberList == null || memberList.size() == 0) {
            promptLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            switch (SysParam.getInstance().getObtainUnitContact()) {
                case 0:// 加载中
                    promptText.setText(R.string.loading);
                    promptLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    break;
                case 1:// 重新获取通讯录数据
                    promptText.setText(Html.fromHtml("<u>" + getResources().getString(R.string.reload_org_contact)
                            + "</u>"));
                    promptText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The state is reset to 0 before calling showPrompt again, so the
                            // redraw shows the loading text; the listener is removed so more taps
                            // do not repeat the request.
                            SysParam.getInstance().setObtainUnitContact(0);
                            SynObtainService.getInstance().obtainService(SynObtainService.OBTAINUNITTYPE, null);
                            promptText.setOnClickListener(null);
                            showPrompt();
                        }
                    });
                    break;
                case 2:// 重新加载
                    promptText.setText(Html.fromHtml("<u>" + getResources().getString(R.string.reload) + "</u>"));
                    promptText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SysParam.getInstance().setObtainUnitContact(0);
                            SynObtainService.getInstance().obtainService(SynObtainService.OBTAINUNITTYPE, null);
                            promptText.setOnClickListener(null);
                            showPrompt();
                        }
                    });
                    break;
                default:
                    break;
            }
        } else {
            selectMemberAdapter.setNodeList(memberList);
            // The adapter is re-attached on every call with rows, not only the first.
            listView.setAdapter(selectMemberAdapter);
            promptLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            selectMemberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handler_CMD_631() {
        // Rebuilds the whole tree; its contents replace memberList when the task reports OK.
        initMemberList();
    }

    @Override
    public void handler_CMD_635() {
        refresh();
    }

    public void refresh() {
        // Brings node status, the rows, the names label and the finish button into line with the
        // current selection.
        TreeNodePro.getInstance().vailidateTreeNodeStatus(memberList);
        selectMemberAdapter.notifyDataSetChanged();
        showSelectUserName();
    }

    /**
     * InitMemberList Task
     */
    public class InitMemberListTask extends GenericTask {
        /**
         * Written only by the background work and read by the listener after OK, so the UI never
         * sees a half-built list.
         */
        private List<TreeNode> builtList = new ArrayList<TreeNode>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only the prompt container is shown here; the prompt text is whatever showPrompt last
            // set.
            promptLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        public TaskResult _doInBackground(TaskParams... params) {
            // The tree is built into builtList off the UI thread; memberList is refilled from it on
            // the UI thread and handed to the adapter by showPrompt once the task reports OK.
            SelectUnitPro.getInstance().buildMemberNode(builtList, GlobalVariable.getInstance().getUid(),
                    personpermission);
            return TaskResult.OK;
        }
    }

    @Override
    public void onDestroy() {
        // A running build is cancelled so it stops building the member tree after the activity is gone.
        if (mInitUnitTask != null && (mInitUnitTask.getStatus() == AsyncTask.Status.RUNNING)) {
            mInitUnitTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Reused for every names label; it is emptied at the start of each showSelectUserName run.
     */
    StringBuffer strBuf = new StringBuffer();

    public void showSelectUserName() {

        // This field now points to the shared static list itself, so later changes to it are seen
        // here.
        selectList = TreeNodeStatusObserverListeren.selectedList;
        int noActivation = 0;
        if (selectList == null || selectList.size() == 0) {// 没有选择用户
            mFinishBtn.setText(String.format(getResources().getString(R.string.finish_num), 0));
            mSelectUserNamesEditText.setText("");
            mFinishBtn.setEnabled(false);
            return;
        }

        // 是否选中自己
        boolean selectSelf = false;
        // 当只选择本人时，如果点击完成按钮不起效果
        if (selectList.contains(GlobalVariable.getInstance().getUid())) {
            selectSelf = true;
            // 当只选择自己时
            if (selectList.size() == 1) {
                mFinishBtn.setText(String.format(getResources().getString(R.string.finish_num), 0));
                mSelectUserNamesEditText.setText("");
                mFinishBtn.setEnabled(false);
                return;
            }
        }
        // 获取选中人员的名字与个数
        if (strBuf.length() > 0) {
            strBuf.delete(0, strBuf.length());
        }

        int count = 0;
        // 去掉自已
        for (Long fid : selectList) {
            if (fid.longValue() != GlobalVariable.getInstance().getUid().longValue()) {
                // 过滤掉未激活用户
                OapUser oapUser = UserCacheManager.getInstance().getUser(fid);
                if (oapUser != null && oapUser.getIsactive() == 1) {
                    if (count == 0) {
                        strBuf.append(oapUser.getUserName());
                    } else {
                        strBuf.append("," + oapUser.getUserName());
                    }
                    count++;
                } else {
                    noActivation++;
                }

            }
        }
        // The label lists only cached users whose isactive is 1, joined by commas, with the
        // current user left out.
        mSelectUserNamesEditText.setText(strBuf.toString());
        if (selectSelf) {
            // The count comes from the list size minus the current user and the skipped users. For
            // [self, u1 active, u2 not cached] that is 3 - 1 - 1 = 1, so the button shows 1 and is
            // enabled.
            count = selectList.size() - 1 - noActivation;
            mFinishBtn.setText(String.format(getResources().getString(R.string.finish_num), count));
        } else {
            count = selectList.size() - noActivation;
            mFinishBtn.setText(String.format(getResources().getString(R.string.finish_num), count));
        }
        // With no remaining recipient the button stays disabled, which also keeps onClick from
        // running.
        if (count == 0) {
            mFinishBtn.setEnabled(false);
        } else {
            mFinishBtn.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_receive_member_btn_finish: {
                if (null != selectList && selectList.size() != 0) {
                    // Counts the entries to exclude: the current user, plus each entry whose user
                    // is uncached or has isactive other than 1.
                    int count = 0;

                    if (selectList.contains(GlobalVariable.getInstance().getUid())) {
                        count++;
                    }

                    for (int i = 0; i < selectList.size(); i++) {
                        long fid = selectList.get(i);
                        OapUser oapUser = UserCacheManager.getInstance().getUser(fid);
                        // 过滤掉未激活用户
                        if (oapUser == null || oapUser.getIsactive() != 1) {
                            count++;
                        }
                    }
                    // 当只有一个真实的人时
                    if (selectList.size() - count == 1) {
                        // 过滤掉未激活的人员
                        for (int i = 0; i < selectList.size(); i++) {
                            long fid = selectList.get(i);
                            OapUser oapUser = UserCacheManager.getInstance().getUser(fid);
                            // 过滤掉未激活用户与本人
                            if ((oapUser == null) || (oapUser.getIsactive() != 1)
                                    || (fid == GlobalVariable.getInstance().getUid())) {
                                continue;
                            }
                            // With exactly one real recipient, a one-to-one conversation opens
                            // with the first entry that is neither self nor an uncached user nor a
                            // user whose isactive is not 1.
                            NdChatCommplatform.openConversationByUser(fid, this);
                            break;
                        }
                    } else {
                        // Any result other than one, such as two active users with count 0, goes
                        // to the multi-user chat screen.
                        goTo(SendMoreUserChatActivity.class);
                    }
                }

                break;
            }
        }
    }
}
