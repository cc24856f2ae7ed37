/*
 * Shows the groups held in the shared GlobalVariable list as an expandable list and keeps that
 * view in step with later changes to the list. refreshGroupAdapter is the common update path. It
 * runs when the view is created, on every start, when the sync service posts to synHandler, and
 * when the long-press dialog posts to handler. Tapping a child row opens a chat for that group,
 * and long-pressing one opens a function dialog for it. The pop-up menu can create or search
 * groups, or start a background task that reloads the groups from the server and then pushes the
 * result into the adapter.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.nd.android.u.chat.data.GroupVariable;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.activity.CreateGroupActivity;
import com.nd.android.u.cloud.activity.SearchGroupActivity;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.cloud.business.SynOapGroupPro;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.adapter.GroupAdapter;
import com.nd.android.u.cloud.ui.dialog.GroupFunctionAlertDialog;
import com.nd.android.u.cloud.ui.dialog.SysExitDialog;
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

import java.util.List;

public class GroupListFragment extends Fragment {
    public View view;
    protected ExpandableListView groupListView;
    protected List<OapGroups> oapGroupsList;
    /**
     * Stays null until the first refreshGroupAdapter call, which uses that null to decide whether
     * to build and bind a new adapter.
     */
    protected GroupAdapter groupAdpater;
    protected AlertDialog groupFunDialog;
    protected GenericTask mRefreshGroupListTask;
    /**
     * Set by onBegin when a refresh task starts and dismissed when that task finishes.
     */
    private ProgressDialog m_dialog;
    private PopGridViewMenu popGridViewMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.groups_list, container, false);

        groupListView = (ExpandableListView) view.findViewById(R.id.grouplist_list_group);
        // A cache color hint of 0 is fully transparent, so the list draws no solid background
        // while scrolling.
        groupListView.setCacheColorHint(0);
        groupListView.setDivider(null);
        groupListView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_ic_folder));
        // Listeners are attached before the adapter is set; the handlers only read the adapter
        // when an event fires.
        initEvent();

        List<MenuItem> menuitemList = MenuItemhelper.getInstance().getMenuItemList(// 得到弹出菜单需要显示的列表
                R.raw.main_grouplist_menu_receive);
        popGridViewMenu = new PopGridViewMenu(getActivity(), menuitemList);// 弹出框
        popGridViewMenu.setPopMenuEventListener(onMenuItemClickListener);// 事件监听

        // refreshGroupAdapter needs groupListView, so it can only run after the findViewById
        // above.
        refreshGroupAdapter();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        initComponentValue();
    }

    protected void initComponentValue() {
        refreshGroupAdapter();
        // Whatever the message, synHandler only re-reads the shared list, so any answer from the
        // service redraws the groups.
        SynObtainService.getInstance().obtainService(SynObtainService.OBTAINGROUPTYPE, synHandler);
    }

    public void refresh() {
        refreshGroupAdapter();
    }

    /**
     * The first call creates the adapter, gives it the shared list and binds it to the view; later
     * calls only hand the current shared list to the existing adapter. Both paths send the group
     * login command and then notify the adapter.
     */
    public void refreshGroupAdapter() {
        // 初始化adapter策略
        if (groupAdpater == null) {
            // Assigned only on the first call, so this field keeps the list reference from that
            // time.
            this.oapGroupsList = GlobalVariable.getInstance().getOapGroupsList();
            this.groupAdpater = new GroupAdapter(this.getActivity());
            this.groupAdpater.setOapGroups(GlobalVariable.getInstance().getOapGroupsList());
            this.groupListView.setAdapter(groupAdpater);
        } else {
            this.groupAdpater.setOapGroups(GlobalVariable.getInstance().getOapGroupsList());
        }
        ImsSendGroupCommand.getInstance().groupsLogin();
        this.groupAdpater.notifyDataSetChanged();
    }

    protected void initEvent() {
        this.groupListView.setOnItemLongClickListener(this.longClickListener);
        groupListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView elv, View s, int groupPosition, int childPosition,
                    long id) {
                // A position with no child is still reported as handled, because the method
                // returns true either way.
                if (groupAdpater.getChild(groupPosition, childPosition) != null) {
                    OapGroup group = (OapGroup) groupAdpater.getChild(groupPosition, childPosition);
                    goToActivity(ChatActivity.class, group);
                }
                return true;
            }
        });
    }

    /**
     * The no-argument Handler is tied to the looper of the thread that constructs the fragment, so
     * its refresh runs on that thread.
     */
    protected Handler synHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshGroupAdapter();
        }
    };
    /**
     * Passed to GroupFunctionAlertDialog; any message it gets closes that dialog and redraws the
     * list.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (groupFunDialog != null) {
                groupFunDialog.dismiss();
            }
            refreshGroupAdapter();
        }
    };
    /** 长按菜单响应函数 */
    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
            int type;
            // Rows without a type tag under this id are consumed with no action.
            if (itemView.getTag(R.id.grouplist_list_group) == null) {
                return true;
            }
            type = ((Integer) itemView.getTag(R.id.grouplist_list_group)).intValue();
            // For type 0, the group and child positions come from the row's tags stored under two
            // other ids; rows of any other type return false, which leaves the long click
            // unconsumed.
            if (type == 0) {// 列表长按事件
                int groupPosition = ((Integer) itemView.getTag(R.id.grouplist_groups_item_count)).intValue();
                int childPosition = ((Integer) itemView.getTag(R.id.grouplist_groups_item_name)).intValue();
                OapGroup group = (OapGroup) groupAdpater.getChild(groupPosition, childPosition);
                AlertDialog.Builder alertDialog = new GroupFunctionAlertDialog(getActivity(), group, handler);
                // Kept in a field so that handler and onDestroy can dismiss it later.
                groupFunDialog = alertDialog.create();
                groupFunDialog.show();
                return true;
            }
            return false;
        }
    };

    /**
     * Runs off the main thread. It reloads the group list for the current uid and then rebuilds
     * all groups, in that order. An HttpException from either call ends the task with FAILED.
     */
    public class DoRefreshFrinedListTask extends GenericTask {

        @Override
        public TaskResult _doInBackground(TaskParams... params) {

            try {
                SynOapGroupPro.getInstance().initGroupList(GlobalVariable.getInstance().getUid());
                GlobalVariable.getInstance().initAllGroups();
            } catch (HttpException e) {
                e.printStackTrace();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }

    }

    /**
     * Brackets a refresh task: a progress dialog opens before the task runs and closes when it
     * ends, whatever the result.
     */
    public TaskListener myDoGetUserInfoTaskListener = new TaskAdapter() {

        @Override
        public void onPreExecute(GenericTask task) {
            onBegin(getResources().getString(R.string.reflashlist),
                    getResources().getString(R.string.waiting_for_refresh));
            super.onPreExecute(task);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (m_dialog != null)
                m_dialog.dismiss();
            if (TaskResult.OK == result) {
                // After a successful reload the adapter gets the new shared list, cached group
                // keys are cleared, and the group login command is sent again.
                groupAdpater.setOapGroups(GlobalVariable.getInstance().getOapGroupsList());
                groupAdpater.refresh();
                GroupVariable.clearGroupKeys();
                ImsSendGroupCommand.getInstance().groupsLogin();
            } else if (getActivity() != null) {
                // A page already removed has no activity, nor resources to read the message from.
                ToastUtils.displayTimeLong(GroupListFragment.this.getActivity(), getResources().getString(
                        R.string.refresh_listview_fail));
            }

        }

    };

    /**
     * The group type decides which extras the target activity gets. Type 0 sends gid, type 1 sends
     * the gid under deptid, type 2 sends classid and classType with no gid, and type 3 sends
     * grouptype 3 plus gid. Any other type starts the activity with an empty bundle.
     */
    public void goToActivity(Class cls, OapGroup group) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        Bundle bundle = new Bundle();
        switch (group.getGroupType()) {
        case 0:
            bundle.putLong("gid", group.getGid());
            break;
        case 1:
            bundle.putLong("deptid", group.getGid());
            break;
        case 2:
            bundle.putInt("classid", group.getClassid());
            bundle.putInt("classType", group.getClassType());
            break;
        case 3:
            bundle.putInt("grouptype", 3);
            bundle.putLong("gid", group.getGid());
            break;
        default:
            break;
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 菜单选择事件
     */
    private AdapterView.OnItemClickListener onMenuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Positions follow the order of the items read from R.raw.main_grouplist_menu_receive.
            switch (position) {
            case 0: // 创建群
                startActivity(new Intent(getActivity(), CreateGroupActivity.class));
                break;
            case 1: // 搜索群
                startActivity(new Intent(getActivity(), SearchGroupActivity.class));
                break;
            case 2: // 刷新
                refreshGroupList();
                break;
            default:
                break;
            }
            // Called after every choice, including positions not handled above.
            popGridViewMenu.showMenuWindow();
        }
    };

    /**
     * 当点击菜单键，显示群界面菜单
     */
    public void onKeyDown() {
        // This is not a framework override, so the host has to call it when the menu key is
        // pressed.
        popGridViewMenu.showMenuWindow();
    }

    /**
     * Builds a SysExitDialog and shows it at once.
     */
    protected void eixtSys() {
        AlertDialog dialog = new SysExitDialog(getActivity()).create();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // Closes the long-press dialog if it is still on screen, so it does not outlive the
        // fragment.
        if (groupFunDialog != null && groupFunDialog.isShowing()) {
            groupFunDialog.dismiss();
            groupFunDialog = null;
        }

        super.onDestroy();
    }

    public void refreshGroupList() {
        // A refresh asked for while a previous task is still RUNNING is ignored. Otherwise a new
        // task instance is made, because an AsyncTask can execute only once.
        if (mRefreshGroupListTask == null || mRefreshGroupListTask.getStatus() != AsyncTask.Status.RUNNING) {
            mRefreshGroupListTask = new DoRefreshFrinedListTask();
            mRefreshGroupListTask.setListener(myDoGetUserInfoTaskListener);
            TaskParams params = new TaskParams();
            mRefreshGroupListTask.execute(params);
        }
    }

    protected void onBegin(String title, String msg) {
        // The final true makes the progress indeterminate; setCancelable lets the user close it
        // with back before the task ends.
        m_dialog = ProgressDialog.show(getActivity(), title, msg, true);
        m_dialog.setCancelable(true);
        m_dialog.show();
    }
}
