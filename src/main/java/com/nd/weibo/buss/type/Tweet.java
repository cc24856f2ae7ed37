/*
 * Holds one microblog post and converts it to and from a JSON string. toJsonString writes each
 * scalar field under a fixed key and embeds the geo, user and retweet objects as their own JSON
 * strings, so a retweet is serialized recursively. parseJsonString reads the same keys back, so
 * both methods must change together when a field or key is added or renamed. Before returning,
 * toJsonString swaps every "http:" in its whole output for "http@", and parseJsonString swaps it
 * back before parsing.
 */
package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

public class Tweet implements BaseType{
    /**
     * TweetList matches tweets on this value, including in deleteById, whose parameter is compared
     * against it.
     */
    private long id;
	
	private String text = "";
	
	/**
	 * TweetList orders and searches by this value; its insertion logic puts larger values nearer
	 * the front of the list.
	 */
	private long createAt;
	
	private String strCreateAt = "";
	
	private String source = "";
	
	private boolean isFavorited;
	
	private boolean isTruncated;
	
	private long inReplayToTweetId;
	
	private long inReplayToUserId;
	
	private String inReplayToScreenName = "";
	
	private String thumbnail = "";
	
	private String bmiddlePic = "";
	
	private String orginalPic = "";
	
	private GeoInfo geo;
	
	private User user;
	
	/**
	 * Reposted tweet, or null; toJsonString and parseJsonString each recurse into it.
	 */
	private Tweet retweet;
	
	private int retweetCount;
	
	private int commentCount;
	
	private int attitudesCount;
	
	/**
	 * Stays 0 unless set or parsed, and TweetList.getSinaID also returns 0 when no tweet matches.
	 */
	private long sinaId = 0;
	
	private boolean isOnlySina = false;
	
	public Tweet(){
	}
	
	public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
	
