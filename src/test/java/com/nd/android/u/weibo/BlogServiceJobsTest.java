/*
 * Drives the microblog services end to end against the test server, each test starting from a
 * fresh login. The tests cover commenting on and praising an album photo, listing and downloading
 * the "more software" items, paging older comments on a post, and signing in after switching
 * identity. Network and UI work finish on other threads, so every check that waits on them polls
 * through await. The @After method clears the login and microblog static singletons so that the
 * next test builds them again for its own account.
 */
package com.nd.android.u.weibo;

import static com.nd.android.u.cloud.StartProgram.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.cloud.ContactsSyncTest;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.activity.NdSoftDetailView;
import com.nd.android.u.cloud.activity.SoftwareRecommend;
import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.cloud.com.PraiseCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PhotoUpload;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.ui.CommentListActivity;
import com.nd.rj.common.login.AutoLoginHttpRequest;
import com.nd.rj.common.login.DataDef;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.recommend.entity.NdSoftInfoExt;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.PicMoreInfo;
import com.nd.weibo.buss.type.Tweet;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 微博的服务：相册上传的照片可评论、点赞；更多软件的列表；切换身份后登录微博 */
@RunWith(RobolectricTestRunner.class)
public class BlogServiceJobsTest {
	/** 登录状态和微博的库放在静态单例里：还原，免得后面的测试看到这个帐号 */
	@After
	public void logOut() throws Exception {
		// Each row pairs a class with the name of one of its static fields. The list covers the
		// login singletons and all three microblog singletons, so NdWeiboManager.getInstance in
		// the next test does not return a manager left over from this account.
		ContactsSyncTest.clearStatics(new Object[][] {{LoginPro.class, "mInstance"}, {OperUserInfo.class, "mInstance"},
				{DataDef.NdLoginConst.class, "mUserInfo"}, {AutoLoginHttpRequest.class, "_instance"}, {Manager.class, "_instance"},
				{NdWeiboManager.class, "_instance"}, {NdWeiboDatabase.class, "_instance"}});
	}

	/**
	 * Logs in through ContactsSyncTest and then loads the account's own information by its OAP
	 * uid. It returns the UserInfo so a caller can check that uid, as the identity test does.
	 */
	private UserInfo logIn(String account) throws Exception {
		UserInfo user = ContactsSyncTest.logIn(account);
		LoginManager.getMyInformation(user.getOapUid());
		return user;
	}

	/** 相册上传的照片就是微博的照片：取得到照片信息，能评论、点赞 */
	@Test
	public void photoUploadedToTheAlbumTakesCommentsAndPraise() throws Exception {
		logIn("zhangwei");
		byte[] bytes = "照片的内容".getBytes("UTF-8");
		// Hex MD5 of the photo bytes. %032x left-pads to 32 digits because BigInteger drops
		// leading zero bytes. Signum 1 keeps a digest that starts with a high bit from printing as
		// a negative number.
		String dna = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		JSONObject up = PhotoUpload.upoadPhotoByte(dna, bytes, AlbumCom.getInstance().getDefaultAlbumId(10001), "春游.jpg");
		// The id is read as a long but kept as a string, because addPhotoComment and getPhotoInfo
		// take strings while facepraiseadd takes a long.
		String pid = String.valueOf(up.getLong("pic_id"));
		NdWeiboManager blog = NdWeiboManager.getInstance(RuntimeEnvironment.getApplication());

		assertEquals("好看", blog.addPhotoComment(pid, "好看").content);
		assertTrue(new PraiseCom().facepraiseadd(10001, 10001, Long.parseLong(pid)));
		// getPhotoInfo takes a list of ids. With a one-element list, get(0) is this photo.
		PicMoreInfo info = blog.getPhotoInfo(new ArrayList<String>(Arrays.asList(pid))).get(0);
		// The expected 1 for each count is the single comment and the single praise just made.
		// getIspraise of 1 reflects that the logged-in account did the praising.
		assertEquals(1, info.getCommentCount());
		assertEquals(1, info.getPraiseCount());
		assertEquals(1, info.getIspraise());
	}

	/** 更多软件：列表从服务器取来，“软件推荐”类的不列出；图标下到SD卡后列表就画出来；下载的软件存到SD卡上 */
	@Test
	public void moreSoftwareListsTheServersSofts() throws Exception {
		logIn("zhangwei");
		// visible() attaches the window, so the ListView lays out child rows; the getChildCount
		// check below needs those rows.
		SoftwareRecommend screen = Robolectric.buildActivity(SoftwareRecommend.class).setup().visible().get();
		final ListView list = (ListView) screen.findViewById(com.nd.weibo.R.id.lv91SoftList);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("星海课表", ((NdSoftInfoExt) list.getAdapter().getItem(0)).getSoftName());
		assertEquals("明远科技", ((NdSoftInfoExt) list.getAdapter().getItem(1)).getScompany());
		File sd = Environment.getExternalStorageDirectory();
		// The icon file must exist and the first row's ImageView must no longer show the
		// placeholder drawable. The row is only redrawn with the icon after the file has been
		// written.
		await(() -> new File(sd, "oap/icon/soft_601.png").exists() && list.getChildCount() > 0 && shadowOf(((ImageView) ((ViewGroup) list.getChildAt(0))
				.getChildAt(0)).getDrawable()).getCreatedFromResId() != com.nd.rj.common.R.drawable.nd_recommend_smile);
		NdSoftDetailView detail = Robolectric.buildActivity(NdSoftDetailView.class, new Intent().putExtra("data", (NdSoftInfoExt) list.getAdapter().getItem(0))).setup().get();
		detail.findViewById(com.nd.weibo.R.id.softDownload).performClick();
		// length() > 0 rather than exists(), so an empty file created at the start of the download
		// does not pass.
		await(() -> new File(sd, "oap/download/soft_601_星海课表.apk").length() > 0);
	}

