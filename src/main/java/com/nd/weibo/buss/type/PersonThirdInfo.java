/*
 * Holds a user's third-party profile read from a server JSON object: LoadFromJson copies the known
 * keys into fields and keeps the object itself, and every getter only reads. Before any load, the
 * strings are empty, the numbers are zero and getJsonObject returns an empty object.
 */
package com.nd.weibo.buss.type;

import org.json.JSONObject;

/**
 * 用户第三方资料（联系方式、生日、籍贯等）。The object the server sent is kept as it came, so
 * callers can store it whole through getJsonObject.
 */
public class PersonThirdInfo {
	/**
	 * Replaced by the caller's own object on load; until then an empty object, so getJsonObject
	 * never returns null for a fresh instance.
	 */
	private JSONObject jsonObject = new JSONObject();
	private String userName = "";
	private int contackOpen;
	private String province = "";
	private String city = "";
	private String birthDay = "";
	private int gender;
	private String mobilephone = "";
	private String email = "";
	private String signature = "";
	private int following;
	private int followed_by;

	/** Keys as thirdinfochange takes them; any key may be missing. */
	public void LoadFromJson(JSONObject json) {
		// Stored by reference, so later changes the caller makes to the object show through
		// getJsonObject.
		jsonObject = json;
		// optString gives an empty string and optInt gives zero for a missing key, so a partial
		// object still loads; e.g. an object without "gender" leaves gender at 0.
		userName = json.optString("username");
		contackOpen = json.optInt("contact_open");
		province = json.optString("home_province");
		city = json.optString("home_city");
		birthDay = json.optString("bday");
		gender = json.optInt("gender");
		mobilephone = json.optString("mobilephone");
		email = json.optString("email");
		signature = json.optString("signature");
		following = json.optInt("following");
		followed_by = json.optInt("followed_by");
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public String getUserName() {
		return userName;
	}

	public int getContackOpen() {
		return contackOpen;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public int getGender() {
		return gender;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public String getEmail() {
		return email;
	}

	public String getSignature() {
		return signature;
	}

	public int getFollowing() {
		return following;
	}

	public int getFollowed_by() {
		return followed_by;
	}
}
