/*
 * Chat settings screen for one contact, identified by the long "fid" extra. _onCreate runs
 * initData (reads fid and looks up the cached user), then initComponent (finds views), then
 * initEvent (wires clicks); onStart and user-status notifications redraw the screen through
 * initComponentValue. One listener sends row clicks to the profile, follow dialogs, chat-history
 * dialogs, a web page or the blacklist flow. A blacklist change goes from opBlacklist or a dialog
 * to mHandler, then to delAddBlackList, which runs DelBlacklistTask in the background; its
 * listener updates the label and shows a toast. The fields fid, user, msg and mdialog are shared
 * by these steps.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.ui.dialog.DeleteChatHistoryDialog;
import com.nd.android.u.chat.ui.dialog.ExportChatHistoryDialog;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.ui.adapter.DiscussionMemberFaceAdapter;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.cloud.ui.dialog.AddBlacklistDialog;
import com.nd.android.u.cloud.ui.dialog.AddFollowDialog;
import com.nd.android.u.cloud.ui.dialog.DeleteFollowDialog;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话设置界面
 */
public class ChatConfigActivity extends Activity {

	/**
	 * Base address for the cloud message page; the session id and "&fid=" plus the contact id are
	 * appended in the click handler.
	 */
	private static final String CLOUD_MESSAGE_URL = "http://chat.example/imroam/chat?sid=";

	protected RelativeLayout detailLayout;
	protected RelativeLayout conversationLayout;
	protected RelativeLayout chathistoryLayout;
	protected RelativeLayout deletefriendLayout;

	protected RelativeLayout opblacklistLayout;
	protected ImageView detailinofImg;
	protected ImageView conversationImg;
	protected ImageView chathistoryImg;
	protected ImageView deletefriendImg;
	protected ImageView opblackimg;
	protected ImageView alertRemarkImg;
	protected ImageView changefriendgroupImg;
	protected TextView opblacklistText;
	protected OapUser user;
	protected TextView commentText;
	protected TextView signvalue;
	protected TextView deleteFriendLabel;
	protected AlertDialog alertCommentDialog;
	protected AlertDialog dialog;
	/**
	 * Contact id used by every action on this screen; it stays 0 when the launching intent has no
	 * "fid" extra.
	 */
	protected long fid;
	protected Button leftBtn;
	protected ImageView rightImg;
	protected LinearLayout rightLayout;
	protected TextView titleText;
	protected TextView nameText;

	// 群成员列表
	private MyGridView memberGridView;

	/**
	 * Progress dialog created in onBegin when a blacklist task starts, dismissed in onPostExecute
	 * and cancelled in onDestroy.
	 */
	private ProgressDialog mdialog;
	/**
	 * At most one blacklist task runs at a time, because delAddBlackList starts a new one only
	 * when this is null or not running.
	 */
	private GenericTask mdelBlacklistTask;
	/**
	 * Wait text chosen by delAddBlackList before the task starts, so onBegin can show text that
	 * matches the add or remove action.
	 */
	private String msg = "";

	/**
	 * 关注/取消关注对话框
	 */
	protected AlertDialog followDialog;

