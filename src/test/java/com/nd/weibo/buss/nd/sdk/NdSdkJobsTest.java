/*
 * Robolectric tests that drive NdTweetSdk, NdUserSdk, NdSocietiesSdk, NdFlowerSdk, NdLoginSdk and
 * NdWeiboManager against MicroblogServer as seeded users. Before each test, setUp clears a fixed
 * set of singleton fields and starts the server. Each test then calls logIn to act as a user id,
 * and may call it again to switch users midway. Server data outlives a test, so coin checks
 * compare against a balance read first.
 */
package com.nd.weibo.buss.nd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nd.android.u.cloud.ContactsSyncTest;
import com.nd.rj.common.login.AutoLoginHttpRequest;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.BuyFlowerResult;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.MemberInfo;
import com.nd.weibo.buss.type.PersonMoreInfo;
import com.nd.weibo.buss.type.SignResultInfo;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
		// Nulling these static instance fields stops singletons built in an earlier test, with
		// that test's Application and logged-in user, from being reused here.
		ContactsSyncTest.clearStatics(new Object[][] {{LoginPro.class, "mInstance"}, {OperUserInfo.class, "mInstance"},
				{AutoLoginHttpRequest.class, "_instance"}, {Manager.class, "_instance"}, {NdWeiboManager.class, "_instance"},
				{NdWeiboDatabase.class, "_instance"}});
		app = RuntimeEnvironment.getApplication();
		MicroblogServer.start();
	}

	/** The OAP login leaves the user with a session; the microblog knows that session. */
	public static UserInfo logIn(long uid) throws Exception {
		// The session id is derived from the uid, so 10002 always gets oap-session-10002, and
		// logging in again as the same user binds the same id.
		String sid = "oap-session-" + uid;
		MicroblogServer.bindSession(sid, uid);
		UserInfo user = new UserInfo();
		user.setUserName("user" + uid);
		user.setSessionId(sid);
		user.setOapUid(uid);
		Thread.sleep(2);
		// A later logIn replaces the user set here, which is how the comment test moves between
		// 10002 and 10003.
		LoginPro.getInstance(RuntimeEnvironment.getApplication()).setUserInfo(user);
		return user;
	}

	/**
	 * Collects the ids in list order so that a test can check with contains whether a tweet is
	 * listed.
	 */
	private static ArrayList<Long> ids(TweetList list) {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Tweet t : list) {
			ids.add(t.getId());
		}
		return ids;
	}

	@Test
	public void authorDeletesATweet() throws Exception {
		logIn(10008);
		Tweet posted = tweets.postTweet(app, "会议室改到二楼", null, 0);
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
		// The author's timeline must list the commented tweet first, with a comment count of
		// exactly 1.
		assertEquals(1, tweets.getUserTweetList(app, 10002, Long.MAX_VALUE).get(0).getCommentCount());

		logIn(10002);
		// Back as the author, entry 0 of the reply list must be the comment that 10003 posted.
		assertEquals(comment.getId(), tweets.getNewReplyList(app, 0).get(0).getId());
		tweets.deleteTweet(app, tweet.getId()); // the stand-in's timeline as seeded, for later classes
		logIn(10003);
		// The comment is removed through deleteTweet with its own id, as 10003, who posted it.
		tweets.deleteTweet(app, comment.getId());
	}

	@Test
	public void signInAddsCoins() throws Exception {
		logIn(10003);
		float coins = users.getPersonMoreInfo(app, 10003).alumnus_coin; // other jobs spend this user's coins too
		SignResultInfo signed = users.sign(app);
		assertEquals(5f, signed.getAddcoin(), 0f);
		// The new balance must equal the balance read before signing plus the 5 coins added, so
		// 120 becomes 125.
		assertEquals(coins + 5, signed.getAlumnusCoin(), 0f);
	}

	@Test
	public void memberLeavesAClub() throws Exception {
		logIn(10004);
		assertTrue(NdSocietiesSdk.quitSocieties(app, 50002));
		// No member listed for club 50002 may still be 10004.
		for (MemberInfo m : NdSocietiesSdk.getSocietyMembers(app, 30, 1, 50002)) {
			assertFalse(m.getuid() == 10004);
		}
	}

	@Test
	public void clubsAreKeptForTheLocalSearch() throws Exception {
		logIn(10001);
		NdWeiboManager blog = NdWeiboManager.getInstance(app);
		blog.updateAllSocietiesFromNet(); // the seeded clubs fit on one short page
		assertEquals(1, blog.searchSocietiesFromLocal(10, "摄影").size());
	}

	@Test
	public void flowersAreBoughtWithCoins() throws Exception {
		logIn(10001);
		PersonMoreInfo had = users.getPersonMoreInfo(app, 10001); // other jobs give and spend this user's too
		BuyFlowerResult bought = NdFlowerSdk.buyFlower(app, 10);
		// Ten flowers cost 18 coins, so the balance falls by 18 and the flower count rises by 10
		// from the values read before buying.
		assertEquals(18f, bought.getSpend(), 0f);
		assertEquals(had.alumnus_coin - 18, bought.getCoin(), 0f);
		assertEquals(had.t_flower_count + 10, bought.getFlower());
	}

	@Test
	public void microblogLoginReportsTheGuideVersionLastSet() throws Exception {
		logIn(10005);
		StringBuilder version = new StringBuilder();
		assertTrue(NdLoginSdk.loginSid(app, version));
		assertEquals("0", version.toString()); // first login: the guide is shown
		assertTrue(NdLoginSdk.setVersion(app, "3"));
		// The builder is emptied so that the check sees only what the second login writes, not the
		// 0 left from the first.
		version.setLength(0);
		NdLoginSdk.loginSid(app, version);
		assertEquals("3", version.toString());
	}
}
