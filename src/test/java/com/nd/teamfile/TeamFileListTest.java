package com.nd.teamfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.nd.teamfile.sdk.type.FileInfoList;
import com.nd.teamfile.service.FileService;
import com.nd.teamfile.ui.FileListActivity;
import com.nd.teamfile.util.AndroidFileContext;
import com.nd.teamfile.util.FileUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The file-list screen of a group, fed by a loopback file server of this test; the list is stored in FileDb and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeamFileListTest {
	private HttpServer server;
	private String cookie;

	@Before
	public void setUp() throws Exception {
		for (Object[] f : new Object[][] { { LoginPro.class, "mInstance" }, { OperUserInfo.class, "mInstance" },
				{ NdLoginConst.class, "mUserInfo" }, { FileDb.class, "sInstance" }, { TeamFile.class, "_instance" },
				{ TeamFileManager.class, "_instance" }, { AutoLoginHttpRequest.class, "_instance" } }) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				cookie = ex.getRequestHeaders().getFirst("Cookie");
				String uri = ex.getRequestURI().toString();
				String body;
				if (uri.startsWith("/gshare/list?gid=5&category=0")) {
					body = "{\"list\":[{\"fid\":\"f1\",\"name\":\"计划.doc\",\"gid\":5,\"size\":2048,\"uid\":7002,\"create_time\":1000,\"state\":1},"
							+ "{\"fid\":\"f2\",\"name\":\"notes.txt\",\"gid\":5,\"size\":10,\"uid\":7001,\"create_time\":2000,\"state\":1}]}";
				} else if (uri.startsWith("/gshare/info?gid=5&category=0")) {
					body = "{\"capacity\":1048576,\"used\":262144}";
				} else if (uri.equals("/gshare/remove")) {
					body = "{\"code\":403,\"msg\":\"只有上传者可以删除\"}";
				} else if (uri.startsWith("/user/info?uid=")) {
					String uid = uri.substring("/user/info?uid=".length());
					body = "{\"uid\":" + uid + ",\"username\":\"" + ("7002".equals(uid) ? "李四" : "张三") + "\"}";
				} else {
					body = "{\"code\":404,\"msg\":\"no such path\"}";
				}
				byte[] out = body.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(body.startsWith("{\"code\"") ? (body.contains("403") ? 403 : 404) : 200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		OapCom.getInstance(app).setOapUrl("http://localhost:" + server.getAddress().getPort() + "/");
		UserInfo me = new UserInfo();
		me.setUserName("zhangsan");
		me.setOapUid(7001);
		me.setSessionId("sid-1");
		LoginPro.getInstance(app).setUserInfo(me);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void screenShowsTheServerListWhichIsStoredAndReadBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FileService service = Robolectric.buildService(FileService.class).create().get();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileService.class),
				service.onBind(new Intent(app, FileService.class)));
		Intent intent = new Intent(app, FileListActivity.class).putExtra("gid", 5L).putExtra("title", "项目组");
		FileListActivity screen = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.file_list_view);
		for (int i = 0; i < 100 && list.getAdapter().getCount() < 3; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// row 0 is the pull-to-refresh header; the server's order is reversed
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("notes.txt", ((FileInfo) list.getAdapter().getItem(1)).getName());
		assertEquals("李四", ((FileInfo) list.getAdapter().getItem(2)).getCreateUsername());
		assertEquals("项目组", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(25, ((ProgressBar) screen.findViewById(R.id.capacity)).getProgress());
		assertEquals("sid=sid-1", cookie);

		FileInfoList stored = FileDb.getInstance(app).getFileInfoList(5);
		assertEquals(2, stored.size());
		assertEquals("f2", stored.get(0).getId());
		assertEquals("张三", stored.get(0).getCreateUsername());
		assertEquals("计划.doc", stored.get(1).getName());
		assertEquals(2048L, stored.get(1).getSize());
		assertEquals(7002L, stored.get(1).getCreaterUid());
		assertEquals("李四", FileDb.getInstance(app).getUser(7002).getName());
		// a later, non-forced read is served from the database
		server.stop(0);
		assertEquals(2, TeamFileManager.getInstance(app).getFileInfoList(5, false, 0).size());
	}

	@Test
	public void deleteRefusedByTheServerStillDropsTheLocalRowAndCachedCopy() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TeamFileManager manager = TeamFileManager.getInstance(app);
		manager.getFileInfoList(5, true, 0);
		// the screen's rows come from the database, which gives them their row keys
		FileInfo file = manager.getFileInfoList(5, false, 0).get(0);
		File cached = new File(new FileUtil().prepareCacheDirectory(new AndroidFileContext(app)), file.getName());
		new FileOutputStream(cached).close();
		file.setLocalCachePath(cached.getPath());

		assertTrue(manager.deleteFile(file));
		assertFalse(cached.exists());
		assertEquals(1, FileDb.getInstance(app).getFileInfoList(5).size());
	}
}
