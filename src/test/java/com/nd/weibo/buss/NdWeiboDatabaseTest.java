/*
 * Parses WeiboParsersTest.tweetArray into a TweetList, stores it in the NdWeiboDatabase singleton
 * and reads it back. The checks cover order, the subtype chosen for each topic_type, nested user,
 * image, video and retweet fields, exclusive range bounds, that stored tweets are kept over later
 * copies, and deletion. The second test stores an access token through GlobalSetting, clears only
 * the cached copy, reads it back from the database, and then deletes it.
 */
package com.nd.weibo.buss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.nd.parser.json.TweetListParser;
import com.nd.weibo.buss.type.NdType.ImageNdTweet;
import com.nd.weibo.buss.type.NdType.TextNdTweet;
import com.nd.weibo.buss.type.NdType.VideoNdTweet;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.TweetList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** The microblog cache keeps a parsed timeline and gives it back newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NdWeiboDatabaseTest {

	@Test
	public void tweetListIsStoredAndReadBack() throws Exception {
		NdWeiboDatabase db = NdWeiboDatabase.getInstance(RuntimeEnvironment.getApplication());
		db.setTweetList(new TweetListParser().parse(WeiboParsersTest.tweetArray()));

		// The bounds 0 and Long.MAX_VALUE take in every row; the rows come back newest first, so
		// index 0 is tweet 12, then 11, then 10.
		TweetList all = db.getTweetList(0, Long.MAX_VALUE);
		assertEquals(3, all.size());
		ImageNdTweet img = (ImageNdTweet) all.get(0);
		assertEquals("看图", img.getText());
		assertEquals("http://img.example/p5.jpg", img.getImage().get(0).getImageUrl());
		assertEquals("用户1", img.getUser().getName());
		assertTrue(img.getUser().isVerified());
		assertEquals("http://v.example/9.jpg", ((VideoNdTweet) all.get(1)).getVideoImg());
		// an empty topic_type is read as text
		assertTrue(all.get(2) instanceof TextNdTweet);
		assertEquals("原文", all.get(2).getRetweet().getText());
		assertEquals(2, all.get(2).getCommentCount());

		// The bounds are exclusive; a stored tweet is not overwritten by a later copy.
		assertEquals(1, db.getTweetList(1300000100, 1300000300).size());
		TweetList again = new TweetListParser().parse(WeiboParsersTest.tweetArray());
		// The copy of tweet 12 is changed before storing it again, to show that the stored text is
		// kept.
		again.get(0).setText("改过");
		db.setTweetList(again);
		assertEquals("看图", db.getTweet(12).getText());
		db.deleteTweet(12);
		assertNull(db.getTweet(12));
	}

	@Test
	public void sinaBindingOutlivesTheCacheUntilDeleted() {
		Application app = RuntimeEnvironment.getApplication();
		Oauth2AccessTokenEx token = new Oauth2AccessTokenEx();
		token.setToken("tok");
		token.setSinaUid("1234567");
		token.setNickName("新浪用户");
		// An expiry in epoch milliseconds that isSessionValid is expected to accept after the
		// read-back.
		token.setExpiresTime(4102444800000L);
		GlobalSetting.setOauth2AccessToken(app, token);

		// Logging out only forgets the cached binding; the next read comes from the database.
		GlobalSetting.setOauth2AccessToken(app, null);
		Oauth2AccessTokenEx read = GlobalSetting.getOauth2AccessToken(app);
		assertEquals("1234567", read.getSinaUid());
		assertEquals("新浪用户", read.getNickName());
		assertTrue(read.isSessionValid());

		GlobalSetting.deleteOauth2AccessToken(app);
		// After deleteOauth2AccessToken, neither the cache nor the database yields a token.
		assertNull(GlobalSetting.getOauth2AccessToken(app));
	}
}
