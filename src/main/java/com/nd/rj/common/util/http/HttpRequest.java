package com.nd.rj.common.util.http;

import android.content.Context;

import com.nd.rj.common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * http请求的实现
 */
public class HttpRequest implements IHttpRequest
{
	private static final int TIMEOUT_MILLISEC = 30000;
	private static IHttpRequest mInstance = null;
	protected Context mContext;
	/** 会话id，非空时以cookie sid带上 */
	protected String mSessionId;
	private CloseableHttpClient mClient;

	public interface DownloadListener
	{
		void updateStatus(int percent);

		/** 下载结束：成功时为文件路径，失败为null */
		void finish(String path);
	}

	protected HttpRequest(Context ctx)
	{
		mContext = ctx;
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLISEC)
				.setSocketTimeout(TIMEOUT_MILLISEC).build();
		mClient = HttpClients.custom().setDefaultRequestConfig(config).disableCookieManagement().build();
	}

	public static synchronized IHttpRequest getInstance(Context ctx)
	{
		if (mInstance == null)
		{
			mInstance = new HttpRequest(ctx);
		}
		return mInstance;
	}

	protected void setSessionId(String sid)
	{
		mSessionId = sid;
	}

	@Override
	public int doGet(String url, StringBuilder receive)
	{
		return execute(new HttpGet(url), null, receive);
	}

	@Override
	public int doPost(String url, JSONObject content, StringBuilder receive)
	{
		return doPost(url, content == null ? "" : content.toString(), receive);
	}

	@Override
	public int doPost(String url, String content, StringBuilder receive)
	{
		return execute(new HttpPost(url), new StringEntity(content, ContentType.APPLICATION_JSON), receive);
	}

	@Override
	public int doPost(String url, byte[] content, StringBuilder receive)
	{
		return execute(new HttpPost(url), new ByteArrayEntity(content, ContentType.APPLICATION_OCTET_STREAM), receive);
	}

	@Override
	public int doPost(String url, HttpEntity entity, StringBuilder receive)
	{
		return execute(new HttpPost(url), entity, receive);
	}

	@Override
	public int doPut(String url, String content, StringBuilder receive)
	{
		return execute(new HttpPut(url), new StringEntity(content, ContentType.APPLICATION_JSON), receive);
	}

	@Override
	public int doPut(String url, JSONObject content, StringBuilder receive)
	{
		return doPut(url, content.toString(), receive);
	}

	@Override
	public int doDelete(String url, StringBuilder receive)
	{
		return execute(new HttpDelete(url), null, receive);
	}

	@Override
	public int doDownFile(String url, File saveFile)
	{
		return download(url, mSessionId, saveFile, null);
	}

	/** 在后台线程下载，进度和结果通过listener通知 */
	public void downloadFile(final String url, final String sid, final File saveFile, final DownloadListener listener)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				int code = download(url, sid, saveFile, listener);
				listener.finish(code == 200 || code == 201 ? saveFile.getPath() : null);
			}
		}.start();
	}

	private int download(String url, String sid, File saveFile, DownloadListener listener)
	{
		HttpGet get = new HttpGet(url);
		if (sid != null && sid.length() > 0)
		{
			get.setHeader("Cookie", "sid=" + sid);
		}
		try
		{
			HttpResponse resp = mClient.execute(get);
			int code = resp.getStatusLine().getStatusCode();
			HttpEntity entity = resp.getEntity();
			if (code != 200 && code != 201)
			{
				EntityUtils.consume(entity);
				return code;
			}
			long total = entity.getContentLength();
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(saveFile);
			try
			{
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buf)) != -1)
				{
					out.write(buf, 0, n);
					done += n;
					if (listener != null && total > 0)
					{
						listener.updateStatus((int) (done * 100 / total));
					}
				}
			}
			finally
			{
				out.close();
				in.close();
			}
			return code;
		}
		catch (Exception e)
		{
			saveFile.delete();
			return errorCode(e);
		}
	}

	private int execute(HttpRequestBase request, HttpEntity entity, StringBuilder receive)
	{
		receive.setLength(0);
		if (entity != null)
		{
			((HttpEntityEnclosingRequestBase) request).setEntity(entity);
		}
		if (mSessionId != null && mSessionId.length() > 0)
		{
			request.setHeader("Cookie", "sid=" + mSessionId);
		}
		try
		{
			HttpResponse resp = mClient.execute(request);
			if (resp.getEntity() != null)
			{
				receive.append(EntityUtils.toString(resp.getEntity(), "UTF-8"));
			}
			return resp.getStatusLine().getStatusCode();
		}
		catch (Exception e)
		{
			receive.append(e.getMessage());
			return errorCode(e);
		}
	}

	private static int errorCode(Exception e)
	{
		if (e instanceof SocketTimeoutException)
			return R.string.nd_socket_timeout_error;
		if (e instanceof ConnectTimeoutException)
			return R.string.nd_connect_timeout_error;
		if (e instanceof SocketException)
			return R.string.nd_socket_error;
		if (e instanceof UnknownHostException)
			return R.string.nd_unknown_host_error;
		return R.string.nd_unknow_error;
	}
}
