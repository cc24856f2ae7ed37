/*
 * Converts a mention record between JSON and an At that holds either a Comment or a Tweet, chosen
 * by the record's type field. CommentParser and TweetParser do the field work in both directions.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.At;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.Tweet;

import org.json.JSONException;
import org.json.JSONObject;

public class AtParser extends AbstractObjParser<At>{

	public At parse(JSONObject jObj) throws JSONException {
		At at = new At();
		String type = jObj.getString("type");
		// Only "reply" selects the comment branch, so any other or unknown type must still carry
		// every field TweetParser requires.
		if (type.equals("reply")) {
			Comment comment = new CommentParser().parse(jObj);
			at.setComment(comment);
		} else {
			//type=first/forward
			Tweet tweet = new TweetParser().parse(jObj);
			at.setTweet(tweet);
		}
		
		return at;
	}

	@Override
	public JSONObject toJSONObject(At t) throws JSONException {
		JSONObject object=null;
		// The type is rebuilt from the object: a tweet with a retweet becomes forward, one without
		// becomes first, a comment becomes reply, and an At with neither yields null.
		if (t.getTweet()!=null){
			object=new TweetParser().toJSONObject((NdTweet)t.getTweet());
			if (t.getTweet().getRetweet()!=null){
				object.put("type", "forward");
			}else{
				object.put("type", "first");
			}
		}else if (t.getComment()!=null){
			object=new CommentParser().toJSONObject(t.getComment());
			object.put("type", "reply");
		}else{
			object=null;
		}
		return object;
	}
}