	/** 评论页滑到底：第20条以前的评论接着取来，回复仍写着回复谁；再打开时先列出新评论 */
	@Test
	public void commentsLoadPastTheFirstTwenty() throws Exception {
		logIn("zhangwei");
		NdWeiboManager blog = NdWeiboManager.getInstance(RuntimeEnvironment.getApplication());
		// The try/finally deletes the post even when an assertion fails, so its comments do not
		// linger for later runs.
		Tweet tweet = blog.postTweet("周五的会改到三点", 0, 0, 0);
		try {
			// The first comment and its reply are posted before the pause, so they are the two
			// oldest and land on the second page.
			Comment first = blog.postComment(tweet.getId(), "最早的评论", 0);
			blog.replyComment(first.getId(), "回复最早的", 0);
			Thread.sleep(1100); // the page before is older by the second (the list pages by time)
			// Twenty newer comments exactly fill the first page. Scrolling must therefore bring 20
			// + 2 = 22.
			for (int i = 1; i <= 20; i++) {
				blog.postComment(tweet.getId(), "评论" + i, 0);
			}
			// The post goes into the intent as the JSON string TweetParser makes of it, alongside
			// its type and a flag.
			Intent open = new Intent().putExtra("tweet", new TweetParser().toJSONObject((NdTweet) tweet).toString())
					.putExtra("tweet_type", 0).putExtra("tweet_from_sina_only", false);
			CommentListActivity screen = Robolectric.buildActivity(CommentListActivity.class, open).setup().visible().get();
			final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.comment_list)).getRefreshableView();
			await(() -> comments(list).size() == 20);
			// a finger up the list until the older page loads (its footer shows meanwhile)
			for (int i = 0; i < 10 && comments(list).size() == 20; i++) {
				View footer = list.findViewById(com.nd.android.u.chat.R.id.text_footer);
				if (footer != null && footer.isShown()) {
					break;
				}
				long down = SystemClock.uptimeMillis();
				// The swipe starts 10 px above the list's bottom and moves up in 40 px steps at x
				// = 100. The first event is DOWN and the rest are MOVE, all sharing the same down
				// time so they form one gesture.
				for (int y = list.getHeight() - 10, action = MotionEvent.ACTION_DOWN; y > 0; y -= 40, action = MotionEvent.ACTION_MOVE) {
					list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, y, 0));
				}
				list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 1, 0));
				// Advancing the main looper by a second lets the fling settle and any load posted
				// by the scroll run before the loop checks again.
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			}
			await(() -> comments(list).size() == 22);
			for (Comment c : comments(list)) {
				// Compares two booleans per comment: a comment has a reply target reading "最早的评论"
				// exactly when it is the reply itself. This fails both if the reply lost its
				// target and if another comment gained one.
				assertEquals(c.getText().equals("回复最早的"), c.getReplyComment() != null && "最早的评论".equals(c.getReplyComment().getText()));
			}
			// opened again, the page shows a comment written meanwhile first
			blog.postComment(tweet.getId(), "新评论", 0);
			// Built without visible(); only the adapter order is checked here, not the layout.
			CommentListActivity again = Robolectric.buildActivity(CommentListActivity.class, open).setup().get();
			final ListView newest = ((PullToRefreshListView) again.findViewById(R.id.comment_list)).getRefreshableView();
			await(() -> comments(newest).size() > 0 && "新评论".equals(comments(newest).get(0).getText()));
		} finally {
			blog.deleteTweet(tweet.getId());
		}
	}

	/**
	 * The adapter can hold header and footer items that are not comments. Only Comment items are
	 * kept, in adapter order.
	 */
	private static List<Comment> comments(ListView list) {
		List<Comment> all = new ArrayList<Comment>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Comment) {
				all.add((Comment) list.getAdapter().getItem(i));
			}
		}
		return all;
	}

	/** 切换身份（吴强在星海实验学校的身份 10012）后登录微博成功 */
	@Test
	public void switchedIdentitySignsInToTheMicroblog() throws Exception {
		UserInfo user = logIn("wuqiang");
		// 10009 is the uid before switching; the assertion after the switch shows the change to
		// 10012.
		assertEquals(10009, user.getOapUid());
		StringBuilder guide = new StringBuilder();
		// guide is a StringBuilder that the call fills in; the test only requires that something
		// was written to it.
		LoginManager.loginauthentication(user, 1001, 10012, guide);
		assertEquals(10012, GlobalVariable.getInstance().getSysconfiguration().getOapUid());
		assertTrue(guide.length() > 0);
	}
}
