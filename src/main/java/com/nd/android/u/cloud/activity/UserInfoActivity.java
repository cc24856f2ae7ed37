/*
 * Shows another user's profile page, identified by the inherited fid, and lets the viewer send a
 * flower, open a chat, or add or remove the user from the blacklist. initComponentValue fills the
 * views from the inherited user object; it runs on every onStart and again after a successful
 * refresh. Three GenericTask subclasses do the network work off the UI thread: one reloads the
 * profile, visitor, tag and flower data, one sends a flower, and one changes the blacklist. A new
 * task starts only when its previous instance is not running, and onDestroy cancels the running
 * ones.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.cache.SendFlowerRecordCache;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.WeiBoCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.Constellation;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.helper.utils.FlowerCountUtils;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.manager.OapDepartManager;
import com.nd.android.u.cloud.ui.base.FriendTagActivity;
import com.nd.android.u.cloud.ui.dialog.AddBlacklistDialog;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends FriendTagActivity implements
        View.OnClickListener {
    private Button mAddFriendBtn;

    private LinearLayout mLikeBtn;

    /**
     * Received-flower count for fid. It is written by the background tasks and read by
     * setSendFlower on the UI thread, and it is saved through FlowerCountUtils so that the next
     * visit starts with the last known value.
     */
    private int count;

    private ImageView mReturnBtn;

    private ImageView faceImg;

    private Button openConversationBtn;

    private Button opblacklistBtn;

    /**
     * Progress dialog for blacklist changes, shown by onBegin() and dismissed by
     * mDelBlackListTaskListener; m_dialog below is the separate dialog for the profile refresh.
     */
    private ProgressDialog mdialog;

    private GenericTask mdelBlacklistTask;

    private TextView departText1;

    private TextView departText2;

    private TextView departText3;

    private TextView addrText;

    private TextView ageText;

    private TextView constellationText;

    private TextView titleText;

    private TextView mEmailText;

    private TextView nameText;

    private TextView signleText;

    private TextView flowerText;

    private ImageView sexImg;

    private GenericTask synUserInfoTask;

    private GenericTask sendFlowerTask;

    /**
     * Set by synUserInfo; when false, the refresh runs silently, with no progress dialog and no
     * failure toast.
     */
    protected boolean showBegin = false;

    private ProgressDialog m_dialog;

    /**
     * Cleared after the first successful interViewAdd call, so the visit is reported at most once
     * per activity instance even if the refresh runs again.
     */
    private boolean bool = true;

    /**
     * Progress text chosen by delBlackList and read later by onBegin() when the blacklist task
     * starts.
     */
    private String msg = "";

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Message 2 comes from opBlacklist when the user is already blacklisted;
            // AddBlacklistDialog is given this handler. The value becomes the task's type: 1 adds
            // to the blacklist, 2 removes from it.
            switch (msg.what) {
                case 1:
                    delBlackList(1);
                    break;
                case 2:
                    delBlackList(2);
                    break;
                case 100:
                    // Resets the friend-group id before the label refresh. initAddFriendBtn
                    // recomputes it only when user is set and the button is not GONE, so otherwise
                    // -1 is what remains.
                    fgid = -1;
                    initAddFriendBtn();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected boolean _onCreate(final Bundle savedInstanceState) {
        if (super._onCreate(savedInstanceState)) {
            setContentView(R.layout.userinfo);
            // Clears any cached avatar for fid before the views are built, so the face image is
            // loaded again rather than shown stale.
            OapApplication.getmProfileHeadImageCacheManager()
                    .clearCacheByUid(fid);
            initComponent();
            initEvent();
            // Seeds the flower count from local storage so the page shows a number before the
            // network refresh finishes; synUserInfo(false) then refreshes it without a dialog.
            count = FlowerCountUtils.getFlowerCount(fid);
            synUserInfo(false);
        }
        // Returns true even when the superclass setup declined, in which case no views are
        // inflated or tasks started.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so changes made elsewhere (friend group,
        // blacklist, flower record) show up here again.
        initComponentValue();
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        departText1 = (TextView) findViewById(R.id.userinfo_ext_text_depart1);
        departText2 = (TextView) findViewById(R.id.userinfo_ext_text_depart2);
        departText3 = (TextView) findViewById(R.id.userinfo_ext_text_depart3);
        addrText = (TextView) findViewById(R.id.userinfo_ext_text_addr);
        ageText = (TextView) findViewById(R.id.userinfo_ext_text_age);
        constellationText = (TextView) findViewById(R.id.userinfo_ext_text_constellation);
        mEmailText=(TextView)findViewById(R.id.userinfo_ext_text_email);
        mReturnBtn = (ImageView) findViewById(R.id.header_bt_return);
        mAddFriendBtn = (Button) findViewById(R.id.bt_add_friend);
        nameText = (TextView) findViewById(R.id.name);
        signleText = (TextView) findViewById(R.id.single);
        faceImg = (ImageView) findViewById(R.id.face);
        flowerText = (TextView) findViewById(R.id.zanguo);
        sexImg = (ImageView) findViewById(R.id.img_sex);
        mLikeBtn = (LinearLayout) findViewById(R.id.like_img_layout);
        mLikeBtn.setBackgroundResource(R.drawable.like_headbg);
        titleText = (TextView) findViewById(R.id.header_text_title);
        openConversationBtn = (Button) findViewById(R.id.userinfo_bt_open_conversation);
        opblacklistBtn = (Button) findViewById(R.id.bt_op_blacklist);
    }

    /**
     * Picks the friend button label from the current friend-group lookup. For an active user with
     * fgid -1 the label is add_friend; with fgid 3, or for any user whose isactive is not 1, it is
     * delete_friend. It does nothing while user is null or the button is GONE.
     */
    public void initAddFriendBtn() {
        if (user != null && mAddFriendBtn.getVisibility() != View.GONE) {
            fgid = GlobalVariable.getInstance().getFriendGroups()
                    .findFgidByFid(fid);
            if (user.getIsactive() != 1 || fgid != -1) {
                mAddFriendBtn.setText(getString(R.string.delete_friend));
            } else {
                mAddFriendBtn.setText(getString(R.string.add_friend));
            }
        }
    }

    @Override
    public void handler_CMD_31() {
        super.handler_CMD_31();
        ImsMessage msg = MessageQueue.getInstance().getMessage();
        // Refreshes the friend label only for a queued message of type 1 whose sender is the user
        // on this page; messages from other users are ignored here.
        if (msg != null && msg.getType() == 1 && msg.getFromUid() == fid) {
            fgid = GlobalVariable.getInstance().getFriendGroups()
                    .findFgidByFid(fid);
            initAddFriendBtn();
        }
    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();
        if (user != null) {
            nameText.setText(TextHelper.getFliteStr(user.getUserName()));
            signleText.setText(TextHelper.getFliteStr(user.getSignature()));
            ageText.setText(TextHelper.getFliteStr(user.getAge()));
            addrText.setText(TextHelper.getFliteStr(user.getAddress()));
            mEmailText.setText(TextHelper.getFliteStr(user.getEmail()));
            SimpleHeadImageLoader.display(faceImg, fid);
            constellationText.setText(Constellation.getConstellation(user
                    .getBirthdayToDate()));
            // The user's department id drives three lookups: departText3 shows that department,
            // departText2 its parent, and departText1 its superior.
            int deptid = OapDepartManager.getInstance().getDeptid(fid);
            departText3
                    .setText(TextHelper.getFliteStr(OapDepartManager
                            .getInstance().getDepartNameByDeptId(deptid)));
            departText2.setText(TextHelper.getFliteStr(OapDepartManager
                    .getInstance().getParentDepartNameByDeptid(deptid)));
            departText1.setText(TextHelper.getFliteStr(OapDepartManager
                    .getInstance().getSuperiorDepartNameByDeptid(deptid)));
            // Gender 1 gets the male background; 2 and every other value get the female
            // background.
            switch (user.getGender()) {
                case 1:
                    sexImg.setBackgroundResource(R.drawable.bt_sex_male_bg);
                    break;
                case 2:
                    sexImg.setBackgroundResource(R.drawable.bt_sex_famale_bg);
                    break;
                default:
                    sexImg.setBackgroundResource(R.drawable.bt_sex_famale_bg);
                    break;
            }
        }
        // All three action buttons are hidden when there is no user or the user is inactive; this
        // also makes initAddFriendBtn skip its update, because it checks for GONE.
        if (user == null || user.getIsactive() == 0) {
            openConversationBtn.setVisibility(View.GONE);
            opblacklistBtn.setVisibility(View.GONE);
            mAddFriendBtn.setVisibility(View.GONE);
        } else {
            openConversationBtn.setVisibility(View.VISIBLE);
            opblacklistBtn.setVisibility(View.VISIBLE);
            mAddFriendBtn.setVisibility(View.VISIBLE);
        }
        if (user != null) {
            titleText.setText(new StringBuilder(String.valueOf(user
                    .getComment())).append(getString(R.string.home_page))
                    .toString());
        }
        // These run even when user is null, so the flower, blacklist and friend controls always
        // reflect the caches.
        setSendFlower();
        getBlackList();
        initAddFriendBtn();
    }

    /**
     * The blacklist button's label is the only record of the state on this page: opBlacklist reads
     * the label back to decide whether to add or to remove.
     */
    private void getBlackList() {
        if (WeiBoModuler.checkUidIsBlackList(fid)) {
            opblacklistBtn.setText(R.string.removeblacklist);
        } else {
            opblacklistBtn.setText(R.string.addblacklist);
        }
    }

    public void setSendFlower() {
        // Once a flower to fid is recorded in SendFlowerRecordCache, the like button is shown
        // pressed and loses its listener until the record is gone; otherwise it gets this activity
        // as its listener again.
        if (SendFlowerRecordCache.getInstance().contains(fid)) {
            mLikeBtn.setBackgroundResource(R.drawable.like_headbg_pressed);
            mLikeBtn.setEnabled(false);
            mLikeBtn.setOnClickListener(null);
        } else {
            mLikeBtn.setBackgroundResource(R.drawable.like_headbg);
            mLikeBtn.setOnClickListener(this);
        }
        if (count == 0) {
            flowerText.setText("0");
        } else {
            flowerText.setText("" + count);
        }
    }
    @Override
    protected void initEvent() {
        super.initEvent();
        mLikeBtn.setOnClickListener(this);
        mReturnBtn.setOnClickListener(this);
        mAddFriendBtn.setOnClickListener(this);
        openConversationBtn.setOnClickListener(this);
        opblacklistBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.like_img_layout:
                sendFlower();
                break;
            case R.id.bt_add_friend:
                if (user.getIsactive() == 1) {
                }
                break;
            case R.id.bt_op_blacklist:
                opBlacklist();
                break;
            case R.id.userinfo_bt_open_conversation:
                NdChatCommplatform.openConversationByUser(fid, this);
                break;
            case R.id.header_bt_return:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Starts a refresh unless one is already running, in which case the call does nothing,
     * including the update of showBegin's effect on a running task.
     */
    private void synUserInfo(final boolean showBegin) {
        this.showBegin = showBegin;
        if (synUserInfoTask == null
                || synUserInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            synUserInfoTask = new SynUserInfoTask();
            synUserInfoTask.setListener(synUserInfoTaskListener);
            TaskParams params = new TaskParams();
            synUserInfoTask.execute(params);
        }
    }

    private class SynUserInfoTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(final TaskParams... params) {
            // Local visitor and tag data go out first, each followed by a handler message, so
            // cached lists can appear before the slower network calls.
            getVisitorsListByDB();
            handler.sendEmptyMessage(1);
            getTagListByDB();
            handler.sendEmptyMessage(3);
            WeiBoCom weiBoCom = new WeiBoCom();
            if (bool) {
                try {
                    weiBoCom.interViewAdd(GlobalVariable.getInstance().getUid(),
                            fid);
                    bool = false;
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
            // Only a failure of the base-info request fails the whole task; errors in the visit
            // report, the flower count or the extended info are logged and the task still returns
            // OK.
            getUpdateVisitors();
            getUpdateTag();
            try {
                // The fetched count is saved at once, so a later failure of the profile request
                // still keeps it.
                count = weiBoCom.receiveFlowerCount(GlobalVariable.getInstance()
                        .getUid(), fid);
                FlowerCountUtils.saveFlowerCount(fid, count);
            } catch (HttpException e) {
                e.printStackTrace();
            }
            JSONObject json;
            try {
                json = OapComFactory.getInstance().getOapUserCom()
                        .getSupportUserInfo(fid);
                if (user != null) {
                    user.setUid(GlobalVariable.getInstance().getUid());
                    user.initBaseInfo(json);
                }
            } catch (HttpException e) {
                e.printStackTrace();
                // The HTTP status code becomes the task message, as text.
                message = e.getStatusCode() + "";
                return TaskResult.FAILED;
            }
            try {
                JSONArray jsonarray = OapComFactory.getInstance().getOapUserCom()
                        .getSupportUserInfoExt(fid);
                if (jsonarray != null && jsonarray.length() > 0) {
                    // Only the first element of the extended-info array is used; an empty or null
                    // array leaves the extended fields untouched.
                    json = jsonarray.getJSONObject(0);
                    if (user != null) {
                        user.initExtInfo(json);
                    }
                }
            } catch (HttpException e) {
                e.printStackTrace();
                message = e.getStatusCode() + "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return TaskResult.OK;
        }
    }

    @Override
    protected void upUserInfoSuccess() {
        FlowerCountUtils.saveFlowerCount(fid, count);
        UserCacheManager.getInstance().putCache(fid, user);
        DaoFactory.getInstance().getOapUserDao().updateUser(user);
        initComponentValue();
    }

    @Override
    protected void upUserInfoFail() {
        FlowerCountUtils.saveFlowerCount(fid, count);
    }

    protected TaskListener synUserInfoTaskListener = new TaskAdapter() {

        @Override
        public void onPreExecute(final GenericTask task) {
            // Shows the progress dialog only for refreshes started with showBegin true; the one
            // started in _onCreate passes false.
            if (showBegin) {
                onBegin(getResources().getString(
                        R.string.friend_contact_btn_change), getResources()
                        .getString(R.string.wait_for_updata_info));
            }
        }

        @Override
        public void onPostExecute(final GenericTask task,
                                  final TaskResult result) {
            if (m_dialog != null) {
                m_dialog.dismiss();
            }
            if (result == TaskResult.OK) {
                // The result is passed on as handler message 7 for OK or 8 for failure; the
                // failure toast appears only if the user asked for the refresh.
                handler.sendEmptyMessage(7);
            } else {
                handler.sendEmptyMessage(8);
                if (showBegin) {
                    ToastUtils.display(UserInfoActivity.this,
                            R.string.update_info_fail);
                }
            }
            if (synUserInfoTask != null
                    && synUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
                synUserInfoTask.cancel(true);
            }
        }

    };

    /**
     * Marks the button pressed right away as feedback and starts the send unless a send is already
     * running; the listener restores the background if the send fails without a message.
     */
    private void sendFlower() {
        if (sendFlowerTask == null
                || sendFlowerTask.getStatus() != AsyncTask.Status.RUNNING) {
            mLikeBtn.setBackgroundResource(R.drawable.like_headbg_pressed);
            sendFlowerTask = new SendFlowerTask();
            sendFlowerTask.setListener(sendFlowerTaskListener);
            TaskParams params = new TaskParams();
            sendFlowerTask.execute(params);
        }
    }

    private class SendFlowerTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(final TaskParams... params) {
            TaskResult result = TaskResult.OK;

            int code = 0;
            try {
                WeiBoCom weiBoCom = new WeiBoCom();
                code = JSONObjecthelper.getInt(weiBoCom.floweradd(fid,
                        GlobalVariable.getInstance().getUid()), "code");
                // The response's "code" field picks the outcome: 200 is success, 407 records the
                // send in the cache so the button turns disabled, 411 reports too few flowers, and
                // any other code fails with no message.
                switch (code) {
                    case 200:
                        break;
                    case 407:
                        this.setMessage(getResources().getString(
                                R.string.too_short_between_send_flower));
                        // After this record, the setSendFlower call at the start of onPostExecute
                        // shows the button pressed and disabled.
                        SendFlowerRecordCache.getInstance().sendFlower(fid);
                        return TaskResult.FAILED;
                    case 411:
                        this.setMessage(getResources().getString(
                                R.string.not_enough_flower_to_send));
                        return TaskResult.FAILED;
                    default:
                        return TaskResult.FAILED;
                }
            } catch (HttpException e) {
                if (e != null) {
                    this.setMessage(e.getMessage());
                } else {
                    this.setMessage(getResources().getString(
                            R.string.network_error));
                }
                return TaskResult.FAILED;
            } finally {
                // refresh the received flower count after a successful send
                if (code == 200) {
                    try {
                        count = new WeiBoCom().receiveFlowerCount(
                                GlobalVariable.getInstance().getUid(), fid);
                    } catch (HttpException e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }
    }

    protected TaskListener sendFlowerTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(final GenericTask task,
                                  final TaskResult result) {
            // Called first so the button reflects the cache and count in every case; on success
            // the send is recorded with the current time and the view is refreshed again.
            setSendFlower();
            if (result == TaskResult.OK) {
                ToastUtils.display(UserInfoActivity.this, R.string.success);
                mLikeBtn.setEnabled(false);
                mLikeBtn.setOnClickListener(null);
                SendFlowerRecordCache.getInstance().sendFlower(fid,
                        System.currentTimeMillis());
                setSendFlower();
            } else {
                // A task message, such as the 407 or 411 text or an exception message, is shown as
                // it is; with no message a generic failure toast appears and the pressed look is
                // reset.
                if (task.getMessage() != null
                        && !"".equals(task.getMessage())) {
                    ToastUtils.display(UserInfoActivity.this, task.getMessage());
                } else {
                    ToastUtils.display(UserInfoActivity.this,
                            R.string.send_flower_fail);
                    mLikeBtn.setBackgroundResource(R.drawable.like_headbg);
                }
            }
        }
    };

    private TaskListener mDelBlackListTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(final GenericTask task,
                                  final TaskResult result) {
            // The task stored its type as text; parsing it back picks the toast. For example,
            // message "1" with OK relabels the button removeblacklist, while type 0 from a failed
            // parameter read shows no toast.
            int type = CommUtil.parseInt(task.getMessage());
            if (result == TaskResult.OK) {
                if (type == 1) {
                    opblacklistBtn.setText(R.string.removeblacklist);
                    ToastUtils.display(UserInfoActivity.this,
                            getString(R.string.add_blacklist_sucess));
                } else if (type == 2) {
                    opblacklistBtn.setText(R.string.addblacklist);
                    ToastUtils.display(UserInfoActivity.this,
                            getString(R.string.delete_blacklist_success));
                }
            } else {
                if (type == 1) {
                    ToastUtils.display(UserInfoActivity.this,
                            getString(R.string.add_blacklist_error));
                } else if (type == 2) {
                    ToastUtils.display(UserInfoActivity.this,
                            getString(R.string.delete_blacklist_error));
                }
            }
            if (mdialog != null) {
                mdialog.dismiss();
            }
        }

        @Override
        public void onPreExecute(final GenericTask task) {
            onBegin();
        }
    };

    /**
     * Progress dialog for the profile refresh, kept in m_dialog so the refresh listener can
     * dismiss it; the user can cancel it.
     */
    protected void onBegin(final String title, final String msg) {
        m_dialog = ProgressDialog.show(UserInfoActivity.this, title, msg, true);
        m_dialog.setCancelable(true);
        m_dialog.show();
    }

    /**
     * Compares the label with the addblacklist string: when they match, the confirmation dialog is
     * shown; otherwise removal starts at once through message 2.
     */
    private void opBlacklist() {
        String btntext = opblacklistBtn.getText().toString();
        if (btntext != null && btntext.equals(getString(R.string.addblacklist))) {
            AlertDialog dialog = new AddBlacklistDialog(this, mHandler)
                    .create();
            dialog.show();
        } else {
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Sets the progress text first, because onBegin() reads msg when the task's onPreExecute runs.
     */
    protected void delBlackList(final int type) {
        if (type == 1) {
            msg = getResources().getString(R.string.wait_for_adding);
        } else {
            msg = getResources().getString(
                    R.string.wait_for_remove_blacklist);
        }
        if (mdelBlacklistTask == null
                || mdelBlacklistTask.getStatus() != AsyncTask.Status.RUNNING) {
            mdelBlacklistTask = new DelBlacklistTask();
            mdelBlacklistTask.setListener(mDelBlackListTaskListener);
            TaskParams params = new TaskParams();
            params.put("type", type);
            mdelBlacklistTask.execute(params);
        }
    }

    private class DelBlacklistTask extends GenericTask {
        @Override
        protected TaskResult _doInBackground(final TaskParams... params) {
            TaskParams param = params[0];
            int type = 0;
            try {
                type = param.getInt("type");
            } catch (Exception e1) {
                e1.printStackTrace();
                // The type is written into message on every path so the listener can pick the
                // toast; here it is still 0.
                message = type + "";
                return TaskResult.FAILED;
            }
            message = type + "";
            if (type == 1) {
                if (!WeiBoModuler.addToBlackList(fid)) {
                    return TaskResult.FAILED;
                }
            } else if (type == 2) {
                // Any type other than 1 or 2 changes nothing and returns OK.
                if (!WeiBoModuler.delFromBlackList(fid)) {
                    return TaskResult.FAILED;
                }
            }
            return TaskResult.OK;
        }

    }

    private void onBegin() {
        // Untitled dialog with the text set by delBlackList; the user can cancel it.
        mdialog = ProgressDialog.show(UserInfoActivity.this, "", msg, true);
        mdialog.setCancelable(true);
    }

    @Override
    protected void onDestroy() {
        // Closes the blacklist dialog and cancels whichever of the three tasks is still running
        // before the superclass teardown, so their listeners do not act on a destroyed activity.
        if (mdialog != null) {
            mdialog.cancel();
        }
        if (mdelBlacklistTask != null
                && mdelBlacklistTask.getStatus() == AsyncTask.Status.RUNNING) {
            mdelBlacklistTask.cancel(true);
        }
        if (synUserInfoTask != null
                && synUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            synUserInfoTask.cancel(true);
        }
        if (sendFlowerTask != null
                && sendFlowerTask.getStatus() == AsyncTask.Status.RUNNING) {
            sendFlowerTask.cancel(true);
        }
        super.onDestroy();
    }
}
