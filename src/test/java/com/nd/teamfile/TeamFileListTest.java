/*
 * Starts a loopback HttpServer that routes by URI: a two-file list and a capacity record for group
 * 5, a 403 for removes, a name for each user id, and 404 otherwise. setUp resets the login,
 * FileDb, TeamFile, TeamFileManager and AutoLoginHttpRequest singletons, points OapCom at the
 * server and logs in as uid 7001. The test loads group 5, reads its rows back, gives the first row
 * an empty cached file, and checks that a delete the server refuses returns false, keeps the
 * cached file and leaves both database rows.
 */
package com.nd.teamfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nd.android.u.cloud.ContactsSyncTest;
import com.nd.rj.common.login.AutoLoginHttpRequest;
import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.communication.OapCom;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.teamfile.db.FileDb;
import com.nd.teamfile.manager.TeamFileManager;
import com.nd.teamfile.sdk.TeamFile;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.util.AndroidFileContext;
import com.nd.teamfile.util.FileUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A group's shared files from a loopback file server of this test, stored in FileDb: a delete the server refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeamFileListTest {
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		ContactsSyncTest.clearStatics(new Object[][] { { LoginPro.class, "mInstance" }, { OperUserInfo.class, "mInstance" },
				{ NdLoginConst.class, "mUserInfo" }, { FileDb.class, "sInstance" }, { TeamFile.class, "_instance" },
				{ TeamFileManager.class, "_instance" }, { AutoLoginHttpRequest.class, "_instance" } });
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String uri = ex.getRequestURI().toString();
			String body;
			// Prefix matches accept any extra query parameters after gid and category.
			if (uri.startsWith("/gshare/list?gid=5&category=0")) {
				body = "{\"list\":[{\"fid\":\"f1\",\"name\":\"计划.doc\",\"gid\":5,\"size\":2048,\"uid\":7002,\"create_time\":1000,\"state\":1},"
						+ "{\"fid\":\"f2\",\"name\":\"notes.txt\",\"gid\":5,\"size\":10,\"uid\":7001,\"create_time\":2000,\"state\":1}]}";
			} else if (uri.startsWith("/gshare/info?gid=5&category=0")) {
				body = "{\"capacity\":1048576,\"used\":262144}";
			} else if (uri.equals("/gshare/remove")) {
				body = "{\"code\":403,\"msg\":\"只有上传者可以删除\"}";
			} else if (uri.startsWith("/user/info?uid=")) {
				// Each uid is echoed back; uid 7002 gets one name and every other uid gets the
				// other.
				String uid = uri.substring("/user/info?uid=".length());
				body = "{\"uid\":" + uid + ",\"username\":\"" + ("7002".equals(uid) ? "李四" : "张三") + "\"}";
			} else {
				body = "{\"code\":404,\"msg\":\"no such path\"}";
			}
			byte[] out = body.getBytes(StandardCharsets.UTF_8);
			// The status follows the body: error bodies start with a code key, giving 403 when
			// they contain 403 and 404 otherwise. So remove gets 403, unknown paths get 404, and
			// list, info and user bodies get 200.
			ex.sendResponseHeaders(body.startsWith("{\"code\"") ? (body.contains("403") ? 403 : 404) : 200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		// The base url ends with a slash, so the client's paths are appended after it.
		OapCom.getInstance(app).setOapUrl("http://localhost:" + server.getAddress().getPort() + "/");
		UserInfo me = new UserInfo();
		me.setUserName("zhangsan");
		// The logged-in uid is 7001, which uploaded f2 but not f1.
		me.setOapUid(7001);
		me.setSessionId("sid-1");
		LoginPro.getInstance(app).setUserInfo(me);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void deleteRefusedByTheServerKeepsTheLocalRowAndCachedCopy() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TeamFileManager manager = TeamFileManager.getInstance(app);
		// This call, with true, runs for its effect of loading group 5 into FileDb; its result is
		// not used.
		manager.getFileInfoList(5, true, 0);
		// the screen's rows come from the database, which gives them their row keys
		FileInfo file = manager.getFileInfoList(5, false, 0).get(0);
		// An empty file named after the row is created in the cache directory, so the test can
		// check that a refused delete leaves it.
		File cached = new File(new FileUtil().prepareCacheDirectory(new AndroidFileContext(app)), file.getName());
		new FileOutputStream(cached).close();
		file.setLocalCachePath(cached.getPath());

		assertFalse(manager.deleteFile(file));
		assertTrue(cached.exists());
		// Both listed rows are still stored after the refusal.
		assertEquals(2, FileDb.getInstance(app).getFileInfoList(5).size());
	}
}
