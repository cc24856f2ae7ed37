package com.nd.weibo.buss.nd.parser.json;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Turns a JSON array into a list of T and back.
 */
public abstract class AbstractArrayParser<T> {

	public abstract List<T> parse(JSONArray jArray) throws JSONException;

	public abstract JSONArray toJSONArray(List<T> list) throws JSONException;
}
