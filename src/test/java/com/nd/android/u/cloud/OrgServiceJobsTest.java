/*
 * Runs sign-up, joining an organisation, unit search and audit requests, follow and unfollow, web
 * and native apps, and the update download through the screens and communication classes. Each
 * test runs against the organisation and blog services started in setUp. Most tests sign in first
 * through logIn, which also loads the member's profile when the account has an organisation uid.
 * joinScreen passes the ID-card check and opens the account-binding screen with the units it
 * returned. Asynchronous results are awaited on toasts, dialogs, notifications or files, and tests
 * that change follow state undo it in finally so later tests see the earlier relations.
 */
package com.nd.android.u.cloud;

import static com.nd.android.u.cloud.StartProgram.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.activity.HelpActivity;
import com.nd.android.u.cloud.activity.JoinOrgActivity_finish;
import com.nd.android.u.cloud.activity.JoinOrgSetAccount;
import com.nd.android.u.cloud.activity.SearchOrgResultActivity;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.bean.OapAddOrgParamsIn;
import com.nd.android.u.cloud.bean.OapAddOrgParamsOut;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.business.SynOapFriendGroupPro;
import com.nd.android.u.cloud.com.OapAddOrgCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.FileUtils;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.ui.dialog.AddFriendFollowRequestDialog;
import com.nd.android.u.cloud.ui.dialog.DeleteFollowDialog;
import com.nd.android.u.http.HttpCom;
import com.nd.android.u.oap.sass.R;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.view.NdCommonRegist;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BlogStandins;
import standin.OrgStandins;

/** Jobs that reach the organisation side's services: register, join, unit search and audit, follow, unfollow, apps, update. */
@RunWith(RobolectricTestRunner.class)
public class OrgServiceJobsTest {

	@Before
	public void setUp() throws Exception {
		// Both are started because login reaches the organisation side while follow lists and
		// pages reach the blog side.
		OrgStandins.start();
		BlogStandins.start();
	}

	private static void logIn(String account) throws Exception {
		UserInfo user = ContactsSyncTest.logIn(account);
		// An account with no organisation membership has an oapUid of 0 or less, and loading its
		// profile is skipped.
		if (user.getOapUid() > 0) {
			LoginManager.getMyInformation(user.getOapUid());
		}
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The ID card check (JoinOrgActivity_verify) passed: the screen that binds the member record to an account. */
	private static JoinOrgSetAccount joinScreen(String name, String phone, String idcard) throws Exception {
		OapAddOrgParamsIn in = new OapAddOrgParamsIn();
		in.setName(name);
		in.setMobile(phone);
		in.setIdcard(idcard);
		in.setFlag(1);
		OapAddOrgParamsOut out = new OapAddOrgParamsOut();
		// verifyIDCard must succeed; it fills out with the member's units, which reach the screen
		// as the unit extra.
		assertTrue(new OapAddOrgCom().verifyIDCard(in, out));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinOrgSetAccount.class).putExtra("name", name)
				.putExtra("phone", phone).putExtra("idcard", idcard).putExtra("unit", out.getUnitlist());
		return Robolectric.buildActivity(JoinOrgSetAccount.class, intent).setup().get();
	}

	/** 注册帐号后用它登录；同名再注册提示已注册；身份证验证过的成员用这个帐号加入（身份证作为 verifycode 发出） */
	@Test
	public void registeredAccountSignsInAndJoinsByIdCard() throws Exception {
		logIn("zhangwei"); // this phone has signed in before
		// The first pass expects success (null) and the second, the same account again, the
		// already-registered toast, so the order of the array matters.
		for (String expect : new String[] { null, RuntimeEnvironment.getApplication().getString(com.nd.rj.common.R.string.nd_already_registed) }) {
			final NdCommonRegist regist = Robolectric.buildActivity(NdCommonRegist.class).setup().get();
			// The form is the content view's first child, and its children 0, 1 and 2 are used as
			// account, password and submit.
			ViewGroup form = (ViewGroup) ((ViewGroup) regist.findViewById(android.R.id.content)).getChildAt(0);
			((EditText) form.getChildAt(0)).setText("qianjin");
			((EditText) form.getChildAt(1)).setText("qj2013");
			form.getChildAt(2).performClick();
			if (expect == null) {
				// A successful registration finishes the screen with RESULT_OK.
				await(regist::isFinishing);
				assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
			} else {
				await(() -> expect.equals(ShadowToast.getTextOfLatestToast()));
			}
		}
		// A ticket from logging in with the new credentials shows the account exists.
		assertNotNull(OapComFactory.getInstance().getOapPassportCom().doLogin("qianjin", "qj2013", 0, 0).getTicket());

		JoinOrgSetAccount join = joinScreen("钱进", "13800000013", "350102198801010013");
		fill(join, R.id.etLogin, "qianjin");
		fill(join, R.id.etLoginPass, "qj2013");
		join.findViewById(R.id.tvFinish).performClick();
		// Binding succeeds when the screen starts JoinOrgActivity_finish, compared by class name.
		assertEquals(JoinOrgActivity_finish.class.getName(), StartProgram.started(join).getComponent().getClassName());
	}

