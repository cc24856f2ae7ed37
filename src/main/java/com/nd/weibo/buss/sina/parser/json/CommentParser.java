/*
 * Converts one comment between its JSON form and a Comment object in both directions. parse reads
 * the scalar fields with lenient opt getters. It then hands any non-null user, status and
 * reply_comment sub-objects to UserParser, StatusParser and a nested CommentParser, so a reply
 * chain is read to whatever depth the JSON holds. toJSONObject writes the same keys back and skips
 * nested parts the Comment lacks, so its output can be fed to parse again.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.sina.Utils;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.User;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser extends AbstractObjParser<Comment>
{

    @Override
    public Comment parse(JSONObject json) throws JSONException
    {
    	Comment comment = new Comment();
    	// Text longer than 15 characters is taken as a formatted date and parsed with the pattern.
    	// Anything shorter is read as a long: a missing key gives optString "" (length 0), so
    	// optLong gives 0, and a short numeric value such as toJSONObject writes also takes this
    	// branch.
    	if (json.optString("created_at").length() > 15) {
    		comment.setCreateAt(Utils.sinaDate2Long(json.getString("created_at"), "EEE MMM dd HH:mm:ss z yyyy"));
    	}
    	else {
    		comment.setCreateAt(json.optLong("created_at"));
    	}
    	comment.setId(json.optLong("id"));
        comment.setText(json.optString("text"));
        comment.setSource(json.optString("source"));
        if (!json.isNull("user")) {
        	UserParser parser = new UserParser();
        	User auth = parser.parse(json.optJSONObject("user"));
            comment.setUser(auth);
        }
        if (!json.isNull("status")) {
        	StatusParser parser = new StatusParser();
            Tweet tweet = parser.parse(json.optJSONObject("status"));
            comment.setTweet(tweet);
        }
        if (!json.isNull("reply_comment")) {
        	CommentParser parser = new CommentParser();
        	Comment comm = parser.parse(json.optJSONObject("reply_comment"));
            comment.setReplyComment(comm);
        }
        comment.setIsOnlySina();
    	return comment;
    }

    @Override
    public JSONObject toJSONObject(Comment t) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("created_at", t.getCreateAt());
        json.put("id", t.getId());
        json.put("text", t.getText());
        json.put("source", t.getSource());
        if (t.getUser() != null) {
        	UserParser parser = new UserParser();
            JSONObject juser = parser.toJSONObject(t.getUser());
            json.put("user", juser);
        }
        if (t.getTweet() != null) {
        	StatusParser parser = new StatusParser();
            JSONObject jse = parser.toJSONObject(t.getTweet());
            json.put("status", jse);
        }
        if (t.getReplyComment() != null) {
        	CommentParser parser = new CommentParser();
            JSONObject jse = parser.toJSONObject(t.getReplyComment());
            json.put("reply_comment", jse);
        }
        return json;
    }
}
