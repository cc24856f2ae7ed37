/*
 * Registers a handler for the crash host on HttpFront that inflates each request body, parses it
 * as a JSON array, records the array and answers with every item's crash_time. It returns 200 only
 * for /CrashCollection/collect. The test initialises CrashHandler, which starts
 * UploadCrashInfoService. It then raises an exception through the default handler, checks that the
 * exception is passed to the handler installed earlier and stored, runs the upload synchronously,
 * and checks the uploaded fields and the emptied store. setUp and tearDown save and restore the
 * host's entry in HttpFront's HOSTS map and the default uncaught handler, because both are
 * process-wide.
 */
package com.nd.crashcollection.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.nd.android.u.cloud.ContactsSyncTest;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.HttpFront;

/** An uncaught exception goes into the crash store; the upload service sends it deflated and marks it sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashUploadTest {
	private static final String HOST = "api.crash-collect.example";
	/**
	 * Captured when the test instance is built, before any test changes the default handler.
	 */
	private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
	/**
	 * One JSON array per upload request, in arrival order.
	 */
	private final List<JSONArray> posted = new ArrayList<JSONArray>();

	private Map<String, HttpHandler> hosts;
	private HttpHandler standin;

	@SuppressWarnings("unchecked")
	@Before
	public void setUp() throws Exception {
		// HOSTS is private and static, so it is read by reflection to keep the handler held for
		// HOST before this test, so that tearDown can put it back.
		Field f = HttpFront.class.getDeclaredField("HOSTS");
		f.setAccessible(true);
		hosts = (Map<String, HttpHandler>) f.get(null);
		standin = hosts.get(HOST);
	}

	/** gives the host back to the stand-in that had it before this test's own collector */
	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(before);
		// When no handler was registered before, the entry is removed so this test's handler does
		// not outlive it.
		if (standin != null) {
			hosts.put(HOST, standin);
		} else {
			hosts.remove(HOST);
		}
	}

	@Test
	public void caughtCrashIsStoredUploadedAndMarked() throws Exception {
		// Resets the CrashHandler singleton so that init runs against this test's application.
		ContactsSyncTest.clearStatics(new Object[][] {{CrashHandler.class, "instance"}});
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		// Set before init, so CrashHandler finds this handler already installed; the assertSame
		// below shows the crash is passed on to it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		HttpFront.register(ex -> {
			byte[] raw = ex.getRequestBody().readAllBytes();
			// The body arrives zlib-deflated, so InflaterInputStream restores the JSON text before
			// parsing.
			String json = new String(new InflaterInputStream(new ByteArrayInputStream(raw)).readAllBytes(), "UTF-8");
			byte[] out;
			try {
				JSONArray items = new JSONArray(json);
				posted.add(items);
				JSONArray times = new JSONArray();
				for (int i = 0; i < items.length(); i++) {
					times.put(items.getJSONObject(i).getLong("crash_time"));
				}
				out = times.toString().getBytes("UTF-8");
			} catch (Exception e) {
				// HttpHandler.handle may only throw IOException, so JSON errors are wrapped.
				throw new IOException(e);
			}
			// Any other path gets 404, so a wrong upload path makes the final empty-store
			// assertion fail.
			ex.sendResponseHeaders("/CrashCollection/collect".equals(ex.getRequestURI().getPath()) ? 200 : 404, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		}, HOST);

		Application app = RuntimeEnvironment.getApplication();
		// The app code 88 must come back as app_code in the uploaded item.
		UploadCrashInfoService.setAppCode(88);
		CrashHandler.getInstance().init(app);
		// init starts the upload service; the test only checks the intent here and runs the
		// service itself later.
		Intent started = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
		assertEquals(UploadCrashInfoService.class.getName(), started.getComponent().getClassName());

		IllegalStateException boom = new IllegalStateException("列表为空");
		// Calling the installed default handler directly triggers the crash path without ending a
		// thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
		assertSame(boom, passedOn.get(0));
		assertEquals(1, new CrashInfoSQLiteHelper(app).getCrashInfo(5).size());

		UploadCrashInfoService service = Robolectric.buildService(UploadCrashInfoService.class).create().get();
		// Calling onHandleIntent on the test thread makes the upload finish before the assertions
		// run.
		service.onHandleIntent(new Intent(app, UploadCrashInfoService.class));

		JSONObject item = posted.get(0).getJSONObject(0);
		assertEquals(88, item.getInt("app_code"));
		assertEquals(IllegalStateException.class.getName(), item.getString("crash_type"));
		assertTrue(item.getString("crash_info").contains("列表为空"));
		// 32 characters is the length of an MD5 digest written in hex, 128 bits at 4 bits per
		// character.
		assertEquals(32, item.getString("crash_stack_md5").length());
		// After a successful upload, the stored crash is no longer returned by getCrashInfo.
		assertTrue(new CrashInfoSQLiteHelper(app).getCrashInfo(5).isEmpty());
	}
}
