/*
 * Process-wide HttpURLConnection client behind IHttpRequest. Every request method funnels into
 * execute, which opens a connection with 30-second timeouts and an optional sid cookie, writes the
 * body, and copies the reply into receive as UTF-8 text. Exceptions become string resource ids
 * through errorCode instead of propagating. Downloads use the same open step but stream into a
 * file, and downloadFile reports progress and completion on the main thread through mMainHandler.
 */
package com.nd.rj.common.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.rj.common.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * http请求的实现
 */
public class HttpRequest implements IHttpRequest
{
	private static final int TIMEOUT_MILLISEC = 30000;
	private static final String JSON = "application/json; charset=UTF-8";
	private static IHttpRequest mInstance = null;
	/** 会话id，非空时以cookie sid带上 */
	protected String mSessionId;
	/** 下载的进度和结果在主线程通知 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public interface DownloadListener
	{
		void updateStatus(int percent);

		/** 下载结束：成功时为文件路径，失败为null */
		void finish(String path);
	}

	protected HttpRequest(Context ctx)
	{
	}

	public static synchronized IHttpRequest getInstance(Context ctx)
	{
		if (mInstance == null)
		{
			// The first caller's context is used; later contexts are ignored because the single
			// instance is returned.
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
		return execute("GET", url, null, null, receive);
	}

	@Override
	public int doPost(String url, JSONObject content, StringBuilder receive)
	{
		return doPost(url, content == null ? "" : content.toString(), receive);
	}

	@Override
	public int doPost(String url, String content, StringBuilder receive)
	{
		// String and JSON bodies are sent as UTF-8 JSON, byte arrays as octet-stream, and an
		// HttpEntity with its own headers.
		return execute("POST", url, utf8(content), JSON, receive);
	}

	@Override
	public int doPost(String url, byte[] content, StringBuilder receive)
	{
		return execute("POST", url, content, "application/octet-stream", receive);
	}

	@Override
	public int doPost(String url, HttpEntity entity, StringBuilder receive)
	{
		return execute("POST", url, entity, null, receive);
	}

	@Override
	public int doPut(String url, String content, StringBuilder receive)
	{
		return execute("PUT", url, utf8(content), JSON, receive);
	}

	@Override
	public int doPut(String url, JSONObject content, StringBuilder receive)
	{
		// content must not be null here, unlike in the JSONObject form of doPost.
		return doPut(url, content.toString(), receive);
	}

	@Override
	public int doDelete(String url, StringBuilder receive)
	{
		return execute("DELETE", url, null, null, receive);
	}

	@Override
	public int doDownFile(String url, File saveFile)
	{
		// Blocking download on the caller's thread, using the stored session id and no progress
		// listener.
		return download(url, mSessionId, saveFile, null);
	}

	/** 在后台线程下载，进度和结果通过listener通知 */
	public void downloadFile(final String url, final String sid, final File saveFile, final DownloadListener listener)
	{
		// listener must be non-null, because finish is called on it unconditionally; the
		// updateStatus posts come before the finish post, so the main thread sees them in order.
		new Thread()
		{
			@Override
			public void run()
			{
				final int code = download(url, sid, saveFile, listener);
				mMainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Only 200 and 201 count as success; any other status, or an error
						// resource id, yields null.
						listener.finish(code == 200 || code == 201 ? saveFile.getPath() : null);
					}
				});
			}
		}.start();
	}

	private int download(String url, String sid, File saveFile, final DownloadListener listener)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = open("GET", url, sid);
			int code = conn.getResponseCode();
			if (code != 200 && code != 201)
			{
				return code;
			}
			// getContentLength returns -1 when the length is unknown, and in that case no progress
			// is reported.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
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
						// Multiplying before dividing keeps precision: 4096 bytes done out of
						// 16384 gives 409600 / 16384 = 25.
						final int percent = (int) (done * 100 / total);
						mMainHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								listener.updateStatus(percent);
							}
						});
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
			// A failed transfer removes the partial file, so no broken package is left behind.
			saveFile.delete();
			return errorCode(e);
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}

	/** body为byte[]或HttpEntity，可为null */
	private int execute(String method, String url, Object body, String contentType, StringBuilder receive)
	{
		// receive is cleared first, so it ends up holding only this call's reply or error message.
		receive.setLength(0);
		HttpURLConnection conn = null;
		try
		{
			conn = open(method, url, mSessionId);
			if (body != null)
			{
				conn.setDoOutput(true);
				if (body instanceof HttpEntity)
				{
					HttpEntity entity = (HttpEntity) body;
					Header type = entity.getContentType();
					Header encoding = entity.getContentEncoding();
					if (type != null)
						conn.setRequestProperty("Content-Type", type.getValue());
					if (encoding != null)
						conn.setRequestProperty("Content-Encoding", encoding.getValue());
					OutputStream out = conn.getOutputStream();
					entity.writeTo(out);
					out.close();
					// An entity body is written here and body is then set to null, so send only
					// reads the reply; a byte[] body falls through to send.
					body = null;
				}
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			int code = send(conn, (byte[]) body, contentType, buf);
			receive.append(buf.toString("UTF-8"));
			return code;
		}
		catch (Exception e)
		{
			// On an exception the message text is appended, and the mapped resource id is returned
			// in place of a status.
			receive.append(e.getMessage());
			return errorCode(e);
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}

	/** 发出body(null时不发)，应答内容(状态码400起为错误内容)写入data；返回http状态码 */
	public static int send(HttpURLConnection conn, byte[] body, String contentType, OutputStream data) throws IOException
	{
		if (body != null)
		{
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		int code = conn.getResponseCode();
		// Statuses from 400 up are read from the error stream, which may be null, so their body
		// text still reaches the caller.
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		if (in != null)
		{
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
			{
				data.write(b, 0, n);
			}
			in.close();
		}
		return code;
	}

	private static HttpURLConnection open(String method, String url, String sid) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MILLISEC);
		conn.setReadTimeout(TIMEOUT_MILLISEC);
		conn.setRequestMethod(method);
		if (sid != null && sid.length() > 0)
		{
			// The session id travels as the cookie sid; a null or empty id sends no cookie.
			conn.setRequestProperty("Cookie", "sid=" + sid);
		}
		return conn;
	}

	private static byte[] utf8(String s)
	{
		try
		{
			return s.getBytes("UTF-8");
		}
		catch (Exception e)
		{
			return new byte[0];
		}
	}

	private static int errorCode(Exception e)
	{
		if (e instanceof SocketTimeoutException)
			return R.string.nd_socket_timeout_error;
		if (e instanceof SocketException)
			return R.string.nd_socket_error;
		if (e instanceof UnknownHostException)
			return R.string.nd_unknown_host_error;
		// Any other exception, including a malformed URL, maps to the generic error string.
		return R.string.nd_unknow_error;
	}
}
