/*
 * Implements IHttpRequest with HttpURLConnection. doPost opens a POST to the given URL with
 * 30-second connect and read timeouts, passes the body bytes and a buffer to the shared send
 * helper, and writes the UTF-8 decoded reply into the caller's builder. A single instance is
 * shared, and finally always disconnects the connection.
 */
package com.nd.crashcollection.lib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest implements IHttpRequest {
    private static final int TIMEOUT = 30000;
    private static HttpRequest instance;

    private HttpRequest() {
    }

    public static synchronized IHttpRequest getInstance(Context context) {
        if (instance == null) {
            instance = new HttpRequest();
        }
        return instance;
    }

    @Override
    public int doPost(String url, String body, StringBuilder receive) {
        // Cleared first, so a failed call leaves receive empty instead of holding an earlier
        // reply.
        receive.setLength(0);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // ISO-8859-1 turns each char 0..255 into exactly one byte, so a string that carries
            // raw bytes is sent unchanged.
            int code = com.nd.rj.common.util.http.HttpRequest.send(conn, body.getBytes("ISO-8859-1"),
                    "application/octet-stream", buf);
            receive.append(buf.toString("UTF-8"));
            return code;
        } catch (Exception e) {
            e.printStackTrace();
            // -1 is not an HTTP status, so callers can tell a network or I/O failure apart from a
            // server reply.
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
