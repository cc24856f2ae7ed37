/*
 * Converts between a JSON array of user objects and a UserList, delegating each element in order
 * to one UserParser in both directions.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.User;
import com.nd.weibo.buss.type.UserList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListParser extends AbstractArrayParser<User> {

	@Override
	public UserList parse(JSONArray jArray) throws JSONException {
		UserList ret = new UserList();
		UserParser itemParser = new UserParser();
		
		int len = jArray.length();
		for (int i=0; i<len; ++i) {
			JSONObject jObj = jArray.getJSONObject(i);
			User item = itemParser.parse(jObj);
			ret.add(item);
		}
		
        return ret;
	}

	@Override
	public JSONArray toJSONArray(List<User> group) throws JSONException {
		JSONArray jArray = new JSONArray();
		UserParser itemParser = new UserParser();
		
		// The output array keeps the list's order, one object per user, so parse reads the users
		// back in the same order.
		for (User item : group) {
			JSONObject jObj = itemParser.toJSONObject(item);
			jArray.put(jObj);
		}
		return jArray;
	}

}
