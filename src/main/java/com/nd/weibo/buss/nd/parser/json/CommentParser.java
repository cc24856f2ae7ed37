/*
 * Converts a comment between JSON and a Comment, including its author, built from flat
 * uid/nickname/face fields, and the item it answers. The to_topics object decides the target: a
 * nested comment tagged reply, with the tweet then taken from root_topics, or otherwise the tweet
 * itself. toJSONObject writes the same layout back, mirroring what parse expects.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.User;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser extends AbstractObjParser<Comment> {

	public Comment parse(JSONObject jObj) throws JSONException {
		
		Comment comment = new Comment();
		comment.setId(jObj.getLong("tid"));
		// tweet_id is optional and becomes 0 when absent, while the other base fields are required
		// and throw JSONException when missing.
		comment.setTweetId(jObj.optLong("tweet_id"));
		comment.setText(jObj.getString("raw_content"));
		comment.setCreateAt(jObj.getLong("addtime"));
		comment.setSource(jObj.getString("from_html"));

		// sinaid is set only when the key is present; otherwise the Comment keeps its default.
		if(jObj.has("sinaid")) {
			comment.setId_sina(jObj.getLong("sinaid"));
		}
		
		User user = new User();
		user.setId(jObj.getLong("uid"));
		user.setName(jObj.getString("nickname"));
		user.setAvatar(jObj.getString("face"));
		user.setAvatarLarge(jObj.getString("face_original"));
		// Any validate value above zero counts as verified, so 2 gives true.
		user.setVerified(jObj.getInt("validate")>0);
		comment.setUser(user);
		
		JSONObject jtmp = null;
		jtmp = jObj.optJSONObject("to_topics");
		if (null!=jtmp) {
			String type = jtmp.getString("type");
			if ("reply".equals(type)) {
				//回复了一评论
				Comment replyComment = new CommentParser().parse(jtmp);
				comment.setReplyComment(replyComment);
				
				//这个评论可能出自转发
				comment.setTweet(new TweetParser().parse(jObj.getJSONObject("root_topics")));
			}
			else {
				Tweet tweet = new TweetParser().parse(jObj.getJSONObject("to_topics"));
				comment.setTweet(tweet);
			}
		}
		
		return comment;
	}

	@Override
	public JSONObject toJSONObject(Comment t) throws JSONException {
		JSONObject jObj = new JSONObject();
		
		jObj.put("tid", t.getId());
		jObj.put("tweet_id", t.getTweetId());
		jObj.put("raw_content", t.getText());
		jObj.put("addtime", t.getCreateAt());
		jObj.put("from_html", t.getSource());
		
		User user = t.getUser();
		jObj.put("uid", user.getId());
		jObj.put("nickname", user.getName());
		jObj.put("face", user.getAvatar());
		jObj.put("face_original", user.getAvatarLarge());
		jObj.put("validate", user.isVerified()?1:0);
		
		Comment replyComment = t.getReplyComment();
		if (null!=replyComment) {
			JSONObject replyJObj = new CommentParser().toJSONObject(replyComment);
			replyJObj.put("type", "reply");
			jObj.put("to_topics", replyJObj);
		}
		
		Tweet tweet = t.getTweet();
		if (null!=tweet) {
			JSONObject tweetJObj = new TweetParser().toJSONObject((NdTweet)t.getTweet());
			
			// With a reply comment present, to_topics already holds that comment, so the tweet
			// goes to root_topics, where parse looks for it.
			if (null!=replyComment) {
				tweetJObj.put("type", "first");
				//写入root_topics
				jObj.put("root_topics", tweetJObj);
			}
			else {
				tweetJObj.put("type", "first");
				jObj.put("to_topics", tweetJObj);
			}
		}
		
		
		return jObj;
	}

}
