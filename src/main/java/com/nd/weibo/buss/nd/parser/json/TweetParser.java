/*
 * Converts a tweet between JSON and the NdTweet family. parse picks a subtype from topic_type and
 * reads that subtype's own fields. It then reads the author, ids, counts and time shared by all
 * subtypes, and recurses into root_topics for a forwarded tweet. toJSONObject writes the shared
 * keys back, adds subtype fields by instanceof and nests a retweet under root_topics, so forward
 * chains of any depth are handled in both directions.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.NdType.ImageNdTweet;
import com.nd.weibo.buss.type.NdType.MusicNdTweet;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.NdType.TextNdTweet;
import com.nd.weibo.buss.type.NdType.VideoNdTweet;
import com.nd.weibo.buss.type.NdType.VoteNdTweet;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TweetParser extends AbstractObjParser<NdTweet> {

	public NdTweet parse(JSONObject jObj) throws JSONException {
		
		// optString makes a missing topic_type fall through to the plain text branch rather than
		// throw.
		String contentType = jObj.optString("topic_type");
		NdTweet tweet = null;
		
		// longtopic and vote carry no extra fields here. Only image, music and video read subtype
		// keys, and each of those keys is required.
		if ("longtopic".equals(contentType)) {
			//长微博
			tweet = new NdTweet();
		}
		else if ("image".equals(contentType)) {
			//图片微博
			ImageNdTweet imageTweet = new ImageNdTweet();
			imageTweet.setImageList(new ImageListparser().parse(jObj.getJSONArray("image_list")));
			tweet = imageTweet;
		}
		else if ("music".equals(contentType)) {
			//音乐微博
			MusicNdTweet musicTweet = new MusicNdTweet();
			musicTweet.setXiamiId(jObj.getLong("xiami_id"));
			musicTweet.setMediaId(jObj.getLong("musicid"));
			tweet = musicTweet;
		}		
		else if ("video".equals(contentType)) {
			//视频微博
			VideoNdTweet videoTweet = new VideoNdTweet();
			videoTweet.setMediaId(jObj.getLong("videoid"));
			videoTweet.setVideoHost(jObj.getString("VideoHosts"));
			videoTweet.setVideoUrl(jObj.getString("VideoUrl"));
			videoTweet.setVideoImg(jObj.getString("VideoImg"));
			tweet = videoTweet;
		}
		else if ("vote".equals(contentType)) {
			//投票微博
			tweet = new VoteNdTweet();
		}
		else if ("text".equals(contentType)) {
			//普通微博
			tweet = new TextNdTweet();
		}
		else {
			//未知类型，按纯文本微博处理
			tweet = new TextNdTweet();
		}
		// The raw type string is stored, including one that fell through to the text branch.
		tweet.setContentType(contentType);

		
		// Author fields sit flat in the tweet object rather than in a nested user. A validate
		// value above zero means verified, so 2 gives true.
		User user = new User();
		user.setId(jObj.getLong("uid"));
		user.setName(jObj.getString("nickname"));
		user.setAvatar(jObj.getString("face"));
		user.setAvatarLarge(jObj.getString("face_original"));
		user.setVerified(jObj.getInt("validate")>0);
		tweet.setUser(user);
		
		tweet.setId(jObj.getLong("tid"));
		tweet.setText(jObj.getString("raw_content"));
		tweet.setSource(jObj.getString("from_html"));
		
		// unitid and sinaid are required here, unlike in CommentParser, where sinaid is optional.
		tweet.setUnitId(jObj.getLong("unitid"));
		tweet.setSinaId(jObj.getLong("sinaid"));
		
		//统计数字
		tweet.setCommentCount(jObj.getInt("replys"));
		tweet.setRetweetCount(jObj.getInt("forwards"));

		tweet.setCreateAt(jObj.getLong("addtime"));
		
		// A forwarded tweet's original sits in root_topics and is parsed by this same method, so
		// it may itself contain another root_topics.
		JSONObject jRetweet = jObj.optJSONObject("root_topics");
		if (null!=jRetweet) {
			Tweet retweet = parse(jRetweet);
			tweet.setRetweet(retweet);
		}
		
		return tweet;
	}

	@Override
	public JSONObject toJSONObject(NdTweet t) throws JSONException {
		JSONObject jObj = new JSONObject();
		
		jObj.put("tid", t.getId());
		jObj.put("raw_content", t.getText());
		jObj.put("from_html", t.getSource());
		jObj.put("replys", t.getCommentCount());
		jObj.put("forwards", t.getRetweetCount());
		jObj.put("addtime", t.getCreateAt());
		jObj.put("topic_type", t.getContentType());
		jObj.put("unitid", t.getUnitId());
		jObj.put("sinaid", t.getSinaId());

		// Subtype fields are chosen by the runtime class; text, vote and long tweets add nothing
		// beyond the shared keys.
		if (t instanceof ImageNdTweet) {
			ImageNdTweet imageTweet = (ImageNdTweet)t;
			jObj.put("image_list", new JSONArray(imageTweet.getData1()));
		}
		else if (t instanceof MusicNdTweet) {
			MusicNdTweet musicTweet = (MusicNdTweet)t;
			jObj.put("xiami_id", musicTweet.getXiamiId());
			jObj.put("musicid", musicTweet.getMediaId());
		}
		else if (t instanceof VideoNdTweet) {
			VideoNdTweet videoTweet = (VideoNdTweet)t;
			jObj.put("videoid", videoTweet.getMediaId());
			jObj.put("VideoHosts", videoTweet.getVideoHost());
			jObj.put("VideoUrl", videoTweet.getVideoUrl());
			jObj.put("VideoImg", videoTweet.getVideoImg());
		}
		
		User user = t.getUser();
		jObj.put("uid", user.getId());
		jObj.put("nickname", user.getName());
		jObj.put("face", user.getAvatar());
		jObj.put("face_original", user.getAvatarLarge());
		jObj.put("validate", user.isVerified()?1:0);
		
		Tweet retweet = t.getRetweet();
		// A retweet that is not an NdTweet is left out, so root_topics appears only for retweets
		// this method can write.
		if (null!=retweet && retweet instanceof NdTweet) {
			JSONObject retweetJObj = toJSONObject((NdTweet) retweet);
			jObj.put("root_topics", retweetJObj);
		}
		
        return jObj;
	}

}