	public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }
	
    public String getStrCreateAt() {
        return strCreateAt;
    }

    public void setStrCreateAt(String strCreateAt) {
        this.strCreateAt = strCreateAt;
    }
    
	public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }
    
    public boolean isTruncated() {
        return isTruncated;
    }

    public void setTruncated(boolean isTruncated) {
        this.isTruncated = isTruncated;
    }

    public long getInReplayToTweetId() {
        return inReplayToTweetId;
    }

    public void setInReplayToTweetId(long inReplayToTweetId) {
        this.inReplayToTweetId = inReplayToTweetId;
    }

    public long getInReplayToUserId() {
        return inReplayToUserId;
    }

    public void setInReplayToUserId(long inReplayToUserId) {
        this.inReplayToUserId = inReplayToUserId;
    }

    public String getInReplayToScreenName() {
        return inReplayToScreenName;
    }

    public void setInReplayToScreenName(String inReplayToScreenName) {
        this.inReplayToScreenName = inReplayToScreenName;
    }
	
	public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getBmiddlePic() {
        return bmiddlePic;
    }

    public void setBmiddlePic(String bmiddlePic) {
        this.bmiddlePic = bmiddlePic;
    }

    public String getOrginalPic() {
        return orginalPic;
    }

    public void setOrginalPic(String orginalPic) {
        this.orginalPic = orginalPic;
    }

    public GeoInfo getGeo() {
        return geo;
    }

    public void setGeo(GeoInfo geo) {
        this.geo = geo;
    }
	
	public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Tweet getRetweet() {
        return retweet;
    }

    public void setRetweet(Tweet retweet) {
        this.retweet = retweet;
    }

    public int getRetweetCount() {
        return retweetCount;
    }

    public void setRetweetCount(int retweetCount) {
        this.retweetCount = retweetCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
	
    public int getAttitudesCount() {
        return attitudesCount;
    }

    public void setAttitudesCount(int attitudesCount) {
        this.attitudesCount = attitudesCount;
    }
    public long getSinaId() {
        return sinaId;
    }

    public void setSinaId(long sinaId) {
        this.sinaId = sinaId;
    }
    public boolean isOnlySina() {
        return isOnlySina;
    }
    public void setOnlySina(boolean isOnlySina) {
        this.isOnlySina = isOnlySina;
    }
    
    /**
     * Returns null if any put throws JSONException. A null geo, user or retweet is left out
     * instead of being written as null, which is why parseJsonString checks has() for those three
     * keys.
     */
    public String toJsonString(){
        JSONObject obj = new JSONObject();
        try{
            obj.put("id", id);
            obj.put("text", text);
            obj.put("createAt", createAt);
            obj.put("strCreateAt", strCreateAt);
            obj.put("source", source);
            obj.put("isFavorited", isFavorited);
            obj.put("isTruncated", isTruncated);
            obj.put("inReplayToTweetId", inReplayToTweetId);
            obj.put("inReplayToUserId", inReplayToUserId);
            obj.put("inReplayToScreenName", inReplayToScreenName);
            obj.put("thumbnail", thumbnail);
            obj.put("bmiddlePic", bmiddlePic);
            obj.put("orginalPic", orginalPic);
            if(geo != null)
            {
                // Stored as a string rather than a nested JSONObject, so parseJsonString reads it
                // with getString and parses it separately.
                obj.put("geo", geo.toJsonString()); 
            }
            if(user != null)
            {
                obj.put("user", user.toJsonString());
            }
            if(retweet != null){
                obj.put("retweet", retweet.toJsonString());
            }
            obj.put("retweetCount", retweetCount);
            obj.put("commentCount", commentCount);
            obj.put("attitudesCount", attitudesCount);
            obj.put("id_sina", sinaId);
            obj.put("isOnlySina", isOnlySina);
        }catch(JSONException e)
        {
            return null;
        }
        // The swap also covers the nested geo, user and retweet strings, since by now they are
        // part of this text.
        return obj.toString().replace("http:", "http@");
    }
    public
    boolean parseJsonString(String jsonStr){
        try {
            // The swap runs over the whole string, so the nested strings passed to the GeoInfo,
            // User and Tweet parsers already contain "http:".
            JSONObject obj = new JSONObject(jsonStr.replace("http@", "http:"));
            id = obj.getLong("id");
            text = obj.getString("text");
            createAt = obj.getLong("createAt");
            strCreateAt = obj.getString("strCreateAt");
            source = obj.getString("source");
            isFavorited = obj.getBoolean("isFavorited");
            isTruncated = obj.getBoolean("isTruncated");
            inReplayToTweetId = obj.getLong("inReplayToTweetId");
            inReplayToUserId = obj.getLong("inReplayToUserId");
            inReplayToScreenName = obj.getString("inReplayToScreenName");
            thumbnail = obj.getString("thumbnail");
            bmiddlePic = obj.getString("bmiddlePic");
            orginalPic = obj.getString("orginalPic");
            // These three nested objects are optional: if a key is absent or its nested parse
            // fails, the current field value is kept rather than cleared.
            if(obj.has("geo")){
                String geoStr = obj.getString("geo");
                GeoInfo geoInfo = new GeoInfo();
                if(geoInfo.parseJsonString(geoStr))
                {
                    geo = geoInfo;
                }
            }
            if(obj.has("user")){
                String userStr = obj.getString("user");
                User userInfo = new User();
                if(userInfo.parseJsonString(userStr))
                {
                    user = userInfo;
                }
            }
            if(obj.has("retweet")){
                String retweetStr = obj.getString("retweet");
                // Recursive, so a retweet of a retweet is parsed to whatever depth the string
                // holds.
                Tweet retweetInfo = new Tweet();
                if(retweetInfo.parseJsonString(retweetStr))
                {
                    retweet = retweetInfo;
                }
            }
            // These required keys come after the nested objects, so a failure here leaves geo,
            // user and retweet already replaced.
            retweetCount = obj.getInt("retweetCount");
            commentCount = obj.getInt("commentCount");
            attitudesCount = obj.getInt("attitudesCount");
            sinaId = obj.getLong("id_sina");
            isOnlySina = obj.getBoolean("isOnlySina");
            return true;
        }catch(JSONException e)
        {
            return false;
        }
    }
};
