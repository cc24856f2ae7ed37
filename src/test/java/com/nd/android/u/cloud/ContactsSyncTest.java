package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.FriendRelation;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.Passport;
import com.nd.android.u.cloud.business.SynOapFriendGroupPro;
import com.nd.android.u.cloud.business.SynOapGroupPro;
import com.nd.android.u.cloud.business.SynOapUnitPro;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.communication.OapCom;
import com.nd.rj.common.login.entity.UserInfo;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.OrgStandins;

/** The contacts that the screens read: synced from the organisation stand-in into the database. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {
	private static final long ME = 10001;

	/** Ticket login as the login screen ends it (ticket from the organisation's password login). */
	public static UserInfo logIn(String account) throws Exception {
		OrgStandins.start();
		// OapApplication.onCreate sets the login server and the chat module's hooks on threads of its own
		long end = System.currentTimeMillis() + 5000;
		while (!Configuration.OUTOAPSERVICEURL.equals(OapCom.getInstance(RuntimeEnvironment.getApplication()).getBaseUrl())
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
		UserCacheManager.getInstance().clear(); // as the program's login does (clearAcountTask): no user cached while logged out
		Passport p = OapComFactory.getInstance().getOapPassportCom().doLogin(account, "123456", 0, 0);
		UserInfo user = new UserInfo();
		user.setUserName(account);
		user.setTicket(p.getTicket());
		assertEquals(0, LoginPro.getInstance(RuntimeEnvironment.getApplication()).userLoginByTicket(1, user, null, new StringBuilder()));
		GlobalVariable.getInstance().setSysconfiguration(user);
		return user;
	}

	/** Static fields back to null, given as pairs of class and field name: the program's singletons as a fresh start has them. */
	public static void clearStatics(Object[][] fields) throws Exception {
		for (Object[] f : fields) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@Before
	public void setUp() throws Exception {
		LoginManager.getMyInformation(logIn("zhangwei").getOapUid());
	}

	@Test
	public void friendGroupsUnitsAndGroupsAreSyncedIntoTheDatabase() throws Exception {
		assertEquals(ME, (long) GlobalVariable.getInstance().getUid());
		SynOapFriendGroupPro.getInstance().loadOapFriendGroups(ME);
		assertTrue(DaoFactory.getInstance().getOapFriendGroupDao().searchFriendGroups(ME).size() >= 2);
		boolean colleague = false;
		for (FriendRelation fr : DaoFactory.getInstance().getFriendRelationDao().searchFriendRelation(ME, 1)) {
			colleague |= fr.getFid() == 10003;
		}
		assertTrue(colleague);

		new SynOapUnitPro().loadOapUnit();
		boolean unit = false;
		for (OapUnit u : DaoFactory.getInstance().getOapUnitDao().searchUnit(ME)) {
			unit |= u.getUnitid() == 1001;
		}
		assertTrue(unit);
		assertTrue(DaoFactory.getInstance().getOapUnitRelationDao().searchUnitRelation(ME, 1001).size() > 0);

		SynOapGroupPro.getInstance().initGroupList(ME);
		assertTrue(hasGroup(DaoFactory.getInstance().getOapGroupDao().searchGroups(ME, 0), 2001));
		assertTrue(hasGroup(DaoFactory.getInstance().getOapGroupDao().searchGroups(ME, 3), 3001));
	}

	private static boolean hasGroup(List<OapGroup> groups, long gid) {
		for (OapGroup g : groups) {
			if (g.getGid() == gid) {
				return true;
			}
		}
		return false;
	}
}
