/*
 * Robolectric tests walk the app from the splash screen through login to the main shell's pages,
 * and check how the message service and its receiver dispatch. setUp must run before each test
 * because login state lives in app-wide singletons: it waits for any chat login to finish, logs
 * out, waits for offline status, then clears saved and in-memory users. loginScreen builds a login
 * screen and waits until it is ready. logIn then types, clicks and returns the next screen's
 * intent, or null when only a toast appeared. Each test builds the next screen from that intent
 * and asserts on it.
 */
package com.nd.android.u.cloud.activity;

import static com.nd.android.u.cloud.StartProgram.allowEmbeddedActivities;
import static com.nd.android.u.cloud.StartProgram.await;
import static com.nd.android.u.cloud.StartProgram.peekStarted;
import static com.nd.android.u.cloud.StartProgram.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.ui.NetUnReachActivity;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.android.u.cloud.service.ServiceReceiver;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.weibo.ui.TweetListActivity;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdLogin91Assistant;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.weibo.R;

import java.util.Timer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.OrgStandins;

/** The start path: splash → login → the main shell with its pages. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	@Before
	public void setUp() throws Exception {
		OrgStandins.start();
		// a chat login an earlier test started ends first: its success empties the queue, a logout queued meanwhile with it
		await(() -> !IMSGlobalVariable.getInstance().isLoginingFlag());
		// 上次的会话已注销（设置里的注销），聊天会话已下线；本机没有登录过的帐号；内存中没有登录的用户
		LoginManager.doAfterLogout(RuntimeEnvironment.getApplication());
		// the logout's effect on chat status is awaited rather than assumed, so every test's login
		// starts from offline.
		await(() -> IMSGlobalVariable.getInstance().getStatusId() == IMSUtils.STATUS_OFFLINE);
		// the returned instance is discarded; the call only makes sure LoginPro exists with the
		// application context before users are deleted.
		LoginPro.getInstance(RuntimeEnvironment.getApplication());
		OperUserInfo.getInstance().deleteAllUsers();
		// without this a user logged in by an earlier test would still be current in memory.
		GlobalVariable.getInstance().setCurrentUser(null);
	}

	static LoginActivity loginScreen() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// the login assistant initializes asynchronously, so this returns only once its
		// isInitializing flag is false; a click before that would meet an assistant still starting
		// up.
		await(() -> !((NdLogin91Assistant) ReflectionHelpers.getField(login, "mLogin91Assitant")).isInitializing());
		return login;
	}

	/** types the account and password, taps 登录 and waits for the next screen or a toast */
	static Intent logIn(final LoginActivity login, String account, String password) throws Exception {
		((EditText) login.findViewById(R.id.etAccount)).setText(account);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		ReflectionHelpers.<Timer>getField(login, "mTimer").cancel(); // its masking a second later would land in a later test
		// clearing old toasts keeps the wait below from ending on a toast an earlier login showed.
		ShadowToast.reset();
		login.findViewById(R.id.login).performClick();
		// the wait only peeks, so the intent stays queued until the return line takes it with
		// getNextStartedActivity.
		await(() -> peekStarted(login) != null || ShadowToast.getTextOfLatestToast() != null);
		return peekStarted(login) == null ? null : shadowOf(login).getNextStartedActivity();
	}

	/** 没有保存的帐号：闪屏等待后进入登录界面 */
	@Test
	public void splashWithoutSavedAccountOpensLogin() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// next is the intent the splash screen started once it finished, with no saved account to
		// log in with.
		Intent next = started(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertTrue(login.findViewById(R.id.login).isShown());
	}

	/** 本机第一次登录：登录后进入主界面，显示最近联系人；标签和 id 参数切换页面 */
	@Test
	public void firstLoginReachesTheMainShellShowingRecentChats() throws Exception {
		Intent main = logIn(loginScreen(), "zhangwei", "123456");
		assertEquals(MainFrameActivty.class.getName(), main.getComponent().getClassName());
		// id 0 selects the recent contacts page, which the frame shows in the check below.
		assertEquals(0, main.getIntExtra("id", -1));
		// 本机记下登录的帐号，下次启动用它登录
		assertEquals("zhangwei", LoginPro.getInstance(RuntimeEnvironment.getApplication()).getLastUserInfo().getUserName());

		// must come before the frame is built, since the frame shows its pages as activities held
		// by getLocalManager.
		allowEmbeddedActivities();
		MainFrameActivty frame = Robolectric.buildActivity(MainFrameActivty.class, main).setup().get();
		assertEquals(RecentContactActivity.class.getName(), frame.getLocalManager().getCurrentId());
		assertTrue(frame.getLocalManager().getCurrentActivity().findViewById(com.nd.android.u.oap.sass.R.id.recentcontact_list).isShown());
		// 网络断开时显示提示条，点它看说明
		RecentContactActivity recent = (RecentContactActivity) frame.getLocalManager().getCurrentActivity();
		// simulates the network-down command so the nwview bar appears and can be clicked.
		recent.handler_CMD_506();
		recent.findViewById(com.nd.android.u.chat.R.id.nwview).performClick();
		Intent help = shadowOf(frame).getNextStartedActivity();
		assertEquals(NetUnReachActivity.class.getName(), help.getComponent().getClassName());
		// the left header button leaves the help screen.
		Robolectric.buildActivity(NetUnReachActivity.class, help).setup().get().findViewById(com.nd.android.u.oap.sass.R.id.header_btn_left).performClick();

		frame.findViewById(com.nd.android.u.oap.sass.R.id.main_tab_app).performClick();
		assertEquals(ApplicationBgActivity.class.getName(), frame.getLocalManager().getCurrentId());
		// 个人主页“回到首页”带 id 3：微博页；设置是 id 4
		frame.onNewIntent(new Intent(frame, MainFrameActivty.class).putExtra("id", 3));
		assertEquals(TweetListActivity.class.getName(), frame.getLocalManager().getCurrentId());
		assertTrue(frame.findViewById(com.nd.android.u.oap.sass.R.id.main_tab_weibo).isSelected());
		frame.onNewIntent(new Intent(frame, MainFrameActivty.class).putExtra("id", 4));
		assertEquals(SettingActivity.class.getName(), frame.getLocalManager().getCurrentId());
		assertTrue(frame.findViewById(com.nd.android.u.oap.sass.R.id.main_tab_setting).isSelected());
	}

	/** 帐号未加入任何组织：提示后进入身份选择 */
	@Test
	public void unboundAccountGoesToIdentitySelection() throws Exception {
		LoginActivity login = loginScreen();
		Intent next = logIn(login, "xiaoxin", "123456");
		assertEquals(IdentityselectActivity.class.getName(), next.getComponent().getClassName());
		// loginFrom true tells identity selection it was reached from login.
		assertTrue(next.getBooleanExtra("loginFrom", false));
		// the no_bind toast is shown along with the switch to identity selection.
		assertEquals(login.getString(com.nd.android.u.oap.sass.R.string.no_bind), ShadowToast.getTextOfLatestToast());
	}

	/** 密码错误显示通行证的错误信息；帐号为空提示 nd_empty_account */
	@Test
	public void wrongPasswordAndEmptyAccountAreRefused() throws Exception {
		LoginActivity login = loginScreen();
		logIn(login, "lina", "654321");
		// the text comes from the login service's error reply, not from a local resource.
		assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());

		// with an empty account no screen starts, so logIn returns null and only the toast
		// remains.
		assertEquals(null, logIn(login, "", "123456"));
		assertEquals(login.getString(R.string.nd_empty_account), ShadowToast.getTextOfLatestToast());
	}

	/** the next start of the message service (the app also starts its crash upload service) */
	private static Intent startedMessageService(android.app.Application app) {
		Intent started;
		// started services are taken in order, skipping others such as the crash upload service;
		// null means no message service start is left in the queue.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (started != null && !ReceiveMessageService.class.getName().equals(started.getComponent().getClassName()));
		return started;
	}

	/** 消息服务随程序启动；ServiceReceiver 把会话通知交给聊天界面，其他广播转给消息服务 */
	@Test
	public void messageServiceStartsWithTheAppAndItsReceiverDispatches() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// only the application has started by now, so the service start comes from app startup
		// alone.
		assertTrue(startedMessageService(app) != null);

		// a MSGACTION broadcast carrying fid 10002 opens a chat with that friend; NEW_TASK is
		// needed because a receiver starts it without an activity.
		new ServiceReceiver().onReceive(app, new Intent(Configuration.MSGACTION).putExtra("fid", 10002L));
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(10002L, chat.getLongExtra("fid", 0));
		assertTrue((chat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// any other action, here ACTION_STOPSELF, is passed on to the message service with its
		// extras unchanged.
		new ServiceReceiver().onReceive(app, new Intent("com.nd.android.action.ACTION_STOPSELF").putExtra("lastloguid", 10001L));
		Intent forwarded = startedMessageService(app);
		assertEquals("com.nd.android.action.ACTION_STOPSELF", forwarded.getAction());
		assertEquals(10001L, forwarded.getLongExtra("lastloguid", 0));
	}
}
