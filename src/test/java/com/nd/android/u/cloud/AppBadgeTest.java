package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nd.android.u.cloud.cache.AppCornerMarkCacheManager;
import com.nd.android.u.cloud.cache.ProfileAppMenuCacheCallback;
import com.nd.android.u.cloud.manager.OapComFactory;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The unread badge of the SMS app on the apps screen, fetched from the organisation stand-in and cached per app. */
@RunWith(RobolectricTestRunner.class)
public class AppBadgeTest {

	@Test
	public void anSmsToMeRaisesTheSmsAppBadge() throws Exception {
		ContactsSyncTest.logIn("zhangwei");
		int before = fetchBadge();
		assertEquals(before, AppCornerMarkCacheManager.getInstance().getCornerMarkByCache(11, "1002"));

		ContactsSyncTest.logIn("lina");
		OapComFactory.getInstance().getOapSendCom().sendsms(0, new long[] { 10001 }, 0, "周五下午开会");
		ContactsSyncTest.logIn("zhangwei");
		assertEquals(before + 1, fetchBadge());
	}

	private static int fetchBadge() throws Exception {
		AppCornerMarkCacheManager badges = AppCornerMarkCacheManager.getInstance();
		badges.clear();
		// as AppAdapter asks for one app's badge
		badges.setRefresh(true);
		final AtomicBoolean refreshed = new AtomicBoolean();
		assertEquals(0, badges.getCornerMarkByService(11, "1002", new ProfileAppMenuCacheCallback() {
			@Override
			public void refresh() {
				refreshed.set(true);
			}
		}));
		long end = System.currentTimeMillis() + 30000;
		while (!refreshed.get() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(refreshed.get());
		return badges.getCornerMarkByCache(11, "1002");
	}
}
