/*
 * Turns a JSON array of status objects into a TweetList, parsing each element with one shared
 * StatusParser and keeping array order.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractArrayParser;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StatusListParser extends AbstractArrayParser<Tweet>
{

	@Override
	public TweetList parse(JSONArray json) throws JSONException
	{
		TweetList list = new TweetList();
        StatusParser statusParser = new StatusParser();
        int len = json.length();
        for (int i = 0; i < len; i++)
        {
            // A non-object element makes getJSONObject throw, so one bad entry fails the whole
            // list.
            Tweet status = statusParser.parse(json.getJSONObject(i));
            list.add(status);
        }
        return list;
	}

	@Override
	public JSONArray toJSONArray(List<Tweet> t) throws JSONException
	{
		return null;
	}

}