	/** 用另一个手机号注册：获取验证码（不是“帐号已存在”），填入收到的验证码后注册并加入 */
	@Test
	public void newPhoneGetsACodeAndRegistersTheMember() throws Exception {
		logIn("zhangwei");
		JoinOrgSetAccount join = joinScreen("孙梅", "13800000014", "350102198902020024");
		// Switches the screen to its register form before the phone field is filled.
		join.findViewById(com.nd.weibo.R.id.regist).performClick();
		fill(join, R.id.etPhoneNum, "13700000014");
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream(); // the code "sent" to the phone
		// The code is read from standard output, so System.out is swapped here and restored in
		// finally even if the wait fails.
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		final Pattern code = Pattern.compile("code for 13700000014: (\\d+)");
		try {
			join.findViewById(R.id.getCheckCode).performClick();
			await(() -> code.matcher(sms.toString("UTF-8")).find());
		} finally {
			System.setOut(out);
		}
		Matcher m = code.matcher(sms.toString("UTF-8"));
		m.find();
		// No toast at all means the phone was not reported as an existing account.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		fill(join, R.id.etPhoneCode, m.group(1));
		fill(join, R.id.etSetPass, "sm2013");
		fill(join, R.id.etRePass, "sm2013");
		join.findViewById(R.id.tvFinish).performClick();
		assertEquals(JoinOrgActivity_finish.class.getName(), StartProgram.started(join).getComponent().getClassName());
	}

