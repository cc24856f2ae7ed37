/*
 * Turns a JSON array of comment objects into a CommentList, handing each element in array order to
 * a single CommentParser.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractArrayParser;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CommentListParser extends AbstractArrayParser<Comment>
{

	@Override
	public CommentList parse(JSONArray json) throws JSONException
	{
		CommentList list = new CommentList();
		CommentParser parser = new CommentParser();
        int len = json.length();
        for (int i = 0; i < len; i++)
        {
            // getJSONObject throws JSONException when an element is not an object, so one bad
            // entry fails the whole list rather than being skipped.
            Comment status = parser.parse(json.getJSONObject(i));
            list.add(status);
        }
        return list;
	}

	@Override
	public JSONArray toJSONArray(List<Comment> t) throws JSONException
	{
		return null;
	}

}
