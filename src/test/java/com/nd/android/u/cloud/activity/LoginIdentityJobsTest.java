/*
 * Drives login, account and identity jobs through real screens under Robolectric, talking to the
 * server that ImsServer starts. Before each test, setUp restores the start-path state and clears
 * the in-memory user. Most tests log in through StartPathTest's loginScreen and logIn helpers,
 * take the intent a screen started (started) to build the next screen, and wait for asynchronous
 * results with await. messageService brings up the app's message service so a test can watch the
 * chat sign in. join registers an account and joins a unit through OapAddOrgCom. callPage reaches
 * the page's "myjs" object the way a WebView does.
 */
package com.nd.android.u.cloud.activity;

import static com.nd.android.u.cloud.StartProgram.await;
import static com.nd.android.u.cloud.StartProgram.started;
import static com.nd.android.u.cloud.activity.StartPathTest.logIn;
import static com.nd.android.u.cloud.activity.StartPathTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.u.cloud.ContactsSyncTest;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapAddOrgParamsIn;
import com.nd.android.u.cloud.bean.OapAddOrgParamsOut;
import com.nd.android.u.cloud.business.SynOapGroupPro;
import com.nd.android.u.cloud.com.OapAddOrgCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.android.u.com.impl.IMSDataDecoupImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.service.SendMessagePool;
import com.nd.rj.common.login.AutoLoginHttpRequest;
import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.view.NdCommonRegist;
import com.nd.weibo.R;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import standin.ImsServer;

/** Login and identity, profile and groups jobs run to their result. */
@RunWith(RobolectricTestRunner.class)
public class LoginIdentityJobsTest {

	/**
	 * Runs before every test, in this order: start the server, reset the start path, then clear
	 * the user info. A test therefore begins logged out, and any login it needs comes from its own
	 * logIn call.
	 */
	@Before
	public void setUp() throws Exception {
		ImsServer.start();
		// 上次的会话已注销，本机没有登录过的帐号，内存中没有登录的用户
		new StartPathTest().setUp();
		NdLoginConst.setUserInfo(null);
	}

	/** the app's message service, which signs in to the chat server after a login and then loads the contacts and groups */
	private static void messageService() {
		// Empties the send pool before the service is created, so messages queued by an earlier
		// test are not sent during this one.
		SendMessagePool.getInstance().clearMessagePool();
		// Building the service through Robolectric and calling create runs its onCreate, which
		// sets up the chat client that later logins sign in with.
		Robolectric.buildService(ReceiveMessageService.class).create();
		ShellJobsTest.use(IMSDataDecoupImpl.getInstance()); // another class may have left its own decoup on the client
	}

	/** 三次密码错误后，空验证码登录显示服务器的“验证码错误” */
	@Test
	public void captchaRefusalShowsTheServersMessage() throws Exception {
		// The login screen counts wrong passwords; the captcha row appears only after enough
		// failures.
		LoginActivity login = loginScreen();
		View captcha = login.findViewById(R.id.llCheckcode);
		// Runs at most three wrong-password logins and stops as soon as the captcha row shows. The
		// test still passes if the row appears after one or two failures, for example when
		// failures were already counted.
		for (int i = 0; i < 3 && captcha.getVisibility() != View.VISIBLE; i++) {
			logIn(login, "chenjing", "654321");
			assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.VISIBLE, captcha.getVisibility());
		// The password is right but the captcha field is left empty, so the server's own refusal
		// text is what the toast must show.
		logIn(login, "chenjing", "123456");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
	}

