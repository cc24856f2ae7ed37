/*
 * A tab host that embeds child activity windows in a FrameLayout. Each tab maps by index to a
 * class in PAGES. switchActivity gets that page's window from the inherited manager, moves its
 * decor view into the container, marks the matching tab as selected and closes the side menus. The
 * left menu holds SystemConfigFragment and the right menu reuses the base layout's menu frame.
 * onCreate also requests the background syncs before it shows the start page.
 */
package com.nd.android.u.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.ui.TweetListActivity;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 主界面：下方五个标签切换嵌入的界面（最近联系人、联系人、应用、微博、设置），
 * 右侧滑出微博消息，左侧滑出系统设置。启动参数 id 指定先显示的页，嵌入的界面通过 getParent() 调 switchActivity 切换
 */
public class MainFrameActivty extends BaseSlidingMenuActivity implements View.OnClickListener {

	/** 按 id 排列的页 */
	private static final Class<?>[] PAGES = { RecentContactActivity.class, MainActivity.class,
			ApplicationBgActivity.class, TweetListActivity.class, SettingActivity.class };

	/**
	 * Kept in the same order as PAGES, so TABS[i] opens PAGES[i].
	 */
	private static final int[] TABS = { R.id.main_tab_recent, R.id.main_tab_contact, R.id.main_tab_app,
			R.id.main_tab_weibo, R.id.main_tab_setting };

	private FrameLayout container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_frame);
		container = (FrameLayout) findViewById(R.id.main_frame_container);
		for (int tab : TABS) {
			findViewById(tab).setOnClickListener(this);
		}

		// 左侧菜单：系统设置；右侧（第二菜单）：基类放入的微博消息
		View rightFrame = findViewById(R.id.menu_frame);
		FrameLayout leftFrame = new FrameLayout(this);
		leftFrame.setId(R.id.menu_frame_left);
		// LEFT_RIGHT turns on both menus: setMenu sets the left one and setSecondaryMenu the
		// right.
		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
		getSlidingMenu().setMenu(leftFrame);
		getSlidingMenu().setSecondaryMenu(rightFrame);
		leftFragment = new SystemConfigFragment();
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.menu_frame_left, leftFragment);
		t.commit();

		// 登录后即取群列表（群登录）、组织树和应用列表（应用消息按它收下），不等打开联系人页、应用页；
		// 社团列表也在此取下，社团页只读本地表
		SynObtainService.getInstance().obtainService(SynObtainService.OBTAINGROUPTYPE);
		SynObtainService.getInstance().obtainService(SynObtainService.OBTAINUNITTYPE);
		SynObtainService.getInstance().obtainService(SynObtainService.OBTAINAPPTYPE);
		SynObtainService.getInstance().obtainService(SynObtainService.UPDATESOCIETY);
		// Without an "id" extra the first page opens; any id outside 0 to 4 throws when PAGES is
		// indexed.
		switchActivity(getIntent().getIntExtra("id", 0));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new extras.
		setIntent(intent);
		switchActivity(intent.getIntExtra("id", 0));
	}

	/**
	 * 显示第 id 页：0 最近联系人，1 联系人，2 应用，3 微博，4 设置
	 */
	public void switchActivity(int id) {
		Class<?> cls = PAGES[id];
		// 打开过的页先放回再恢复：离开窗口的列表不理会数据的变化，它恢复时的刷新要在窗口里才重排
		Activity opened = manager.getActivity(cls.getName());
		if (opened != null) {
			show(opened.getWindow().getDecorView());
		}
		Window window = manager.startActivity(cls.getName(), new Intent(this, cls));
		View view = window.getDecorView();
		// Skips adding the view again when it is already in the container.
		if (view.getParent() != container) {
			show(view);
		}
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setSelected(i == id);
		}
		// Switching pages also closes any side menu that is open.
		getSlidingMenu().showContent();
	}

	private void show(View view) {
		// Only one page is shown at a time.
		container.removeAllViews();
		// A view that still has a parent cannot be added elsewhere, so it is detached from its old
		// parent first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		forceLayout(view);
	}

	/** 放回的页整个重排：重新接上窗口的列表、表格在重排前不理会点按 */
	private static void forceLayout(View view) {
		view.forceLayout();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			forceLayout(((ViewGroup) view).getChildAt(i));
		}
	}

	/** 菜单键交给显示的页 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Returns the current page's result instead of the frame's own handling.
			return manager.getCurrentActivity().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			// Checks every tab, and a matching id switches to that index.
			if (v.getId() == TABS[i]) {
				switchActivity(i);
			}
		}
	}
}
