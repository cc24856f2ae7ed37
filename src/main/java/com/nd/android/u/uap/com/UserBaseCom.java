package com.nd.android.u.uap.com;

import android.util.Log;

import com.nd.android.u.cloud.com.base.OapSupportCom;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpCom;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.UAPConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Static helpers for the UAP user service. Every path is built from
 * UAPConfiguration.getUAPServiceURL() plus a relative endpoint, and is sent through the one shared
 * uapApi. The constructor is protected, so subclasses can inherit these members.
 */
public class UserBaseCom {
    protected static final String TAG = "UserAction";
    protected static final String CHECKSESSION = "checksession";
    protected static final String CHECKSESSION_ACTIVE = "checksession/active";
    
    protected static final String LOGIN_TICKET_URL = "login/ticket";
    protected static final String LOGIN_URL = "login";
    protected static final String LOGOUT_URL = "logout";
    protected static final String USER_URL = "user";
    
    protected static final String SEARCH_URL = "user";
    protected static final String SEARCH_FUZZY_URL = "user/search";
    
    /**
     * One HttpCom instance is shared by all static calls in this class and its subclasses.
     */
    protected static HttpCom uapApi= new HttpCom();
    /**
     * Page size used to turn a page number into a start offset in fuzzyBaseSearch. For example,
     * pageNo 3 gives start=45.
     */
    protected static final int POS = 15;
    
    protected  static final String USER_CHECK = "user/check"; //用户呢称合法验证
    protected static final String USER_LIST_URL = "user/list";

    protected UserBaseCom() {
    }
    /**
     * @Description: 用户登录验证
     * @param String name
     * @param String password
     * @return JSONObject
     * @throws HttpAuthException, HttpServerException, HttpException
     */
    public static JSONObject doBaseLogin(String name,String password,String blowfish,String flag,String appid)throws HttpAuthException,HttpServerException,HttpException,JSONException{
        JSONObject jobjcontent = UserBaseCom.getLoginJson(name,password,blowfish,appid);
        // flag goes in the query string and the credentials go in the JSON body from getLoginJson.
        String path = UAPConfiguration.getUAPServiceURL() + LOGIN_URL+"?flag="+flag;
        return uapApi.post(path,jobjcontent).asJSONObject();
    }
    
    /**
     * @Description: 用户登录验证
     * @param String name
     * @param String password
     * @return JSONObject
     * @throws HttpAuthException, HttpServerException, HttpException
     */
    public static JSONObject doBaseLogin(String name,String password,String blowfish,String appid)throws HttpAuthException,HttpServerException,HttpException,JSONException{
        // This overload always sends flag "0".
        String flag = "0";
        return doBaseLogin(name,password,blowfish,flag,appid);
    }
    
    /**
     * @Description: 用户票据验证
     * @param String blowfish  加密前缀
     * @param String ticket    加密后的票据
     * @param String appid    第三方appid
     * @return JSONObject
     * @throws HttpAuthException, HttpServerException, HttpException
     */
    public static JSONObject doBaseLoginByTicket(String blowfish,String ticket,String appid)throws HttpAuthException,HttpServerException,HttpException,JSONException{
        Log.v(TAG, "doLoginByTicket");
        JSONObject jobjcontent = UserBaseCom.getLoginTickJson(blowfish,ticket,appid);
        String path = UAPConfiguration.getUAPServiceURL()  + LOGIN_TICKET_URL;
        return uapApi.post(path,jobjcontent).asJSONObject();
    }
    
    
    /**
     * @Description: 用户退出
     * @param long uid
     * @return boolean
     * @throws HttpException
     * 
     */
    public static boolean doLogout(long uid) throws HttpException {
        // The uid is a path segment and the response body is not read. true is returned whenever
        // post does not throw, and any HttpException reaches the caller.
        String path = UAPConfiguration.getUAPServiceURL()  + LOGOUT_URL + "/" + uid;
        uapApi.post(path,null);
        return true;
    }
    
