/*
 * Unique int request codes from 1000 to 1010, one for each kind of request, such as changing the
 * avatar, editing personal info, the blacklist or joining an organisation; each value must stay
 * distinct so the requests can be told apart.
 */
package com.nd.android.u.cloud.helper;

public class RequestCode {

    /**请求修改头像*/
    public static final int REQUEST_MODIFY_AVARTAR = 1000;
    /**请求修改我的信息*/
    public static final int REQUEST_MODIFY_MY_INFO = 1001; 
    /**请求个性金币*/
    public static final int REQUEST_COIN = 1002; 
    /**请求鲜花*/
    public static final int REQUEST_FLOWER = 1003; 
  //请求被关注的人的活动
    public static final int REQUEST_FOLLOWER = 1004;
  //请求关注的人的活动
    public static final int REQUEST_FOLLOWING = 1005;
    /**请求个人相册详细*/
    public static final int REQUEST_ALBUM = 1006; 
    /**请求我的黑名单*/
    public static final int REQUEST_BLACKLIST = 1007; 
    /**请求标签设置*/
    public static final int REQUEST_PERSONALITYTAG = 1008; 
    /**请求修改别人的信息*/
    public static final int REQUEST_MODIFY_OTHER_INFO = 1009; 
    /**请求加入组织*/
    public static final int REQUEST_JOIN_ORG = 1010; 
}
