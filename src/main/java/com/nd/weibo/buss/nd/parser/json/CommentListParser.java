/*
 * Builds a CommentList from a JSON array by passing each element, in array order, through one
 * CommentParser. Every element must be a JSON object, or getJSONObject throws JSONException.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListParser extends AbstractArrayParser<Comment> {

	@Override
	public CommentList parse(JSONArray jArray) throws JSONException {
		CommentList ret = new CommentList();
		CommentParser itemParser = new CommentParser();
		
		int len = jArray.length();
		for (int i=0; i<len; ++i) {
			JSONObject jObj = jArray.getJSONObject(i);
			Comment item = itemParser.parse(jObj);
			ret.add(item);
		}
		
        return ret;
	}

	@Override
	public JSONArray toJSONArray(List<Comment> arg) throws JSONException {
		return null;
	}

}
