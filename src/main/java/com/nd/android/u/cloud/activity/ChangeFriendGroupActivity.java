/*
 * Lets the user move one friend, given by the "fid" and current "fgid" extras of the launching
 * intent, into another friend group, and create new groups from the same screen. Group data is
 * copied from the shared GlobalVariable cache into a local list that the adapter shows. Tapping a
 * row asks for confirmation and then runs ChangeGroupTask off the UI thread, while the add button
 * validates a name and runs AddGroupTask. Both tasks share one progress dialog, which onBegin
 * opens in onPreExecute and which onPostExecute or onDestroy closes. A successful move updates the
 * cache and returns to MainFrameActivty; a successful add rebuilds the list from the cache and
 * scrolls down.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.adapter.ChanagerFriendGroupAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.cloud.ui.dialog.MyGroupDialog;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ChangeFriendGroupActivity extends HeaderActivity implements View.OnClickListener {

    private final String TAG  = "ChangeFriendGroupActivity";
    private ListView     friendGroupListView = null;
    private List<OapFriendGroup>       groupList;
    private ChanagerFriendGroupAdapter adapter;
    private Button             addGroupBtn;

    /**
     * Held so doChangeGroup can refuse to start a second move while one is running, and so
     * onDestroy can cancel it.
     */
    private GenericTask   mchangeGroupTask;
    /**
     * Single progress dialog shared by both tasks; each onBegin call replaces the reference with a
     * newly shown dialog.
     */
    private ProgressDialog m_dialog;

    /**
     * Friend being moved, read from the "fid" extra; used for the user lookup, the server request
     * and the cache update.
     */
    private long              fid;
    /**
     * Group the friend is in on entry, read from the "fgid" extra; given to the adapter and
     * compared with newFgid to detect a move into the same group.
     */
    private int               oldFgid;
    /**
     * Target group id, set when a row is tapped and read later by the confirm button,
     * ChangeGroupTask and the cache update.
     */
    private int           newFgid;
    private GenericTask       addgroupTask;
    private OapUser           user;
    /**
     * Trimmed name from the add-group dialog; it must be set before doAddGroup because
     * AddGroupTask reads it on its background thread.
     */
    private String        newTitle;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        // Setup runs only when the base class accepts creation; otherwise false passes that
        // refusal on.
        if (super._onCreate(savedInstanceState)) {
            setContentView(R.layout.change_friend_group);
            // 根据fid获取该好友信息，用于后面的提示
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // The launching intent is expected to carry a "fid" long and an "fgid" int in its
            // extras.
            fid = bundle.getLong("fid");
            oldFgid = bundle.getInt("fgid");
            // The cached user supplies the friend name shown in the confirmation message.
            user = UserCacheManager.getInstance().getUser(fid);
            // Views must be looked up before initEvent attaches listeners to them.
            initCommpent();
            initEvent();
            return true;
        }
        return false;
    }

    @Override
    protected void initComponentValue() {
        // 设置自定义标题
        super.initComponentValue();
        setActivityTitle(R.string.change_friend_group);
        // The header's right button has no role on this screen, so it is hidden.
        rightBtn.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        addGroupBtn.setOnClickListener(this);
        // 监听事件
        registerOnClickListener(friendGroupListView);
    }

    @Override
    protected void onDestroy() {
        // A running move is cancelled, and the dialog is dismissed, so neither outlives the
        // destroyed activity's window.
        if (mchangeGroupTask != null && mchangeGroupTask.getStatus() == AsyncTask.Status.RUNNING) {
            mchangeGroupTask.cancel(true);
        }
        if (m_dialog != null) {
            m_dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 从缓存获取分组数据
        doGetFriendGroup();
        initComponentValue();
    }

    // 初始化控件
    protected void initCommpent() {
        super.initComponent();
        friendGroupListView = (ListView) findViewById(R.id.change_friend_group_list);
        groupList = new ArrayList<OapFriendGroup>();
        // A transparent cache hint lets the list background show through while scrolling.
        friendGroupListView.setCacheColorHint(0);
        friendGroupListView.setDivider(null);
        // 增加分组
        addGroupBtn = (Button) findViewById(R.id.change_friend_group_btn_addgroup);
    }

    // 从缓存中获取分组列表数据
    private void doGetFriendGroup() {
        // Groups are copied into a new list, so removing entries below leaves the cached list
        // untouched.
        groupList = new ArrayList<OapFriendGroup>();
        // With no cached groups the list stays empty and the adapter still gets set up.
        if (GlobalVariable.getInstance().getFriendGroups() != null) {
            groupList.addAll(GlobalVariable.getInstance().getFriendGroupList());
            // 去除fgid为-2的分组
            for (OapFriendGroup group : groupList) {
                if (group.getFgid() == -2) {
                    groupList.remove(group);
                    break;
                }
            }
        }
        // The adapter is created once; later calls only hand it the new list.
        if (adapter == null) {
            adapter = new ChanagerFriendGroupAdapter(this, groupList, oldFgid);
            friendGroupListView.setAdapter(adapter);
        } else {
            adapter.setGroupList(groupList);
        }
        adapter.notifyDataSetChanged();
    }

    // 点击列表项触发的方法
    protected void registerOnClickListener(ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the adapter's current list, so the tapped group becomes
                // the move target.
                final OapFriendGroup friendgroup = (OapFriendGroup) adapter.getItem(position);
                newFgid = friendgroup.getFgid();

                // 设置dialog提示
                AlertDialog.Builder builder = new AlertDialog.Builder(ChangeFriendGroupActivity.this);
                // 标题
                builder.setTitle(R.string.change_friend_group_1);
                // 信息
                String mes = String.format(getResources().getString(R.string.confirm_move_friend_to),
                        user.getUserName(), friendgroup.getName());

                builder.setMessage(mes);
                // 按钮
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(getResources().getString(com.nd.teamfile.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same group: a toast is shown and no request is sent. If the user is no
                        // longer in the cache, this branch falls through to doChangeGroup.
                        if ((oldFgid == newFgid)) {
                            // 好友已在该分组内
                            OapUser user = UserCacheManager.getInstance().getUser(fid);
                            if (user != null) {
                                ToastUtils.display(ChangeFriendGroupActivity.this, String.format(getResources().getString(
                                        R.string.friend_exist_group_already), user.getUserName(), friendgroup.getName()));
                                dialog.dismiss();
                                return;
                            }
                        }
                        doChangeGroup();
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            }
        });

    }

    /********************************************************************************************/
    /********************************* 移动好友分组 *************************************/
    /********************************************************************************************/

    private void doChangeGroup(){
        // A new task starts only when no move is running, so repeated confirms during a request
        // are ignored.
        if(mchangeGroupTask == null || mchangeGroupTask.getStatus() != GenericTask.Status.RUNNING){
            mchangeGroupTask = new ChangeGroupTask();
            mchangeGroupTask.setListener(mChangeGroupTaskListener);
            TaskParams params = new TaskParams();
            mchangeGroupTask.execute(params);
        }
    }

    private class ChangeGroupTask extends GenericTask {
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                // Any JSON or HTTP failure turns into FAILED, which the listener shows as the
                // modify-fail toast.
                OapComFactory.getInstance().getOapFriendGroupcom().friendmodi(fid, newFgid, null);
            } catch (JSONException e) {
                e.printStackTrace();
                return TaskResult.FAILED;
            } catch (HttpException e) {
                e.printStackTrace();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }

    private TaskListener mChangeGroupTaskListener = new TaskAdapter() {
        @Override
        public void onPreExecute(GenericTask task) {
            onBegin(getResources().getString(R.string.modify_friend_group),
                    getResources().getString(R.string.modifing_friend_group));
        }
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // 取消dialog
            if (m_dialog != null) {
                m_dialog.dismiss();
            }
            if (result == TaskResult.OK) {
                ToastUtils.display(ChangeFriendGroupActivity.this, R.string.modify_friend_group_success);
                // The cache changes only after the server reports success; then the main frame
                // opens and this activity finishes so it is gone from the back stack.
                GlobalVariable.getInstance().getFriendGroups().moveFriend(oldFgid, newFgid, fid);
                Intent intent = new Intent(ChangeFriendGroupActivity.this, MainFrameActivty.class);
                startActivity(intent);
                finish();
            } else {
                ToastUtils.display(ChangeFriendGroupActivity.this, R.string.modify_fail);
            }
        }
    };

    /********************************************************************************************/
    /********************************* 添加分组 *************************************/
    /********************************************************************************************/


    protected void onBegin(String title, String content) {
        // Indeterminate dialog; keeping the returned instance lets onPostExecute and onDestroy
        // dismiss it.
        m_dialog = ProgressDialog.show(ChangeFriendGroupActivity.this, title, content, true);
    }


    // 添加分组
    private void doAddGroup() {
        // The 20-group limit is counted from the cache, for example with 20 groups cached the
        // toast shows and no request is made; with no cache the check is skipped.
        if (GlobalVariable.getInstance().getFriendGroups() != null
                && GlobalVariable.getInstance().getFriendGroups().getFriendGroupList().size() >= 20) {
            ToastUtils.display(this, R.string.group_max);
        } else if (addgroupTask == null || addgroupTask.getStatus() != AsyncTask.Status.RUNNING) {
            addgroupTask = new AddGroupTask();
            addgroupTask.setListener(mAddTaskListener);
            TaskParams params = new TaskParams();
            addgroupTask.execute(params);
        }
    }


    private TaskListener mAddTaskListener = new TaskAdapter() {
        @Override
        public void onPreExecute(GenericTask task) {
            onBegin(getResources().getString(R.string.add_group),
                    getResources().getString(R.string.please_wait));
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (m_dialog != null) {
                m_dialog.dismiss();
            }
            if (result == TaskResult.OK) {
                ToastUtils.display(ChangeFriendGroupActivity.this, R.string.add_group_success);
                // Rebuilds the list from the cache, which AddGroupTask has already extended with
                // the new group.
                doGetFriendGroup();
                // 滚动到底部
                friendGroupListView.setSelection(adapter.getCount());
            } else {
                // The message holds an HTTP status code only when AddGroupTask caught an
                // HttpException; 409 is reported as the group limit, other failures as a generic
                // add failure.
                if (task.getMessage().equals("409")) {
                    ToastUtils.display(ChangeFriendGroupActivity.this, R.string.group_max);
                } else {
                    ToastUtils.display(ChangeFriendGroupActivity.this, R.string.add_group_fail);
                }
            }
        }
    };

    // 正在添加分组
    class AddGroupTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            int addGid;
            try {
                // The server returns the id of the newly created group.
                addGid = OapRequestProcessImpl.getInstance().addFriendGroupreturncode(newTitle);
            } catch (JSONException e) {
                return TaskResult.FAILED;
            } catch (HttpException e) {
                message = String.valueOf(e.getStatusCode());
                return TaskResult.FAILED;
            }
            // A local group is built from the returned id, the entered name and the current user's
            // uid so it can be shown without reloading from the server.
            final OapFriendGroup group = new OapFriendGroup();
            group.setFgid(addGid);
            group.setName(newTitle);
            group.setUid(GlobalVariable.getInstance().getUid());
            // This code runs on the background thread, so the adapter's list is changed and
            // redrawn on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    adapter.getGroupList().add(group);
                    adapter.notifyDataSetChanged();
                }
            });
            // The shared cache gets the group directly from the background thread, before the task
            // reports OK.
            GlobalVariable.getInstance().getFriendGroups().addFriendGroup(group);
            return TaskResult.OK;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_friend_group_btn_addgroup: {
                // MyGroupDialog is subclassed inline so that setListener can attach the cancel and
                // confirm buttons.
                MyGroupDialog dialog = new MyGroupDialog(ChangeFriendGroupActivity.this, 0, 0,
                        getResources().getString(R.string.add_group), "") {
                    @Override
                    public void setListener() {
                        setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        setPositiveButton(getResources().getString(com.nd.teamfile.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The text comes from the dialog's edit field and is
                                        // trimmed, so "  Work  " becomes "Work", four characters
                                        // long.
                                        newTitle = edit.getText().toString();
                                        if (newTitle != null)
                                            newTitle = newTitle.trim();
                                        // Validation runs in order: empty after trimming, longer
                                        // than 20 characters, then a title already in the cache;
                                        // doAddGroup runs only if all three pass and then applies
                                        // the group-count limit.
                                        if (newTitle == null || newTitle.length() == 0) {
                                            ToastUtils.display(ChangeFriendGroupActivity.this,
                                                    R.string.group_name_not_null);
                                        } else {
                                            if (newTitle.length() > 20) {
                                                ToastUtils.display(ChangeFriendGroupActivity.this, R.string.group_name_max);
                                            } else if (GlobalVariable.getInstance().getFriendGroups().containsGroupTitle(newTitle)) {
                                                ToastUtils.display(ChangeFriendGroupActivity.this,
                                                        R.string.group_name_exist);
                                            } else {
                                                doAddGroup();
                                            }
                                        }
                                    }
                                });
                    }
                };
                dialog.create();
                dialog.show();
            }
                break;

        }

    }
}