    /**
     * @Description: 检查sid是否合法
     * @param String sid
     * @return JSONObject
     * @throws HttpException
     * 
     */
    public static JSONObject checkSession(String sid) throws HttpException {
        String path = UAPConfiguration.getUAPServiceURL()  + CHECKSESSION + "?sid="+sid;
        return uapApi.get(path).asJSONObject();
    }
    
    public static JSONObject active() throws HttpException {
        String path = UAPConfiguration.getUAPServiceURL()  + CHECKSESSION_ACTIVE;
        return uapApi.get(path).asJSONObject();
    }
    
    /**
     * @Description: 用户注册
     * @param String name
     * @param String password
     * @param String nickname
     * @return JSONObject
     * @throws HttpAuthException, HttpServerException, HttpException
     */
    public static JSONObject doRegister(String name,String password,String nickname,String appid)throws HttpAuthException,HttpServerException,HttpException,JSONException{
        JSONObject jobjcontent = UserBaseCom.getBaseRegisterJson(name, password,nickname,appid);
        Log.v(TAG, "doRegister");
        String path = UAPConfiguration.getUAPServiceURL()  + USER_URL;
        return uapApi.post(path,jobjcontent).asJSONObject();
    }
    /**
     * @Description: 获取用户信息
     * @param long fid
     * @return JSONObject
     * @throws HttpAuthException, HttpServerException, HttpException
     */
    public static JSONObject getBaseUser(long fid)throws HttpAuthException,HttpServerException,HttpException{

        String path = UAPConfiguration.getUAPServiceURL()  + USER_URL + "/" + fid;
        return uapApi.get(path).asJSONObject();
    }
    