	protected DiscussionMemberFaceAdapter adapter;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.chat_config);
			initData(); // 初始化数据
			initComponent(); // 初始化页面组件引用
			initEvent(); // 初始化事件
			return true;
		}
		return false;
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("fid")) {
			fid = bundle.getLong("fid");
		}
		// The cache may return null, so later code checks user before reading the note or user
		// name.
		user = UserCacheManager.getInstance().getUser(fid);
	}

	/**
	 * onStart
	 */
	@Override
	protected void onStart() {
		// Redraws the screen each time it becomes visible, so follow and blacklist changes made on
		// other screens show up here.
		super.onStart();
		// 刷新好友状态
		this.initComponentValue();
	}

	/**
	 * UserStatus通知
	 */
	@Override
	public void handler_CMD_UserStatus() {
		super.handler_CMD_UserStatus();
		this.initComponentValue();
	}

	/**
	 * 好友资料通知
	 */
	@Override
	public void handler_CMD_31() {
		super.handler_CMD_31();
	}

	/**
	 * 初始化页面组件引用
	 */
	@Override
	protected void initComponent() {
		// Runs after setContentView in _onCreate, so findViewById can resolve these ids from the
		// chat_config layout.
		super.initComponent();
		commentText = (TextView) findViewById(R.id.chat_config_tx_alertremark);
		alertRemarkImg = (ImageView) findViewById(R.id.chat_config_img_alertremark);

		// 详细信息

		detailinofImg = (ImageView) findViewById(R.id.chat_config_img_detailinfo);
		// 对话
		conversationImg = (ImageView) findViewById(R.id.chat_config_img_conversation);
		// 聊天记录
		chathistoryImg = (ImageView) findViewById(R.id.chat_config_img_chathistory);

		deletefriendImg = (ImageView) findViewById(R.id.chat_config_img_deletecontact);
		detailLayout = (RelativeLayout) findViewById(R.id.chat_config_layout_detail);
		conversationLayout = (RelativeLayout) findViewById(R.id.chat_config_layout_open_conversation);
		chathistoryLayout = (RelativeLayout) findViewById(R.id.chat_config_layout_chat_history);
		deletefriendLayout = (RelativeLayout) findViewById(R.id.chat_config_layout_delete_contact);

		opblacklistLayout = (RelativeLayout) findViewById(R.id.chat_config_layout_op_blacklist);

		opblacklistText = (TextView) findViewById(R.id.chat_config_tx_blacklist);
		opblackimg = (ImageView) findViewById(R.id.chat_config_img_blacklist);
		deleteFriendLabel = (TextView) findViewById(R.id.chat_config_tx_deletecontactlabel);
		memberGridView = (MyGridView) findViewById(R.id.group_member_grid);

		leftBtn = (Button) this.findViewById(R.id.header_btn_left);
		rightImg = (ImageView) this.findViewById(R.id.header_btn_right);
		titleText = (TextView) this.findViewById(R.id.header_text_title);
		rightLayout = (LinearLayout) this.findViewById(R.id.header_layout_right);
	}

	/**
	 * 初始化页面组件值
	 */
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		if (user != null) {
			// The note row is filled only when a cached user exists; otherwise it keeps its
			// previous text.
			commentText.setText(TextHelper.getFliteStr(user.getNote()));
		}

		titleText.setText(R.string.talk_setting);

		rightImg.setVisibility(View.GONE);

		// The adapter is created only once; later refreshes reuse it and only replace its member
		// list.
		if (adapter == null) {
			adapter = new DiscussionMemberFaceAdapter(this, gridOnClickListener);
			adapter.setOnlyAdd(true);
			memberGridView.setAdapter(adapter);
		}

		// The grid gets a one-item list whose fid and uid are both the contact's id, so it shows
		// this contact only.
		List<OapGroupRelation> list = new ArrayList<OapGroupRelation>();
		OapGroupRelation ogr = new OapGroupRelation();
		ogr.setFid(fid);
		ogr.setUid(fid);
		list.add(ogr);

		adapter.setGroupMember(list);

		adapter.notifyDataSetChanged();

		switchUser();

		// 判断这个人是否在黑名单中
		this.getBlackList();

	}

	private void getBlackList() {
		// Besides setting the label, the visibility of opblackimg records the state: visible means
		// not blacklisted, and opBlacklist reads it.
		if (WeiBoModuler.checkUidIsBlackList(fid)) {
			// 如果是黑名单显示移除
			opblacklistText.setText(R.string.removeblacklist);
			opblackimg.setVisibility(View.GONE);
		} else {
			// 不是黑名单显示加入
			opblacklistText.setText(R.string.addblacklist);
			opblackimg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 状态切换
	 */
	protected void switchUser() {
		// Follow state is queried fresh on every call, so the label matches the manager's current
		// list.
		if (NdWeiboManager.getInstance(this).checkUidIsMyFolling(fid)) {// 判断是否已关注
			deleteFriendLabel.setText(R.string.unfollow);
		} else {
			deleteFriendLabel.setText(R.string.followTa);
		}
	}

	/**
	 * 初始化事件
	 */
	@Override
	protected void initEvent() {
		super.initEvent();

		// A single listener serves every row and header button and tells them apart by view id.
		MyImgOnClickListener myOnClickListener = new MyImgOnClickListener();

		detailLayout.setOnClickListener(myOnClickListener);
		conversationLayout.setOnClickListener(myOnClickListener);
		chathistoryLayout.setOnClickListener(myOnClickListener);
		deletefriendLayout.setOnClickListener(myOnClickListener);
		opblacklistLayout.setOnClickListener(myOnClickListener);

		leftBtn.setOnClickListener(myOnClickListener);
		rightImg.setOnClickListener(myOnClickListener);
		findViewById(R.id.rlCloudMessage).setOnClickListener(myOnClickListener);
	}

	protected void setActivityTitle(String titleStr) {
		titleText.setText(titleStr);
	}

	/**
	 * 左标题按钮处理事件
	 */
	protected void leftBtnHandle() {
		finish();
	}

	/**
	 * 右标题按钮处理事件
	 */
	protected void rightBtnHandle() {
	}

	@Override
	protected void onDestroy() {
		// Dismisses open dialogs and cancels a running blacklist task before teardown, so neither
		// outlives the closed screen.
		if (alertCommentDialog != null) {
			alertCommentDialog.dismiss();
		}
		if (followDialog != null) {
			followDialog.dismiss();
		}
		if (mdialog != null) {
			mdialog.cancel();
		}
		if ((mdelBlacklistTask != null) && (mdelBlacklistTask.getStatus() == AsyncTask.Status.RUNNING)) {
			mdelBlacklistTask.cancel(true);
		}
		super.onDestroy();

	}

	/**
	 * 跳页带好友fid参数
	 * 
	 * @param cls
	 */
	@Override
	public void goTo(Class cls) {
		// Passes fid under the same "fid" key that initData reads, so the target screen gets the
		// same contact.
		Intent intent = new Intent(this, cls);
		Bundle bundle = new Bundle();
		bundle.putLong("fid", fid);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	protected View.OnClickListener gridOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag(R.id.face) != null) {

				// The tag holds a Long user id; the value -2 is treated as a request to pick more
				// users, and any other id opens that user's profile.
				long uid = (Long) v.getTag(R.id.face);

				if (uid == -2) {
					// The selection queue is reset and then seeded with this contact before
					// SelectUserActivity opens with an empty bundle.
					SelectedMemberQueue.getInstance().init();
					SelectedMemberQueue.getInstance().addUid(fid);

					Intent intent = new Intent();
					intent.setClass(ChatConfigActivity.this, SelectUserActivity.class);

					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					ChatConfigActivity.this.startActivity(intent);
				} else {
					PubFunction.toTweetProfileActivity(ChatConfigActivity.this, uid);
				}
			}
		}

	};

	class MyImgOnClickListener implements android.view.View.OnClickListener {
		Bundle bundle = new Bundle();

		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.header_btn_left:
					leftBtnHandle();
					break;
				case R.id.chat_config_img_detailinfo:
				case R.id.chat_config_layout_detail:
				case R.id.contact_header_img_face:
					PubFunction.toTweetProfileActivity(ChatConfigActivity.this, fid);// 到好友资料
					break;
				case R.id.chat_config_img_deletecontact:
				case R.id.chat_config_layout_delete_contact:
					// The follow state at click time picks the dialog: followed contacts get the
					// unfollow dialog, others get the follow dialog. Both receive mHandler, whose
					// what-100 case refreshes the labels.
					if (NdWeiboManager.getInstance(ChatConfigActivity.this).checkUidIsMyFolling(fid)) {
						// 取消关注对话框
						followDialog = new DeleteFollowDialog(ChatConfigActivity.this, fid,
								user != null ? TextHelper.getFliteStr(user.getUserName()) : "", mHandler).create();
						followDialog.show();
					} else {
						// 添加关注对话框
						followDialog = new AddFollowDialog(ChatConfigActivity.this, fid,
								user != null ? TextHelper.getFliteStr(user.getUserName()) : "", mHandler).create();
						followDialog.show();
					}
					break;
				case R.id.chat_config_layout_op_blacklist:
					opBlacklist();
					break;
				case R.id.rlCloudMessage: {
					Intent intent = new Intent(ChatConfigActivity.this, WebViewActivity.class);
					Bundle bundle = new Bundle();

					String sid = GlobalSetting.getSid(ChatConfigActivity.this);// 获取sid值
					// This local fid shadows the field; it takes the cached user's fid when a user
					// exists and falls back to the screen's fid otherwise.
					long fid = user != null ? user.getFid() : ChatConfigActivity.this.fid;

					// For example, a contact id of 12345 gives the base address, then the session
					// id, then "&fid=12345".
					String url = CLOUD_MESSAGE_URL + sid + "&fid=" + fid;
					String title = getString(R.string.chat_cloud);

					bundle.putString(WebViewActivity.EXTARS_WEBVIEW_URL, url);
					bundle.putString(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, title);

					toActivity(WebViewActivity.class, bundle);
					break;
				}
				case R.id.chat_config_img_conversation:
				case R.id.chat_config_layout_open_conversation: {
					// A type-0 Contact is built from fid because the history dialogs take a
					// Contact, not an id.
					Contact contact = new Contact();
					contact.setFid(fid);
					contact.setType(0);
					AlertDialog dialog = new DeleteChatHistoryDialog(ChatConfigActivity.this, contact).create();
					dialog.setCancelable(true);
					dialog.show();
					break;
				}

				case R.id.chat_config_layout_chat_history: {
					Contact contact = new Contact();
					contact.setFid(fid);
					contact.setType(0);
					new ExportChatHistoryDialog(ChatConfigActivity.this, fid, null, 0, contact).create().show();
					break;
				}

				case R.id.header_btn_right:
					rightBtnHandle();
					break;
			}
		}
	}

	/**
	 * On what 0 it reloads the user from the cache and shows the note again; other message codes
	 * are ignored.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				user = UserCacheManager.getInstance().getUser(fid);
				commentText.setText(TextHelper.getFliteStr(user.getNote()));
			}
		}
	};
	/**
	 * Codes 1 and 2 start the add or remove blacklist task; code 100 redraws the follow label and
	 * the rest of the screen; other codes do nothing.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {


			switch (msg.what) {
				case 1: {// 加入黑名单
					delAddBlackList(1);
					break;
				}
				case 2: {// 移除黑名单
					delAddBlackList(2);
					break;
				}
				case 100: {
					switchUser();
					initComponentValue();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	private TaskListener mDelBlackListTaskListener = new TaskAdapter() {

		public void onPostExecute(GenericTask task, TaskResult result) {
			// The task passes its type back as a string message, and it is parsed here to pick the
			// label and toast.
			int type = CommUtil.parseInt(task.getMessage());
			// On success the label and image are set the same way getBlackList sets them, so the
			// screen shows the new state without a reload.
			if (result == TaskResult.OK) {
				if (type == 1) {// 加入
					// 如果是黑名单显示移除
					opblacklistText.setText(R.string.removeblacklist);
					opblackimg.setVisibility(View.GONE);
					ToastUtils.display(ChatConfigActivity.this, getString(R.string.add_blacklist_sucess));
				} else if (type == 2) {// 移除
					// 不是黑名单显示加入
					opblacklistText.setText(R.string.addblacklist);
					opblackimg.setVisibility(View.VISIBLE);
					ToastUtils.display(ChatConfigActivity.this, getString(R.string.delete_blacklist_success));
				}

			} else {
				// On failure only a toast appears and the label keeps its old state.
				if (type == 1) {
					ToastUtils.display(ChatConfigActivity.this, getString(R.string.add_blacklist_error));
				} else if (type == 2) {
					ToastUtils.display(ChatConfigActivity.this, R.string.delete_blacklist_error);
				}
			}

			// The progress dialog is closed on both paths.
			if (mdialog != null) {
				mdialog.dismiss();
			}
		}

		// Shows the progress dialog with the text that delAddBlackList stored in msg.
		public void onPreExecute(GenericTask task) {
			onBegin();
		}
	};

	// 执行添加或移除
	private class DelBlacklistTask extends GenericTask {

		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			int type = 0;

			try {
				// If reading the type throws, the message becomes "0" and the result is FAILED, so
				// the listener matches neither type and only closes the progress dialog.
				type = param.getInt("type");
			} catch (Exception e1) {
				e1.printStackTrace();
				message = type + "";
				return TaskResult.FAILED;
			}
			// The type is stored before the blacklist call so the listener can read it even when
			// the call fails.
			message = type + "";

			// A type other than 1 or 2 touches nothing and still returns OK.
			if (type == 1) {

				if (!WeiBoModuler.addToBlackList(fid))
					return TaskResult.FAILED;
			} else if (type == 2) {

				if (!WeiBoModuler.delFromBlackList(fid))
					return TaskResult.FAILED;
			}

			return TaskResult.OK;

		}

	}

	private void opBlacklist() {
		// 加入或移除黑名单
		if (opblackimg.isShown()) {
			AlertDialog addBlacklistDialog = new AddBlacklistDialog(ChatConfigActivity.this, mHandler).create();
			addBlacklistDialog.show();
		} else {
			mHandler.sendEmptyMessage(2);
		}
	}

	// 加入或移除黑名单
	public void delAddBlackList(int type) {

		// Any type other than 1 gets the removal wait text.
		if (type == 1) {
			msg = getResources().getString(R.string.wait_for_adding);
		} else {
			msg = getResources().getString(R.string.wait_for_remove_blacklist);
		}
		// A request made while a task is running is dropped, although msg has already been changed
		// above.
		if (mdelBlacklistTask == null || mdelBlacklistTask.getStatus() != AsyncTask.Status.RUNNING) {
			mdelBlacklistTask = new DelBlacklistTask();
			mdelBlacklistTask.setListener(mDelBlackListTaskListener);
			TaskParams params = new TaskParams();
			params.put("type", type);
			mdelBlacklistTask.execute(params);
		}
	}

	private void onBegin() {
		// The dialog is indeterminate and cancelable; cancelling it closes the dialog without
		// stopping the task.
		mdialog = ProgressDialog.show(ChatConfigActivity.this, "", msg, true);
		mdialog.setCancelable(true);
	}
}
