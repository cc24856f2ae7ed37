package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.ApplicationBgActivity;
import com.nd.android.u.cloud.cache.AppCornerMarkCacheManager;
import com.nd.android.u.cloud.cache.ProfileAppMenuCacheCallback;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.oap.sass.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BlogStandins;

/** The unread badges of the apps screen, fetched from the stand-ins, cached per app and drawn on the grid. */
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

	/** 新用户在本机登录后打开应用页：应用列表同步后，取回的角标（通知公告 2 条未读）画在格子上 */
	@Test
	public void theAppsPageDrawsTheBadgesThatArrive() throws Exception {
		BlogStandins.start();
		LoginManager.getMyInformation(ContactsSyncTest.logIn("zhangwei").getOapUid());
		AppCornerMarkCacheManager.getInstance().clear();
		// as the chat login of a user new on this phone asks the apps page
		SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).saveBooleanKey("isgetappinfo", true);
		final GridView grid = (GridView) Robolectric.buildActivity(ApplicationBgActivity.class).setup().get().findViewById(R.id.appsplug_grid);
		StartProgram.await(() -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				View item = grid.getChildAt(i);
				TextView count = (TextView) item.findViewById(R.id.app_msg_count);
				if ("通知公告".equals(((TextView) item.findViewById(R.id.app_name)).getText().toString())) {
					return count.getVisibility() == View.VISIBLE && "2".equals(count.getText().toString());
				}
			}
			return false;
		});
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
