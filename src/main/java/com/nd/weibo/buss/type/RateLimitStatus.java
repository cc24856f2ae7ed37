package com.nd.weibo.buss.type;

/**
 * 微博限制状态结构对象
 *
 * 
 */
public class RateLimitStatus implements BaseType{

    /**
     * Each limit stays null until its setter is called, so callers must check for null before use.
     */
    private ApiRateLimit mUpdate;
    private ApiRateLimit mComment;
    private ApiRateLimit mDirectMessage;
    private ApiRateLimit mFriendHour;
    private ApiRateLimit mFriendDay;
    private ApiRateLimit mIpHit;
    private ApiRateLimit mUserHit;
    
    /**
     * Creates an empty status; every limit has to be set separately.
     */
    public RateLimitStatus() {
    }
    
    public void setUpdate(ApiRateLimit update) {
        mUpdate = update;
    }
    
    public void setComment(ApiRateLimit comment) {
        mComment = comment;
    }
    
    public void setDirectMessage(ApiRateLimit directmessage) {
        mDirectMessage = directmessage;
    }
    
    public void setFriendHour(ApiRateLimit friendhour) {
        mFriendHour = friendhour;
    }
    
    public void setFriendDay(ApiRateLimit friendday) {
        mFriendDay = friendday;
    }
    
    public void setIpHit(ApiRateLimit ipHit) {
        mIpHit = ipHit;
    }
    
    public void setUserHit(ApiRateLimit userHit) {
        mUserHit = userHit;
    }
    
    /**
     * @return update api rate limit.
     */
    public ApiRateLimit getUpdate() {
        // Getters return the stored object itself, so changes made through it are seen here too.
        return mUpdate;
    }
    
    /**
     * @return comment api rate limit.
     */
    public ApiRateLimit getComment() {
        return mComment;
    }
    
    /**
     * @return direct message api rate limit.
     */
    public ApiRateLimit getDirectMessage() {
        return mDirectMessage;
    }
    
    /**
     * @return friend per hour api rate limit.
     */
    public ApiRateLimit getFriendHour() {
        return mFriendHour;
    }
    
    /**
     * @return friend per day api rate limit.
     */
    public ApiRateLimit getFriendDay() {
        return mFriendDay;
    }
    
    /**
     * @return ip hit api rate limit.
     */
    public ApiRateLimit getIpHit() {
        return mIpHit;
    }

    /**
     * @return user hit api rate limit.
     */
    public ApiRateLimit getUserHit() {
        return mUserHit;
    }
}