	/** 注册帐号：注册界面返回的帐号和密码填入登录界面 */
	@Test
	public void registeredAccountIsFilledIn() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.regist).performClick();
		// Consumes the activity the register button started for a result; later assertions read
		// its intent and request code.
		ShadowActivity.IntentForResult regist = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(NdCommonRegist.class.getName(), regist.intent.getComponent().getClassName());
		// A negative request code would mean the screen was started without asking for a result,
		// and onActivityResult would never run.
		assertTrue(regist.requestCode >= 0); // opened for a result
		// Hands back the USERNAME and PASSWORD extras as the register screen would. This runs the
		// login screen's onActivityResult, which fills in the two fields checked next.
		shadowOf(login).receiveResult(regist.intent, Activity.RESULT_OK, new Intent().putExtra("USERNAME", "xinzhanghao").putExtra("PASSWORD", "abc123"));
		assertEquals("xinzhanghao", ((EditText) login.findViewById(R.id.etAccount)).getText().toString());
		assertEquals("abc123", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());
	}

	/** 帐号下拉列表的“清除帐号”确认后清除全部保存的帐号 */
	@Test
	public void savedAccountsAreClearedFromTheDropDown() throws Exception {
		// Saves one account, so the drop-down has a row to clear besides the clear entry itself.
		UserInfo saved = new UserInfo();
		saved.setUserName("zhangwei");
		OperUserInfo.getInstance().SetUserInfo(saved);
		LoginActivity login = loginScreen();
		login.findViewById(R.id.btn_drop_down).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		android.view.ViewGroup list = (android.view.ViewGroup) popup.getContentView();
		// The clear entry is the last child of the popup's content view, after the saved accounts.
		TextView clear = (TextView) list.getChildAt(list.getChildCount() - 1);
		assertEquals(login.getString(com.nd.android.u.oap.sass.R.string.clear_account), clear.getText().toString());
		clear.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets work posted by the dialog's positive button finish before the saved list and the
		// account field are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LoginPro.getInstance(login).getUserList().isEmpty());
		assertEquals("", ((EditText) login.findViewById(R.id.etAccount)).getText().toString());
	}

	/** 未加入组织的帐号用激活码绑定身份：绑定后选择身份的列表中有这个身份 */
	@Test
	public void identityBoundWithAnActivationCodeIsListed() throws Exception {
		logIn(loginScreen(), "heping", "123456");
		// Opens the bind screen with the activation code in the authcodevalue extra, as the code
		// entry would pass it.
		UserBindActivity bind = Robolectric.buildActivity(UserBindActivity.class, new Intent().putExtra("authcodevalue", "MY6688")).setup().get();
		TextView unit = (TextView) bind.findViewById(com.nd.android.u.oap.sass.R.id.org_name);
		// The unit name arrives asynchronously from the code lookup. Tapping the right header
		// button before it arrives would bind nothing.
		await(() -> "明远科技有限公司".equals(unit.getText().toString()));
		bind.findViewById(com.nd.android.u.oap.sass.R.id.header_btn_right).performClick();
		// started returns the intent the bind screen launched; here it must be the identity
		// chooser.
		Intent next = started(bind);
		assertEquals(IdentityselectActivity.class.getName(), next.getComponent().getClassName());
		IdentityselectActivity select = Robolectric.buildActivity(IdentityselectActivity.class, next).setup().get();
		ListView list = (ListView) select.findViewById(com.nd.android.u.oap.sass.R.id.search_result_identity_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The bound identity (uid 10015) must be the first row of the chooser's list.
		assertEquals(10015, ((BindUser) list.getAdapter().getItem(0)).getUid());
	}

	/** 本机没有登录过：注册帐号加入单位，结束程序后再启动，闪屏进入主界面，聊天用保存的帐号上线 */
	@Test
	public void theNextStartAfterAJoinSignsTheChatIn() throws Exception {
		// Registers with the mobile as the account, then joins. The chat check at the end expects
		// this account's uid, 10016.
		join("周婷", "13800000015", "350102199003030035"); // her record, proved by her ID card
		// the program ends (no user and no session time in memory, the chat offline) and starts again from the launcher
		GlobalVariable.getInstance().setCurrentUser(null);
		IMSGlobalVariable.getInstance().setSidStartValidTime(0);
		messageService();
		// The splash screen must send a user who has a saved account straight to the main frame.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainFrameActivty.class.getName(), started(splash).getComponent().getClassName());
		// Passes only once the chat client is online as the joined account, using what the join
		// saved on the device.
		await(() -> IMSGlobalVariable.getInstance().isOnline() && IMSGlobalVariable.getInstance().getUid() == 10016);
	}

	/** 创建单位：页面建好单位后调用程序的 create_unit_succeed(只有标为 JavascriptInterface 的方法页面才能调用)，主界面以新单位的身份打开 */
	@Test
	public void createdUnitOpensTheShellInIt() throws Exception {
		// The service must exist before the login, so the login can sign the chat in.
		messageService();
		logIn(loginScreen(), "wangfang", "abc123");
		CreateUnitActivity create = Robolectric.buildActivity(CreateUnitActivity.class).setup().get();
		ShadowWebView page = shadowOf((WebView) create.findViewById(com.nd.android.u.oap.sass.R.id.create_unit_webView));
		// The page URL is set asynchronously once the screen has the login's data. Reading it
		// while it is still null would fail the request below.
		await(() -> page.getLastLoadedUrl() != null);
		// the form filled in and sent as the page does; its answer calls the program as a WebView does
		String form = "&unitname=" + URLEncoder.encode("星火培训", "UTF-8") + "&name=" + URLEncoder.encode("王芳", "UTF-8");
		// Fetches the page's URL with the form appended, using plain java.net, and reads the whole
		// answer as UTF-8.
		String done = new String(new URL(page.getLastLoadedUrl() + form).openStream().readAllBytes(), "UTF-8");
		// Picks out the page's call. For create_unit_succeed('5003', "x") group 1 is 5003 (the new
		// unit id) and group 2 is x.
		Matcher call = Pattern.compile("create_unit_succeed\\('(\\d+)', \"(.*?)\"\\)").matcher(done);
		assertTrue(call.find());
		callPage(create, call.group(1), call.group(2));
		assertEquals(MainFrameActivty.class.getName(), started(create).getComponent().getClassName());
		// The current user after the call must belong to the unit id the page reported.
		assertEquals(Integer.parseInt(call.group(1)), GlobalVariable.getInstance().getCurrentUser().getUnitid());
	}

	/** the page calls the program's myjs.create_unit_succeed as a WebView does: only a method marked JavascriptInterface */
	private static void callPage(Activity screen, String first, String second) throws Exception {
		// getJavascriptInterface returns the object the screen registered under the name myjs, the
		// name the page's script calls.
		Object myjs = shadowOf((WebView) screen.findViewById(com.nd.android.u.oap.sass.R.id.create_unit_webView)).getJavascriptInterface("myjs");
		// getMethods lists the public methods, inherited ones included. Only those marked
		// JavascriptInterface are called, as a WebView calls them. If none matches, nothing is
		// called and the caller's assertions fail.
		for (Method m : myjs.getClass().getMethods()) {
			if (m.getName().equals("create_unit_succeed") && m.isAnnotationPresent(JavascriptInterface.class)) {
				m.invoke(myjs, first, second);
			}
		}
	}

	/** 加入单位的网页：页面把会话交给程序的 create_unit_succeed，程序以它登录（显示正在初始化）；会话被拒时提示登录失败并关掉初始化框，有效时打开主界面 */
	@Test
	public void joinPageHandsItsSessionToTheLogin() throws Exception {
		// No login is done before this first call, so the made-up session below is one the server
		// refuses.
		AddOrgWebViewActivity join = Robolectric.buildActivity(AddOrgWebViewActivity.class).setup().get();
		callPage(join, "0123456789abcdef0123456789abcdef", "");
		// Waits until the newest dialog is the screen's own mInitDialog, that is, the initialising
		// box is up.
		await(() -> ShadowDialog.getLatestDialog() == ReflectionHelpers.getField(join, "mInitDialog"));
		await(() -> join.getString(com.nd.android.u.oap.sass.R.string.oap_login_error).equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the same dialog must have been closed, not left over the page.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 会话有效时以它登录，打开主界面
		logIn(loginScreen(), "zhangwei", "123456");
		AddOrgWebViewActivity again = Robolectric.buildActivity(AddOrgWebViewActivity.class).setup().get();
		// The session of a real login this time, so the handover must succeed and open the main
		// frame.
		callPage(again, GlobalVariable.getInstance().getSysconfiguration().getSessionId(), "");
		assertEquals(MainFrameActivty.class.getName(), started(again).getComponent().getClassName());
	}

	/** 本机没有保存的帐号：微博的会话被拒后按票据重登不成，登录微博失败而不崩溃 */
	@Test
	public void blogSignInWithNoSavedAccountFailsPlainly() throws Exception {
		// as on a fresh start: no session of an earlier test's login goes with the request
		ContactsSyncTest.clearStatics(new Object[][] { { AutoLoginHttpRequest.class, "_instance" } });
		// With no saved account, the ticket re-login cannot succeed. loginSid must return false
		// rather than throw.
		assertFalse(WeiBoModuler.loginSid(null));
	}

	/** 登录过未加入单位的帐号后加入单位：加入的帐号是登录的上次帐号，微博登录后会话仍是它的 */
	@Test
	public void joinedAccountIsKeptAsTheLastLogin() throws Exception {
		// A login with an account that has no unit comes first, so the join must replace it as the
		// last login.
		logIn(loginScreen(), "xiaoxin", "123456");
		join("郑敏", "13900000011", "350102199208080021");
		assertEquals("13900000011", LoginPro.getInstance(RuntimeEnvironment.getApplication()).getLastUserInfo().getUserName());
		// The session's OAP uid after the join is the joined account's, 10011.
		assertEquals(10011, GlobalVariable.getInstance().getSysconfiguration().getOapUid());
	}

	/** 加入单位：按姓名、手机、身份证找到成员记录，以手机号为帐号、其后6位为密码注册并加入 */
	private static void join(String name, String mobile, String idcard) throws Exception {
		OapAddOrgParamsIn in = new OapAddOrgParamsIn();
		in.setName(name);
		in.setMobile(mobile);
		in.setIdcard(idcard);
		// Flag 1 is the value the verification call is made with here.
		in.setFlag(1);
		OapAddOrgParamsOut out = new OapAddOrgParamsOut();
		// verifyIDCard looks up the member record by name, mobile and ID card, and fills out with
		// the units it found.
		assertTrue(new OapAddOrgCom().verifyIDCard(in, out));
		in.setAccount(mobile);
		// substring(5) of an 11-digit mobile keeps its last six digits. For example, 13800000015
		// gives the password 000015.
		in.setPassword(mobile.substring(5));
		// Passes the units found by the verification on to the registration, so regAndJoin joins
		// those units.
		in.unitlist = out.getUnitlist();
		assertTrue(new OapAddOrgCom().regAndJoin(RuntimeEnvironment.getApplication(), in));
	}

	/** 切换身份：吴强从 10009 换到星海实验学校的 10012，聊天会话随之以 10012 登录 */
	@Test
	public void switchingIdentitySignsTheChatInAsTheNewIdentity() throws Exception {
		// The service comes first, so the login signs the chat in as the first identity (10009).
		messageService();
		logIn(loginScreen(), "wuqiang", "123456");
		await(() -> IMSGlobalVariable.getInstance().isOnline() && IMSGlobalVariable.getInstance().getUid() == 10009);

		IdentityselectActivity select = Robolectric.buildActivity(IdentityselectActivity.class).setup().get();
		ListView list = (ListView) select.findViewById(com.nd.android.u.oap.sass.R.id.search_result_identity_list);
		// A one-element array, because a lambda can only assign into an effectively final holder.
		// The loop keeps the last row whose uid is 10012, or -1 while none is shown.
		int[] row = { -1 };
		await(() -> { // the rows show once the screen has the identities (it asks for them when the login left none)
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object identity = list.getAdapter().getItem(i);
				row[0] = identity != null && ((BindUser) identity).getUid() == 10012 ? i : row[0];
			}
			return row[0] >= 0;
		});
		// Taps the found row, as a finger on the 10012 identity would.
		list.performItemClick(list.getChildAt(row[0]), row[0], row[0]);
		// The switch is asynchronous: first the current user becomes 10012, then the chat goes
		// online again as 10012.
		await(() -> GlobalVariable.getInstance().getCurrentUser() != null && GlobalVariable.getInstance().getCurrentUser().getUid() == 10012);
		await(() -> IMSGlobalVariable.getInstance().isOnline() && IMSGlobalVariable.getInstance().getUid() == 10012);
	}

	/** 生日：月份补零，本月的日期不算晚于今天 */
	@Test
	public void birthdayIsSavedWithTwoDigitMonth() throws Exception {
		logIn(loginScreen(), "zhangwei", "123456");
		MyContact contact = Robolectric.buildActivity(MyContact.class).setup().get();
		// the screen's own fetch of the details shows them first (it would land later, or in the next test)
		await(() -> contact.m_getInfoTask == null || contact.m_getInfoTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
		TextView birthday = (TextView) contact.findViewById(com.nd.android.u.oap.sass.R.id.my_contact_tv_birthday);
		// Month 9 must be padded to 09, giving 1971-09-05.
		contact.GetDate(1971, 9, 5);
		assertEquals("1971-09-05", birthday.getText().toString());
		Calendar today = Calendar.getInstance();
		// The first day of the current month is never later than today, so the date is accepted
		// and the current year shows.
		contact.GetDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 1);
		assertTrue(birthday.getText().toString().startsWith(today.get(Calendar.YEAR) + "-"));
	}

	/** 查找群：已在其中的群点加入提示“已在群中” */
	@Test
	public void joiningAGroupImInSaysAlreadyIn() throws Exception {
		logIn(loginScreen(), "zhangwei", "123456");
		// my groups, as the contacts' group page loads them
		SynOapGroupPro.getInstance().initGroupList(GlobalVariable.getInstance().getUid());
		GlobalVariable.getInstance().initAllGroups();
		final SearchGroupResultActivity result = Robolectric.buildActivity(SearchGroupResultActivity.class,
				new Intent().putExtra("type", 0).putExtra("groupid", "2001")).setup().get();
		final ListView list = (ListView) result.findViewById(com.nd.android.u.oap.sass.R.id.search_result_user_list);
		await(() -> list.getChildCount() > 0);
		// Drops earlier toasts, so the assertion reads only the toast from this tap.
		ShadowToast.reset();
		list.getChildAt(0).findViewById(com.nd.android.u.oap.sass.R.id.search_group_list_item_btn_add).performClick();
		assertEquals(result.getString(com.nd.android.u.oap.sass.R.string.already_in_group), ShadowToast.getTextOfLatestToast());
	}
}
