/*
 * Mutable description of one group: its id (as a number and separately as a string), name, mode,
 * visibility, counts, description, image URL, creation time and owning User. The two id forms are
 * independent and neither setter updates the other. The creation time is stored twice:
 * setCreateString keeps the raw text and also parses it into a long, and getCreate returns only
 * the parsed value. String fields default to empty and counts to 0, while mUser stays null until
 * setUser is called.
 */
package com.nd.weibo.buss.type;

import com.nd.weibo.buss.sina.Utils;

public class SinaGroup implements BaseType{

    private long mId;
    private String mIdString = "";
    private String mName = "";
    private String mMode = "";
    private int mVisible = 0;
    private int mLikeCount = 0;
    private int mMemberCount = 0;
    private String mDescription = "";
    private String mProfileImgUrl = "";
    /**
     * Raw creation text as received; mCreateAt is derived from it.
     */
    private String mCreateAtString = "";
    /**
     * Parsed form of mCreateAt; 0 until setCreateString runs.
     */
    private long mCreateAt = 0;
    private User mUser;
    
    public void setId(long id)
    {
        mId = id;
    }
    
    public void setIdString(String id)
    {
        mIdString = id;
    }
    
    public void setName(String name)
    {
        mName = name;
    }
    
    public void setMode(String mode)
    {
        mMode = mode;
    }
    
    public void setVisible(int visible)
    {
        mVisible = visible;
    }
    
    public void setLikeCount(int count)
    {
        mLikeCount = count;
    }
    
    public void setMemberCount(int count)
    {
        mMemberCount = count;
    }
    
    public void setDescription(String des)
    {
        mDescription = des;
    }
    
    public void setProfileImgUrl(String url)
    {
        mProfileImgUrl = url;
    }
    
    public void setCreateString(String create)
    {
        mCreateAtString = create;
        // Parsed with the pattern "EEE MMM dd HH:mm:ss z yyyy" by Utils.sinaDate2Long, so
        // getCreate stays in step with the last text set here.
        mCreateAt = Utils.sinaDate2Long(mCreateAtString, "EEE MMM dd HH:mm:ss z yyyy");
    }
    
    public void setUser(User user)
    {
        mUser = user;
    }
    
    public long getId()
    {
        return mId;
    }
    
    public String getIdString()
    {
        return mIdString;
    }
    
    public String getName()
    {
        return mName;
    }
    
    public String getMode()
    {
        return mMode;
    }
    
    public int getVisible()
    {
        return mVisible;
    }
    
    public int getLikeCount()
    {
        return mLikeCount;
    }
    
    public int getMemberCount()
    {
        return mMemberCount;
    }
    
    public String getDescription()
    {
        return mDescription;
    }
    
    public String getProfileImgUrl()
    {
        return mProfileImgUrl;
    }
    
    public long getCreate()
    {
        return mCreateAt;
    }
    
    public User getUser()
    {
        return mUser;
    }
}
