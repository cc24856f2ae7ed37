/*
 * Checks that the microblog, profile, group settings and group album screens lay out, show the
 * right text and respond to touches delivered through the window like a finger. Every test starts
 * logged in through @Before, and most open an Activity with setup().visible() so views are
 * measured. Each test then polls with await until background loading has filled the screen. The
 * helper find walks the view tree for a shown TextView by its text, and touch sends a down and up
 * at that view's centre. groupAlbum seeds the local image table for group 2001 before opening its
 * album, and rows reads the album adapter back as GroupImageList rows.
 */
package com.nd.android.u.weibo.ui;

import static com.nd.android.u.cloud.StartProgram.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.cloud.ContactsSyncTest;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.activity.GroupAlbumActivity;
import com.nd.android.u.cloud.bean.GroupImageList;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.sass.R;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.Tweet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 微博、个人主页和相册的页面：各栏、各行和按钮看得见、读得对，手指点得到 */
@RunWith(RobolectricTestRunner.class)
public class BlogScreensLayoutTest {
	/** 孙丽：张伟关注了她，她关注张伟和 10008，发过一条微博 */
	private static final long FOLLOWED = 10007;
	/** 张伟没有关注的人 */
	private static final long NOT_FOLLOWED = 10008;

	/**
	 * Logs in and loads the account's own information before every test, since each screen reads
	 * the current user from that state.
	 */
	@Before
	public void logIn() throws Exception {
		LoginManager.getMyInformation(ContactsSyncTest.logIn("zhangwei").getOapUid());
	}

