package com.nd.android.u.http;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * HTTP请求。setSid设置的sid随每个请求发送（请求头sid和cookie sid）；
 * 2xx返回Response，401/403抛HttpAuthException，5xx抛HttpServerException，其它抛HttpException
 */
public class HttpClient {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int SOCKET_TIMEOUT = 30000;

	private static final CloseableHttpClient client = createClient();

	private String mSid;

	/** 服务均为http；不创建https的SSL工厂 */
	private static CloseableHttpClient createClient() {
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		manager.setDefaultMaxPerRoute(20);
		manager.setMaxTotal(50);
		return HttpClients.custom().setConnectionManager(manager)
				.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT)
						.setSocketTimeout(SOCKET_TIMEOUT).build()).build();
	}

	public void setSid(String sid) {
		mSid = sid;
	}

	/**
	 * @param json 请求体（POST/PUT）
	 * @param method GET、POST、PUT、DELETE
	 * @param file 上传的文件，与params一起以multipart发送
	 * @param params 表单参数
	 * @param cookieStore 为null时不保留cookie
	 */
	public Response httpRequest(String url, JSONObject json, String method, File file,
			ArrayList<BasicNameValuePair> params, CookieStore cookieStore) throws HttpException {
		HttpRequestBase request;
		if ("POST".equals(method)) {
			request = new HttpPost(url);
		} else if ("PUT".equals(method)) {
			request = new HttpPut(url);
		} else if ("DELETE".equals(method)) {
			request = new HttpDelete(url);
		} else {
			request = new HttpGet(url);
		}
		if (request instanceof HttpEntityEnclosingRequestBase) {
			HttpEntityEnclosingRequestBase req = (HttpEntityEnclosingRequestBase) request;
			if (file != null) {
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				builder.addBinaryBody("file", file, ContentType.APPLICATION_OCTET_STREAM, file.getName());
				if (params != null) {
					for (BasicNameValuePair pair : params) {
						builder.addTextBody(pair.getName(), pair.getValue(), ContentType.create("text/plain", "UTF-8"));
					}
				}
				req.setEntity(builder.build());
			} else if (params != null) {
				req.setEntity(new UrlEncodedFormEntity(params, org.apache.http.Consts.UTF_8));
			} else if (json != null) {
				req.setEntity(new StringEntity(json.toString(), ContentType.APPLICATION_JSON));
			}
		}
		return execute(request, cookieStore);
	}

	/**
	 * 提交表单
	 */
	public Response httpRequest(String url, String method, Map<String, String> maps) throws HttpException {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if (maps != null) {
			for (Map.Entry<String, String> entry : maps.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return httpRequest(url, null, method, null, params, null);
	}

	/**
	 * POST原始字节
	 */
	public Response httpRequest(String url, byte[] data) throws HttpException {
		HttpPost request = new HttpPost(url);
		request.setEntity(new ByteArrayEntity(data, ContentType.APPLICATION_OCTET_STREAM));
		return execute(request, null);
	}

	private Response execute(HttpRequestBase request, CookieStore cookieStore) throws HttpException {
		if (mSid != null) {
			request.addHeader("sid", mSid);
			request.addHeader("Cookie", "sid=" + mSid);
		}
		HttpClientContext context = HttpClientContext.create();
		context.setCookieStore(cookieStore != null ? cookieStore : new BasicCookieStore());
		Response response;
		try {
			HttpResponse res = client.execute(request, context);
			try {
				response = new Response(res);
			} finally {
				request.releaseConnection();
			}
		} catch (IOException e) {
			HttpException ex = new HttpException(e.toString(), -1);
			ex.initCause(e);
			throw ex;
		}
		int code = response.getStatusCode();
		if (code >= 200 && code < 300) {
			return response;
		}
		String msg = response.asString();
		if (code == 401 || code == 403) {
			throw new HttpAuthException(msg, code);
		}
		if (code >= 500) {
			throw new HttpServerException(msg, code);
		}
		throw new HttpException(msg, code);
	}
}
