/*
 * Maps a user object between JSON and User. parse reads every field with strict getters, so a
 * payload missing any of these keys, or with a non-numeric count or non-boolean flag, throws
 * JSONException instead of yielding a partial user. toJSONObject writes the same key names that
 * parse reads.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.type.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser extends AbstractObjParser<User>
{

    @Override
    public User parse(JSONObject json) throws JSONException
    {
        User user = new User();
        user.setId(json.getLong("id"));
        // screen_name, not name, fills the User's name, and url fills the blog address.
        user.setName(json.getString("screen_name"));
        user.setProvince(json.getString("province"));
        user.setCity(json.getString("city"));
        user.setLocation(json.getString("location"));
        user.setDescription(json.getString("description"));
        user.setBlogUrl(json.getString("url"));
        user.setAvatar(json.getString("profile_image_url"));
        user.setDomain(json.getString("domain"));
        user.setGender(json.getString("gender"));
        user.setFollowerCount(json.getInt("followers_count"));
        // friends_count feeds the following count and followers_count the follower count, and
        // toJSONObject writes them back under the same keys.
        user.setFollowingCount(json.getInt("friends_count"));
        user.setTweetCount(json.getInt("statuses_count"));
        user.setFavourityCount(json.getInt("favourites_count"));

        // getBoolean also accepts the strings "true" and "false" in any case, but throws on
        // numbers such as 0 or 1.
        user.setFollowing(json.getBoolean("following"));
        user.setAllowAllActMsg(json.getBoolean("allow_all_act_msg"));
        user.setGeoEnable(json.getBoolean("geo_enabled"));
        user.setVerified(json.getBoolean("verified"));
        user.setAllowAllComment(json.getBoolean("allow_all_comment"));

        user.setAvatarLarge(json.getString("avatar_large"));
        return user;
    }

    @Override
    public JSONObject toJSONObject(User t) throws JSONException
    {
        JSONObject user = new JSONObject();
        // Counts and flags go out as JSON numbers and booleans, the types the strict getters in
        // parse expect.
        user.put("id", t.getId());
        user.put("screen_name", t.getName());
        user.put("province", t.getProvince());
        user.put("city", t.getCity());
        user.put("location", t.getLocation());
        user.put("description", t.getDescription());
        user.put("url", t.getBlogUrl());
        user.put("profile_image_url", t.getAvatar());
        user.put("domain", t.getDomain());
        user.put("gender", t.getGender());
        user.put("followers_count", t.getFollowerCount());
        user.put("friends_count", t.getFollowingCount());
        user.put("statuses_count", t.getTweetCount());
        user.put("favourites_count", t.getFavourityCount());

        user.put("following", t.isFollowing());
        user.put("allow_all_act_msg", t.isAllowAllActMsg());
        user.put("geo_enabled", t.isGeoEnable());
        user.put("verified", t.isVerified());
        user.put("allow_all_comment", t.isAllowAllComment());
        user.put("avatar_large", t.getAvatarLarge());
        return user;
    }
    
}
