/*
 * Turns a JSON array of mention records into an AtList. Each element is handed, in array order, to
 * one AtParser, which decides per element whether it holds a comment or a tweet.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.At;
import com.nd.weibo.buss.type.AtList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtListParser extends	AbstractArrayParser<At>{

	public AtList parse(JSONArray jArray) throws JSONException {
		AtList ret = new AtList();
		int len = jArray.length();
		
		AtParser itemParser = new AtParser();
		// Each element must be a JSON object, or getJSONObject throws JSONException.
		for (int i=0; i<len; ++i) {
			JSONObject jObj = jArray.getJSONObject(i);
			At at = itemParser.parse(jObj);
			ret.add(at);
		}
		
		return ret;
	}

	@Override
	public JSONArray toJSONArray(List<At> arg) throws JSONException {
		return null;
	}
}
