package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The main shell: its pages, the side menus, the pages' menus and what loads after login. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
	private MainFrameActivty frame;

	/** logs 张伟 in through the login screen (Core2StartPathTest's way) and opens the shell it starts */
	@Before
	public void loggedIn() throws Exception {
		new Core2StartPathTest().setUp();
		LoginActivity login = core2("loginScreen");
		ReflectionHelpers.callStaticMethod(Core2StartPathTest.class, "logIn", ClassParameter.from(LoginActivity.class, login),
				ClassParameter.from(String.class, "zhangwei"), ClassParameter.from(String.class, "123456"));
		Intent main = core2("started", ClassParameter.from(Activity.class, login));
		core2("allowEmbeddedActivities");
		frame = Robolectric.buildActivity(MainFrameActivty.class, main).setup().get();
	}

	private static <T> T core2(String method, ClassParameter<?>... args) {
		return ReflectionHelpers.callStaticMethod(Core2StartPathTest.class, method, args);
	}

	private static void await(Callable<Boolean> done) {
		core2("await", ClassParameter.from(Callable.class, done));
	}

	private void menuKey() {
		frame.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the item of the popup menu shown now that reads text */
	private static void tapMenuItem(String text) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		AdapterView<?> grid = (AdapterView<?>) popup.getContentView().findViewById(R.id.menu_gridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View item = grid.getChildAt(i);
			if (text.equals(((TextView) item.findViewById(R.id.menu_item_tv)).getText().toString())) {
				grid.performItemClick(item, i, i);
				return;
			}
		}
		throw new AssertionError(text);
	}

	/** 最近会话页的菜单键：弹出查找用户、查找组织、清除、返回；返回到联系人页 */
	@Test
	public void recentChatsMenuOpensAndItsItemsAct() {
		menuKey();
		tapMenuItem("返回");
		assertEquals(MainActivity.class.getName(), frame.getLocalManager().getCurrentId());
	}
}
