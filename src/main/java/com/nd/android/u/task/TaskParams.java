/*
 * String-keyed map of task arguments, with getters that convert stored values to the requested
 * type.
 */
package com.nd.android.u.task;

import java.util.HashMap;

/**
 * 后台任务的参数
 */
public class TaskParams {

	private HashMap<String, Object> params = new HashMap<String, Object>();

	public void put(String key, Object value) {
		params.put(key, value);
	}

	public Object get(String key) {
		return params.get(key);
	}

	public boolean has(String key) {
		return params.containsKey(key);
	}

	public String getString(String key) {
		Object value = params.get(key);
		return value == null ? null : value.toString();
	}

	public int getInt(String key) {
		Object value = params.get(key);
		// Numbers convert directly; anything else is parsed from its text, so "12" gives 12, while
		// a missing key parses "null" and throws NumberFormatException.
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
	}

	public long getLong(String key) {
		Object value = params.get(key);
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
	}

	public boolean getBoolean(String key) {
		Object value = params.get(key);
		// Non-Boolean values are true only for the text "true" in any case, so a missing key gives
		// false.
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
	}
}
