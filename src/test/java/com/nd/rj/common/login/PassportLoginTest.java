package com.nd.rj.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.nd.android.u.Configuration;
import com.nd.rj.common.R;
import com.nd.rj.common.login.communication.OapCom;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.EncryptTool;

import standin.OrgStandins;

/** Sign-in through the passport and the organisation server stand-ins: cookie, then ticket login to another identity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PassportLoginTest {

	private NdLogin91Assistant passport;

	@Before
	public void setUp() throws Exception {
		OrgStandins.start();
		OapCom.getInstance(RuntimeEnvironment.getApplication()).setOapUrl(Configuration.OUTOAPSERVICEURL);
		passport = new NdLogin91Assistant(RuntimeEnvironment.getApplication());
		assertEquals(0, passport.doInit());
	}

	private static String mixed(String password) {
		return EncryptTool.getMD5str(password, "GB2312").toLowerCase();
	}

	@Test
	public void seededAccountSignsInByCookieAndSwitchesIdentityByTicket() {
		assertEquals(0, passport.doLogin("wuqiang", mixed("123456"), ""));
		UserInfo user = new UserInfo();
		user.setUserName("wuqiang");
		LoginPro pro = LoginPro.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(0, pro.userLoginByCookie(1, passport.getCookie(), user, null, new StringBuilder()));
		assertEquals(10009, user.getOapUid());
		assertEquals(1003, user.getOapUnitId());
		String firstSid = user.getSessionId();

		// the account's other identity is taken by ticket with a new session; another member's is refused
		assertEquals(0, pro.userLoginByTicket(1, user, 1001, 10012, new StringBuilder()));
		assertEquals(10012, user.getOapUid());
		assertEquals(1001, user.getOapUnitId());
		assertTrue(!firstSid.equals(user.getSessionId()));
		assertEquals(403, pro.userLoginByTicket(1, user, 1002, 10007, new StringBuilder()));
		assertEquals(R.string.nd_login_cookie_403, pro.userLoginByCookie(1, "passport=forged", user, null, new StringBuilder()));
	}

	@Test
	public void badPasswordAndUnknownAccountAreRefused() {
		assertEquals(R.string.nd_login_psw_error, passport.doLogin("zhaolei", mixed("654321"), ""));
		assertEquals(R.string.nd_login_account_not_exists, passport.doLogin("nobody", mixed("123456"), ""));
		// after three wrong passwords a captcha is shown, and the right password alone is not enough
		passport.doLogin("zhaolei", mixed("x"), "");
		assertNull(passport.getDrawable());
		passport.doLogin("zhaolei", mixed("y"), "");
		assertNotNull(passport.getDrawable());
		assertEquals(R.string.nd_login_psw_error, passport.doLogin("zhaolei", mixed("123456"), ""));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
