/*
 * Posts a raw byte body over HTTP or HTTPS and reports an int result: 0 for status 200, the raw
 * status for any other reply, or a string resource id when a network exception is caught. The
 * overload without an address takes it from GlobalSetting's network environment on every call.
 * Each post builds a fresh client with 60-second connect and read timeouts, HTTP/1.1, UTF-8 and a
 * scheme registry for ports 80 and 443. The reply body is not copied into the response buffer; its
 * content stream is appended to the caller's list, and the buffer receives only an exception
 * message. A separate helper builds a proxy when the active mobile APN is a WAP one.
 */
package com.nd.rj.common.util.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.nd.rj.common.R;
import com.nd.rj.common.login.GlobalSetting;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpTool4Byte {
	//http套接字超时
    private static final int TIMEOUT_MILLISEC = 60000; // = 60秒
    /**
     * Returned in place of HTTP 200.
     */
    public static final int CONNECT_SUCCESS = 0;
    private static final String URL_OUT = "https://reg.example/Packet/Default.ashx";
    private static final String URL_IN = "http://testreg.example/Simple/Interface/Packet/Default.ashx";
	private Context mContext;
	private static final String COOKIE = "Cookie";
	
	public HttpTool4Byte(Context context){
		this.mContext = context;
	}
	
	/**
	 * An environment value of 2 selects the test address; 0 and every other value give the outer
	 * address, so both remaining branches return the same thing.
	 */
	private String getUrl(){
		int env = GlobalSetting.getInstance(mContext).getNetworkEnv();
		if(env == 2){
			return URL_IN;
		} else if(env == 0){
			return URL_OUT;
		}
		return URL_OUT;
	}

	/**
	 * The address is looked up again on each call, so a changed environment setting takes effect
	 * on the next post.
	 */
	public int DoPost(byte[] parameters, StringBuffer response, ArrayList<InputStream> cookies) {
		return DoPost(getUrl(), parameters, response, cookies);
	}
	
	public int DoPost(String url, byte[] parameters, StringBuffer response, ArrayList<InputStream> cookies) {

		// Stays as the unknown-error id when the generic catch runs, because that catch records
		// only the message.
		int nRet = R.string.nd_unknow_error;

		//清除源buffer数据
		response.delete(0, response.length());
		try {		
			// Create a new HttpClient and Post Header
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
			HttpClientParams.setRedirecting(httpParameters, true);
			HttpClient httpClient = getNewHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(url);
			ByteArrayEntity entity = new ByteArrayEntity(parameters);
	        // The bytes are sent exactly as given; the UTF-8 encoding header labels them but does
	        // not convert them.
	        entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded"));
	        entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_ENCODING, HTTP.UTF_8));
	        httppost.setEntity(entity);
			
            // Redirects are followed here because setRedirecting was enabled on the parameters.
            HttpResponse resp = httpClient.execute(httppost);
            nRet = resp.getStatusLine().getStatusCode();
            if(nRet ==200){
    			nRet = CONNECT_SUCCESS;
    		}
            // The stream is added for any status, not only 200, and the caller, who owns the list,
            // reads it and closes it.
            InputStream input = resp.getEntity().getContent();
            cookies.add(input);
		} catch (SocketTimeoutException e) {
			// Each known network failure maps to its own resource id, and its message is left in
			// response for display.
			nRet = R.string.nd_socket_timeout_error;
			response.append(e.getMessage());
		} catch (SocketException e) {
			nRet = R.string.nd_socket_error;
			response.append(e.getMessage());
		} catch (ConnectTimeoutException e) {
			nRet = R.string.nd_connect_timeout_error;
			response.append(e.getMessage());
		} catch (UnknownHostException e) {
			nRet = R.string.nd_unknown_host_error;
			response.append(e.getMessage());
		} catch (Exception e) {
			response.append(e.getMessage());
		}
		return nRet;
	}
	
	/**
	 * Returns an HTTP proxy at the system default host and port only when needToProxy agrees;
	 * otherwise null.
	 */
	private Proxy getProxy(Context context) {
		Proxy proxy = null;
		if (needToProxy(context)) {
			Log.d("debug", android.net.Proxy.getDefaultHost());
			Log.d("debug", Integer.toString(android.net.Proxy.getDefaultPort()));
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					android.net.Proxy.getDefaultHost(),
					android.net.Proxy.getDefaultPort()));
		}
		return proxy;
	}

	/**
	 * True only when the active network's type name is MOBILE, its extra info contains "wap" in
	 * any letter case, and a non-empty default proxy host is set; for example, extra info "cmwap"
	 * with a host set gives true, while "cmnet" gives false.
	 */
	private static boolean needToProxy(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service means no proxy.
		if (null == manager) {
			return false;
		}
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// if network type is mobile,check if need to proxy
		if (null != networkInfo
				&& networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
			String apnStr = networkInfo.getExtraInfo();
			if (null != apnStr && apnStr.toLowerCase().contains("wap")) {
				String proxyHost = android.net.Proxy.getDefaultHost();
				if (null != proxyHost && !proxyHost.equals("")) {
					return true;
				}
			}
		}
		return false;
	}

	private HttpClient getNewHttpClient(HttpParams httpParameters) {
		DefaultHttpClient client;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			// These protocol settings are written into the same parameters the caller passed, so
			// they travel with the timeouts into the client.
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters,
					HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// A thread-safe manager lets one client serve requests from several threads.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					httpParameters, registry);

			client = new DefaultHttpClient(ccm, httpParameters);
		} catch (Exception e) {
			// If setup fails, the fallback client is built without the parameters, so the custom
			// timeouts and redirect setting are not applied to it.
			client = new DefaultHttpClient();
		}
		return client;
	}
}
