package com.nd.android.u.ims.service;

import static com.nd.android.u.cloud.StartProgram.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.data.LastMessageCache;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.DetailEntity;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.ui.ChatBaseActivity;
import com.nd.android.u.cloud.activity.AppMessageListActivity;
import com.nd.android.u.cloud.activity.LoginActivity;
import com.nd.android.u.cloud.activity.ShellJobsTest;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpCom;
import com.nd.android.u.ims.utils.impl.AssemblyIMSCmdImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.ImsServer;

/**
 * Chat in the logged-in app: the login screen logs 张伟 (10001) in, which logs the app's message
 * service (ReceiveMessageService) in to the chat stand-in; 李娜 (10002) is a bare client as in
 * ChatDeliveryTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatThroughServerTest {
	private static final long ME = 10001, FRIEND = 10002;
	private ChatDeliveryTest.User friend;
	private ActivityController<ChatActivity> chat;

	@Before
	public void loggedIn() throws Exception {
		ShellJobsTest.logInWithChat();
		friend = new ChatDeliveryTest.User(FRIEND);
		assertTrue(friend.login());
	}

	@After
	public void loggedOut() throws Exception {
		if (chat != null) {
			chat.pause().stop().destroy();
		}
		if (friend != null) {
			friend.logout();
		}
		ShellJobsTest.logOutWithChat();
	}

	private ChatActivity chatWith(long fid) {
		chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("fid", fid)).setup();
		return chat.get();
	}

	private static boolean shows(String text) {
		for (DetailEntity e : ChatBaseActivity.detailList) {
			if (text.equals(e.getMsg().getText())) {
				return true;
			}
		}
		return false;
	}

	/** a friend's text is stored in the chat history and shown on the open chat screen */
	@Test
	public void friendsTextIsStoredAndShownOnTheOpenChat() throws Exception {
		chatWith(FRIEND);
		// the open chat is the current one: its messages don't notify
		assertEquals(FRIEND, ChatConfiguration.mCurrentChatContact.getFid());
		AssemblyIMSCmdImpl asm = AssemblyIMSCmdImpl.getInstance();
		friend.write(asm.U_CMD_32(0, ME, asm.getWseq(), "下午开会"));
		await(() -> shows("下午开会"));
		boolean stored = false;
		for (ChatRecord r : ChatDaoFactory.getInstance().getChatRecordDao().findChatRecords(FRIEND, ME)) {
			stored |= r.getUidFrom() == FRIEND && "下午开会".equals(r.getMessage());
		}
		assertTrue(stored);
	}

	/** texts a friend sent while I was offline come at login in their order, the later one last on the recent row */
	@Test
	public void offlineTextsComeInTheirOrderAtLogin() throws Exception {
		ShellJobsTest.signOut();
		AssemblyIMSCmdImpl asm = AssemblyIMSCmdImpl.getInstance();
		friend.write(asm.U_CMD_32(0, ME, asm.getWseq(), "离线一"));
		friend.write(asm.U_CMD_32(0, ME, asm.getWseq(), "离线二"));
		friend.await("business_32_process");
		ShellJobsTest.signIn();
		await(() -> "离线二".equals(LastMessageCache.getInstance().getLastMessageByUser(FRIEND).getText()));
		List<String> stored = new ArrayList<String>();
		for (ChatRecord r : ChatDaoFactory.getInstance().getChatRecordDao().findChatRecords(FRIEND, ME)) {
			if (r.getMessage().startsWith("离线")) {
				stored.add(r.getMessage());
			}
		}
		Collections.sort(stored);
		assertEquals(Arrays.asList("离线一", "离线二"), stored);
		assertEquals(2, MessageQueue.getInstance().getMessageCountByFid(FRIEND, 0));
	}

	/** a second phone signing in with my account forces this one offline: 被迫下线, 确定 goes back to the login screen, where I sign in again */
	@Test
	public void secondPhoneForcesThisOneOffline() throws Exception {
		ChatActivity screen = chatWith(FRIEND);
		ChatDeliveryTest.User phone = new ChatDeliveryTest.User(ME);
		try {
			assertTrue(phone.login());
			await(() -> IMSGlobalVariable.getInstance().isForceOffline());
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			assertEquals(screen.getString(com.nd.android.u.oap.sass.R.string.forced_offline_login_again), shadowOf(dialog).getTitle());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			// and a login there signs this phone in to chat again; the other phone leaves first: it runs on this
			// program's own chat client, whose 33 from that login would sign this program out as well
			phone.logout();
			ShellJobsTest.signIn();
		} finally {
			phone.logout();
		}
	}

	/** an SMS sent to me comes as the 短信 app's message and is listed on that app's message page */
	@Test
	public void smsToMeComesAsTheSmsAppsMessage() throws Exception {
		SynOapApp.initAppInfo(ME);
		HttpCom sender = new HttpCom();
		sender.setSid(ImsServer.signIn(FRIEND));
		sender.post(Configuration.OUTOAPSERVICEURL + "/msg/sendsms", new JSONObject().put("receiver_type", 1)
				.put("receiver_ids", new JSONArray().put(ME)).put("smsbody", "李娜:成绩单已交"));
		await(() -> !ChatDaoFactory.getInstance().getChatRecordDao().findAppMsg(11, "1002", ME, 0, 1).isEmpty());
		Intent open = new Intent().putExtra("appid", 11).putExtra("code", "1002");
		AppMessageListActivity list = Robolectric.buildActivity(AppMessageListActivity.class, open).setup().get();
		List<ImsMessage> shown = ReflectionHelpers.getField(list, "msgList");
		assertEquals("李娜:成绩单已交", shown.get(shown.size() - 1).getText());
	}

	/** typed text sent from a friend's chat reaches the friend through the stand-in */
	@Test
	public void typedTextReachesTheFriend() throws Exception {
		ChatActivity screen = chatWith(FRIEND);
		((EditText) screen.findViewById(R.id.chat_edit)).setText("收到，谢谢");
		screen.findViewById(R.id.chat_btn_send).performClick();
		assertTrue(shows("收到，谢谢"));
		String got = friend.await("business_31_process");
		// the screen's text carries its font
		assertTrue(got, got.startsWith("business_31_process 收到，谢谢&<font>") && got.contains("<font>& " + ME + " "));
		assertEquals("", ((EditText) screen.findViewById(R.id.chat_edit)).getText().toString());
	}
}
