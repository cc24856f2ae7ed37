package com.nd.android.u.ims.service;

import static com.nd.android.u.cloud.StartProgram.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.audio.FileDownloadManager;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.com.AudioCom;
import com.nd.android.u.chat.data.LastMessageCache;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.DetailEntity;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.ui.ChatBaseActivity;
import com.nd.android.u.chat.ui.ChatScreensLayoutTest;
import com.nd.android.u.cloud.activity.AppMessageListActivity;
import com.nd.android.u.cloud.activity.LoginActivity;
import com.nd.android.u.cloud.activity.ShellJobsTest;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpCom;
import com.nd.android.u.ims.ImsCommandRoundTripTest;
import com.nd.android.u.ims.utils.impl.AssemblyIMSCmdImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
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

	/** a file a friend sends from a computer shows as a row naming it; tapped, the file comes from the share-file service onto the card and the row reads 已接收 */
	@Test
	public void friendsFileArrivesAndIsReceivedOnTap() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File doc = new File(Environment.getExternalStorageDirectory(), "方案.doc");
		Files.write(doc.toPath(), "第一季度工作方案".getBytes("UTF-8"));
		String fkey = new AudioCom(friend.sid).uploadFile(doc.getPath(), friend.sid);
		ChatActivity screen = chatWith(FRIEND);
		chat.visible();
		// 20480 as a computer sends it: a file (type 2; the phone sends voice, 3), its name and size, owner and key
		friend.write(ImsCommandRoundTripTest.packet(20480, 0, 0, ME, 0L, (short) 0x3ef, (byte) 5, "", (byte) 2, (byte) 0,
				"方案.doc", doc.length(), "", String.valueOf(FRIEND), fkey));
		ListView list = (ListView) screen.findViewById(R.id.lv_chat);
		await(() -> row(list, "方案.doc(") != null);
		View row = row(list, "方案.doc(");
		long down = SystemClock.uptimeMillis();
		ChatScreensLayoutTest.touch(list, row, MotionEvent.ACTION_DOWN, down);
		ChatScreensLayoutTest.touch(list, row, MotionEvent.ACTION_UP, down);
		await(() -> row(list, "文件方案.doc已接收") != null);
		String url = null;
		for (DetailEntity e : ChatBaseActivity.detailList) {
			url = "方案.doc".equals(e.getMsg().getFileName()) ? e.getMsg().getData() : url;
		}
		File got = FileDownloadManager.getOfflineFile("方案.doc", url);
		assertEquals("第一季度工作方案", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
	}

	/** 更多 opens the chat's apps panel; a drawing made from its 涂鸦 is uploaded and reaches the friend */
	@Test
	public void drawingFromTheAppsPanelReachesTheFriend() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChatActivity screen = chatWith(FRIEND);
		chat.visible();
		screen.findViewById(R.id.chat_img_type_selected).performClick();
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		GridView apps = (GridView) screen.findViewById(R.id.chat_grid_app);
		assertTrue(apps.isShown());
		apps.performItemClick(apps.getChildAt(3), 3, 3);
		File drawn = new File(Environment.getExternalStorageDirectory(), "涂鸦.png");
		try (FileOutputStream out = new FileOutputStream(drawn)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(drawn)));
		// the image goes as its key on the share-file service
		await(() -> friend.calls.stream().anyMatch(c -> c.matches("business_31_process \ufffc&<img>\\*259:0:[0-9a-f]{32}<img>&.* " + ME + " .*")));
	}

	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (ChatScreensLayoutTest.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
