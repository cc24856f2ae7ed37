/*
 * Wraps an AutoLoginHttpRequest for one URL and attaches the current session id when a last
 * logged-in user exists. Each doGet or doPost stores the status code and response body in fields,
 * so callers read getResponse after the call. JSON and string bodies are sent as UTF-8 entities
 * with an application/json content type.
 */
package com.nd.teamfile.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.nd.rj.common.login.AutoLoginHttpRequest;
import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.login.NdLoginplatform;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.http.HttpRequest;
import com.nd.teamfile.Env;

import java.io.File;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeamHttpToolkit {
    private String mUrl;
    /**
     * Read from the login configuration only when a last user exists; stays null otherwise.
     */
    private String mSid;
    private AutoLoginHttpRequest httpToolkit;
    private int mRetCode;
    private String mResponse;

    public TeamHttpToolkit(Context context, String url) {
        // 获取当前用户信息
        UserInfo userInfo = NdLoginplatform.getInstance(1).getLastUserInfo(context);

        httpToolkit = (AutoLoginHttpRequest) AutoLoginHttpRequest.getInstance(
                context, 1);
        mUrl = url;
        if (userInfo != null) {
            mSid = NdLoginConst.getUserInfo(Env.LOGIN_TYPE,
                    context).getSessionId();
            setSid();
        }

    }

    public int getRetCode() {
        return mRetCode;
    }

    public String getResponse() {
        return mResponse;
    }
    
    /**
     * Collects the body into a StringBuilder and replaces the stored code and response from any
     * earlier call on this object.
     */
    public int doGet() {
        StringBuilder sb = new StringBuilder();
        mRetCode = httpToolkit.doGet(mUrl, sb);
        mResponse = sb.toString();
        return mRetCode;
    }
    
    public int doGet(String contentEncodeing) {
        return 0;
    }

    public int doPost(JSONObject jsonObj) {
        return doPost(jsonObj.toString());
    }

    public int doPost(JSONArray jsonArray) {
        return doPost(jsonArray.toString());
    }

    public int doPost(HttpEntity reqEntity) {
        StringBuilder sb = new StringBuilder();
        mRetCode = httpToolkit.doPost(mUrl, reqEntity, sb);
        mResponse = sb.toString();
        return mRetCode;
    }

    /**
     * 向指定URL POST数据
     * 
     * @param reqContent 请求内容
     * @return 执行code
     */
    public int doPost(String reqContent) {
        // A null string skips entity creation and posts a null entity. An
        // UnsupportedCharsetException returns 0 without sending anything.
        HttpEntity reqEntity = null;
        if (reqContent != null) {
            try {
                reqEntity = new StringEntity(reqContent, "UTF-8");
                ((StringEntity) reqEntity).setContentType(new BasicHeader(
                        HTTP.CONTENT_TYPE, "application/json"));
                ((StringEntity) reqEntity).setContentEncoding(new BasicHeader(
                        HTTP.CONTENT_ENCODING, "UTF-8"));
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return doPost(reqEntity);
    }

    public int downloadFile(File dest) {
        // Returns the download status code and leaves the stored code and response unchanged.
        return httpToolkit.doDownFile(mUrl, dest);
    }

    public void downloadFile(File dest, HttpRequest.DownloadListener listener) {
        // Passes mSid directly, so it is null when no user was found in the constructor.
        httpToolkit.downloadFile(mUrl, mSid, dest, listener);
    }

    /**
     * 将sid设置到请求对象
     */
    private void setSid() {
        // A null or empty session id is not set, so the request object keeps whatever session it
        // already had.
        if (!TextUtils.isEmpty(mSid)) {
            this.httpToolkit.setSid(mSid);
        }
    }

}
