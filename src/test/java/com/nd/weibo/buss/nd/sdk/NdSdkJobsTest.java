package com.nd.weibo.buss.nd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;

import com.nd.android.u.weibo.buss.PostTweetService;

import com.nd.rj.common.login.AutoLoginHttpRequest;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.AttentionUserInfo;
import com.nd.weibo.buss.type.BuyFlowerResult;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.MemberInfo;
import com.nd.weibo.buss.type.PersonMoreInfo;
import com.nd.weibo.buss.type.PicCommentInfo;
import com.nd.weibo.buss.type.SignResultInfo;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.MicroblogServer;

/** The microblog jobs through the SDK against the microblog stand-in, as seeded users. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NdSdkJobsTest {
	private Application app;
	private final NdTweetSdk tweets = new NdTweetSdk();
	private final NdUserSdk users = new NdUserSdk();

	@Before
	public void setUp() throws Exception {
		for (Object[] f : new Object[][] {{LoginPro.class, "mInstance"}, {OperUserInfo.class, "mInstance"},
				{AutoLoginHttpRequest.class, "_instance"}, {Manager.class, "_instance"}, {NdWeiboManager.class, "_instance"},
				{NdWeiboDatabase.class, "_instance"}}) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		MicroblogServer.start();
	}

	/** The OAP login leaves the user with a session; the microblog knows that session. */
	private void logIn(long uid) throws Exception {
		String sid = "oap-session-" + uid;
		MicroblogServer.bindSession(sid, uid);
		UserInfo user = new UserInfo();
		user.setUserName("user" + uid);
		user.setSessionId(sid);
		user.setOapUid(uid);
		Thread.sleep(2);
		LoginPro.getInstance(app).setUserInfo(user);
	}

	private static ArrayList<Long> ids(TweetList list) {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Tweet t : list) {
			ids.add(t.getId());
		}
		return ids;
	}

	@Test
	public void tweetComposedThroughThePostServiceReachesTheFollowersTimelineOnly() throws Exception {
		logIn(10001);
		Intent compose = new Intent(app, PostTweetService.class).putExtra("content", "周末一起去爬山");
		Robolectric.buildService(PostTweetService.class, compose).create().startCommand(0, 1);
		Tweet posted = null;
		for (int i = 0; i < 100 && posted == null; i++) { // the service posts on its own thread
			TweetList mine = tweets.getUserTweetList(app, 10001, Long.MAX_VALUE);
			posted = !mine.isEmpty() && "周末一起去爬山".equals(mine.get(0).getText()) ? mine.get(0) : null;
			Thread.sleep(50);
		}
		assertEquals(posted.getId(), tweets.getNewTweetList(app, 0).get(0).getId());

		logIn(10002); // follows 10001
		assertTrue(ids(tweets.getNewTweetList(app, 0)).contains(posted.getId()));
		logIn(10009); // follows nobody, still sees it among the public ones
		assertFalse(ids(tweets.getNewTweetList(app, 0)).contains(posted.getId()));
		assertTrue(ids(tweets.getPublicTweetList(app, Long.MAX_VALUE)).contains(posted.getId()));
		logIn(10001); // the stand-in's timeline as seeded, for later classes
		tweets.deleteTweet(app, posted.getId());
	}

	@Test
	public void onlyTheAuthorDeletesATweet() throws Exception {
		logIn(10008);
		Tweet posted = tweets.postTweet(app, "会议室改到二楼", null, 0);
		logIn(10007);
		try {
			tweets.deleteTweet(app, posted.getId());
			fail("only the author deletes a tweet");
		} catch (WeiBoException e) {
			assertEquals("不能删除别人的微博", e.getErrorMsg().getResult());
		}
		logIn(10008);
		tweets.deleteTweet(app, posted.getId());
		assertFalse(ids(tweets.getPublicTweetList(app, Long.MAX_VALUE)).contains(posted.getId()));
	}

	@Test
	public void commentIsListedUnderItsTweetAndReachesItsAuthor() throws Exception {
		logIn(10002);
		Tweet tweet = tweets.postTweet(app, "明天降温，注意添衣", null, 0);
		logIn(10003);
		Comment comment = tweets.postComment(app, "谢谢提醒", tweet.getId(), 0);
		assertEquals(tweet.getId(), comment.getTweet().getId());

		CommentList listed = tweets.getCommentList(app, tweet.getId(), Long.MAX_VALUE);
		assertEquals(1, listed.size());
		assertEquals("谢谢提醒", listed.get(0).getText());
		assertEquals(1, tweets.getUserTweetList(app, 10002, Long.MAX_VALUE).get(0).getCommentCount());

		logIn(10002);
		assertEquals(comment.getId(), tweets.getNewReplyList(app, 0).get(0).getId());
		tweets.deleteTweet(app, tweet.getId()); // the stand-in's timeline as seeded, for later classes
		logIn(10003);
		tweets.deleteTweet(app, comment.getId());
	}

	@Test
	public void followedUserIsListedAmongFollowingsUntilUnfollowed() throws Exception {
		logIn(10009);
		ArrayList<AttentionUserInfo> followed = new ArrayList<AttentionUserInfo>();
		assertTrue(users.follow(app, new ArrayList<Long>(Arrays.asList(10003L)), followed));
		assertEquals(10003, followed.get(0).uid);
		assertEquals(10003, users.getFollowingList(app, 10009, 20, 1, "", "").get(0).uid);

		users.unFollow(app, new ArrayList<Long>(Arrays.asList(10003L)), new ArrayList<AttentionUserInfo>());
		assertTrue(users.getFollowingList(app, 10009, 20, 1, "", "").isEmpty());

		try {
			users.follow(app, new ArrayList<Long>(Arrays.asList(10002L)), followed); // 10002 blacklisted 10009
			fail("a blacklisted user can't follow");
		} catch (WeiBoException e) {
			assertEquals("对方已将你加入黑名单，无法关注", e.getErrorMsg().getResult());
		}
	}

	@Test
	public void signInAddsCoinsOnceADay() throws Exception {
		logIn(10003);
		float coins = users.getPersonMoreInfo(app, 10003).alumnus_coin; // other jobs spend this user's coins too
		SignResultInfo signed = users.sign(app);
		assertEquals(5f, signed.getAddcoin(), 0f);
		assertEquals(coins + 5, signed.getAlumnusCoin(), 0f);
		try {
			users.sign(app);
			fail("signed twice");
		} catch (WeiBoException e) {
			assertEquals(169, e.getErrorMsg().getCode());
		}
	}

	@Test
	public void photoCommentIsListedUnderThePhoto() throws Exception {
		logIn(10002);
		NdPhoteSdk.addPhotoComment(app, "9002", "构图不错");
		PicCommentInfo listed = NdPhoteSdk.getPhotoComment(app, "9002", 20, 1, "", "").get(0);
		assertEquals("构图不错", listed.content);
		assertEquals("李娜", listed.nickname);
	}

	@Test
	public void memberLeavesAClubButItsOwnerCannot() throws Exception {
		logIn(10004);
		assertTrue(NdSocietiesSdk.quitSocieties(app, 50002));
		for (MemberInfo m : NdSocietiesSdk.getSocietyMembers(app, 30, 1, 50002)) {
			assertFalse(m.getuid() == 10004);
		}
		logIn(10006);
		try {
			NdSocietiesSdk.quitSocieties(app, 50002);
			fail("the owner stays");
		} catch (WeiBoException e) {
			assertEquals(20603, e.getErrorMsg().getCode());
		}
	}

	@Test
	public void flowersAreBoughtWithCoinsAndGiven() throws Exception {
		logIn(10001);
		PersonMoreInfo had = users.getPersonMoreInfo(app, 10001); // other jobs give and spend this user's too
		BuyFlowerResult bought = NdFlowerSdk.buyFlower(app, 10);
		assertEquals(18f, bought.getSpend(), 0f);
		assertEquals(had.alumnus_coin - 18, bought.getCoin(), 0f);
		assertEquals(had.t_flower_count + 10, bought.getFlower());
		int received = users.getPersonMoreInfo(app, 10003).f_flower_count;
		assertEquals(received + 3, NdFlowerSdk.sendFlower(app, 10003, 3)); // the receiver's count, which the profile shows

		logIn(10004); // no coins
		try {
			NdFlowerSdk.buyFlower(app, 1);
			fail("bought without coins");
		} catch (WeiBoException e) {
			assertEquals("金币不足", e.getErrorMsg().getResult());
		}
	}

	@Test
	public void microblogLoginReportsTheGuideVersionLastSet() throws Exception {
		logIn(10005);
		StringBuilder version = new StringBuilder();
		assertTrue(NdLoginSdk.loginSid(app, version));
		assertEquals("0", version.toString()); // first login: the guide is shown
		assertTrue(NdLoginSdk.setVersion(app, "3"));
		version.setLength(0);
		NdLoginSdk.loginSid(app, version);
		assertEquals("3", version.toString());
	}
}
