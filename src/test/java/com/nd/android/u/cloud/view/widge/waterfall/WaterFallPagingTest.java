/*
 * Robolectric tests for the paged photo wall (WaterFallLayout, 15 per page), the avatar grid
 * (ImageGridView, 40 per page), the filter dialog of WaterFallActivity and the department search.
 * The wall and grid load pages through AsyncTasks, so each test that uses them swaps the AsyncTask
 * executor, either to run work inline or to collect it and run it later. The @After hook undoes
 * that override, closes the shared UDatabase and clears the current user. Filter and search tests
 * sign in a test account and load its units first.
 */
package com.nd.android.u.cloud.view.widge.waterfall;

import static com.nd.android.u.cloud.StartProgram.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.ContactsSyncTest;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.activity.SearchDepartActivity;
import com.nd.android.u.cloud.activity.WaterFallActivity;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.business.SynOapUnitPro;
import com.nd.android.u.cloud.cache.TreeNodeCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import standin.BlogStandins;

/** 照片墙按页加载：每页 15 人，滚到底才取下一页，全部取完后再滚也不再取；筛选部门、最受欢迎 */
@RunWith(RobolectricTestRunner.class)
public class WaterFallPagingTest {

	@After
	public void restore() {
		// Undoes the executor override set in a test so later tests run AsyncTasks normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		UDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
		GlobalVariable.getInstance().setCurrentUser(null);
	}

	/**
	 * Counts tiles on the wall: each child of waterfall_container is a column, and each column's
	 * children are its tiles.
	 */
	private static int shown(WaterFallLayout wall) {
		ViewGroup columns = (ViewGroup) wall.findViewById(R.id.waterfall_container);
		int n = 0;
		for (int i = 0; i < columns.getChildCount(); i++) {
			n += ((ViewGroup) columns.getChildAt(i)).getChildCount();
		}
		return n;
	}