	/**
	 * Opens a profile for the uid passed as a long "uid" extra. The Activity is made visible so
	 * its views have sizes and touch() can hit them.
	 */
	private static TweetProfileActivity profile(long uid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TweetProfileActivity.class).putExtra("uid", uid);
		return Robolectric.buildActivity(TweetProfileActivity.class, intent).setup().visible().get();
	}

	/** 关注列表：取到人以后“暂无数据”不显示，行里有名字 */
	@Test
	public void followListHidesNoDataWhenFilled() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelationshipActivity.class)
				.putExtra("pos", 0).putExtra("uid", FOLLOWED);
		final Activity activity = Robolectric.buildActivity(RelationshipActivity.class, intent).setup().visible().get();
		// The load indicator going away marks the end of the fetch, so the list is read only after
		// that.
		await(() -> activity.findViewById(R.id.load).getVisibility() == View.GONE);
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list_view)).getRefreshableView();
		// The adapter count includes the header and footer views. Exceeding their sum means at
		// least one real person row.
		assertTrue(list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals(View.GONE, activity.findViewById(R.id.noData).getVisibility());
		assertTrue(list.getHeight() > 0);
	}

	/** 关注列表：点列表底下的“加载中”一行，不打开谁的主页，也不崩 */
	@Test
	public void tapOnFollowListFooterOpensNothing() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelationshipActivity.class)
				.putExtra("pos", 0).putExtra("uid", FOLLOWED);
		final Activity activity = Robolectric.buildActivity(RelationshipActivity.class, intent).setup().visible().get();
		await(() -> activity.findViewById(R.id.load).getVisibility() == View.GONE);
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list_view)).getRefreshableView();
		// The first footer's position is count minus footers. For example, one header, five people
		// and one footer give a count of 7, so the footer is at 6.
		int footer = list.getCount() - list.getFooterViewsCount();
		list.performItemClick(null, footer, 0);
		// A null next intent means the tap started no Activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** 没关注的人：关注按钮读“关注”，点了读“取消关注”，再点（取消关注）又读“关注” */
	@Test
	public void followButtonReadsFollowForUserNotFollowed() throws Exception {
		final TweetProfileActivity activity = profile(NOT_FOLLOWED);
		// The button becomes visible only after the follow relation has loaded.
		await(() -> activity.findViewById(R.id.follow_me).getVisibility() == View.VISIBLE);
		final Button follow = (Button) activity.findViewById(R.id.follow_me);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		await(() -> activity.getString(R.string.unfollow).equals(follow.getText().toString()));
		follow.performClick();
		await(() -> "关注".equals(follow.getText().toString()));
	}

	/** 我的资料页：生日、手机、邮箱、黑名单各行有字、可点，点黑名单打开黑名单 */
	@Test
	public void profileRowsShowCaptionsAndOpenTheirScreens() throws Exception {
		Activity activity = Robolectric.buildActivity(com.nd.android.u.cloud.activity.ProfileActivity.class).setup().visible().get();
		// Runs posted work, such as layout and filling the rows, before sizes are read.
		shadowOf(Looper.getMainLooper()).idle();
		int[] rows = {R.id.my_contact_rl_birtyday, R.id.my_contact_rl_mobilephone, R.id.my_contact_rl_email, R.id.my_contact_rl_blacklist};
		float density = activity.getResources().getDisplayMetrics().density;
		for (int id : rows) {
			android.view.ViewGroup row = (android.view.ViewGroup) activity.findViewById(id);
			// Each row must be at least 48 dp tall, converted to pixels by density and truncated.
			// At density 1.5 that is 72 px.
			assertTrue(row.getHeight() >= (int) (48 * density));
			// The row's first child is taken to be its caption TextView.
			assertTrue(((TextView) row.getChildAt(0)).getText().length() > 0);
		}
		activity.findViewById(R.id.my_contact_rl_blacklist).performClick();
		assertEquals(com.nd.android.u.cloud.activity.BlackListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** 我的主页：手指点在“关注”这一栏的标题上，打开关注列表 */
	@Test
	public void touchOnFollowSectionTitleOpensFollowList() throws Exception {
		final TweetProfileActivity activity = profile(GlobalVariable.getInstance().getUid());
		await(() -> find(activity.getWindow().getDecorView(), activity.getString(R.string.following)) != null);
		touch(find(activity.getWindow().getDecorView(), activity.getString(R.string.following)));
		assertEquals(RelationshipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** 我的主页：校园币一栏读服务器上我的校园币，点了打开我的校园币；从那里带着新的数目回来，这一栏读新的数目 */
	@Test
	public void coinSectionShowsMyCoinsAndTheAmountBroughtBack() throws Exception {
		final TweetProfileActivity activity = profile(GlobalVariable.getInstance().getUid());
		// The expected amount is read straight from the server and made a string to match the
		// TextView text.
		final String mine = String.valueOf(new com.nd.android.u.cloud.com.ScoreCom().getUserMoney());
		await(() -> find(activity.getWindow().getDecorView(), activity.getString(R.string.xymoney)) != null);
		final View title = find(activity.getWindow().getDecorView(), activity.getString(R.string.xymoney));
		// The amount is the tvDefault view inside the same parent as the caption.
		final TextView amount = (TextView) ((View) title.getParent()).findViewById(R.id.tvDefault);
		await(() -> mine.equals(amount.getText().toString()) && amount.isShown());
		// Scrolls the caption into the window. touch() dispatches at window coordinates, so a view
		// outside the visible area would not receive the tap.
		title.requestRectangleOnScreen(new android.graphics.Rect(0, 0, title.getWidth(), title.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		touch(title);
		Intent coins = shadowOf(activity).getNextStartedActivity();
		assertEquals(com.nd.android.u.cloud.activity.MyCoinActivity.class.getName(), coins.getComponent().getClassName());
		// Delivers a RESULT_OK with a KEYMYCOIN float of 88.5 to the screen's result handler.
		// String.valueOf(88.5f) gives "88.5".
		shadowOf(activity).receiveResult(coins, Activity.RESULT_OK, new Intent().putExtra("KEYMYCOIN", 88.5f));
		assertEquals("88.5", amount.getText().toString());
	}

	/** 我的主页：校园币一栏在页面摆好以后载入（手机上服务器答得比页面出来晚），载完读我的校园币，不从后台线程改界面 */
	@Test
	public void coinSectionLoadsAfterThePageIsLaidOut() throws Exception {
		final TweetProfileActivity activity = profile(GlobalVariable.getInstance().getUid());
		final String mine = String.valueOf(new com.nd.android.u.cloud.com.ScoreCom().getUserMoney());
		await(() -> find(activity.getWindow().getDecorView(), activity.getString(R.string.xymoney)) != null);
		// The section tile is the caption's parent; its grandparent is the CommonView reloaded
		// below.
		final View tile = (View) find(activity.getWindow().getDecorView(), activity.getString(R.string.xymoney)).getParent();
		await(() -> !tile.findViewById(R.id.pbLoad).isShown());
		((com.nd.android.u.cloud.view.widge.CommonView) tile.getParent().getParent()).updateView();
		await(() -> !tile.findViewById(R.id.pbLoad).isShown());
		assertEquals(mine, ((TextView) tile.findViewById(R.id.tvDefault)).getText().toString());
	}

	/** 别人的主页送花：按钮图上的字是“送花”，花数排在字旁边（图留出字的位置）；点了送出一朵，按钮上是对方多了一朵的花数 */
	@Test
	public void flowerButtonShowsCountBesideItsWord() throws Exception {
		// 赵磊：今天还没人给他送过花
		final TweetProfileActivity activity = profile(10006);
		final Button flower = (Button) activity.findViewById(R.id.profile_action_button);
		// A text of digits only means the flower count has loaded in place of any other text.
		await(() -> flower.isShown() && flower.getText().toString().matches("\\d+"));
		// the picture (a nine-patch) holds the word and leaves the count its own part
		assertTrue(flower.getBackground() instanceof android.graphics.drawable.NinePatchDrawable);
		// Expected text after one flower, for example "4" becomes "5".
		final String oneMore = String.valueOf(Integer.parseInt(flower.getText().toString()) + 1);
		touch(flower);
		// The success toast marks the end of the send before the button text is read.
		await(() -> activity.getString(R.string.sendflower_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(oneMore, flower.getText().toString());
	}

	/** 微博首页：手指点在一条微博的正文上，打开这条微博的评论页 */
	@Test
	public void touchOnTweetRowOpensItsComments() throws Exception {
		final TweetListActivity activity = Robolectric.buildActivity(TweetListActivity.class).setup().visible().get();
		await(() -> find(activity.getWindow().getDecorView(), "分校图书角开放啦") != null);
		touch(find(activity.getWindow().getDecorView(), "分校图书角开放啦"));
		// Advances the clock 200 ms so tap handling that runs after a delay gets to start the next
		// Activity.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		assertEquals(CommentListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** 评论页正文里的网址：查询串的几个参数用 & 连着，链接打开的是整个网址 */
	@Test
	public void linkKeepsAllItsQueryParameters() throws Exception {
		String url = "http://www.example.com/notice?grade=3&class=2";
		// Scans spans over 0..100, which covers the whole short text. links[0] must carry the full
		// URL including "&class=2".
		android.text.style.URLSpan[] links = com.nd.android.u.weibo.util.Utils.resolveAll(RuntimeEnvironment.getApplication(), "通知见 " + url)
				.getSpans(0, 100, android.text.style.URLSpan.class);
		assertEquals(url, links[0].getURL());
	}

	/** 微博首页的一条转发：被转的原文只有正文，没有它自己点不动的“评论 0 转发 0” */
	@Test
	public void retweetShowsTheOriginalWithoutCounts() throws Exception {
		NdWeiboManager blog = NdWeiboManager.getInstance(RuntimeEnvironment.getApplication());
		Tweet original = blog.postTweet("下周一升旗仪式", 0, 0, 0);
		Tweet retweet = blog.retweet(original.getId(), "转给大家看看", 0, 0);
		try {
			final TweetListActivity activity = Robolectric.buildActivity(TweetListActivity.class).setup().visible().get();
			// The embedded original reads as "@", the author's name, a colon and its text. find
			// matches it by prefix.
			await(() -> find(activity.getWindow().getDecorView(), "@张伟:下周一升旗仪式") != null);
			View embedded = (View) find(activity.getWindow().getDecorView(), "@张伟:下周一升旗仪式").getParent();
			// The original's container must hold no reply_count view of its own.
			assertNull(embedded.findViewById(R.id.reply_count));
		} finally {
			// Deleted in the finally block, newest first, so a failing assertion leaves neither
			// post behind.
			blog.deleteTweet(retweet.getId());
			blog.deleteTweet(original.getId());
		}
	}

	/** 群设置里点“群相册”打开群相册，顶栏有“上传” */
	@Test
	public void groupSettingsOpenTheGroupAlbum() throws Exception {
		// the contacts page's groups, as it loads them
		com.nd.android.u.cloud.business.SynOapGroupPro.getInstance().initGroupList(GlobalVariable.getInstance().getUid());
		// Fills the global group list from what SynOapGroupPro just loaded, so
		// GroupManagerActivity can find group 2001.
		GlobalVariable.getInstance().initAllGroups();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.nd.android.u.cloud.activity.GroupManagerActivity.class).putExtra("gid", 2001L);
		final Activity settings = Robolectric.buildActivity(com.nd.android.u.cloud.activity.GroupManagerActivity.class, intent).setup().visible().get();
		await(() -> find(settings.getWindow().getDecorView(), "群相册") != null);
		// the row sits below the screen's fold: scrolled up as a finger does
		View row = find(settings.getWindow().getDecorView(), "群相册");
		row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		touch(row);
		Intent album = shadowOf(settings).getNextStartedActivity();
		// The album must be opened for the same group the settings screen showed.
		assertEquals(2001L, album.getLongExtra("gid", 0));
		Activity activity = Robolectric.buildActivity(com.nd.android.u.cloud.activity.GroupAlbumActivity.class, album).setup().visible().get();
		// shown() requires the album list to be both visible and laid out with a height.
		assertTrue(find(activity.getWindow().getDecorView(), "上传") != null && shown(activity, R.id.group_album_list));
	}

	/** 群 2001 的相册，本机存着在这些时刻（秒）上传的照片，打开到照片列出 */
	private static ActivityController<GroupAlbumActivity> groupAlbum(long... times) throws Exception {
		// -1 means group 2001 has no local album yet, so a default one is added before images are
		// stored.
		if (AlbumCom.getInstance().getFirstGAlbumID("2001") == -1) {
			AlbumCom.getInstance().addGAlbum("default_group_album", "", "2001");
		}
		// Clears group 2001's local images so only the given times are listed.
		DaoFactory.getInstance().getGroupAlbumDao().deleteImage(2001);
		for (long t : times) {
			Image photo = new Image();
			photo.setGid(2001);
			// Each time in seconds serves as both image id and update time, so distinct times give
			// distinct images.
			photo.setImageId(t);
			photo.setUpdateTime(String.valueOf(t));
			DaoFactory.getInstance().getGroupAlbumDao().insertImage(photo);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumActivity.class).putExtra("gid", 2001L);
		ActivityController<GroupAlbumActivity> album = Robolectric.buildActivity(GroupAlbumActivity.class, intent).setup();
		final Activity activity = album.get();
		// Returns once rows exist and the progress bar is gone. The controller is returned so a
		// test can recreate the Activity.
		await(() -> rows(activity).size() > 0 && activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		return album;
	}

	/** the album list's rows: year rows, separators and days */
	private static List<GroupImageList> rows(Activity album) {
		ListView list = (ListView) album.findViewById(R.id.group_album_list);
		List<GroupImageList> rows = new ArrayList<GroupImageList>();
		// Every adapter item is cast to GroupImageList, so the list must hold no other kind of
		// item.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add((GroupImageList) list.getAdapter().getItem(i));
		}
		return rows;
	}

	/** 群相册：转屏重建以后，照片照样列出，进度条停下 */
	@Test
	public void groupAlbumListsItsPhotosAgainAfterRotation() throws Exception {
		ActivityController<GroupAlbumActivity> album = groupAlbum(1682942400L);
		// recreate() destroys and rebuilds the Activity the way a configuration change does.
		album.recreate();
		final Activity activity = album.get();
		await(() -> rows(activity).size() > 0 && activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
	}

	/** 群相册：5 月 3 日两张、5 月 1 日一张，各天标着自己的日子 */
	@Test
	public void groupAlbumDaysAreLabelledWithTheirOwnDate() throws Exception {
		List<String> days = new ArrayList<String>();
		for (GroupImageList row : rows(groupAlbum(1682942400L, 1683115200L, 1683118800L).get())) {
			// Only day rows carry an imageList; its time is the label checked below.
			if (row.imageList != null) {
				days.add(row.time);
			}
		}
		// Three photos on two days give two day rows, newest first, labelled day/month.
		assertEquals(Arrays.asList("03/05", "01/05"), days);
	}

	/** 群相册：2023 年 1 月 2 日和 2022 年 12 月 30 日的照片，各在自己的年份下 */
	@Test
	public void groupAlbumYearRowsReadTheYearOfTheDaysBelow() throws Exception {
		List<Integer> years = new ArrayList<Integer>();
		for (GroupImageList row : rows(groupAlbum(1672401600L, 1672660800L).get())) {
			// Year rows have no imageList and a non-zero year; other rows without an imageList are
			// skipped.
			if (row.imageList == null && row.year != 0) {
				years.add(row.year);
			}
		}
		// Newest year first, each above its own day rows.
		assertEquals(Arrays.asList(2023, 2022), years);
	}

	/** 群相册：服务器不认的群，本机没有照片，取不到相册，进度条照样停下 */
	@Test
	public void groupAlbumStopsItsProgressBarWhenTheLoadFails() throws Exception {
		// 2999 is a group the server does not know, and no local images are stored for it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumActivity.class).putExtra("gid", 2999L);
		final Activity activity = Robolectric.buildActivity(GroupAlbumActivity.class, intent).setup().get();
		await(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
	}

	/** 群相册：照片传不上去（服务器不认这个群），进度条停下，提示上传失败 */
	@Test
	public void groupAlbumSaysUploadFailedWhenTheUploadFails() throws Exception {
		// Marks storage as mounted so the picture can be written and picked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = new File(Environment.getExternalStorageDirectory(), "照片.jpg");
		try (FileOutputStream jpg = new FileOutputStream(picture)) {
			// Writes a 320x240 JPEG at quality 90 as the photo to upload.
			Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumActivity.class).putExtra("gid", 2999L);
		final Activity activity = Robolectric.buildActivity(GroupAlbumActivity.class, intent).setup().get();
		await(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		activity.findViewById(R.id.ivCamera).performClick();
		// Picks the dialog's second item; the Activity it starts is answered next with the file's
		// Uri.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The bar stopping after the picked photo marks the end of the failed upload.
		await(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(activity.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast());
	}

	/** the shown TextView that reads text or starts with it */
	private static View find(View v, String text) {
		// Searches depth-first in child order and returns the first match. Hidden views are
		// skipped, and startsWith lets a longer text match its opening words.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(text)) {
			return v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** a finger down and up on the middle of the view, through the window */
	private static void touch(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Window coordinates of the centre. For example, a view at (0, 100) that is 200 by 40
		// gives (100, 120).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		// Dispatched from the root, so every parent's touch handling runs as it would for a
		// finger. The up event follows 50 ms after the down.
		v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		// Runs clicks the touch posted, so their effects are visible when touch() returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean shown(Activity activity, int id) {
		View v = activity.findViewById(id);
		return v.isShown() && v.getHeight() > 0;
	}
}
