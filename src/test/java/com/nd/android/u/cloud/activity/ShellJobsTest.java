/*
 * Tests the main frame as 张伟 (ME) meets it right after a login that also signs the chat in. Before
 * each test, loggedIn builds the frame from the login's intent; after each test, loggedOut signs
 * out and gives the message client back its earlier decoup. logInWithChat, signIn, signOut and use
 * are also called from other test classes, and the static before carries state from login to
 * logout. Tests press keys on the frame's window, tap popup menu items by their text, and check
 * the activities started. Some also log other users in with ChatDeliveryTest.User to send or
 * receive through the server. allSent makes sure everything the program sent has reached the
 * server before another user checks it.
 */
package com.nd.android.u.cloud.activity;

import static com.nd.android.u.cloud.StartProgram.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.data.proxy.MessageHandlerProxy;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.AnalyMessageHelper;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.pro.ReceiveA2AMessagePro;
import com.nd.android.u.chat.pro.ReceiveGroupMessagePro;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.ui.SystemMsgListActivity;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.StartProgram;
import com.nd.android.u.cloud.activity.sliding.fragment.GroupListFragment;
import com.nd.android.u.cloud.bean.GroupFruction;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.adapter.ContactFragmentAdapter;
import com.nd.android.u.cloud.ui.dialog.GroupFunctionAlertDialog;
import com.nd.android.u.cloud.ui.event.TreeNodeStatusObserverListeren;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.com.impl.IMSDataDecoupImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.service.ChatDeliveryTest;
import com.nd.android.u.ims.service.ReceiveMessageServiceBase;
import com.nd.android.u.ims.service.SendMessagePool;
import com.nd.android.u.ims.utils.impl.AssemblyIMSCmdImpl;
import com.nd.android.u.ims.utils.impl.AssemblyIMSGroupCmdImpl;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.weibo.ui.TweetListActivity;
import com.nd.android.u.weibo.ui.TweetProfileActivity;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.ImsServer;