	/**
	 * Measures and lays out at exactly 960 by 800, the width the wall is built with, so scroll
	 * extents and rows have real sizes.
	 */
	private static void layOut(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 960, 800);
	}

	@Test
	public void nextPageIsLoadedWhenScrolledToTheEnd() {
		// Runs each AsyncTask's background work inline on the calling thread, so a page loads as
		// soon as it is started.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// 960 wide with 3 columns; the last argument is the text for an empty wall.
		WaterFallLayout wall = new WaterFallLayout(activity, 960, 3, "暂无照片");
		final List<Integer> pages = new ArrayList<Integer>();
		wall.setConditionUserList(new ConditionUserList() {
			@Override
			public ArrayList<Long> initData() {
				return null;
			}

			@Override
			public void onNextPageExecute(int index) {
				// Records each page index the wall asks for.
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
		// 40 members, uids 10002 to 10041, stored as activated users owned by 10001.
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
		// Only the first 15 are shown, after a single page request.
		assertEquals(15, shown(wall));
		assertEquals(1, pages.size());

		LazyScrollView scroll = (LazyScrollView) wall.findViewById(R.id.waterfall_scroll);
		// 停在中间不取
		scroll.scrollTo(0, 100);
		ShadowLooper.idleMainLooper();
		assertEquals(15, shown(wall));

		// Five scrolls to the bottom: page two adds 15 and page three the last 10, making 40; the
		// remaining scrolls find nothing left, so three page requests in all.
		for (int i = 0; i < 5; i++) {
			scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
			ShadowLooper.idleMainLooper();
			layOut(wall);
		}
		assertEquals(40, shown(wall));
		assertEquals(3, pages.size());
	}

	/**
	 * Inclusive range, e.g. uids(10002, 10006) gives five ids.
	 */
	private static ArrayList<Long> uids(long from, long to) {
		ArrayList<Long> list = new ArrayList<Long>();
		for (long uid = from; uid <= to; uid++) {
			list.add(uid);
		}
		return list;
	}

	/** 第一页还在取时换了名单（如搜索结果）：墙上只有新名单的人 */
	@Test
	public void listSetDuringALoadShowsTheNewList() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WaterFallLayout wall = new WaterFallLayout(activity, 960, 3, "暂无照片");
		activity.setContentView(wall);
		wall.setList(uids(10002, 10041));
		// Replaced before the looper is idled, so the first list's results are still pending when
		// the second list is set; only the five new members may appear.
		wall.setList(uids(10002, 10006));
		ShadowLooper.idleMainLooper();
		assertEquals(5, shown(wall));
	}

	/** 名单比总数短时，取来的后续成员也上墙：共 20 人，第一页 15 人 */
	@Test
	public void membersFetchedForTheFirstPageAreShown() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final WaterFallLayout wall = new WaterFallLayout(activity, 960, 3, "暂无照片");
		final ArrayList<Long> list = uids(10002, 10011);
		wall.setConditionUserList(new ConditionUserList() {
			@Override
			public ArrayList<Long> initData() {
				// initData tops the 10-uid list up to 20, matching setTotal(20), and the first
				// page then shows 15 of them.
				list.addAll(uids(10012, 10021));
				return list;
			}

			@Override
			public void onNextPageExecute(int index) {
			}
		});
		activity.setContentView(wall);
		wall.setTotal(20);
		wall.setList(list);
		ShadowLooper.idleMainLooper();
		assertEquals(15, shown(wall));
	}

	/** 头像格子（90 人，每页 40），监听要翻页：停在最后一格，翻页任务在格子排好之后才跑，下一页也显示出来 */
	@Test
	public void gridPagedByItsTaskShowsTheNextPage() {
		final List<Runnable> background = new ArrayList<Runnable>();
		// Background work is collected instead of run, so the test chooses when the page task's
		// background step happens.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageGridView grid = new ImageGridView(activity, 480, "暂无照片");
		grid.setmListener(new ImageGridNextPageListener() {
			@Override
			public boolean isNextPage() {
				// Always reports another page, so reaching the end starts the page task.
				return true;
			}

			@Override
			public void getNextPageData(int index) {
			}
		});
		activity.setContentView(grid);
		grid.setList(uids(10002, 10091));
		ShadowLooper.idleMainLooper();
		GridView cells = (GridView) grid.findViewById(R.id.image_grid_layout);
		// The grid's own scroll listener is fetched by reflection so its idle handling can be
		// called directly.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(cells, "mOnScrollListener");
		// Item 39 is the last cell of the first page of 40.
		cells.setSelection(39);
		ShadowLooper.idleMainLooper();
		scroll.onScrollStateChanged(cells, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ShadowLooper.idleMainLooper();
		// the task's background step runs after the grid has laid out its 40
		background.get(0).run();
		ShadowLooper.idleMainLooper();
		// 90 members in pages of 40: after the second page the grid holds 80 cells.
		assertEquals(80, cells.getCount());
	}

	/** 张伟登录后的照片墙，筛选里选 pick 再按确定 */
	private static WaterFallActivity filtered(Consumer<AlertDialog> pick) throws Exception {
		// Starts BlogStandins, signs in the test account, loads its units, opens the photo wall
		// and its filter dialog, applies pick and confirms.
		BlogStandins.start();
		LoginManager.getMyInformation(ContactsSyncTest.logIn("zhangwei").getOapUid());
		new SynOapUnitPro().loadOapUnit();
		WaterFallActivity wall = Robolectric.buildActivity(WaterFallActivity.class).setup().get();
		wall.findViewById(R.id.header_btn_filter).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		pick.accept(dialog);
		// The negative button is the one that confirms the filter here.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		return wall;
	}

	/** 筛选 → 语文教研组（选部门界面交回的）：单位页只有该组有照片的成员王芳 */
	@Test
	public void departmentFilterShowsItsMembers() throws Exception {
		// mSecondView is the unit page's wall; the filter is set to unit 1001, department 13, as
		// the department picker would hand back.
		final WaterFallLayout units = ReflectionHelpers.getField(filtered(d -> PhotoScreenCondition.getInstance().setUnitParam(1001, 13, "语文教研组")), "mSecondView");
		// Waits until the unit page lists only 10003.
		await(() -> Arrays.asList(10003L).equals(units.getUserList()));
	}

	/** 筛选 → 最受欢迎：好友页从服务器取第一页 */
	@Test
	public void mostPopularFetchesTheFriendsFirstPage() throws Exception {
		// mFirstView is the friends page's wall.
		final WaterFallLayout friends = ReflectionHelpers.getField(filtered(d -> d.findViewById(R.id.photoscreen_btn_most_popular).performClick()), "mFirstView");
		// Compared as sets, so only membership is checked, not order.
		await(() -> friends.getUserList() != null && new HashSet<Long>(friends.getUserList()).equals(new HashSet<Long>(Arrays.asList(10002L, 10003L, 10007L))));
	}

	/** 筛选 → 选部门 → 搜单位名：单位一行带的人数与通讯录树上该单位的人数相同 */
	@Test
	public void departmentSearchShowsTheUnitsMemberCount() throws Exception {
		LoginManager.getMyInformation(ContactsSyncTest.logIn("zhangwei").getOapUid());
		new SynOapUnitPro().loadOapUnit();
		// Builds the contact tree so the unit's name and member count can be read from its top
		// node.
		GlobalVariable.getInstance().initUnits(1, true);
		TreeNode unit = TreeNodeCacheManager.getInstance().getTreeNode(GlobalVariable.getInstance().getNodeList().get(0));
		SearchDepartActivity search = Robolectric.buildActivity(SearchDepartActivity.class).setup().get();
		((EditText) search.findViewById(R.id.header_edit_title)).setText("星海");
		ListView rows = (ListView) search.findViewById(R.id.search_depart_listview);
		// Laid out so the list creates the row view read below.
		layOut(rows);
		TextView name = (TextView) rows.getChildAt(0).findViewById(R.id.singleselect_unit_item_name);
		// The row shows the unit name followed by its count in brackets, e.g. a count of 7 appears
		// as [7] after the name.
		assertEquals(unit.getNodeName() + "[" + unit.getCount() + "]", name.getText().toString());
	}
}
