package com.nd.android.u.cloud;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.ApplicationBgActivity;
import com.nd.android.u.cloud.cache.AppCornerMarkCacheManager;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.oap.sass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