    /**
     * @Description: 用户登录验证JSON
     * @param String name
     * @param String password
     * @param String blowfish
     * @return JSONObject
     */
    public static JSONObject getLoginJson(String name,String password,String blowfish,String appid){
        // A JSONException from put is only printed. The object is still returned, possibly without
        // the later keys.
        JSONObject userJson = new JSONObject(); 
        try {
            userJson.put("username", name);
            userJson.put("password", password);
            userJson.put("blowfish", blowfish);
            userJson.put("appid", appid);
            // "rsa" is always sent as "1", whatever the other arguments are.
            userJson.put("rsa", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }         
        return userJson;
    }
    
    /**
     * @Description: 用户票据验证JSON
     * @param String blowfish   加密前缀
     * @param String ticket     加密后的票据
     * @return JSONObject
     */
    public static JSONObject getLoginTickJson(String blowfish,String ticket,String appid){
        // Same pattern as getLoginJson: a failed put is printed and the partly filled object is
        // still returned.
        JSONObject userJson = new JSONObject(); 
        try {
            userJson.put("ticket", ticket);
            userJson.put("blowfish", blowfish);
            userJson.put("appid", appid);
        } catch (JSONException e) {
            e.printStackTrace();
        }         
        return userJson;
    }
    
    
    /**
     * @Description: 用户注册JSON字符串
     * @param String name
     * @param String password
     * @param String nickname
     * @return JSONObject
     */
    public static JSONObject getBaseRegisterJson(String name,String password,String nickname,String appid){
        JSONObject userJson = new JSONObject(); 
        try {
            userJson.put("username", name);
            userJson.put("password", password);
            userJson.put("nickname", nickname);
            userJson.put("appid", appid);
        } catch (JSONException e) {
            e.printStackTrace();
        }         
        return userJson;
    }
    
    /**
     * @Description: 获取用户信息列表
     * <p>
     * @param uid
     * @param uids
     * @param fields
     * @param flag
     * @param icon
     * @throws HttpAuthException
     * @throws HttpServerException
     * @throws HttpException
     */
    public static JSONObject getFriendsByUids(String uid,String[] uids,String[] fields,int flag,String icon)throws HttpAuthException,HttpServerException,HttpException{
       // uid is a path segment, while flag and icon go in the query string. The uid list and field
       // list go in the POST body.
       String path = UAPConfiguration.getUAPServiceURL()+ USER_LIST_URL+"/"+uid+"?flag="+flag+"&icon="+icon;
       JSONObject json = new JSONObject();
       try {
        json.put("uids", uids == null ? null : new JSONArray(Arrays.asList(uids)));
        json.put("fields", fields == null ? null : new JSONArray(Arrays.asList(fields)));
    } catch (JSONException e) {
        e.printStackTrace();
    }
        return uapApi.post(path,json).asJSONObject();
    }
    
    /**
     * @Description: 修改用户信息
     * <p>
     * @param uid
     * @param json
     *            {"nickname":"example","domain":"cloud","sex":"X","description":"","year":"","month":"","day":"","statuscode":A,"areacode":123456,"homecode":34534,"email":"","stername":"","mobile":"","address":"","qq":"","msn":""}<br/>
     *            <table border>
     *            <tr>
     *            <td><b>参数</b>
     *            <td><b>描述</b>
     *            </tr>
     *            <tr>
     *            <td>nickname
     *            <td>用户昵称
     *            </tr>
     *            <tr>
     *            <td>domain
     *            <td>用户域
     *            </tr>
     *            <tr>
     *            <td>sex
     *            <td>用户性别
     *            </tr>
     *            <tr>
     *            <td>description
     *            <td>描述
     *            </tr>
     *            <tr>
     *            <td>year
     *            <td>生日年
     *            </tr>
     *            <tr>
     *            <td>month
     *            <td>生日月
     *            </tr>
     *            <tr>
     *            <td>day
     *            <td>生日日
     *            </tr>
     *            <tr>
     *            <td>statecode
     *            <td>星座编码
     *            </tr>
     *            <tr>
     *            <td>areacode
     *            <td>地域编码
     *            </tr>
     *            <tr>
     *            <td>homecode
     *            <td>hometown 家乡代码 error
     *            </tr>
     *            <tr>
     *            <td>email
     *            <td>邮箱
     *            </tr>
     *            <tr>
     *            <td>mobile
     *            <td>手机
     *            </tr>
     *            <tr>
     *            <td>address
     *            <td>住址
     *            </tr>
     *            <tr>
     *            <td>qq
     *            <td>qq
     *            </tr>
     *            <tr>
     *            <td>msn
     *            <td>msn
     *            </tr>
     *            <tr>
     *            <td>score
     *            <td>积分
     *            </tr>
     *            <tr>
     *            <td>personage
     *            <td>个人故事
     *            </tr>
     *            <tr>
     *            <td>interest
     *            <td>兴趣
     *            </tr>
     *            </table>
     * @throws HttpException
     */
    public static boolean updateUser(long uid, JSONObject json) throws HttpException {
        // json must not be null, because it is logged with toString before the PUT. As with
        // doLogout, true means only that put did not throw.
        String path = UAPConfiguration.getUAPServiceURL()  + USER_URL + "/" + uid;
        Log.d(TAG, "json:" + json.toString());
        uapApi.put(path, json);

        return true;
    }
    
    /**
     * The PUT body carries only the nickname key, so a single field is sent through updateUser.
     */
    public static boolean updateUserNickName(long uid,String nickname)throws HttpException, JSONException {
        JSONObject json = new JSONObject();
        json.put("nickname", nickname);
        return updateUser(uid,json);
    }
    
    public static JSONObject checkNickName(String nickname)throws HttpException{
        Log.v(TAG, "用户呢称合法验证");
        String path = UAPConfiguration.getUAPServiceURL()   + USER_CHECK;
        JSONObject json = new JSONObject();
        try {
            json.put("nickname", nickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }         
        Log.d(TAG, "json:" + json);
        return uapApi.post(path,json).asJSONObject();
    }
    
    /**
     * Uses the same user/check endpoint as checkNickName but sends the key "uniquename" instead of
     * "nickname".
     */
    public static JSONObject checkUniqueName(String uniquename)throws HttpException{
        Log.v(TAG, "用户呢称合法验证");
        String path = UAPConfiguration.getUAPServiceURL()   + USER_CHECK;
        JSONObject json = new JSONObject();
        try {
            json.put("uniquename", uniquename);
        } catch (JSONException e) {
            e.printStackTrace();
        }         
        Log.d(TAG, "json:" + json);
        return uapApi.post(path,json).asJSONObject();
    }
    
    /**
     * 根据用户输入信息搜索用户
     * <p>
     * @param username
     * @param nickname
     * @param imid
     * @throws HttpAuthException
     * @throws HttpServerException
     * @throws HttpException
     * @throws JSONException
     */
    public static JSONArray baseSearch(String username,String nickname,String imid)throws HttpAuthException,HttpServerException,HttpException,JSONException{
        // count records whether '?' has already been written, so the first non-empty parameter
        // gets '?' and later ones get '&'. Null or empty arguments are left out. If all three are
        // empty, the request goes to the bare user URL. Values are URL-encoded. The reply is
        // read as a JSON array.
        StringBuffer urlbuf = new StringBuffer(UAPConfiguration.getUAPServiceURL()  + SEARCH_URL);
        int count = 0;
        if(username != null && !"".equals(username)){
            if(count == 0){
                urlbuf.append("?username="+OapSupportCom.encodeParam(username));
                count ++;
            }else{
                urlbuf.append("&username="+OapSupportCom.encodeParam(username)); 
            }
        }
        if(nickname != null && !"".equals(nickname)){
            if(count == 0){
                urlbuf.append("?nickname="+OapSupportCom.encodeParam(nickname));
                count++;
            }else{
                urlbuf.append("&nickname="+OapSupportCom.encodeParam(nickname));
            }
        }
       //用户使用imid搜索时传递imid
        if(imid != null && !"".equals(imid)){
            if(count == 0){
                urlbuf.append("?imid="+OapSupportCom.encodeParam(imid));
                count++;
            }else{
                urlbuf.append("&imid="+OapSupportCom.encodeParam(imid));
            }
        }
        return uapApi.get(urlbuf.toString()).asJSONArray();
    }
    /**
     * 模糊搜索用户
     * <p>
     * @param nickname
     * @param sex
     * @param year1
     * @param year2
     * @param area
     * @param pageNo
     * @throws HttpAuthException
     * @throws HttpServerException
     * @throws HttpException
     * @throws JSONException
     */
    public static JSONObject fuzzyBaseSearch(String nickname,int sex,int year1,int year2,String area,int pageNo,int pos,boolean imageflag,String imageSize)throws HttpAuthException,HttpServerException,HttpException,JSONException{
        // Every int parameter uses -1 to mean "leave out", and null or empty strings are left out
        // too. nickname is checked first, so it can always take '?'. For example, nickname "a",
        // sex -1 and year1 1990 give "user/search?nickname=a&year1=1990".
        StringBuffer urlbuf = new StringBuffer(UAPConfiguration.getUAPServiceURL()  + SEARCH_FUZZY_URL);
        int count = 0;
        if(nickname != null && !"".equals(nickname)){
            urlbuf.append("?nickname="+OapSupportCom.encodeParam(nickname));
            count ++;
        }
        if(sex != -1){
            if(count == 0){
                count++;
                urlbuf.append("?sex="+sex);
            }else{
                urlbuf.append("&sex="+sex);
            }
        }
        if(year1 != -1){
            if(count == 0){
                count++;
                urlbuf.append("?year1="+year1);
            }else{
                urlbuf.append("&year1="+year1);
            }
        }
        if(year2 != -1){
            if(count == 0){
                count++;
                urlbuf.append("?year2="+year2);
            }else{
                urlbuf.append("&year2="+year2);
            }
        }
        if(area != null && !"".equals(area)){
            if(count == 0){
                count++;
                urlbuf.append("?area="+OapSupportCom.encodeParam(area));
            }else{
                urlbuf.append("&area="+OapSupportCom.encodeParam(area));
            }
        }
        if(pageNo != -1){
            if(count == 0){
                count++;
                // pageNo is converted to an item offset, not sent as is. For example, pageNo 2
                // gives start=30. pos is sent on its own and is not used in this product.
                urlbuf.append("?start="+pageNo * POS);
            }else{
                urlbuf.append("&start="+pageNo * POS);
            }
        }
        if(pos != -1){
            if(count == 0){
                count++;
                urlbuf.append("?pos="+pos);
            }else{
                urlbuf.append("&pos="+pos);
            }
        }
        
        return uapApi.get(urlbuf.toString()).asJSONObject();
    }
    
}
