/*
 * Shows one club's manager and members and offers actions that depend on the current user's role.
 * onCreate takes the group id from the "SocietiesInfo" extra, finds the views, attaches listeners
 * and starts GetClubMember; when it finishes, its listener redraws the header for ROLE and refills
 * the adapter. The fields manager, members, ROLE and isEdit are shared by the load task, the
 * adapter's handler, the dialogs and onActivityResult. Edit mode, switched by doEditMember and
 * doFinish, lets the adapter post Msg_DelMember to handler, which runs DelClubMember. Add and
 * transfer open other screens with startActivityForResult and are applied in onActivityResult
 * under ADDMEMBER or TRANSFER.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.helper.ImageUtil;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.ui.adapter.ClubMemberAdpater;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.sdk.NdSocietiesSdk;
import com.nd.weibo.buss.type.MemberInfo;
import com.nd.weibo.buss.type.SocietiesInfo;

import java.util.ArrayList;

/**
 * 青果专区活动页面-[管理][成员]列表
 */
public class ClubManageActivity extends Activity implements View.OnClickListener {

    /**
     * Values for Message.what; handler reads only Msg_DelMember, so any message whose what is 1
     * starts a delete.
     */
    public static class MessageType {
        // 删除成员
        public final static int Msg_DelMember = 1;
        // 确认转让
        public final static int Msg_Transfer_Confirm = 1;
        // 选中转让
        public final static int Msg_Transfer_Select = 0;
    }

    /**
     * Values held in ROLE; updateHeaderRightByRole picks which header controls and title to show
     * from them.
     */
    public static class UserRole {
        // 管理者
        public static final int MANAGE = 1;
        // 成员
        public static final int MEMBER = 0;
        // 其他
        public static final int OTHERS = -1;
    }

    /**
     * 添加俱乐部成员
     */
    public static final int ADDMEMBER = 0x1001;

    /**
     * 俱乐部成员转让
     */
    public static final int TRANSFER = 0x1000;

