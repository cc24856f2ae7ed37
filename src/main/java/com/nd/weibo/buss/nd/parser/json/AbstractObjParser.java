package com.nd.weibo.buss.nd.parser.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one JSON object into a T and back.
 */
public abstract class AbstractObjParser<T> {

	public abstract T parse(JSONObject jObj) throws JSONException;

	public abstract JSONObject toJSONObject(T t) throws JSONException;
}
