/*
 * Reads one group object into a SinaGroup with strict getters, so any absent field throws
 * JSONException, and attaches the group's owner as parsed by UserParser.
 */
package com.nd.weibo.buss.sina.parser.json;

import android.text.TextUtils;

import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.type.SinaGroup;
import com.nd.weibo.buss.type.User;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaGroupParser extends AbstractObjParser<SinaGroup>
{

    @Override
    public SinaGroup parse(JSONObject json) throws JSONException
    {
        SinaGroup group = new SinaGroup();
        group.setId(json.getLong("id"));
        group.setIdString(json.getString("idstr"));
        group.setName(json.getString("name"));
        group.setMode(json.getString("mode"));
        group.setProfileImgUrl(json.getString("profile_image_url"));
        group.setDescription(json.getString("description"));
        group.setCreateString(json.getString("created_at"));
        // visible, like_count and member_count must be numbers or numeric strings, since getInt
        // coerces strings but throws on anything else.
        group.setVisible(json.getInt("visible"));
        group.setLikeCount(json.getInt("like_count"));
        group.setMemberCount(json.getInt("member_count"));
        // Android's getString turns a nested object into its JSON text, which is parsed again
        // below; an empty string leaves the group with no user.
        String userStr = json.getString("user");
        if (!(TextUtils.isEmpty(userStr)))
        {
            UserParser parser = new UserParser();
            User user = parser.parse(new JSONObject(userStr));
            group.setUser(user);
        }
        return group;
    }

    @Override
    public JSONObject toJSONObject(SinaGroup t) throws JSONException
    {
        return null;
    }

}
