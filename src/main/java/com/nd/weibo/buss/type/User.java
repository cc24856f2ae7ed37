/*
 * Holds one microblog user as plain fields with getters and setters, plus a JSON round trip:
 * toJsonString writes all 26 fields under keys named like the fields, and parseJsonString reads
 * those same keys back with the strict get methods. A string produced by toJsonString therefore
 * restores every field when parsed. Strings start empty and numbers and flags start at zero or
 * false, so a fresh User serializes with no missing keys. The class is Serializable, and every
 * field is a primitive or a String.
 */
package com.nd.weibo.buss.type;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A microblog user, from the ND server (nickname, gender as a number, Sina uid) or from Sina
 * (screen name, gender as a letter). toJsonString and parseJsonString carry every field.
 */
public class User implements Serializable, BaseType {
	/**
	 * Fixed at 1, so Java serialization treats differently built copies of this class as
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Caller-supplied id; nothing here checks it against sinaUid.
	 */
	private long id = 0;
	private String name = "";
	private String avatar = "";
	private String avatarLarge = "";
	private String province = "";
	private String city = "";
	private String location = "";
	private String description = "";
	private String blogUrl = "";
	private String domain = "";
	/**
	 * Kept alongside ndGender; the two are set and stored independently, and neither is derived
	 * from the other.
	 */
	private String gender = "";
	private int ndGender = 0;
	private String email = "";
	private String signature = "";
	private int level = 0;
	private int followerCount = 0;
	private int followingCount = 0;
	private int tweetCount = 0;
	private int favourityCount = 0;
	private boolean following = false;
	private boolean followMe = false;
	private boolean verified = false;
	private boolean allowAllActMsg = false;
	private boolean allowAllComment = false;
	private boolean geoEnable = false;
	/**
	 * Defaults to 0 when no uid has been set; it is written and read like every other field.
	 */
	private long sinaUid = 0;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatarLarge() {
		return avatarLarge;
	}

	public void setAvatarLarge(String avatarLarge) {
		this.avatarLarge = avatarLarge;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBlogUrl() {
		return blogUrl;
	}

	public void setBlogUrl(String blogUrl) {
		this.blogUrl = blogUrl;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getNdGender() {
		return ndGender;
	}

	public void setNdGender(int ndGender) {
		this.ndGender = ndGender;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getFollowerCount() {
		return followerCount;
	}

	public void setFollowerCount(int followerCount) {
		this.followerCount = followerCount;
	}

	public int getFollowingCount() {
		return followingCount;
	}

	public void setFollowingCount(int followingCount) {
		this.followingCount = followingCount;
	}

	public int getTweetCount() {
		return tweetCount;
	}

	public void setTweetCount(int tweetCount) {
		this.tweetCount = tweetCount;
	}

	public int getFavourityCount() {
		return favourityCount;
	}

	public void setFavourityCount(int favourityCount) {
		this.favourityCount = favourityCount;
	}

	public boolean isFollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public boolean isFollowMe() {
		return followMe;
	}

	public void setFollowMe(boolean followMe) {
		this.followMe = followMe;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean isAllowAllActMsg() {
		return allowAllActMsg;
	}

	public void setAllowAllActMsg(boolean allowAllActMsg) {
		this.allowAllActMsg = allowAllActMsg;
	}

	public boolean isAllowAllComment() {
		return allowAllComment;
	}

	public void setAllowAllComment(boolean allowAllComment) {
		this.allowAllComment = allowAllComment;
	}

	public boolean isGeoEnable() {
		return geoEnable;
	}

	public void setGeoEnable(boolean geoEnable) {
		this.geoEnable = geoEnable;
	}

	public long getSinaUid() {
		return sinaUid;
	}

	public void setSinaUid(long sinaUid) {
		this.sinaUid = sinaUid;
	}

	public String toJsonString() {
		// Each field's key equals its field name, the same key parseJsonString reads, so the two
		// methods must change together when a field is added or renamed.
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			// org.json drops a key whose value is null, so after setName(null) the output has no
			// "name" and parseJsonString would then fail at that key.
			obj.put("name", name);
			obj.put("avatar", avatar);
			obj.put("avatarLarge", avatarLarge);
			obj.put("province", province);
			obj.put("city", city);
			obj.put("location", location);
			obj.put("description", description);
			obj.put("blogUrl", blogUrl);
			obj.put("domain", domain);
			obj.put("gender", gender);
			obj.put("ndGender", ndGender);
			obj.put("email", email);
			obj.put("signature", signature);
			obj.put("level", level);
			obj.put("followerCount", followerCount);
			obj.put("followingCount", followingCount);
			obj.put("tweetCount", tweetCount);
			obj.put("favourityCount", favourityCount);
			obj.put("following", following);
			obj.put("followMe", followMe);
			obj.put("verified", verified);
			obj.put("allowAllActMsg", allowAllActMsg);
			obj.put("allowAllComment", allowAllComment);
			obj.put("geoEnable", geoEnable);
			obj.put("sinaUid", sinaUid);
		} catch (JSONException e) {
			// Returns null instead of a partial string when any put throws.
			return null;
		}
		return obj.toString();
	}

	/**
	 * Returns false when the text is not JSON or a field is missing; fields read before that keep
	 * their new values.
	 */
	public boolean parseJsonString(String jsonStr) {
		try {
			// Throws JSONException for text that is not a JSON object, which goes to the catch and
			// returns false before any field changes.
			JSONObject obj = new JSONObject(jsonStr);
			// The get methods throw on a missing key, unlike opt methods; fields are assigned in
			// order, so if e.g. "sinaUid" is absent, the first 25 fields already hold the new
			// values when false is returned.
			id = obj.getLong("id");
			name = obj.getString("name");
			avatar = obj.getString("avatar");
			avatarLarge = obj.getString("avatarLarge");
			province = obj.getString("province");
			city = obj.getString("city");
			location = obj.getString("location");
			description = obj.getString("description");
			blogUrl = obj.getString("blogUrl");
			domain = obj.getString("domain");
			gender = obj.getString("gender");
			ndGender = obj.getInt("ndGender");
			email = obj.getString("email");
			signature = obj.getString("signature");
			level = obj.getInt("level");
			followerCount = obj.getInt("followerCount");
			followingCount = obj.getInt("followingCount");
			tweetCount = obj.getInt("tweetCount");
			favourityCount = obj.getInt("favourityCount");
			following = obj.getBoolean("following");
			followMe = obj.getBoolean("followMe");
			verified = obj.getBoolean("verified");
			allowAllActMsg = obj.getBoolean("allowAllActMsg");
			allowAllComment = obj.getBoolean("allowAllComment");
			geoEnable = obj.getBoolean("geoEnable");
			sinaUid = obj.getLong("sinaUid");
			// Reached only when all 26 keys were present and convertible.
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
