/*
 * Builds a TweetList from a JSON array of tweet objects, handing each element in order to one
 * TweetParser, which picks the concrete tweet subtype.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TweetListParser extends AbstractArrayParser<Tweet> {

	@Override
	public TweetList parse(JSONArray jArray) throws JSONException {
		TweetList ret = new TweetList();
		// A null array yields an empty list instead of an exception.
		if (null!=jArray) {
			int len = jArray.length();
			
			TweetParser itemParser = new TweetParser();
			for (int i=0; i<len; ++i) {
				JSONObject jObj = jArray.getJSONObject(i);
				Tweet item = itemParser.parse(jObj);
				ret.add(item);
			}
		}
		return ret;
	}

	@Override
	public JSONArray toJSONArray(List<Tweet> arg) throws JSONException {
		return null;
	}

}
