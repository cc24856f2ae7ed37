/*
 * The concrete contact-tree fragment, with the selection mode set through its constructor. onStart
 * shows the prompt, builds the mode-aware adapter and starts the initial load when the shared list
 * is empty. onResume rebinds the tree, and onDestroy closes the dialog and cancels running tasks.
 * handler_CMD_39 recounts and re-sorts refreshNode's online users.
 */
package com.nd.android.u.cloud.activity.sliding.fragment;

import android.os.AsyncTask;

import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.business.TreeNodePro;
import com.nd.android.u.cloud.cache.TreeNodeCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;

public class ContactFragment extends ContactBaseFragment {

    protected static final String TAG = "ContactFragment";

    public ContactFragment() {

    }

    /**
     * @param selectModule 0 表示正常模式；1表示从选择人进入模式
     */
    public ContactFragment(int selectModule) {
        // When the system recreates a fragment it uses the no-argument constructor, so
        // selectModule is then 0.
        this.selectModule = selectModule;
    }

    @Override
    public void onStart() {
        super.onStart();
        // showPromptLayout can already start initNodes here; the later initNodes call is ignored
        // while that task runs.
        showPromptLayout();
        initComponentValue();
        if (GlobalVariable.getInstance().getNodeList() == null
                || GlobalVariable.getInstance().getNodeList().size() == 0) {
            initNodes();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUnitTreeAdapter();
    }

    @Override
    public void onDestroy() {
        // After cleaning up, super.onDestroy also cancels a running member task.
        if (m_dialog != null) {
            m_dialog.dismiss();
        }
        if (loadUnitNodeTask != null
                && loadUnitNodeTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadUnitNodeTask.cancel(true);
        }
        if (mGetChildTask != null
                && mGetChildTask.getStatus() == AsyncTask.Status.RUNNING) {
            // 联系人树加载子结点线程被销毁处理
            mGetChildTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * 刷新联系人列表
     */
    public void refresh() {
        treeAdapter.setNodeList(GlobalVariable.getInstance().getNodeList());
        treeAdapter.notifyDataSetChanged();
    }

    /**
     * 在线状态等
     */
    public void handler_CMD_MyStatus() {
        treeAdapter.notifyDataSetChanged();
        showPromptLayout();
    }


    public void handler_CMD_39() {
        // 判断是否组织机构树已经初始化完成了
        if (!GlobalVariable.getInstance().isResetInitUnit()) {
            if (refreshNode != null) { // 更新单元树
                TreeNode treeNode = TreeNodeCacheManager.getInstance().getTreeNode(refreshNode);
                if (treeNode != null) {
                    // 重新计算结点在线人数
                    treeNode.reSetCountOnLineUser();

                    if (treeNode.getCountOnLineUser() != 0) {
                        // 排序子结点
                        TreeNodePro.getInstance().sortChildTreeNode(treeNode);

                        TreeNodePro.getInstance().resetLoaderNode(treeNode, GlobalVariable.getInstance().getNodeList());
                    }
                }
            }
            // 刷新数据
            treeAdapter.refresh(GlobalVariable.getInstance().getNodeList());
        }
    }

}
