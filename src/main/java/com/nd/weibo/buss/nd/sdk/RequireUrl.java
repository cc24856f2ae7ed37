/*
 * Collects the server endpoint addresses as string constants. Nearly every entry is BASE_URL
 * followed by the api.php script, with a mod query parameter naming a module (user, topic, public,
 * alumnus_info, alumnus_money, alumnus_login, friend, societies, test) and a code parameter naming
 * the operation within it. Each value is a compile-time constant expression, so Java inlines it
 * into the classes that read it. A change here only takes effect once those classes are
 * recompiled.
 */
package com.nd.weibo.buss.nd.sdk;

public class RequireUrl {
    /**
     * 基础URL
     */
    public static final String BASE_URL = "http://service.example/";

    
    /**
     * Unlike every other entry, this one carries no mod or code query parameters.
     */
    public static final String HIDDEN_LOVE =BASE_URL+"api.php";
    
    /**
     * These user-module lists differ only in their code value; GET_PUBLIC_TWEET_LIST below
     * switches to the public module instead.
     */
    public static final String GET_AT_ME_TWEET_LIST = BASE_URL+"api.php?mod=user&code=atmy";
    public static final String GET_COMMENT_LIST_BY_ME = BASE_URL+"api.php?mod=user&code=mycomment";
    public static final String GET_COMMENT_LIST_TO_ME = BASE_URL+"api.php?mod=user&code=commentmy";
    public static final String GET_FAVORITE_TWEET_LIST = BASE_URL+"api.php?mod=user&code=myfavorite";
    public static final String GET_PUBLIC_TWEET_LIST = BASE_URL+"api.php?mod=public&code=topic";
    public static final String GET_TWEET_LIST = BASE_URL+"api.php?mod=user&code=myfriendtopic";
    public static final String GET_USER_TWEET_LIST = BASE_URL+"api.php?mod=user&code=topic";
    /**
     * GET_COMMENT_LIST and GET_SINGLE_TWEET use the topic module, as do DELETE_TWEET, UPLOAD_IMAGE
     * and POST_TOPIC further down.
     */
    public static final String GET_COMMENT_LIST = BASE_URL+"api.php?mod=topic&code=comment";
    public static final String GET_SINGLE_TWEET = BASE_URL+"api.php?mod=topic&code=show";

    public static final String FOLLOW = BASE_URL+"api.php?mod=user&code=follownew";
    public static final String UNFOLLOW = BASE_URL+"api.php?mod=user&code=followdel";
    /**
     * Holds exactly the same string as FOLLOW.
     */
    public static final String GET_FRIENDSHIP =  BASE_URL+"api.php?mod=user&code=follownew";
    
    
    public static final String DELETE_TWEET = BASE_URL+"api.php?mod=topic&code=delete";

    public static final String GET_FOLLOWING_LIST = BASE_URL+"api.php?mod=user&code=follow";
    
    public static final String GET_FOLLOWER_LIST = BASE_URL+"api.php?mod=user&code=fans";
    
    public static final String UPLOAD_IMAGE = BASE_URL+"api.php?mod=topic&code=uploadimage";

    public static final String GET_USER = BASE_URL+"api.php?mod=user&code=show";
    
    public static final String upload_face = BASE_URL+"api.php?mod=user&code=uploadface";
    
    public static final String POST_TOPIC = BASE_URL+"api.php?mod=topic&code=add";
    
    /**
     * The alumnus_info entries here and below share one module and differ only in code.
     */
    public static final String get_third_info = BASE_URL+"api.php?mod=alumnus_info&code=thirdinfo";
    public static final String get_person_more_info = BASE_URL+"api.php?mod=alumnus_info&code=secondinfo";
    public static final String get_person_flower_status = BASE_URL+"api.php?mod=alumnus_info&code=flower_statue";
    public static final String get_photo_info = BASE_URL+"api.php?mod=alumnus_info&code=getphotoinfo";
    public static final String get_photo_comment = BASE_URL+"api.php?mod=alumnus_info&code=getphotocomment";
    
    public static final String del_photo = BASE_URL+"api.php?mod=alumnus_info&code=delphoto";
    public static final String add_photo_comment = BASE_URL+"api.php?mod=alumnus_info&code=addphotocomment";
    public static final String change_third_info = BASE_URL+"api.php?mod=alumnus_info&code=thirdinfochange";
    
    public static final String sign = BASE_URL+"api.php?mod=alumnus_money&code=sign";
    public static final String buy_flower = BASE_URL+"api.php?mod=alumnus_money&code=buyflower";
    public static final String get_discount = BASE_URL+"api.php?mod=alumnus_money&code=discount";
    
    public static final String login_sid = BASE_URL+"api.php?mod=alumnus_login&code=loginsid";
    
    public static final String set_version = BASE_URL+"api.php?mod=alumnus_info&code=setversion";
    /**
     * Points at the test module's dbglog code, not at alumnus_info like set_version above.
     */
    public static final String set_version_error = BASE_URL+"api.php?mod=test&code=dbglog";
    public static final String set_sinauid = BASE_URL+"api.php?mod=alumnus_info&code=setsinauid";
    public static final String get_recommend = BASE_URL+"api.php?mod=friend&code=recommend";
    public static final String add_to_black_list = BASE_URL+"api.php?mod=user&code=blacklistnew";
    public static final String del_from_black_list = BASE_URL+"api.php?mod=user&code=blacklistdel";
    public static final String get_black_list = BASE_URL+"api.php?mod=user&code=blacklist";
    
    /**
     * Written as a full literal instead of being built on BASE_URL, so changing BASE_URL leaves it
     * unchanged. It also targets interf.php and carries only a code parameter.
     */
    public static final String send_flower = "http://service.example/interf.php?code=floweradd";
    
    public static final String get_common_friend = BASE_URL+"api.php?mod=friend&code=deg2friend";
    
    /**
     * get_members and del_members hold identical strings, both with mod=societies and
     * code=members.
     */
    public static final String get_members = BASE_URL+"api.php?mod=societies&code=members";
    public static final String del_members = BASE_URL+"api.php?mod=societies&code=members";
    public static final String get_all_societies = BASE_URL+"api.php?mod=societies&code=rank";
    public static final String add_member_to_societies = BASE_URL+"api.php?mod=societies&code=memberadd";
    
    public static final String transfer_society = BASE_URL+"api.php?mod=societies&code=transfer";
    public static final String new_society = BASE_URL+"api.php?mod=societies&code=new";
    public static final String quit_societies = BASE_URL+"api.php?mod=societies&code=quit";
}