	/** 选了注册后转屏：仍显示注册的填写项 */
	@Test
	public void registerFormStaysAfterTheScreenTurns() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinOrgSetAccount.class).putExtra("name", "孙梅").putExtra("phone", "13800000014");
		ActivityController<JoinOrgSetAccount> screen = Robolectric.buildActivity(JoinOrgSetAccount.class, intent).setup();
		screen.get().findViewById(com.nd.weibo.R.id.regist).performClick();
		// recreate() rebuilds the activity as a screen turn would, and the register layout must
		// still be visible with login hidden.
		JoinOrgSetAccount join = screen.recreate().get();
		assertEquals(View.VISIBLE, join.findViewById(R.id.layoutRegist).getVisibility());
		assertEquals(View.INVISIBLE, join.findViewById(R.id.layoutLogin).getVisibility());
	}

	/** 没有成员身份的帐号：申请审核不需登录；登录后按名称搜索单位 */
	@Test
	public void accountWithoutMemberAsksForAuditAndSearchesUnits() throws Exception {
		OapAddOrgParamsIn applicant = new OapAddOrgParamsIn();
		applicant.setName("小新");
		applicant.setUnitName("星海实验学校");
		applicant.setMobile("13600000001");
		applicant.setIdcard("350102199501010011");
		applicant.setSpecialty("数学");
		// The audit request is sent before any login, so it must work signed out.
		assertTrue(new OapAddOrgCom().applyService(applicant, RuntimeEnvironment.getApplication()));

		logIn("xiaoxin");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchOrgResultActivity.class).putExtra("keyword", "星海");
		final SearchOrgResultActivity search = Robolectric.buildActivity(SearchOrgResultActivity.class, intent).setup().get();
		final ListView list = (ListView) search.findViewById(R.id.search_result_org_list);
		// Footer rows are subtracted so that exactly two unit results match the keyword.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
	}

	/** 取消关注同单位的联系人：刷新好友后不再出现 */
	@Test
	public void unfollowedColleagueStaysGoneAfterRefresh() throws Exception {
		logIn("sunli");
		long me = 10007, colleague = 10008;
		try {
			AlertDialog dialog = new DeleteFollowDialog(RuntimeEnvironment.getApplication(), colleague, "周杰",
					new Handler(Looper.getMainLooper())).create();
			dialog.show();
			// Confirming sends the unfollow, and the success toast marks that it finished.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(() -> RuntimeEnvironment.getApplication().getString(R.string.unfollow_success).equals(ShadowToast.getTextOfLatestToast()));
			// A fresh friend sync from the server must not bring the relation back.
			SynOapFriendGroupPro.getInstance().loadOapFriendGroups(me);
			assertFalse(DaoFactory.getInstance().getFriendRelationDao().isExists(me, colleague));
		} finally {
			// Follows again on both the blog and organisation sides so the relation exists for
			// later tests.
			Manager.getInstance(RuntimeEnvironment.getApplication()).follow(colleague);
			OapComFactory.getInstance().getOapFriendGroupcom().addFollw(colleague, "", -1);
		}
	}

	/** 特别关注同单位的联系人：刷新微博的关注列表后 TA 也在其中（长按菜单不再有关注，聊天设置显示取消关注） */
	@Test
	public void specialFollowIsInTheMicroblogsFollowList() throws Exception {
		logIn("zhangwei");
		long colleague = 10004;
		GlobalVariable.getInstance().initFriendValue(true);
		OapUser user = new OapUser();
		user.setFid(colleague);
		user.setUsername("刘洋");
		try {
			AlertDialog dialog = new AddFriendFollowRequestDialog(RuntimeEnvironment.getApplication(), user).create();
			dialog.show();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			String added = RuntimeEnvironment.getApplication().getString(R.string.add_friend_success, "刘洋");
			// The toast naming the colleague marks that the follow request finished.
			await(() -> added.equals(ShadowToast.getTextOfLatestToast()));
			NdWeiboManager blog = NdWeiboManager.getInstance(RuntimeEnvironment.getApplication());
			// Reloads the blog follow list so checkUidIsMyFolling sees the server's state.
			blog.updateMyAttentionUserList(1);
			assertTrue(blog.checkUidIsMyFolling(colleague));
		} finally {
			// Removes the follow again so later tests start without it.
			OapComFactory.getInstance().getOapFriendGroupcom().dellFollw(colleague);
		}
	}

	/** 打开网页应用：地址带上会话和用户，标题为应用名，页面显示登录的成员；未安装的本地应用提示下载 */
	@Test
	public void appsOpenForTheSignedInMember() throws Exception {
		logIn("zhangwei");
		// App info for uid 10001 must be loaded before jumpActivity can look up app 11.
		SynOapApp.initAppInfo(10001);
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		SynOapApp.jumpActivity(11, "1002", -1, home, true);
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals("短信", web.getStringExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE));
		String url = web.getStringExtra(WebViewActivity.EXTARS_WEBVIEW_URL);
		// The URL must carry a word-character session id and the signed-in uid; fetching it
		// returns a page naming the member.
		assertTrue(url, url.matches("http://oap.example/m/sms\\?sid=\\w+&uid=10001"));
		assertTrue(EntityUtils.toString(new HttpCom().get(url).getHttpResponse().getEntity(), "UTF-8").contains("张伟"));

		logIn("sunli");
		SynOapApp.initAppInfo(10007);
		// For this account, app 31 is a native app that is not installed, so a download prompt
		// naming it appears instead of a started activity.
		SynOapApp.jumpActivity(31, "3001", -1, home, true);
		assertEquals(home.getString(R.string.uninstall_app_download_now, "考勤打卡"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** 检查更新：发现新版本，立即更新把安装包下载到 SD 卡 */
	@Test
	public void updateCheckFindsTheNewVersionAndDownloadsIt() throws Exception {
		logIn("zhangwei");
		// The package is saved to external storage, which must report mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		help.findViewById(R.id.help_update_layout).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("2.1.0"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		final File apk = new File(FileUtils.getSDFilePath(Configuration.PATH + "/download/"),
				help.getString(com.nd.weibo.R.string.app_name) + ".apk");
		// Deleted first, so any length above zero can only come from this download.
		apk.delete();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> apk.length() > 0);
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).contains("2.1.0"));
	}

	/** 网页应用里本站的下载链接（地址不带参数）：下载带上会话，下载完成 */
	@Test
	public void pageDownloadCarriesTheSession() throws Exception {
		logIn("zhangwei");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent open = new Intent().putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, "http://oap.example/m/score");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		// The link has no query string; the download listener is called directly, as the WebView
		// would call it on a download.
		shadowOf((WebView) web.findViewById(R.id.webview)).getDownloadListener().onDownloadStart("http://oap.example/m/sms", "", "", "text/html", 0);
		String done = web.getString(com.nd.rj.common.R.string.nd_recommend_download_done, web.getString(R.string.app_download));
		NotificationManager nm = (NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE);
		// Done when the text of notification 10001 equals the finished message built from the
		// app_download label.
		await(() -> done.equals(String.valueOf(shadowOf(nm).getNotification(10001).extras.getCharSequence(Notification.EXTRA_TEXT))));
	}
}
