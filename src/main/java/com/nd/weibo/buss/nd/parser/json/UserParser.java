/*
 * Converts a user profile between JSON and User, covering identity, counters, follow flags and an
 * optional Sina id. toJSONObject writes every key that parse reads.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser extends AbstractObjParser<User> {

	public User parse(JSONObject jObj) throws JSONException {
		
		User user = new User();
		
		// Every key read with a get method is required and throws JSONException when absent; only
		// province, city and sinauid may be missing.
		user.setId(jObj.getLong("uid"));
		user.setName(jObj.getString("nickname"));
		user.setSignature(jObj.getString("signature"));
		user.setEmail(jObj.getString("email"));
		user.setLevel(jObj.getInt("level"));
		user.setNdGender(jObj.getInt("gender"));
		user.setAvatar(jObj.getString("face"));
		if(jObj.has("province"))
			user.setProvince(jObj.getString("province"));
		if(jObj.has("city"))
			user.setCity(jObj.getString("city"));

		user.setTweetCount(jObj.getInt("topic_count"));
		user.setFollowerCount(jObj.getInt("fans_count"));
		user.setFollowingCount(jObj.getInt("follow_count"));
		user.setFavourityCount(jObj.getInt("topic_favorite_count"));
		// Flags count as true only when exactly 1, so validate 2 gives false here, whereas
		// TweetParser and CommentParser treat any value above 0 as verified.
		user.setVerified(jObj.getInt("validate")==1?true:false);
		user.setDescription(jObj.getString("aboutme"));
		
		user.setFollowMe(jObj.getInt("is_follow_me")==1?true:false);
		user.setFollowing(jObj.getInt("is_follow")==1?true:false);
		// A missing sinauid becomes 0 through optLong.
		user.setSinaUid(jObj.optLong("sinauid"));
		
		return user;
	}

	@Override
	public JSONObject toJSONObject(User t) throws JSONException {
		JSONObject jObj = new JSONObject();
		
		jObj.put("uid", t.getId());
		jObj.put("nickname", t.getName());
		jObj.put("email", t.getEmail());
		jObj.put("level", t.getLevel());
		jObj.put("signature", t.getSignature());
		jObj.put("gender", t.getNdGender());
		jObj.put("face", t.getAvatar());
		
		// If these values are null, org.json's put drops the key, which parse tolerates through
		// its has checks.
		jObj.put("province", t.getProvince());
		jObj.put("city", t.getCity());
		
		jObj.put("topic_count", t.getTweetCount());
		jObj.put("fans_count", t.getFollowerCount());
		jObj.put("follow_count", t.getFollowingCount());
		jObj.put("topic_favorite_count", t.getFavourityCount());
		// The flags are written as 1 and 0 here, not as JSON true and false.
		jObj.put("validate", t.isVerified() ? 1 : 0);
		jObj.put("aboutme", t.getDescription());
		
		jObj.put("is_follow_me", t.isFollowMe() ? 1 : 0);
		jObj.put("is_follow", t.isFollowing() ? 1 : 0);
		jObj.put("sinauid", t.getSinaUid());
		
		return jObj;
	}

}