/**
 * The main shell as a person meets it after logging in (张伟, 10001, with the app's message service
 * signed in to the chat stand-in, as in ChatThroughServerTest): its pages, the side menus, the
 * pages' menus and what loads after login.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
	/**
	 * 张伟's uid; the chat must be online with this uid.
	 */
	private static final long ME = 10001;
	/**
	 * Rebuilt before every test from the intent the login started.
	 */
	private MainFrameActivty frame;
	/** the decoup of a message service created before the login, given back after the logout */
	private static Object before;

	@Before
	public void loggedIn() throws Exception {
		// Login and chat sign-in come first; the frame is built from the main intent they return.
		Intent main = logInWithChat();
		// Called before the frame is built, since the frame's pages are activities it hosts itself
		// through getLocalManager.
		StartProgram.allowEmbeddedActivities();
		frame = Robolectric.buildActivity(MainFrameActivty.class, main).setup().get();
	}

	@After
	public void loggedOut() throws Exception {
		// Signing out after each test leaves the chat offline and the earlier decoup in place for
		// the next class.
		logOutWithChat();
	}

	/** 张伟 logs in on the login screen with the app's message service, which signs in to the chat stand-in; returns the main shell's start */
	public static Intent logInWithChat() throws Exception {
		ImsServer.start();
		new StartPathTest().setUp();
		// 在线时注销，登录界面清除内存（clearmem）：群、组织等已取过的标记复位，登录后重新获取
		GlobalVariable.getInstance().clear();
		SendMessagePool.getInstance().clearMessagePool();
		// Saves the decoup of any client left by an earlier service (null when there is none),
		// before creating the service below replaces the client.
		before = ReceiveMessageServiceBase.messageSendClient == null ? null : ReflectionHelpers.getField(ReceiveMessageServiceBase.messageSendClient, "datadecoup");
		Robolectric.buildService(ReceiveMessageService.class).create();
		// Points the new client at IMSDataDecoupImpl's instance, so incoming chat data reaches the
		// objects these tests read.
		use(IMSDataDecoupImpl.getInstance());
		return signIn();
	}

	/** 张伟 logs in on the login screen; his chat session is online after it */
	public static Intent signIn() throws Exception {
		Intent main = StartPathTest.logIn(StartPathTest.loginScreen(), "zhangwei", "123456");
		// The login returns before the chat is up; this waits until the chat session is online as
		// ME.
		await(() -> IMSGlobalVariable.getInstance().isOnline() && IMSGlobalVariable.getInstance().getUid() == ME);
		return main;
	}

	/** 注销: the chat session goes offline; its next login asks the directory again, as a new client does */
	public static void signOut() throws Exception {
		// Logs out; the chat goes offline asynchronously, so the next line waits for it.
		LoginManager.doAfterLogout(RuntimeEnvironment.getApplication());
		await(() -> !IMSGlobalVariable.getInstance().isOnline());
		// Clearing isa makes the next login ask the directory again.
		ReflectionHelpers.setField(ReceiveMessageServiceBase.messageSendClient, "isa", null);
	}

	/** 注销, and the message service reads for the decoup it had before logInWithChat */
	public static void logOutWithChat() throws Exception {
		signOut();
		// With no client before logInWithChat there is nothing to restore, and the decoup set in
		// this test stays.
		if (before != null) {
			use(before);
		}
	}

	static void use(Object decoup) {
		// Sets the decoup on the send client and on its receive client, so both sides read the
		// same one.
		ReflectionHelpers.setField(ReceiveMessageServiceBase.messageSendClient, "datadecoup", decoup);
		ReflectionHelpers.setField(ReflectionHelpers.getField(ReceiveMessageServiceBase.messageSendClient, "messageReceiveClient"), "datadecoup", decoup);
	}

	private void menuKey() {
		// Only a key-down is dispatched for the menu key; idling lets the popup's posted work show
		// it.
		frame.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A full press, down then up, for keys handled on release such as back.
	 */
	private void key(int code) {
		frame.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frame.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** taps the item of the popup menu shown now that reads text */
	private static void tapMenuItem(String text) {
		// The popup most recently shown in the application. It must still be showing, or the
		// previous tap closed it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		AdapterView<?> grid = (AdapterView<?>) popup.getContentView().findViewById(R.id.menu_gridview);
		// Scans the laid-out cells for the text. If none matches, the AssertionError names the
		// missing text.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View item = grid.getChildAt(i);
			if (text.equals(((TextView) item.findViewById(R.id.menu_item_tv)).getText().toString())) {
				grid.performItemClick(item, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(text);
	}

	/** 微博页（id 3）的消息按钮打开右侧的微博消息，设置在左侧 */
	@Test
	public void timelineMessageButtonOpensTheRightMenu() {
		// The frame switches pages on an intent's id extra; 3 is the blog timeline page.
		frame.onNewIntent(new Intent(frame, MainFrameActivty.class).putExtra("id", 3));
		TweetListActivity timeline = (TweetListActivity) frame.getLocalManager().getCurrentActivity();
		timeline.findViewById(R.id.message).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(frame.getSlidingMenu().isMenuShowing());
		assertTrue(frame.rightFragment.getView().isShown());
		assertFalse(frame.leftFragment.getView().isShown());
		// 返回键收起菜单，时间线的列表有焦点时也是
		timeline.findViewById(android.R.id.list).requestFocus();
		frame.getSlidingMenu().showMenu();
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(frame.getSlidingMenu().isMenuShowing());
	}

	/** 最近会话页的菜单键：查找用户、查找组织、清除、返回；返回回到联系人页 */
	@Test
	public void recentChatsMenuOpensAndItsItemsAct() {
		menuKey();
		tapMenuItem("查找用户");
		assertEquals(SearchUserActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		menuKey();
		tapMenuItem("返回");
		assertEquals(MainActivity.class.getName(), frame.getLocalManager().getCurrentId());
	}

	/** 在联系人页发起的会话回到最近会话页即列出；菜单的清除清空列表 */
	@Test
	public void recentChatStartedElsewhereShowsAndClearClearsIt() {
		// Leaves the recent page first, so returning to it must reload its list.
		frame.findViewById(R.id.main_tab_contact).performClick();
		// The chat with 10002 opens on its own, outside the frame, as if started from the contacts
		// page.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("fid", 10002L)).setup().get();
		((EditText) chat.findViewById(R.id.chat_edit)).setText("你好");
		chat.findViewById(R.id.chat_btn_send).performClick();
		frame.findViewById(R.id.main_tab_recent).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView recent = (ListView) frame.getLocalManager().getCurrentActivity().findViewById(R.id.recentcontact_list);
		assertTrue(recent.getAdapter().getCount() > 0);
		// laid out: every row, or as many as the screen holds
		View last = recent.getChildAt(recent.getChildCount() - 1);
		assertTrue(recent.getChildCount() == recent.getAdapter().getCount() || last.getBottom() >= recent.getHeight());
		menuKey();
		tapMenuItem("清除");
		// The clear item asks for confirmation; the list empties only after the positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, recent.getChildCount());
	}

	/** 群、讨论组设置的“导出聊天记录”一行：导出该群的聊天记录，每条带时间和发送人 */
	@Test
	public void groupAndDiscussionHistoryRowsExportTheHistory() throws Exception {
		// Marks external storage mounted, so the export can write its files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Stores a group message from 10002 (李娜) to group 2001 at time SENT, so the export has a
		// line to write.
		ReceiveGroupMessagePro.saveGroupMsgToDB("2001", 0, 7, 0, SENT, 10002, AnalyMessageHelper.getInstance().packMsg("明早升旗"));
		// Discussion 3001 is known only after the login's group load, so the wait comes before its
		// settings screen is built.
		await(() -> GlobalVariable.getInstance().findGroupByGid(3001) != null);
		Activity group = Robolectric.buildActivity(GroupManagerActivity.class, new Intent().putExtra("gid", 2001L)).setup().get();
		Activity discussion = Robolectric.buildActivity(DiscussionManagerActivity.class, new Intent().putExtra("gid", 3001L)).setup().get();
		// The same steps for the group's row and the discussion's row. Each must show the
		// exporting dialog and, once confirmed, the success toast.
		for (View row : new View[] { group.findViewById(R.id.group_layout_chat_history), discussion.findViewById(R.id.discussion_layout_chat_history) }) {
			row.performClick();
			AlertDialog export = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(group.getString(R.string.exporting_talk_record), shadowOf(export).getTitle().toString());
			// Clears earlier toasts, so each wait needs this export's own success toast.
			ShadowToast.reset();
			export.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(() -> group.getString(R.string.export_talk_record_success).equals(ShadowToast.getTextOfLatestToast()));
		}
		assertTrue(exported().contains(sentBy("李娜") + "明早升旗"));
	}

	/** 李娜的消息的时刻（秒），和导出时它那一行的开头 */
	private static final int SENT = 1700000000;

	private static String sentBy(String name) {
		// SENT * 1000L is computed as a long: 1700000000 * 1000 is about 1.7e12, far beyond the
		// int limit of 2147483647. The day is not zero-padded (d), and the line ends with two
		// spaces, the name, and CRLF. The date uses the default time zone.
		return new SimpleDateFormat("yyyy-MM-d HH:mm:ss").format(SENT * 1000L) + "  " + name + "\r\n";
	}

	/** 聊天目录里导出的各个文件 */
	private static String exported() throws Exception {
		StringBuilder all = new StringBuilder();
		// Reads every file in the chat directory as UTF-8, since the name of the exported file is
		// not fixed. listFiles returns null if the directory does not exist.
		for (File f : new File(FileHelper.getBasePathCHAT()).listFiles()) {
			all.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		}
		return all.toString();
	}

	/** 聊天时按菜单键：与非好友（吴强）聊天，查看资料打开他的主页；讨论组（春游筹备）里，群设置打开讨论组设置 */
	@Test
	public void chatMenuOpensTheProfileOrTheDiscussionsSettings() throws Exception {
		// 10009 (吴强) is not a friend, so the chat menu's 查看资料 opens his profile screen with his
		// uid.
		chatMenu(new Intent().putExtra("fid", 10009L), "查看资料");
		Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TweetProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(10009L, profile.getLongExtra("uid", 0));
		await(() -> GlobalVariable.getInstance().findGroupByGid(3001) != null);
		// Grouptype 3 with gid 3001 opens the discussion chat, whose 群设置 must open the
		// discussion's settings, not a group's.
		chatMenu(new Intent().putExtra("grouptype", 3).putExtra("gid", 3001L), "群设置");
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DiscussionManagerActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(3001L, settings.getLongExtra("gid", 0));
	}

	private static void chatMenu(Intent chat, String item) {
		// Builds the chat screen and presses the menu key on its own window, not the frame's.
		Robolectric.buildActivity(ChatActivity.class, chat).setup().get().getWindow().getDecorView()
				.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		// The chat's popup is the latest one, so tapMenuItem finds the item in it.
		tapMenuItem(item);
	}

	/** 联系人页的菜单键交给好友页：搜索好友、搜索单位成员、刷新、切换界面（切到联系人页） */
	@Test
	public void friendsPageMenuOpensItsMenu() {
		frame.findViewById(R.id.main_tab_contact).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		menuKey();
		tapMenuItem("搜索单位成员");
		assertEquals(SearchUnitMemberActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		menuKey();
		tapMenuItem("切换界面");
		assertEquals(MainActivity.class.getName(), frame.getLocalManager().getCurrentId());
	}

	/** 联系人页翻到第 page 页（0 好友、1 单位、2 群），如手指点标题条上的那一页 */
	private void contactsPage(int page) {
		frame.findViewById(R.id.main_tab_contact).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((ViewPager) frame.getLocalManager().getCurrentActivity().findViewById(R.id.pager)).setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 单位页的菜单键弹出单位页的菜单；刷新重新载入组织：“刷新列表”显示到载完 */
	@Test
	public void unitPageMenuRefreshesTheUnits() throws Exception {
		contactsPage(1);
		menuKey();
		tapMenuItem("刷新");
		// The refresh shows the reflashlist dialog; the test passes once the reload closes it.
		AlertDialog refreshing = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(frame.getString(R.string.reflashlist), shadowOf(refreshing).getTitle().toString());
		await(() -> !refreshing.isShowing());
	}

	/** 群页长按张伟创建的星海教师群（2001），选“转让群”：打开该群的转让群界面 */
	@Test
	public void groupMenuTransferItemOpensTheTransferScreen() throws Exception {
		await(() -> GlobalVariable.getInstance().findGroupByGid(2001) != null);
		// Builds the long-press menu for group 2001 directly, without the gesture on the group
		// page.
		AlertDialog menu = new GroupFunctionAlertDialog(frame, GlobalVariable.getInstance().findGroupByGid(2001), null).create();
		menu.show();
		// The fifth item (position 4) must be the transfer-group function.
		assertEquals(frame.getString(R.string.transfer_group), ((GroupFruction) menu.getListView().getItemAtPosition(4)).getFunName());
		// performItemClick with a null view is enough, because the dialog's listener reads only
		// the position.
		menu.getListView().performItemClick(null, 4, 4);
		Intent transfer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TransferGroupActivity.class.getName(), transfer.getComponent().getClassName());
		assertEquals(2001L, transfer.getLongExtra("gid", 0));
	}

	/** 群页的刷新失败时群页已翻走（联系人页翻回好友页，群页被移除）：失败照常收尾，程序不出错 */
	@Test
	public void groupPageRefreshFailingAfterThePageWentIsQuiet() {
		contactsPage(2);
		ViewPager pager = (ViewPager) frame.getLocalManager().getCurrentActivity().findViewById(R.id.pager);
		// Keeps the group page's fragment while it is shown; page 0 then removes it from the
		// pager.
		GroupListFragment groups = ((ContactFragmentAdapter) pager.getAdapter()).getGroupFragment();
		contactsPage(0);
		assertFalse(groups.isAdded());
		// Delivers a failed refresh to the detached fragment. The test passes if this returns
		// without throwing.
		groups.myDoGetUserInfoTaskListener.onPostExecute(null, TaskResult.FAILED);
	}

	/** 群页的菜单键：搜索群，按群号找到教务处（2003）申请加入；群主李娜随后登录，收到申请和验证信息 */
	@Test
	public void groupPageMenuSearchesAGroupAndAsksToJoin() throws Exception {
		contactsPage(2);
		menuKey();
		tapMenuItem("搜索群");
		Activity search = Robolectric.buildActivity(SearchGroupActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.search_group_edit_workid)).setText("2003");
		search.findViewById(R.id.search_group_btn).performClick();
		Activity found = Robolectric.buildActivity(SearchGroupResultActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) found.findViewById(R.id.search_result_user_list);
		await(() -> rows.getChildCount() > 0);
		rows.getChildAt(0).findViewById(R.id.search_group_list_item_btn_add).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.addgroup_request_dialog_edit_check)).setText("我是张伟");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Everything sent, the join request included, reaches the server before the owner logs in.
		allSent();
		ChatDeliveryTest.User owner = new ChatDeliveryTest.User(10002);
		try {
			assertTrue(owner.login());
			// The owner must receive the approval request, including the text typed into the
			// dialog.
			owner.await("groupApprovalMember 2003 10001 0 1 10007 我是张伟");
		} finally {
			owner.logout();
		}
	}

	/** 聊天设置的“聊天记录”一行：导出聊天记录，每条带时间和发送人 */
	@Test
	public void chatConfigHistoryRowExportsTheHistory() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Stores a one-to-one message from 10002 at time SENT, which the chat config's export must
		// list with its sender and time.
		ReceiveA2AMessagePro.insertmsg2database(10002, SENT, AnalyMessageHelper.getInstance().packMsg("下午三点开会"), 0, 1, CommUtil.generate());
		ChatConfigActivity config = Robolectric.buildActivity(ChatConfigActivity.class, new Intent().putExtra("fid", 10002L)).setup().get();
		config.findViewById(R.id.chat_config_layout_chat_history).performClick();
		AlertDialog export = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(config.getString(R.string.exporting_talk_record), shadowOf(export).getTitle().toString());
		export.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> config.getString(R.string.export_talk_record_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(exported().contains(sentBy("李娜") + "下午三点开会"));
	}

	/** 系统消息里同意赵磊的入群申请（确定）：审核只发一次，赵磊只收到一次“同意” */
	@Test
	public void joinApprovalGoesOutOnce() throws Exception {
		// The request line is opened in the system messages and approved once.
		openJoinRequest(10006, "我是赵磊").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Makes sure the approval reached the server before the asker logs in.
		allSent();
		// 赵磊随后登录：服务器把留给他的审核结果都交给他，登录读完才返回
		ChatDeliveryTest.User asker = new ChatDeliveryTest.User(10006);
		try {
			assertTrue(asker.login());
			int approvals = 0;
			// Counts the approvals among everything the asker received at login. A second send of
			// the same approval would make the count 2.
			for (String call : asker.calls) {
				approvals += call.startsWith("groupApprovalMember 2001 10001 0 1 10008") ? 1 : 0;
			}
			assertEquals(1, approvals);
		} finally {
			asker.logout();
			// Takes 10006 out of group 2001 again, so later tests and repeated runs start without
			// him in the group.
			CallPlatformIImpl.getInstance().group_cmd_c2n_remove_member("2001", 0, 10006, 0);
		}
	}

	/** 程序发出的都已到服务器：其后发的心跳已有回复 */
	private static void allSent() throws Exception {
		// Marks one heartbeat reply as missing, then sends a heartbeat. The count returns to 0
		// once its reply arrives, after whatever was sent before it.
		IMSGlobalVariable.getInstance().setLoseheartreplycount(1);
		CallPlatformIImpl.getInstance().s_wait();
		await(() -> IMSGlobalVariable.getInstance().getLoseheartreplycount() == 0);
	}

	/** 发送给多人（李娜、王芳）一张涂鸦：上传后发送人的那一行显示发送成功 */
	@Test
	public void imageToSeveralShowsAsSent() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// selectedList is static and shared, so it is cleared before being filled with the two
		// receivers, and cleared again at the end.
		TreeNodeStatusObserverListeren.selectedList.clear();
		TreeNodeStatusObserverListeren.selectedList.addAll(Arrays.asList(10002L, 10003L));
		SendMoreUserChatActivity chat = Robolectric.buildActivity(SendMoreUserChatActivity.class).setup().visible().get();
		AdapterView<?> apps = (AdapterView<?>) chat.findViewById(R.id.chat_grid_app);
		// The fourth cell of the app grid starts the screen whose result is the drawn picture.
		apps.performItemClick(null, 3, 3);
		File drawn = new File(Environment.getExternalStorageDirectory(), "涂鸦.png");
		try (FileOutputStream out = new FileOutputStream(drawn)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Answers that request with the PNG's URI, as the drawing screen returns it.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(drawn)));
		View list = chat.findViewById(R.id.lv_chat);
		await(() -> {
			// findViewById returns the first matching row, the one for the picture just sent; it
			// may not exist yet, hence the null check.
			TextView state = (TextView) list.findViewById(R.id.chat_list_image_tx);
			return state != null && chat.getString(R.string.send_success).equals(state.getText().toString());
		});
		TreeNodeStatusObserverListeren.selectedList.clear();
	}

	/** 语音发给多人：上传后每人的记录存下语音的下载地址，不是已删去的录音文件 */
	@Test
	public void voiceToSeveralIsStoredWithItsUrl() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TreeNodeStatusObserverListeren.selectedList.clear();
		TreeNodeStatusObserverListeren.selectedList.addAll(Arrays.asList(10002L, 10003L));
		SendMoreUserChatActivity chat = Robolectric.buildActivity(SendMoreUserChatActivity.class).setup().visible().get();
		File voice = new File(Environment.getExternalStorageDirectory(), "record1.amr");
		// An AMR header is enough file content for the upload.
		Files.write(voice.toPath(), "#!AMR\n".getBytes("UTF-8"));
		// the finished recording, handed over as the talk popup hands it
		Message recorded = chat.audioHandler.obtainMessage();
		recorded.getData().putString("fileName", voice.getPath());
		// The finished recording is handed to the screen's audio handler with its path, as the
		// talk popup does.
		recorded.sendToTarget();
		for (final long fid : new long[] { 10002, 10003 }) {
			await(() -> {
				for (ChatRecord r : ChatDaoFactory.getInstance().getChatRecordDao().findChatRecord()) {
					// For each receiver, a record of type 20480 whose message holds the upload's
					// download URL (ofs/down.php) must be stored.
					if (r.getUidTo() == fid && r.getType() == 20480 && r.getMessage().contains("ofs/down.php")) {
						return true;
					}
				}
				return false;
			});
		}
		TreeNodeStatusObserverListeren.selectedList.clear();
	}

	/** 发送给多人：按住说话时手势被系统取消（如来电），录音即结束，按钮回到“按住说话” */
	@Test
	public void cancelledTalkPressEndsTheRecording() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SendMoreUserChatActivity chat = Robolectric.buildActivity(SendMoreUserChatActivity.class).setup().visible().get();
		chat.findViewById(R.id.chat_img_audio).performClick();
		TextView talk = (TextView) chat.findViewById(R.id.chat_foot_layout_talk_btn);
		// Pressing the talk button starts recording and changes its caption.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(chat.getString(R.string.release_to_end), talk.getText().toString());
		// A system-cancelled gesture must end the recording just as a release does.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		assertEquals(chat.getString(R.string.hold_to_say), talk.getText().toString());
	}

	/** 登录后不开联系人页：各群已登录，别的成员的群消息即到；选人界面列出组织 */
	@Test
	public void groupsAndOrganisationAreLoadedRightAfterLogin() throws Exception {
		ChatDeliveryTest.User member = new ChatDeliveryTest.User(10002);
		assertTrue(member.login());
		try {
			// Another member sends to group 2001 without 张伟 ever opening the contacts page.
			member.write(AssemblyIMSGroupCmdImpl.getInstance().U_CMD_65088("2001", 0, 0, "周五下午开会"));
			await(() -> {
				// The message must be stored among ME's records of group 2001, which shows the
				// group was already joined at login.
				for (ChatGroupRecord r : ChatDaoFactory.getInstance().getChatGroupRecordDao().findChatGroupRecords("2001", ME)) {
					if (r.getMessage().contains("周五下午开会")) {
						return true;
					}
				}
				return false;
			});
		} finally {
			member.logout();
		}

		// The organisation tree loads after login; the picker needs it to show its list.
		await(() -> GlobalVariable.getInstance().getNodeList() != null && !GlobalVariable.getInstance().getNodeList().isEmpty());
		SelectReceiveUserActivity picker = Robolectric.buildActivity(SelectReceiveUserActivity.class).setup().get();
		assertTrue(picker.findViewById(R.id.select_receive_member_listview).isShown());
	}

	/** 登录后不开应用页：应用消息（类型 100，通知公告）按登录后取的应用列表收下 */
	@Test
	public void appMessageBeforeTheAppsPageIsKept() throws Exception {
		// The app list is fetched after login; the notice can only be matched against it once it
		// is stored.
		await(() -> !DaoFactory.getInstance().getOapAppDao().searchOapApps(ME).isEmpty());
		String notice = "{\"appid\":15,\"permcode\":\"1011\",\"bussid\":7,\"msgbody\":\"明天停水\"}";
		// Hands an app notice (type 100) from sender 9001 straight to the decoup, as the chat
		// client would.
		IMSDataDecoupImpl.getInstance().business_31_process(notice, 0, 1700000000, 100, 9001, 0);
		// The notice must be stored with the same time, sender and body.
		assertTrue(ChatDaoFactory.getInstance().getChatRecordDao().isExists(1700000000, 9001, 0, notice));
	}

	/** 登录后不开社团页：社团列表已取下，社团页读的本地表里有服务器上的社团 */
	@Test
	public void clubsAreLoadedRightAfterLogin() throws Exception {
		await(() -> NdWeiboManager.getInstance(frame).searchSocietiesFromLocal(1, "摄影").size() == 1);
	}

	/** 好友请求获通过：请求方收到通知时、同意方回到联系人页时，我的好友里即有新好友 */
	@Test
	public void approvedFriendShowsAtOnceOnBothSides() throws Exception {
		frame.findViewById(R.id.main_tab_contact).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ChatDeliveryTest.User approver = new ChatDeliveryTest.User(10008);
		assertTrue(approver.login());
		try {
			// 周杰通过了我的请求（类型 1）
			approver.write(AssemblyIMSCmdImpl.getInstance().U_CMD_32(1, ME, ""));
			await(() -> listsFriend(10008));
		} finally {
			approver.logout();
		}

		// 在消息页同意刘洋的请求（AddFriendConfirmDialog 的确定），回到联系人页
		frame.findViewById(R.id.main_tab_recent).performClick();
		// Calls the handler that runs after the confirm dialog's OK, for 10004, with
		// TaskResult.OK.
		MessageHandlerProxy.getInstance().getSystemMessageHandler().agresAddFriendPostExecute(frame, TaskResult.OK, 10004);
		frame.findViewById(R.id.main_tab_contact).performClick();
		await(() -> listsFriend(10004));
	}

	/** the friends list of the page shown (a page's views are found from its own window) */
	private boolean listsFriend(long fid) {
		// The first child of the frame's container is the view of the page shown. Its friend list
		// may not exist yet, which the loop's null check allows.
		ViewGroup list = (ViewGroup) ((ViewGroup) frame.findViewById(R.id.main_frame_container)).getChildAt(0)
				.findViewById(R.id.friendlist_friend_list);
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			// Rows carry their friend uid as a Long tag; an Integer tag would not match.
			if (Long.valueOf(fid).equals(list.getChildAt(i).getTag())) {
				return true;
			}
		}
		return false;
	}

	/** 应用页 → 消息页 → 应用页：应用的格子仍接手指的点按，打开该应用 */
	@Test
	public void appsGridTakesATapAfterATabRoundTrip() throws Exception {
		for (int tab : new int[] { R.id.main_tab_app, R.id.main_tab_recent, R.id.main_tab_app }) {
			frame.findViewById(tab).performClick();
			// Short idles between the tab switches, so each page's own posted work runs before the
			// next switch.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		ViewGroup grid = (ViewGroup) frame.getLocalManager().getCurrentActivity().findViewById(R.id.appsplug_grid);
		await(() -> grid.getChildCount() > 0);
		int[] at = new int[2];
		grid.getChildAt(0).getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Touches 10 pixels inside the first cell's top-left corner, a down then an up. The
			// touch goes through the frame's window, as a finger's would, not through a click
			// call.
			frame.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 10, at[1] + 10, 0));
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		}
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
	}

	/** 系统消息里拒绝陈静的入群申请：理由栏显示着，选拒绝后可填，陈静收到拒绝和填的理由 */
	@Test
	public void joinRefusalCarriesTheReason() throws Exception {
		AlertDialog confirm = openJoinRequest(10005, "我是陈静");
		EditText reason = (EditText) confirm.findViewById(R.id.addgroup_confirm_dialog_edit);
		// The reason field is shown but disabled until 拒绝 is chosen.
		assertTrue(reason.isShown() && !reason.isEnabled());
		confirm.findViewById(R.id.addgroup_confirm_dialog_radio_reject).performClick();
		assertTrue(reason.isEnabled());
		reason.setText("群已满");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ChatDeliveryTest.User asker = new ChatDeliveryTest.User(10005);
		try {
			assertTrue(asker.login());
			// The asker receives the refusal (0 rather than 1 in the approval field), with the
			// reason typed.
			assertTrue(asker.await("groupApprovalMember 2001 10001 0 0 10008").contains("群已满"));
		} finally {
			asker.logout();
		}
	}

	/** 李娜（教务处群的群主）拒绝张伟入群：张伟的系统消息里列着这条拒绝，写着拒绝的管理员 */
	@Test
	public void joinRefusalIsListedInTheAskersSystemMessages() throws Exception {
		ChatDeliveryTest.User owner = new ChatDeliveryTest.User(10002);
		try {
			assertTrue(owner.login());
			// The owner of group 2003 refuses ME's request, with a reason.
			owner.write(AssemblyIMSGroupCmdImpl.getInstance().U_CMD_65062("2003", 0, ME, 0, 0, "仅限教务处"));
			// Waits until the refusal has reached the system message queue before the list is
			// opened.
			await(() -> MessageQueue.getInstance().getSystemMsgs().stream().anyMatch(m -> "2003".equals(m.getGroupKey())));
		} finally {
			owner.logout();
		}
		ListView rows = (ListView) Robolectric.buildActivity(SystemMsgListActivity.class).setup().get().findViewById(R.id.todo_message_list);
		String shown = "";
		// Starts at row 1, as openJoinRequest does, and gathers every laid-out row's content.
		for (int i = 1; i < rows.getChildCount(); i++) {
			shown += ((TextView) rows.getChildAt(i).findViewById(R.id.system_message_item_content)).getText() + "\n";
		}
		// the list left short, so that the next requests show on screen
		ChatDaoFactory.getInstance().getChatRecordDao().clearSystemMessage(ME);
		// The refusal line must name the admin who refused, by uid.
		assertTrue(shown, shown.contains("(10002)拒绝您加入该群"));
	}

	/** 聊天服务器转来 uid 入群2001的申请（10007），经解析交给程序；在系统消息里点开它那一行（其他测试留下的申请可能排在前面） */
	private static AlertDialog openJoinRequest(long uid, String cause) {
		// Delivers a join request for group 2001 with the given cause, as the chat client would
		// after parsing it.
		IMSDataDecoupImpl.getInstance().groupApprovalMember("2001", uid, 0, 1, 10007, cause);
		SystemMsgListActivity notices = Robolectric.buildActivity(SystemMsgListActivity.class).setup().get();
		ListView rows = (ListView) notices.findViewById(R.id.todo_message_list);
		int row = 1;
		// Starts at row 1 and goes down until a row's cause shows the text, since earlier requests
		// may come first. If no laid-out row matches, getChildAt returns null and this throws.
		while (!((TextView) rows.getChildAt(row).findViewById(R.id.system_message_item_cause)).getText().toString().contains(cause)) {
			row++;
		}
		rows.performItemClick(rows.getChildAt(row), row, row);
		// Tapping the row opens the confirm dialog; the caller acts on it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
