package com.nd.android.u.ims.service;

import static com.nd.android.u.cloud.StartProgram.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.DetailEntity;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.ui.ChatBaseActivity;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.activity.LoginActivity;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.android.u.com.DataDecoup;
import com.nd.android.u.com.impl.IMSDataDecoupImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.utils.impl.AssemblyIMSCmdImpl;
import com.nd.rj.common.login.NdLogin91Assistant;

import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.ImsServer;
import standin.OrgStandins;

/**
 * Chat in the logged-in app: the login screen logs 张伟 (10001) in, which logs the app's message
 * service (ReceiveMessageService) in to the chat stand-in; 李娜 (10002) is a bare client as in
 * ChatDeliveryTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatThroughServerTest {
	private static final long ME = 10001, FRIEND = 10002;
	/** the decoup of a message service created before this class (ChatDeliveryTest's), given back after */
	private DataDecoup before;
	private ChatDeliveryTest.User friend;
	private ActivityController<ChatActivity> chat;

	@Before
	public void loggedIn() throws Exception {
		OrgStandins.start();
		ImsServer.start();
		loggedOut();
		SendMessagePool.getInstance().clearMessagePool(); // a chat login queued by an earlier class's app, with no message service then
		before = ReceiveMessageServiceBase.messageSendClient == null ? null : ReceiveMessageServiceBase.messageSendClient.datadecoup;
		Robolectric.buildService(ReceiveMessageService.class).create();
		use(IMSDataDecoupImpl.getInstance());

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		await(() -> !((NdLogin91Assistant) ReflectionHelpers.getField(login, "mLogin91Assitant")).isInitializing());
		((EditText) login.findViewById(com.nd.weibo.R.id.etAccount)).setText("zhangwei");
		((EditText) login.findViewById(com.nd.weibo.R.id.etPassword)).setText("123456");
		ReflectionHelpers.<Timer>getField(login, "mTimer").cancel(); // its masking a second later would land in a later test
		login.findViewById(com.nd.weibo.R.id.login).performClick();
		await(() -> IMSGlobalVariable.getInstance().isOnline() && IMSGlobalVariable.getInstance().getUid() == ME);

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
		LoginManager.doAfterLogout(RuntimeEnvironment.getApplication());
		await(() -> !IMSGlobalVariable.getInstance().isOnline());
		// the next login asks the directory again, as a new client does
		if (ReceiveMessageServiceBase.messageSendClient != null) {
			ReceiveMessageServiceBase.messageSendClient.isa = null;
		}
		if (before != null) {
			use(before);
		}
	}

	private static void use(DataDecoup decoup) {
		ReceiveMessageServiceBase.messageSendClient.datadecoup = decoup;
		ReceiveMessageServiceBase.messageSendClient.messageReceiveClient.datadecoup = decoup;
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

	/** issue 13: a friend's text is stored in the chat history and shown on the open chat screen */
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

	/** issue 9: typed text sent from a friend's chat reaches the friend through the stand-in */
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
