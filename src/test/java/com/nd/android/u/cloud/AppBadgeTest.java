package com.nd.android.u.cloud;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.ApplicationBgActivity;
import com.nd.android.u.cloud.activity.MainAppActivity;
import com.nd.android.u.cloud.cache.AppCornerMarkCacheManager;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.oap.sass.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.BlogStandins;

/** The unread badges of the apps screen, fetched from the stand-ins, cached per app and drawn on the grid. */
@RunWith(RobolectricTestRunner.class)
public class AppBadgeTest {

	/** 新用户在本机登录后打开应用页：应用列表同步后，取回的角标（通知公告 2 条未读）画在格子上 */
	@Test
	public void theAppsPageDrawsTheBadgesThatArrive() throws Exception {
		BlogStandins.start();
		LoginManager.getMyInformation(ContactsSyncTest.logIn("zhangwei").getOapUid());
		AppCornerMarkCacheManager.getInstance().clear();
		// a result still on the main looper when an earlier test ended went with that looper: no app stays "in flight"
		ReflectionHelpers.<Map<?, ?>>getField(AppCornerMarkCacheManager.getInstance(), "mCallbackMap").clear();
		// as the chat login of a user new on this phone asks the apps page
		SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).saveBooleanKey("isgetappinfo", true);
		final GridView grid = (GridView) Robolectric.buildActivity(ApplicationBgActivity.class).setup().get().findViewById(R.id.appsplug_grid);
		StartProgram.await(() -> "2".equals(badge(grid, "通知公告")));
	}

	/** 我的应用：登录前李娜发来短信，打开即见短信的角标 */
	@Test
	public void myAppsDrawsTheBadgesOnOpening() throws Exception {
		ContactsSyncTest.logIn("lina");
		OapComFactory.getInstance().getOapSendCom().getSmsid(1, new long[] { 10001 }, 0, "李娜:明早开会");
		LoginManager.getMyInformation(ContactsSyncTest.logIn("zhangwei").getOapUid());
		AppCornerMarkCacheManager.getInstance().clear();
		ReflectionHelpers.<Map<?, ?>>getField(AppCornerMarkCacheManager.getInstance(), "mCallbackMap").clear();
		SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).saveBooleanKey("isgetappinfo", true);
		final GridView grid = (GridView) Robolectric.buildActivity(MainAppActivity.class).setup().get().findViewById(R.id.appsplug_grid);
		StartProgram.await(() -> badge(grid, "短信") != null);
	}

	/** the badge drawn on the app's cell, null while none shows */
	private static String badge(GridView grid, String app) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			View item = grid.getChildAt(i);
			TextView count = (TextView) item.findViewById(R.id.app_msg_count);
			if (app.equals(((TextView) item.findViewById(R.id.app_name)).getText().toString()) && count.getVisibility() == View.VISIBLE) {
				return count.getText().toString();
			}
		}
		return null;
	}
}
