package com.nd.weibo.buss.type;

/**
 * The rate limiting information of an API method.
 * 
 */
public class ApiRateLimit implements BaseType{

    /**
     * All fields keep Java defaults, null or 0, until set. Setters store values as given with no
     * range checks, so remain is not tied to limit.
     */
    private String mName;
    private int mLimit;
    private int mRemain;
    private long mRemainSecond;
    private String mLimitTimeUnit;
    private String mExceedTime;
    
    public void setName(String name) {
        mName = name;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }
    
    public void setRemain(int remain) {
        mRemain = remain;
    }
    
    public void setRemainSecond(long remainsecond) {
        mRemainSecond = remainsecond;
    }
    
    public void setLimitTimeUnit(String type) {
        mLimitTimeUnit = type;
    }
    
    /**
     * Stored as the raw string; it is not parsed into a time.
     */
    public void setExceedTime(String time) {
        mExceedTime = time;
    }
        
    /**
     * @return the API method name.
     */
    public String getName() {
        return mName;
    }

    /**
     * @return the rate limit.
     */
    public int getLimit() {
        return mLimit;
    }

    /**
     * @return the remain limit.
     */
    public int getRemain() {
        return mRemain;
    }

    /**
     * @return the remain limit of second.
     */
    public long getRemainSecond() {
        return mRemainSecond;
    }

    /**
     * @return the rate limit time unit.
     */
    public String getLimitTimeUnit() {
        return mLimitTimeUnit;
    }
    
    /**
     * @return the exceeded API request time.
     */
    public String getExceedTime() {
        return mExceedTime;
    }
}
