/*
 * Wraps each HTTP call of the inherited client so that a 401 reply leads to one session refresh
 * and one retry. Each method sends through the inherited httpclient. On an HttpException with
 * status 401, it asks the HttpExceptionHandlerProxy singleton for a new sid, stores that sid on
 * httpclient, and repeats the identical request once. If the status is anything else, or the
 * handler returns null or an empty string, the original exception is rethrown. An exception from
 * the retry propagates with no further attempt. The sid on httpclient is shared by every call on
 * the instance: the constructor seeds it, and each successful refresh replaces it for all later
 * requests.
 */
package com.nd.android.u.chat.com;

import com.nd.android.u.http.HttpCom;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpExceptionHandlerProxy;
import com.nd.android.u.http.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**网络通讯.该类会重置sid*/
public class HttpComExt extends HttpCom {

    private static final String TAG = "HttpComExt";

    /**
     * Status code 401; no other status triggers a session refresh.
     */
    private final int AUTHSTATUSCODE = 401;

    public HttpComExt(String sid){
        super();

        // The sid is set before any request so that the first call already carries a session.
        httpclient.setSid(sid);
    }

    @Override
    public Response post(String href, JSONObject json) throws HttpException {

        try {

            // Arguments are URL, JSON body, method, file, form parameters and cookie store; null
            // marks a part the request does not use.
            return httpclient.httpRequest(href, json, "POST", null, null, null);

        } catch (HttpException e) {

            if (e.getStatusCode() == AUTHSTATUSCODE) {
                String sid = HttpExceptionHandlerProxy.getInstance().authExceptionHandler();

                // A null or empty sid means no new session was obtained, so control falls through
                // to rethrow the first failure.
                if (sid != null && !"".equals(sid)) {

                    // The new sid is stored before the retry, so both the retry and every later
                    // call on this instance use it.
                    httpclient.setSid(sid);
                    // The retry sits outside any try block, so a second 401 or any other failure
                    // here reaches the caller directly.
                    return httpclient.httpRequest(href, json, "POST", null, null, null);
                }
            }

            // Rethrows the original exception unchanged, keeping its status code for the caller.
            throw e;
        }
    }

    @Override
    public Response get(String href) throws HttpException {

        try {

            return httpclient.httpRequest(href, null, "GET", null, null, null);

        } catch (HttpException e) {

            if (e.getStatusCode() == AUTHSTATUSCODE) {
                String sid = HttpExceptionHandlerProxy.getInstance().authExceptionHandler();

                if (sid != null && !"".equals(sid)) {

                    httpclient.setSid(sid);
                    return httpclient.httpRequest(href, null, "GET", null, null, null);
                }
            }

            throw e;
        }
    }

    public Response get(String href, CookieStore cookiestore) throws HttpException {
        try {

            // The same cookie store is passed on both the first attempt and the retry.
            return httpclient.httpRequest(href, null, "GET", null, null, cookiestore);

        } catch (HttpException e) {

            if (e.getStatusCode() == AUTHSTATUSCODE) {
                String sid = HttpExceptionHandlerProxy.getInstance().authExceptionHandler();

                if (sid != null && !"".equals(sid)) {

                    httpclient.setSid(sid);
                    return httpclient.httpRequest(href, null, "GET", null, null, cookiestore);
                }
            }

            throw e;
        }
    }

    @Override
    public Response put(String href, JSONObject json) throws HttpException {

        try {

            return httpclient.httpRequest(href, json, "PUT", null, null, null);

        } catch (HttpException e) {

            if (e.getStatusCode() == AUTHSTATUSCODE) {
                String sid = HttpExceptionHandlerProxy.getInstance().authExceptionHandler();

                if (sid != null && !"".equals(sid)) {

                    httpclient.setSid(sid);
                    return httpclient.httpRequest(href, json, "PUT", null, null, null);
                }
            }

            throw e;
        }
    }

    @Override
    public Response delete(String href) throws HttpException {

        try {

            return httpclient.httpRequest(href, null, "DELETE", null, null, null);

        } catch (HttpException e) {

            if (e.getStatusCode() == AUTHSTATUSCODE) {
                String sid = HttpExceptionHandlerProxy.getInstance().authExceptionHandler();

                if (sid != null && !"".equals(sid)) {

                    httpclient.setSid(sid);
                    return httpclient.httpRequest(href, null, "DELETE", null, null, null);
                }
            }

            throw e;
        }
    }

    /**
     * Posts a file with optional form parameters instead of a JSON body; either may be null and is
     * passed through as given.
     */
    public Response post(String href, File param, ArrayList<BasicNameValuePair> postParams) throws HttpException {

        try {

            return httpclient.httpRequest(href, null, "POST", param, postParams, null);

        } catch (HttpException e) {

            if (e.getStatusCode() == AUTHSTATUSCODE) {
                String sid = HttpExceptionHandlerProxy.getInstance().authExceptionHandler();

                if (sid != null && !"".equals(sid)) {

                    httpclient.setSid(sid);
                    return httpclient.httpRequest(href, null, "POST", param, postParams, null);
                }
            }

            throw e;
        }
    }

    public Response post(String href, File param, ArrayList<BasicNameValuePair> postParams, CookieStore cookiestore) throws HttpException {

        try {

            return httpclient.httpRequest(href, null, "POST", param, postParams, cookiestore);

        } catch (HttpException e) {

            if (e.getStatusCode() == AUTHSTATUSCODE) {

                String sid = HttpExceptionHandlerProxy.getInstance().authExceptionHandler();

                if (sid != null && !"".equals(sid)) {

                    httpclient.setSid(sid);
                    return httpclient.httpRequest(href, null, "POST", param, postParams, cookiestore);
                }
            }

            throw e;
        }
    }

    public Response postByMap(String url, Map<String, String> params) throws HttpException {

        try {

            // Uses the client's three-argument overload, which takes parameters as a string map;
            // it follows the same refresh-and-retry rule.
            return httpclient.httpRequest(url, "POST", params);

        } catch (HttpException e) {

            if (e.getStatusCode() == AUTHSTATUSCODE) {
                String sid = HttpExceptionHandlerProxy.getInstance().authExceptionHandler();

                if (sid != null && !"".equals(sid)) {

                    httpclient.setSid(sid);
                    return httpclient.httpRequest(url, "POST", params);
                }
            }

            throw e;
        }
    }
}
