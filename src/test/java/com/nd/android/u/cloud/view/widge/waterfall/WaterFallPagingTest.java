package com.nd.android.u.cloud.view.widge.waterfall;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** 照片墙按页加载：每页 15 人，滚到底才取下一页，全部取完后再滚也不再取 */
@RunWith(RobolectricTestRunner.class)
public class WaterFallPagingTest {

	@After
	public void restore() {
		ShadowPausedAsyncTask.overrideExecutor(null);
		UDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
		GlobalVariable.getInstance().setCurrentUser(null);
	}

	private static int shown(WaterFallLayout wall) {
		ViewGroup columns = (ViewGroup) wall.findViewById(R.id.waterfall_container);
		int n = 0;
		for (int i = 0; i < columns.getChildCount(); i++) {
			n += ((ViewGroup) columns.getChildAt(i)).getChildCount();
		}
		return n;
	}

	private static void layOut(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 960, 800);
	}

	@Test
	public void nextPageIsLoadedWhenScrolledToTheEnd() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WaterFallLayout wall = new WaterFallLayout(activity, 960, 3, "暂无照片");
		final List<Integer> pages = new ArrayList<Integer>();
		wall.setConditionUserList(new ConditionUserList() {
			@Override
			public ArrayList<Long> initData() {
				return null;
			}

			@Override
			public void onNextPageExecute(int index) {
				pages.add(index);
			}
		});
		activity.setContentView(wall);
		ArrayList<Long> uids = new ArrayList<Long>();
		// 40 位成员的资料已在库里
		UDatabase.getInstance(RuntimeEnvironment.getApplication());
		BindUser me = new BindUser();
		me.setUid(10001);
		GlobalVariable.getInstance().setCurrentUser(me);
		for (long uid = 10002; uid <= 10041; uid++) {
			OapUser u = new OapUser();
			u.setUid(10001);
			u.setFid(uid);
			u.setUsername("成员" + uid);
			u.setIsactive(1);
			DaoFactory.getInstance().getOapUserDao().insertUser(u);
			uids.add(uid);
		}
		wall.setList(uids);
		ShadowLooper.idleMainLooper();
		layOut(wall);
		assertEquals(15, shown(wall));
		assertEquals(1, pages.size());

		LazyScrollView scroll = (LazyScrollView) wall.findViewById(R.id.waterfall_scroll);
		// 停在中间不取
		scroll.scrollTo(0, 100);
		ShadowLooper.idleMainLooper();
		assertEquals(15, shown(wall));

		for (int i = 0; i < 5; i++) {
			scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
			ShadowLooper.idleMainLooper();
			layOut(wall);
		}
		assertEquals(40, shown(wall));
		assertEquals(3, pages.size());
	}
}
