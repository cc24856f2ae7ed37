/*
 * Robolectric tests that open chat and contact screens as a user would and check their rows by
 * touch, visibility and shown text. Each test starts from ChatActivityTest's store setup, with
 * recent contacts emptied and message notices routed to ServiceReceiver. touch and fingers build
 * MotionEvents at a row's position and idle the main looper after each, so the screen's reaction
 * can be asserted right away. texts flattens a view tree into one string, which the picker test
 * uses to find a row by its label and to detect a screen change. Tests that need a signed-in user
 * call logIn, which goes through ContactsSyncTest's login and then loads the user's own and
 * business information.
 */
package com.nd.android.u.chat.ui;

import static com.nd.android.u.cloud.StartProgram.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.AnalyMessageHelper;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.pro.ReceiveA2AMessagePro;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.IMSConfiguration;
import com.nd.android.u.cloud.ContactsSyncTest;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.activity.ChatConfigActivity;
import com.nd.android.u.cloud.activity.FriendGroupManagerActivity;
import com.nd.android.u.cloud.activity.HeadLineMsgListActivity;
import com.nd.android.u.cloud.activity.MainActivity;
import com.nd.android.u.cloud.activity.SearchMyFriendActivity;
import com.nd.android.u.cloud.activity.SelectReceiveUserActivity;
import com.nd.android.u.cloud.data.FriendGroups;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.service.ServiceReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The chat screens' rows as a person sees and touches them: a pressed text row, a picker's rows. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensLayoutTest {

	@Before
	public void setUp() {
		ChatActivityTest.openChatStore();
		// Recent contacts live beyond one test, so they are emptied on both sides of it.
		RecentContacts.getInstance().removeAllRecentUsers();
		// the notices of received messages go to the receiver the message service names
		IMSConfiguration.setCLS(ServiceReceiver.class);
	}

	@After
	public void tearDown() {
		RecentContacts.getInstance().removeAllRecentUsers();
		ChatActivityTest.closeChatStore();
	}

	/**
	 * Built visible and idled so the list's rows are laid out and can be touched.
	 */
	private static ChatActivity openChat(long fid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("fid", fid);
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * Aims the event at the row's centre and dispatches it through the list, so both the list's
	 * handling and the row see it; callers pass the same downTime to every event of one press.
	 */
	public static void touch(ListView list, View row, int action, long downTime) {
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, row.getLeft() + row.getWidth() / 2f,
				row.getTop() + row.getHeight() / 2f, 0);
		list.dispatchTouchEvent(ev);
		// Recycled here because the event is not used after dispatch.
		ev.recycle();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A TextView (buttons and edit boxes included) gives its own text; a ViewGroup gives each
	 * child's texts followed by '|', and any other view gives an empty string.
	 */
	public static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
			}
		}
		return all.toString();
	}

	/** pressing a received text row draws it pressed; holding it opens the copy menu */
	@Test
	public void pressedChatRowShowsItsMenu() throws Exception {
		ReceiveA2AMessagePro.insertmsg2database(200, 1000, AnalyMessageHelper.getInstance().packMsg("明天开会"), 0, 1, CommUtil.generate());
		ChatActivity chat = openChat(200);
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		// Adapter position 1 is the first message after the header; subtracting the first visible
		// position turns it into a child index.
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		long down = SystemClock.uptimeMillis();
		touch(list, row, MotionEvent.ACTION_DOWN, down);
		// Held longer than the platform's long-press timeout.
		Thread.sleep(700);
		// A move at the same point keeps the press alive and idles the looper again, by which
		// point the menu is expected to show.
		touch(list, row, MotionEvent.ACTION_MOVE, down);

		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		// The menu's first entry is the copy action.
		assertEquals(chat.getString(R.string.copy_msg), menu.getListView().getAdapter().getItem(0).toString());
	}

	/** after a three-finger touch whose first finger lifts first, holding a row still opens its menu */
	@Test
	public void rowMenuOpensAfterAThreeFingerTouch() throws Exception {
		ReceiveA2AMessagePro.insertmsg2database(200, 1000, AnalyMessageHelper.getInstance().packMsg("明天开会"), 0, 1, CommUtil.generate());
		ChatActivity chat = openChat(200);
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		long down = SystemClock.uptimeMillis();
		// Finger 0 goes down, then fingers 1 and 2, using pointer index 1 and 2 shifted into the
		// action's upper byte.
		fingers(list, row, MotionEvent.ACTION_DOWN, 0, 1, down);
		fingers(list, row, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 0, 2, down);
		fingers(list, row, MotionEvent.ACTION_POINTER_DOWN | (2 << 8), 0, 3, down);
		// POINTER_UP with no index lifts index 0, which is finger 0 in this three-finger event;
		// the next two events lift fingers 1 and 2 in turn.
		fingers(list, row, MotionEvent.ACTION_POINTER_UP, 0, 3, down);
		fingers(list, row, MotionEvent.ACTION_POINTER_UP, 1, 2, down);
		fingers(list, row, MotionEvent.ACTION_UP, 2, 1, down);

		// A fresh single-finger press after the three-finger gesture.
		down = SystemClock.uptimeMillis();
		touch(list, row, MotionEvent.ACTION_DOWN, down);
		Thread.sleep(700);
		touch(list, row, MotionEvent.ACTION_MOVE, down);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu != null && menu.isShowing());
	}

	/** fingers with ids first.. side by side on the row */
	private static void fingers(ListView list, View row, int action, int first, int count, long downTime) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = first + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = row.getLeft() + 10 + 30 * (first + i);
			coords[i].y = row.getTop() + row.getHeight() / 2f;
		}
		// Uses the per-pointer obtain so each finger keeps its own id and position.
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		// straight to the list's touch listener, with every finger
		shadowOf(list).getOnTouchListener().onTouch(list, ev);
		ev.recycle();
		ShadowLooper.idleMainLooper();
	}

	/** tapping a friend group's row on the group manager opens its rename dialog; in delete mode its 删除 shows */
	@Test
	public void friendGroupRowOpensRenameAndShowsDeleteInDeleteMode() {
		// A fresh set of groups for the current uid with a single group, id 7, so the list's first
		// child is that group.
		GlobalVariable.getInstance().setFriendGroups(new FriendGroups(GlobalVariable.getInstance().getUid()));
		GlobalVariable.getInstance().getFriendGroups().addFriendGroup(7, "同事");
		FriendGroupManagerActivity manager = Robolectric.buildActivity(FriendGroupManagerActivity.class).setup().visible().get();
		ListView list = (ListView) manager.findViewById(com.nd.android.u.oap.sass.R.id.friend_group_list);
		View row = list.getChildAt(0);
		assertEquals("同事", ((TextView) row.findViewById(com.nd.android.u.oap.sass.R.id.friendgroup_item_tx_name)).getText().toString());
		// The delete button is hidden until delete mode is turned on.
		assertFalse(row.findViewById(com.nd.android.u.oap.sass.R.id.friendgroup_item_btn_delete).isShown());

		row.performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rename.isShowing());
		assertEquals(manager.getString(com.nd.android.u.oap.sass.R.string.modify_group), shadowOf(rename).getTitle().toString());
		rename.dismiss();

		// The header's right button switches the list into delete mode.
		manager.findViewById(com.nd.android.u.oap.sass.R.id.header_btn_right).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(list.getChildAt(0).findViewById(com.nd.android.u.oap.sass.R.id.friendgroup_item_btn_delete).isShown());
		// Resets the global groups so later tests do not see this one.
		GlobalVariable.getInstance().setFriendGroups(null);
	}

	private static void logIn() throws Exception {
		LoginManager.getMyInformation(ContactsSyncTest.logIn("zhangwei").getOapUid());
		LoginManager.getBusinessInfo(GlobalVariable.getInstance().getCurrentUser());
	}

	/** chat settings, taller than the screen, scroll: the member grid's last cell (添加) and the 云消息 row come wholly into view */
	@Test
	public void chatSettingsScrollToEveryRow() throws Exception {
		logIn();
		// Opens the settings for fid 10002 after login.
		ChatConfigActivity config = Robolectric.buildActivity(ChatConfigActivity.class, new Intent().putExtra("fid", 10002L)).setup().visible().get();
		ViewGroup grid = (ViewGroup) config.findViewById(com.nd.android.u.oap.sass.R.id.group_member_grid);
		for (View row : new View[] { grid.getChildAt(grid.getChildCount() - 1), config.findViewById(com.nd.android.u.oap.sass.R.id.rlCloudMessage) }) {
			// requestRectangleOnScreen with immediate true asks the scrolling parent to bring the
			// whole row into view; the check then needs the visible height to equal the row's full
			// height.
			row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
			ShadowLooper.idleMainLooper();
			Rect seen = new Rect();
			assertTrue(row.getGlobalVisibleRect(seen) && seen.height() == row.getHeight());
		}
	}

	/** on the contacts page's second tab the header shows that tab's buttons: no add button */
	@Test
	public void contactsSecondTabHidesTheAddButton() throws Exception {
		logIn();
		MainActivity contacts = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		((android.support.v4.view.ViewPager) contacts.findViewById(com.nd.android.u.oap.sass.R.id.pager)).setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		// GONE rather than INVISIBLE is expected for the add button.
		assertEquals(View.GONE, contacts.findViewById(com.nd.android.u.oap.sass.R.id.main_header_btn_add).getVisibility());
	}

	/** the friend search lists the people you may know, with their names */
	@Test
	public void friendSearchListsPeopleYouMayKnow() throws Exception {
		logIn();
		SearchMyFriendActivity search = Robolectric.buildActivity(SearchMyFriendActivity.class).setup().visible().get();
		ListView recommend = (ListView) search.findViewById(com.nd.android.u.oap.sass.R.id.lvRecommend);
		// The recommendations load asynchronously, so the test waits until a row exists.
		await(() -> recommend.getChildCount() > 0);
		TextView name = (TextView) recommend.getChildAt(0).findViewById(R.id.user_item_tx_name);
		assertTrue(name.isShown() && name.getText().length() > 0);
	}

	/** a unit broadcast whose text ends at the title marker (no body) shows its row on the broadcast list */
	@Test
	public void broadcastWithNoBodyShowsItsRow() {
		// Unit id "1" matches the gid prefix of the record below.
		ChatConfiguration.mUnitid = "1";
		ChatGroupRecord notice = new ChatGroupRecord();
		notice.setGid("1-u");
		notice.setGroupType(ChatGroup.getUntidGroupType());
		notice.setUid(ChatConfiguration.mUid);
		notice.setMsgseq(CommUtil.generate());
		notice.setCreatedAt(1700000000);
		// The content ends right at the title marker, so the body after it is empty.
		notice.setMessage("{\"content\":\"放假通知" + ImsMessage.SPLITTITLE + "\"}");
		// Stored directly through the DAO, so the list page reads it from the database.
		ChatDaoFactory.getInstance().getChatGroupRecordDao().insertChatGroupRecord(notice);
		HeadLineMsgListActivity page = Robolectric.buildActivity(HeadLineMsgListActivity.class).setup().visible().get();
		ShadowLooper.idleMainLooper();
		assertTrue(page.findViewById(com.nd.android.u.oap.sass.R.id.headline_msg_item_tv).isShown());
	}

	/** on the receiver picker a touch on a unit row opens it, one on a member row checks the member */
	@Test
	public void pickerRowsTakeTheirTouch() throws Exception {
		logIn();
		// the organisation, loaded as the shell's service loads it after login (its worker may still be busy with an earlier login's)
		SynObtainService.getInstance().reLoadUnit();
		// Loads the units for the picker after the service's reload.
		GlobalVariable.getInstance().initUnits(1, true);
		SelectReceiveUserActivity picker = Robolectric.buildActivity(SelectReceiveUserActivity.class).setup().visible().get();
		ListView list = (ListView) picker.findViewById(com.nd.android.u.oap.sass.R.id.select_receive_member_listview);
		// The list fills asynchronously, so the test waits until a row exists.
		await(() -> list.getChildCount() > 0);
		// A unit row, then a row inside it, then a member row; each tap must change the screen
		// before the next label is searched.
		for (String row : new String[] { "星海实验学校", "教务处", "李娜" }) {
			View shown = null;
			// Takes the first visible child whose flattened text contains the label.
			for (int i = 0; shown == null && i < list.getChildCount(); i++) {
				shown = texts(list.getChildAt(i)).contains(row) ? list.getChildAt(i) : null;
			}
			long down = SystemClock.uptimeMillis();
			touch(list, shown, MotionEvent.ACTION_DOWN, down);
			touch(list, shown, MotionEvent.ACTION_UP, down);
			// The screen's whole text before the tap, used to notice when the tap's effect has
			// been drawn.
			String before = texts(picker.findViewById(android.R.id.content));
			do {
				// Idles in 100 ms steps until the text changes or 3 seconds have passed since the
				// press.
				ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			} while (before.equals(texts(picker.findViewById(android.R.id.content))) && SystemClock.uptimeMillis() < down + 3000);
		}
		// After the three taps, exactly one member is checked, shown in the finish button's count.
		assertEquals("完成(1)", ((TextView) picker.findViewById(com.nd.android.u.oap.sass.R.id.select_receive_member_btn_finish)).getText().toString());
	}
}
