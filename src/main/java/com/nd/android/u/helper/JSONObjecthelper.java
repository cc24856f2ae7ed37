/*
 * Wraps org.json lookups so that a null object, a missing key or a JSONException yields a default
 * instead of an exception: an empty string, zero, or null for arrays and objects. Each getter
 * checks has() first and prints the stack trace of any caught JSONException before falling back.
 * getInt and getLong pass the raw text through RegexUtils.isNumeric before converting.
 */
package com.nd.android.u.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjecthelper {
	private final static String TAG = "JSONObjecthelper";

	/**
	 * String 方法重新封装
	 */
	public static String getString(JSONObject jsonObj, String fieldName) {
		String value = "";
		if (jsonObj == null) {
			return value;
		} else {
			if (jsonObj.has(fieldName)) {
				try {
					return jsonObj.getString(fieldName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

	/**
	 * 过滤 null
	 */
	public static String getFilterString(JSONObject jsonObj, String fieldName) {
		String value = "";
		if (jsonObj == null) {
			return value;
		} else {
			if (jsonObj.has(fieldName)) {
				try {
					Object tmpobj = jsonObj.get(fieldName);
					// A JSON null comes back as an empty string here, whereas getString leaves it
					// to the library's own string coercion.
					if (tmpobj != JSONObject.NULL && !jsonObj.isNull(fieldName)) {
						return jsonObj.getString(fieldName);
					} else {
						return "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

	/**
	 * int 方法
	 */
	public static int getInt(JSONObject jsonObj, String fieldName) {
		int intValue = 0;
		if (jsonObj == null) {
			return intValue;
		} else {
			if (jsonObj.has(fieldName)) {
				try {
					// Reading the value as text first means values like "12.5" or "abc" fail the
					// integer pattern and give 0; a lone "-" passes the pattern, so getInt throws,
					// the exception is caught, and 0 is still returned.
					String value = jsonObj.getString(fieldName);
					if (value == null || "".equals(value)
							|| !RegexUtils.isNumeric(value)) {
						return intValue;
					} else {
						return jsonObj.getInt(fieldName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return intValue;
	}

	/**
	 * long 方法
	 */
	public static long getLong(JSONObject jsonObj, String fieldName) {
		long longValue = 0;
		if (jsonObj == null) {
			return longValue;
		} else {
			if (jsonObj.has(fieldName)) {
				try {
					String value = jsonObj.getString(fieldName);
					if (value == null || "".equals(value)
							|| !RegexUtils.isNumeric(value)) {
						return longValue;
					} else {
						return jsonObj.getLong(fieldName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return longValue;
	}

	public static JSONArray getJSONArray(JSONObject jsonObj, String fieldName) {
		if (jsonObj == null) {
			return null;
		} else {
			if (jsonObj.has(fieldName)) {
				try {
					// A key that is present but holds a non-array value makes getJSONArray throw,
					// so this method returns null.
					return jsonObj.getJSONArray(fieldName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static JSONObject getJSONObject(JSONArray jsonArray, int index) {
		if (jsonArray == null) {
			return null;
		} else {
			if (jsonArray.length() < index) {
				return null;
			} else {
				try {
					return jsonArray.getJSONObject(index);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static JSONObject getJSONObject(JSONObject jsonObj, String fieldName) {
		if (jsonObj == null) {
			return null;
		} else {
			if (jsonObj.has(fieldName)) {
				try {
					return jsonObj.getJSONObject(fieldName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static void putString(JSONObject jsonObj, String key, String value)
			throws JSONException {
		// Null or empty values are skipped, leaving the key absent rather than set to an empty
		// string.
		if (jsonObj == null || value == null || "".equals(value)) {
			return;
		}
		jsonObj.put(key, value);
	}
}
