package com.nd.weibo.buss.type;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * For OAuth2 providing Sina user ID and nick name to ND and saves to system
 * 
 */
public class Oauth2AccessTokenEx extends Oauth2AccessToken
{
    /**
     * Both start as empty strings rather than null, so callers get "" until set. The setters store
     * null if given null.
     */
    private String msinaUid = "";
    private String mnickName = "";
    
    /**
     * @return the sinaUid
     */
    public String getSinaUid()
    {
        return msinaUid;
    }
    /**
     * @param sinaUid the sinaUid to set
     */
    public void setSinaUid(String sinaUid)
    {
        this.msinaUid = sinaUid;
    }
    /**
     * @return the nickName
     */
    public String getNickName()
    {
        return mnickName;
    }
    /**
     * @param nickName the nickName to set
     */
    public void setNickName(String nickName)
    {
        this.mnickName = nickName;
    }
}
