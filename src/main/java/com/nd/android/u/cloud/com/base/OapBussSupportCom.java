/*
 * Builds request URLs for the OAP application endpoints (unit menu, app version, message-count
 * URL, permission check, type menu), fetches them through the inherited oapApi client and returns
 * the parsed JSON. Most methods prefix paths with OapConfiguration.getOAPServiceUrl(), but
 * getAppVer uses a fixed base instead. getAppMsgUrl and getSupportAppMsgCount work as a pair: the
 * first asks the server for a count URL, and the second fills that URL's {SID} and {UID}
 * placeholders from GlobalVariable and fetches it. Some methods propagate HTTP exceptions, while
 * others catch HttpException and return null.
 */
package com.nd.android.u.cloud.com.base;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapBussSupportCom extends OapSupportCom {
    
    private static final String APPUNITMENU = "/app/unitmenu";//OAP找公司公共应用
    private static final String APPMSGCOUNTURL = "/app/msgcounturl";
    private static final String APPISPERM = "/app/isperm";
    private static final String APPVER = "/app/ver";
    private static final String APP_TYPE_MENU = "app/typemenu";
    
    /**
     * OAP app最新版本
     * 
     * @param appid
     * @param product_id
     * @return
     * @throws HttpAuthException
     * @throws ResponseException
     * @throws HttpServerException
     * @throws HttpException
     */
    public JSONObject getAppVer(int appid,String product_id) throws HttpAuthException, ResponseException, HttpServerException, HttpException {
        String url = "http://oap.example/" + APPVER + "?appid=" + appid +"&product=" + product_id  +"&type=json";
        return oapApi.get(url).asJSONObject();
    }

    /**
     * OAP的公共应用
     * 
     * @return
     * @throws ResponseException
     * @throws HttpException
     */
    public JSONArray getUnitmenu() throws ResponseException, HttpException {
        String url = OapConfiguration.getOAPServiceUrl() + APPUNITMENU + "?type=3g&cfg=1";
        return oapApi.get(url).asJSONArray();
    }
    
    public String getAppMsgUrl(int appid, String codestr) throws HttpAuthException, ResponseException, HttpServerException, HttpException {
        String url = OapConfiguration.getOAPServiceUrl() + APPMSGCOUNTURL + "?appid=" + appid;
        // The code parameter is appended only when codestr is neither null nor empty; for example,
        // appid 5 with "" yields just ...?appid=5.
        if (null != codestr && !"".equals(codestr)) {
            url += "&code=" + codestr;
        }
        JSONObject json = oapApi.get(url).asJSONObject();
        // Starts as an empty string, so a null response or a missing "url" key (JSONException)
        // returns "" rather than null.
        String urlstr = "";
        if (null != json) {
            try {
                urlstr = json.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return urlstr;
    }
    
    public JSONObject getSupportAppMsgCount(String url,int appid,String codestr) {
        JSONObject json = null;
        // A null or empty URL leaves nothing to query, so the method returns null without making a
        // request.
        if (url == null || "".equals(url)) {
            return json;
        }
        // 替换地址中的会话和用户占位符
        if (url.indexOf("{SID}") != -1 && GlobalVariable.getInstance().getSysconfiguration() != null) {
            String sid = GlobalVariable.getInstance().getSysconfiguration().getSessionId() + "";
            url = url.replace("{SID}", sid);
        }
        if (url.indexOf("{UID}") != -1) {
            String uid = GlobalVariable.getInstance().getUid() + "";
            url = url.replace("{UID}", uid);
        }
        // Only HttpException is caught here, so a failed request yields null instead of
        // propagating.
        try {
            json = oapApi.get(url).asJSONObject();
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return json;
    }
    
    /**
     * OAP应用权限
     * 
     * @param appid
     * @param code
     * @return
     * @throws ResponseException
     * @throws HttpException
     */
    public JSONObject getSupportAppIsPerm(int appid, String code) throws ResponseException, HttpException {
        String url = OapConfiguration.getOAPServiceUrl() + APPISPERM + "?code=" + code
                + "&appid=" + appid;
        return oapApi.get(url).asJSONObject();
    }
    
    public JSONArray getMenuType() {
        String url = OapConfiguration.getOAPServiceUrl() + APP_TYPE_MENU;
        // Stays null when the request fails, so callers receive null rather than an exception.
        JSONArray json = null;
        try {
            json = oapApi.get(url).asJSONArray();
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return json;
    }
}
