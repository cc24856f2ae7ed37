/*
 * Builds server-shaped JSON for tweets, images and a three-tweet timeline, which
 * NdWeiboDatabaseTest also uses, and checks two parsers. CommentListParser must link a comment
 * whose to_topics type is first to the tweet; for type reply it must link the replied comment and
 * take the tweet from root_topics. UserParser must map the follower and following counts, both
 * follow flags, the city and the sinauid.
 */
package com.nd.weibo.buss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nd.weibo.buss.nd.parser.json.CommentListParser;
import com.nd.weibo.buss.nd.parser.json.UserParser;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The microblog parsers read the server's comment and user objects; tweetArray is a timeline as the server sends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeiboParsersTest {

	/** A tweet object with every key TweetParser requires. */
	static JSONObject tweet(long tid, long uid, String type, String text, long addtime) throws JSONException {
		// validate is 1 only for uid 1, so only that user is verified. A null type makes
		// org.json's put remove topic_type, so comment objects have no topic_type key.
		return new JSONObject().put("tid", tid).put("raw_content", text).put("from_html", "手机")
				.put("unitid", 7).put("sinaid", 0).put("replys", 2).put("forwards", 1)
				.put("addtime", addtime).put("uid", uid).put("nickname", "用户" + uid)
				.put("face", "http://img.example/" + uid + ".png").put("face_original", "http://img.example/" + uid + "_o.png")
				.put("validate", uid == 1 ? 1 : 0).put("topic_type", type);
	}

	/**
	 * The image id goes into both image URLs; every image is 640 by 480.
	 */
	static JSONObject image(long id) throws JSONException {
		return new JSONObject().put("id", id).put("image", "http://img.example/p" + id + ".jpg")
				.put("image_small", "s").put("image_middle", "m").put("image_big", "b")
				.put("image_original", "http://img.example/p" + id + "_o.jpg").put("image_width", 640).put("image_height", 480);
	}

	static JSONArray tweetArray() throws JSONException {
		// Three tweets with falling tid and addtime: an image tweet, a video tweet, and a forward
		// whose topic_type is empty and whose root_topics is original tweet 3.
		JSONObject img = tweet(12, 1, "image", "看图", 1300000300).put("image_list", new JSONArray().put(image(5)));
		JSONObject video = tweet(11, 2, "video", "视频", 1300000200).put("videoid", 9).put("VideoHosts", "v.example")
				.put("VideoUrl", "http://v.example/9").put("VideoImg", "http://v.example/9.jpg");
		JSONObject forward = tweet(10, 2, "", "转发", 1300000100).put("root_topics", tweet(3, 1, "text", "原文", 1200000000));
		return new JSONArray().put(img).put(video).put(forward);
	}

	@Test
	public void commentListTellsARepliedCommentFromACommentedTweet() throws Exception {
		// put replaces the sinaid 0 set by tweet with 88; tweet_id 12 and the first-type to_topics
		// mark a comment on tweet 12.
		JSONObject onTweet = tweet(21, 2, null, "沙发", 1300000400).put("tweet_id", 12).put("sinaid", 88)
				.put("to_topics", tweet(12, 1, "text", "原微博", 1300000300).put("type", "first"));
		// This comment has no tweet_id; its to_topics is comment 21 marked reply, and root_topics
		// carries tweet 12.
		JSONObject reply = tweet(22, 1, null, "回复", 1300000500)
				.put("to_topics", tweet(21, 2, null, "沙发", 1300000400).put("type", "reply"))
				.put("root_topics", tweet(12, 1, "text", "原微博", 1300000300));
		CommentList list = new CommentListParser().parse(new JSONArray().put(onTweet).put(reply));

		Comment first = list.get(0);
		assertEquals(21, first.getId());
		assertEquals(12, first.getTweetId());
		assertEquals(88, first.getId_sina());
		assertEquals("原微博", first.getTweet().getText());
		assertNull(first.getReplyComment());
		Comment second = list.get(1);
		// Without a tweet_id key the tweet id reads as 0, while the tweet object still comes from
		// root_topics.
		assertEquals(0, second.getTweetId());
		assertEquals(21, second.getReplyComment().getId());
		assertEquals(12, second.getTweet().getId());
		assertEquals("用户1", second.getUser().getName());
	}

	@Test
	public void userTakesTheFollowFlagsAndTheSinaUid() throws Exception {
		JSONObject json = new JSONObject().put("uid", 2).put("nickname", "李四").put("signature", "签名")
				.put("email", "li@example.org").put("level", 3).put("gender", 1).put("face", "f")
				.put("topic_count", 5).put("fans_count", 6).put("follow_count", 7).put("topic_favorite_count", 0)
				.put("validate", 1).put("aboutme", "关于我").put("is_follow_me", 1).put("is_follow", 2)
				.put("city", "福州").put("sinauid", 123456789L);
		User user = new UserParser().parse(json);

		assertEquals("李四", user.getName());
		// The follower count comes from fans_count, and the following count from follow_count.
		assertEquals(6, user.getFollowerCount());
		assertEquals(7, user.getFollowingCount());
		// is_follow_me is 1, so the flag is true.
		assertTrue(user.isFollowMe());
		// Only 1 is true.
		assertFalse(user.isFollowing());
		assertEquals("福州", user.getCity());
		assertEquals(123456789L, user.getSinaUid());
	}
}