    /**
     * Views are looked up in initComponent and must exist before initEvent attaches listeners to
     * them.
     */
    private View ivBack;
    private View ivAddMember;
    private View ivEdit;
    private View ivExitClub;
    private View tvTransfer;
    private View llManage;
    private TextView tvFinish;
    private ListView lvClubMember;
    private TextView tvTitle;
    private TextView tvManagerName;
    private NdSocietiesSdk societiesSdk;
    /**
     * Stays 0 when the intent has no SocietiesInfo extra; QuitClub passes it to quitSocieties.
     */
    private long mGroupId; // 俱乐部的groupid
    /**
     * Stays OTHERS until a load sets it. updateHeaderRightByRole switches on it.
     */
    private int ROLE = UserRole.OTHERS; // 用户在某一俱乐部中的角色，0是成员，1是管理者，-1是不知道
    /**
     * Set by GetClubMember and replaced after a transfer; updateHeaderRightByRole reads its
     * nickname, so it must be set before the header is drawn.
     */
    private MemberInfo manager;
    /**
     * Handed to the adapter and to TransferClubActivity, and changed in place by transfer results
     * and by DelClubMember.
     */
    private ArrayList<MemberInfo> members;
    private ClubMemberAdpater mClubAdapter;
    /**
     * True from doEditMember until doFinish or a header refresh; while true, toProfile ignores
     * taps.
     */
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.club_manage);
        // When the extra is missing, mGroupId keeps its default of 0.
        SocietiesInfo info = (SocietiesInfo) getIntent().getSerializableExtra("SocietiesInfo");
        if (info != null) {
            mGroupId = info.suid;
        }
        // The order matters: views first, then listeners on them, then the load whose callback
        // writes to those views.
        initComponent();
        initEvent();
        initComponentValue();
    }

    protected void initComponent() {
        ivBack = findViewById(R.id.ivBack);
        ivAddMember = findViewById(R.id.ivAddMember);
        ivEdit = findViewById(R.id.ivEdit);
        ivExitClub = findViewById(R.id.ivExit);
        llManage = findViewById(R.id.llManage);
        tvTransfer = findViewById(R.id.tvTransfer);
        tvTitle = (TextView) findViewById(com.nd.weibo.R.id.tvTitle);
        lvClubMember = (ListView) findViewById(R.id.lvCubMember);
        tvManagerName = (TextView) findViewById(R.id.tvName);
        tvFinish = (TextView) findViewById(R.id.tvFinish);
    }

    protected void initEvent() {
        ivBack.setOnClickListener(this);
        ivAddMember.setOnClickListener(this);
        ivEdit.setOnClickListener(this);
        ivExitClub.setOnClickListener(this);
        tvTransfer.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        lvClubMember.setOnItemClickListener(seeDetail);
        findViewById(R.id.layoutManage).setOnClickListener(this);
    }

    protected void initComponentValue() {
        // The adapter gets handler so it can post Msg_DelMember with the chosen MemberInfo in
        // msg.obj.
        mClubAdapter = new ClubMemberAdpater(this, 0, handler);
        lvClubMember.setAdapter(mClubAdapter);

        loadClubMembersData();
    }

    private GenericTask getClubMember;

    /**
     * 加载获取俱乐部成员数据
     */
    private void loadClubMembersData() {
        // A new task is made only when none exists or the last one is no longer RUNNING; a call
        // during a running load is dropped.
        if (getClubMember == null || AsyncTask.Status.RUNNING != getClubMember.getStatus()) {
            getClubMember = new GetClubMember();
            getClubMember.setListener(getClubMemberListener);
            TaskParams params = new TaskParams();
            getClubMember.execute(params);
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageType.Msg_DelMember:
                    // msg.obj must be a MemberInfo; DelClubMember shows a progress dialog with
                    // R.string.wait while it runs.
                    DelClubMember del = new DelClubMember(ClubManageActivity.this, R.string.wait, (MemberInfo) msg.obj);
                    del.execute();
                    break;
            }
        }
    };

    private TaskListener getClubMemberListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // The header goes first because it also leaves edit mode before the list is refilled.
            updateHeaderRightByRole();
            updateListView();
        }
    };

    private void doAddMember() {
        SelectedMemberQueue.getInstance().init();
        Intent it = new Intent(OapApplication.getContext(), SelectUserActivity.class);
        Bundle bundle = new Bundle();
        // This flag opens the picker for adding club members; its result comes back under
        // ADDMEMBER.
        bundle.putBoolean("isAddClubMember", true);
        it.putExtras(bundle);
        SelectedMemberQueue.getInstance().init();
        startActivityForResult(it, ADDMEMBER);
    }

    private AdapterView.OnItemClickListener seeDetail = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // The row's member comes from the view tag tag_second, not from the position, so every
            // row view needs that tag.
            MemberInfo info = (MemberInfo) arg1.getTag(R.id.tag_second);
            toProfile(info);
        }
    };

    /**
     * 点击item进入个人详情界面
     *
     * @param info
     */
    private void toProfile(MemberInfo info) {
        // Also used for the manager header, so in edit mode neither rows nor the header open a
        // profile.
        if (!isEdit) {
            PubFunction.toTweetProfileActivity(ClubManageActivity.this, info.getuid());
        }
    }


    /**
     * Entering edit mode shows Transfer and Finish, hides the manage bar and redraws the rows in
     * edit mode.
     */
    private void doEditMember() {
        isEdit = true;
        tvTransfer.setVisibility(View.VISIBLE);
        mClubAdapter.setEditMode(isEdit);
        mClubAdapter.notifyDataSetChanged();
        llManage.setVisibility(View.GONE);
        tvFinish.setVisibility(View.VISIBLE);
    }

    /**
     * 确认转让俱乐部，如果是确定，就进入成员选择页面，让选出转让的成员，如果是取消，跳出弹框
     */
    private void doTransfer() {
        String clubName = getResources().getString(R.string.green_eye);
        // The message is sure_transfer_club, then the green_eye name, then "?".
        Utils.showAlertDialog(this, getResources().getString(R.string.club_transfer),
                getResources().getString(R.string.sure_transfer_club) + clubName + "?",
                new ImageUtil.DoDialogListener() {

                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent it = new Intent(ClubManageActivity.this, TransferClubActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole member list goes to the picker, which returns the chosen
                        // member under "manageInfo" with code TRANSFER.
                        bundle.putSerializable("members", members);
                        it.putExtras(bundle);
                        startActivityForResult(it, TRANSFER);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 点击退出按钮弹出弹框，确认退出俱乐部
     */
    private void doExitClub() {
        String clubName = getResources().getString(R.string.green_eye);
        Utils.showAlertDialog(this, getResources().getString(R.string.quit_club),
                getResources().getString(R.string.sure_quit) + clubName + "?",
                new ImageUtil.DoDialogListener() {

                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Quitting runs only after the user confirms; cancelling just closes the
                        // dialog.
                        QuitClub qc = new QuitClub(ClubManageActivity.this, R.string.wait);
                        qc.execute();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Routes every click registered in initEvent; layoutManage opens the manager's profile.
     */
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvTransfer:
                doTransfer();
                break;
            case R.id.ivAddMember:
                doAddMember();
                break;
            case R.id.ivEdit:
                doEditMember();
                break;
            case R.id.ivExit:
                doExitClub();
                break;
            case R.id.tvFinish:
                doFinish();
                break;
            case R.id.layoutManage:
                toProfile(manager);
                break;
            default:
                break;
        }
    }

    /**
     * Undoes doEditMember: hides Transfer and Finish, shows the manage bar again and redraws rows
     * in normal mode.
     */
    private void doFinish() {
        isEdit = false;
        tvTransfer.setVisibility(View.GONE);
        tvFinish.setVisibility(View.GONE);
        llManage.setVisibility(View.VISIBLE);
        mClubAdapter.setEditMode(isEdit);
        mClubAdapter.notifyDataSetChanged();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results change nothing; every other result expects data with extras.
        if (resultCode == RESULT_CANCELED)
            return;
        switch (requestCode) {
            case TRANSFER: {
                MemberInfo info = (MemberInfo) data.getExtras().getSerializable("manageInfo");
                ToastUtils.display(this, info.getnickname() + getResources().getString(R.string.set_tobe_manager));
                // 将原管理者加入到成员列表中，并将该成员从列表中删除
                for (MemberInfo temp : members) {
                    if (temp.getuid() == info.getuid()) {
                        members.remove(temp);
                        break;
                    }
                }
                // The old manager is set to grade 0 and added back as a plain member. ROLE MEMBER
                // then hides the manage bar and shows the exit button.
                manager.setgrade(0);
                members.add(manager);
                manager = info;
                ROLE = UserRole.MEMBER;
                updateHeaderRightByRole();
                updateListView();
            }
            break;
            case ADDMEMBER: {
                // Only the count of returned ids is used, for the toast; the list is redrawn from
                // the current members.
                ArrayList<Long> mems = (ArrayList<Long>) data.getExtras().getSerializable("members");
                ToastUtils.display(this, String.format(getResources().getString(R.string.new_add_member), mems.size()));
                updateListView();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 根据不同的成员级别，在UI显示不同的结果
     */
    private void updateHeaderRightByRole() {
        // OTHERS shows neither the manage bar nor the exit button; MEMBER shows exit only; MANAGE
        // shows the manage bar and the manage title.
        switch (ROLE) {
            case UserRole.OTHERS: {
                llManage.setVisibility(View.GONE);
                ivExitClub.setVisibility(View.GONE);
                tvTitle.setText(R.string.club_member);
            }
            break;
            case UserRole.MEMBER: {
                llManage.setVisibility(View.GONE);
                ivExitClub.setVisibility(View.VISIBLE);
                tvTitle.setText(R.string.club_member);
            }
            break;
            case UserRole.MANAGE: {
                llManage.setVisibility(View.VISIBLE);
                ivExitClub.setVisibility(View.GONE);
                tvTitle.setText(R.string.club_manage);
            }
            break;
            default:
                break;
        }
        // manager must not be null here; only a completed load or a transfer sets it.
        tvManagerName.setText(manager.getnickname());

        // Every header refresh also leaves edit mode, hiding Transfer and Finish and resetting the
        // adapter.
        tvTransfer.setVisibility(View.GONE);
        tvFinish.setVisibility(View.GONE);
        isEdit = false;
        mClubAdapter.setEditMode(false);
    }

    private void updateListView() {
        // The adapter only shows the new list after notifyDataSetChanged.
        mClubAdapter.setMemberList(members);
        mClubAdapter.notifyDataSetChanged();
    }

    /**
     * The background step writes manager, members and ROLE, which the listener then reads on the
     * UI thread. It builds a manager with uid 0 and three members with uids 1 to 3, with names
     * from string resources.
     */
    class GetClubMember extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {

            manager = new MemberInfo();
            manager.setnickname(getResources().getString(R.string.yang_guo));
            manager.setuid(0);
            members = new ArrayList<MemberInfo>();
            MemberInfo info = new MemberInfo();
            info.setnickname(getResources().getString(R.string.xiao_long_nv));
            info.setuid(1);
            members.add(info);
            MemberInfo info1 = new MemberInfo();
            info1.setnickname(getResources().getString(R.string.jin_lun_fa_wang));
            info1.setuid(2);
            members.add(info1);
            MemberInfo info2 = new MemberInfo();
            info2.setnickname(getResources().getString(R.string.diao_xiong));
            info2.setuid(3);
            members.add(info2);

            // MANAGE makes the header show the manage bar and the club_manage title.
            ROLE = UserRole.MANAGE;

            return TaskResult.OK;
        }

    }

    private class QuitClub extends ProgressTask {

        public QuitClub(Context context, int resId) {
            super(context, resId);

        }

        @Override
        protected Integer doInBackground(Void... params) {
            int iRet = 0;
            // The boolean from quitSocieties becomes 0 for success or -1 for failure.
            if (NdWeiboManager.getInstance(ClubManageActivity.this).quitSocieties(mGroupId)) {
                iRet = 0;
            } else {
                iRet = -1;
            }
            if (iRet != 0) {
                // A failed quit appends its message to mErrorMsg.
                mErrorMsg.append(getResources().getString(R.string.sorry_exit_club_fail));
            }
            return iRet;
        }

        /**
         * After a successful quit a toast is shown and the screen closes, since the user has left
         * the club.
         */
        protected void doSuccess() {
            ToastUtils.display(mContext, R.string.exit_club_success);
            finish();
        }

    }

    /**
     * The member is removed from the shared list, handed to the adapter and redrawn in doSuccess,
     * on the UI thread.
     */
    private class DelClubMember extends ProgressTask {

        /**
         * The member to delete, taken from the handler message.
         */
        private MemberInfo mInfo;

        public DelClubMember(Context context, int resId, MemberInfo info) {
            super(context, resId);
            this.mInfo = info;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int iRet = 0;
            if (iRet != 0) {
                mErrorMsg.append(getResources().getString(R.string.sorry_for_delete_member_fail));
            }
            return iRet;
        }

        protected void doSuccess() {
            // Removal uses the same MemberInfo object the adapter posted, then the adapter is
            // refilled and redrawn.
            members.remove(mInfo);
            mClubAdapter.setMemberList(members);
            mClubAdapter.notifyDataSetChanged();
            ToastUtils.display(mContext, R.string.delete_member_success);
        }

    }
}
