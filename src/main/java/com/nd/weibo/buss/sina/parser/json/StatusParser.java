/*
 * Converts one status between JSON and a Tweet. parse reads every scalar with opt getters, so
 * absent keys become 0, false or an empty string instead of failing. It hands non-null geo, user
 * and retweeted_status objects to GeoParser, UserParser and a nested StatusParser. toJSONObject
 * writes the same keys back and nests only the parts the Tweet holds, so its output can be parsed
 * again; CommentParser reuses this class for a comment's status.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.sina.Utils;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.User;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusParser extends AbstractObjParser<Tweet>
{

    @Override
    public Tweet parse(JSONObject json) throws JSONException
    {
    	Tweet status = new Tweet();
    	// Same date rule as for comments: over 15 characters means formatted text parsed with the
    	// pattern, while anything shorter, including an absent key that gives "" and so 0, is read
    	// as a long.
    	if (json.optString("created_at").length() > 15) {
    		status.setCreateAt(Utils.sinaDate2Long(json.getString("created_at"), "EEE MMM dd HH:mm:ss z yyyy"));
    	}
    	else {
    		status.setCreateAt(json.optLong("created_at"));
    	}
        status.setId(json.optLong("id"));
        status.setText(json.optString("text"));
        status.setSource(json.optString("source"));
        status.setFavorited(json.optBoolean("favorited"));
        status.setTruncated(json.optBoolean("truncated"));
        status.setInReplayToTweetId(json.optLong("in_reply_to_status_id"));
        status.setInReplayToUserId(json.optLong("in_reply_to_user_id"));
        status.setInReplayToScreenName(json.optString("in_reply_to_screen_name"));
        status.setThumbnail(json.optString("thumbnail_pic"));
        status.setBmiddlePic(json.optString("bmiddle_pic"));
        status.setOrginalPic(json.optString("original_pic"));
        
        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // leaves geo unset.
        if (!json.isNull("geo")) {
        	GeoParser parser = new GeoParser();
            status.setGeo(parser.parse(json.optJSONObject("geo")));
        }
        if (!json.isNull("user")) {
        	UserParser parser = new UserParser();
            User auth = parser.parse(json.optJSONObject("user"));
            status.setUser(auth);
        }

        // A reposted status is parsed with the same rules, so its own user, geo and further
        // retweeted_status are read too.
        if (!json.isNull("retweeted_status")) {
        	StatusParser parser = new StatusParser();
            Tweet retweet = parser.parse(json.optJSONObject("retweeted_status"));
            status.setRetweet(retweet);
        }

        status.setRetweetCount(json.optInt("reposts_count"));
        status.setCommentCount(json.optInt("comments_count"));
        status.setAttitudesCount(json.optInt("attitudes_count"));
        // The flag is set on every parsed status; toJSONObject does not write it.
        status.setOnlySina(true);
        return status;
    }

	@Override
	public JSONObject toJSONObject(Tweet t) throws JSONException {
        JSONObject json = new JSONObject();
		
        // created_at is written as the stored long, which parse reads back through optLong as long
        // as it has 15 or fewer digits.
        json.put("created_at", t.getCreateAt());
        json.put("id", t.getId());
        json.put("text", t.getText());
        json.put("source", t.getSource());
        json.put("favorited", t.isFavorited());
        json.put("truncated", t.isTruncated());
        json.put("in_reply_to_status_id", t.getInReplayToTweetId());
        json.put("in_reply_to_user_id", t.getInReplayToUserId());
        json.put("in_reply_to_screen_name", t.getInReplayToScreenName());
        json.put("thumbnail_pic", t.getThumbnail());
        json.put("bmiddle_pic", t.getBmiddlePic());
        json.put("original_pic", t.getOrginalPic());
        
        if (t.getGeo() != null) {
        	GeoParser parser = new GeoParser();
            json.put("geo", parser.toJSONObject(t.getGeo()));
        }
        if (t.getUser() != null) {
        	UserParser parser = new UserParser();
            json.put("user", parser.toJSONObject(t.getUser()));
        }
        if (t.getRetweet() != null) {
        	StatusParser parser = new StatusParser();
            json.put("retweeted_status", parser.toJSONObject(t.getRetweet()));
        }

        json.put("reposts_count", t.getRetweetCount());
        json.put("comments_count", t.getCommentCount());
        json.put("attitudes_count", t.getAttitudesCount());
        return json;
	}
}
