package com.nd.android.u.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.u.chat.ui.PopMessageActivity;
import com.nd.android.u.cloud.activity.LoginActivity;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.BlogStandins;
import standin.ImsServer;
import standin.OrgStandins;

/**
 * The start command (README "Start"): the stand-in servers up, the program started as a person meets it
 * (SplashActivity, LoginActivity, MainFrameActivty) and the texts each screen shows printed.
 * -Daccount, -Dpassword: a seeded account (standin/seed.json); -Dscreen: the activity to go to after login.
 * Not a test (no *Test name): surefire runs it only when asked with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = StartProgram.Microphone.class)
public class StartProgram {
	private PrintStream out;
	private int shots;
	/** the screen a person sees now (the last one shown), and the screens under it */
	private Activity current;
	private final java.util.ArrayDeque<Activity> under = new java.util.ArrayDeque<Activity>();
	/** the intent each screen was started with, and what drives its life (paused when covered, resumed when shown again) */
	private final java.util.Map<Activity, Intent> opened = new java.util.HashMap<Activity, Intent>();
	private final java.util.Map<Activity, ActivityController<? extends Activity>> lives = new java.util.HashMap<Activity, ActivityController<? extends Activity>>();

	@Test
	public void start() throws Exception {
		out = System.out;
		PrintStream err = System.err;
		// target/start/: the program's own logging (log.txt) and a picture of each screen shown
		File dir = new File("target/start");
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		PrintStream log = new PrintStream(new FileOutputStream(new File(dir, "log.txt")), true, "UTF-8");
		System.setOut(log);
		System.setErr(log);
		org.robolectric.shadows.ShadowLog.stream = log;
		try {
			run(System.getProperty("account", "zhangwei"), System.getProperty("password", "123456"), System.getProperty("screen", ""));
			String taps = System.getProperty("tap", "");
			for (String step : taps.isEmpty() ? new String[0] : taps.split(";")) {
				tap(step.trim());
			}
		} finally {
			System.setOut(out);
			System.setErr(err);
			log.close();
		}
	}

	private void run(String account, String password, String screen) throws Exception {
		// a phone with its SD card in
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// on its mobile network, connected and named as a phone's is (Robolectric's has no type name)
		ReflectionHelpers.setField(((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo(), "mTypeName", "MOBILE");
		// and its speaker: a voice message plays two seconds
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
		// with a document of its owner on it (to send or share)
		File card = android.os.Environment.getExternalStorageDirectory();
		try (FileOutputStream doc = new FileOutputStream(new File(card, "会议纪要.txt"))) {
			doc.write("周五下午开会：期中考试安排。\n".getBytes("UTF-8"));
		}
		// a picture (what its gallery picks and its camera takes), and the camera's folder (the card's names are case-blind: DCIM/Camera is it too)
		new File(card, "DCIM/camera").mkdirs();
		java.nio.file.Files.createSymbolicLink(new File(card, "DCIM/Camera").toPath(), java.nio.file.Paths.get("camera"));
		Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(0xff87ceeb);
		android.graphics.Paint sun = new android.graphics.Paint();
		sun.setColor(0xffffd700);
		canvas.drawCircle(160, 120, 60, sun);
		try (FileOutputStream jpg = new FileOutputStream(new File(card, "照片.jpg"))) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		}
		Gallery.pictures.add(new File(card, "照片.jpg"));
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		OrgStandins.start();
		ImsServer.start();
		BlogStandins.start();
		// the main shell embeds its pages, whichever login opens it
		allowEmbeddedActivities();

		final LoginActivity login = (LoginActivity) launch();

		out.println("> " + account + " / " + password + ", 登录");
		((EditText) login.findViewById(com.nd.weibo.R.id.etAccount)).setText(account);
		((EditText) login.findViewById(com.nd.weibo.R.id.etPassword)).setText(password);
		login.findViewById(com.nd.weibo.R.id.login).performClick();
		await(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
		if (ShadowToast.getTextOfLatestToast() != null) {
			out.println("(toast) " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		Intent next = shadowOf(login).getNextStartedActivity();
		if (next == null) {
			show(login);
			return;
		}
		if (!next.getComponent().getClassName().equals(MainFrameActivty.class.getName())) {
			// an account with no identity: the screen the login shows, then -Dscreen by its name
			Activity shown = open(next);
			if (!screen.isEmpty() && !screen.equals(shown.getClass().getSimpleName())) {
				byName(shown, screen);
			}
			return;
		}

		MainFrameActivty frame = shell(next);
		if (screen.isEmpty() || screen.equals(frame.getClass().getSimpleName())) {
			return;
		}
		// a page of the main shell: its tab, as a person taps it
		Class<?>[] pages = ReflectionHelpers.getStaticField(MainFrameActivty.class, "PAGES");
		int[] tabs = ReflectionHelpers.getStaticField(MainFrameActivty.class, "TABS");
		for (int i = 0; i < pages.length; i++) {
			if (pages[i].getSimpleName().equals(screen)) {
				frame.findViewById(tabs[i]).performClick();
				idle();
				show(frame);
				return;
			}
		}
		byName(frame, screen);
	}

	/** the program started from the launcher: the splash, then the screen it opens */
	private Activity launch() throws Exception {
		Activity splash = open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		Intent next = started(splash);
		return next.getComponent().getClassName().equals(MainFrameActivty.class.getName()) ? shell(next) : open(next);
	}

	/** the main shell shown */
	private MainFrameActivty shell(Intent next) throws Exception {
		MainFrameActivty frame = (MainFrameActivty) cover(next);
		// the host runs the services the program started (the message service signs in to the chat server)
		runServices();
		// and binds the services a screen binds (the team files' file service): one service, bound and started
		for (android.content.pm.ServiceInfo s : frame.getPackageManager().getPackageInfo(frame.getPackageName(), PackageManager.GET_SERVICES).services) {
			if (!running.containsKey(s.name)) {
				running.put(s.name, Robolectric.buildService(Class.forName(s.name).asSubclass(Service.class)).create().get());
			}
			android.os.IBinder binder = running.get(s.name).onBind(new Intent().setClassName(frame, s.name));
			if (binder != null) {
				shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new android.content.ComponentName(frame, s.name), binder);
			}
		}
		idle();
		show(frame);
		return frame;
	}

	/**
	 * RESTART: the program ends as a person ends it (its screens and services end, its chat connection closes, and what it held
	 * in memory goes; the phone keeps its database, preferences and files) and starts again from the launcher, as a new process
	 */
	private void restart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (lives.containsKey(current)) {
			lives.get(current).pause().stop();
		}
		for (ActivityController<? extends Activity> life : lives.values()) {
			life.destroy();
		}
		lives.clear();
		opened.clear();
		under.clear();
		current = null;
		// the chat connection closes (its re-login timer stops, and the next client asks the chat directory again)
		com.nd.android.u.ims.service.MessageSendClient chat = com.nd.android.u.ims.service.ReceiveMessageServiceBase.messageSendClient;
		if (chat != null) {
			chat.closeResource();
			ReflectionHelpers.callInstanceMethod(chat, "initloseLineTimer");
			ReflectionHelpers.setField(chat, "isa", null);
		}
		for (Service s : running.values()) {
			s.onDestroy();
		}
		running.clear();
		// what the ended process asked for and showed goes with it, and so do its user, its sessions and its chat state
		while (shadowOf(app).getNextStoppedService() != null) {
			// a service it stopped
		}
		shadowOf(app).clearStartedServices();
		shadowOf(app).clearNextStartedActivities();
		org.robolectric.shadows.ShadowDialog.reset();
		ReflectionHelpers.callInstanceMethod(shadowOf(app), "setLatestPopupWindow", ReflectionHelpers.ClassParameter.from(android.widget.PopupWindow.class, null));
		ContactsSyncTest.clearStatics(new Object[][] { { com.nd.android.u.cloud.data.GlobalVariable.class, "instance" },
				{ com.nd.android.u.data.IMSGlobalVariable.class, "instance" }, { com.nd.rj.common.login.LoginPro.class, "mInstance" },
				{ com.nd.rj.common.login.atomoperation.OperUserInfo.class, "mInstance" }, { com.nd.rj.common.login.DataDef.NdLoginConst.class, "mUserInfo" },
				{ com.nd.rj.common.login.AutoLoginHttpRequest.class, "_instance" } });
		// a new process: the JVM's crash handler is the one before the program's first start (the program sets its own over it),
		// the application is created (it starts the message service), then the launcher opens the splash
		Thread.setDefaultUncaughtExceptionHandler(ReflectionHelpers.getField(com.nd.crashcollection.lib.CrashHandler.getInstance(), "mDefaultHandler"));
		app.onCreate();
		launch();
	}

	/** another screen: started by its name in the manifest, in this login's session */
	private void byName(Activity from, String screen) throws Exception {
		for (ActivityInfo a : from.getPackageManager().getPackageInfo(from.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			if (a.name.endsWith("." + screen)) {
				open(new Intent().setClassName(from, a.name));
				return;
			}
		}
		out.println("(no activity " + screen + " in the manifest)");
	}

	/** the phone's microphone: what it heard is in the recorder's file when it stops */
	@org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
	public static class Microphone extends org.robolectric.shadows.ShadowMediaRecorder {
		@org.robolectric.annotation.Implementation
		@Override
		protected void stop() {
			super.stop();
			try (FileOutputStream heard = new FileOutputStream(getOutputPath())) {
				heard.write("#!AMR\n".getBytes("US-ASCII"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** the services running, by class name */
	private final java.util.Map<String, Service> running = new java.util.HashMap<String, Service>();

	/** the services the program stopped end; each it started since runs: a new one is created, a running one gets the command */
	private void runServices() throws Exception {
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			Service stopped = running.remove(service.getComponent().getClassName());
			if (stopped != null) {
				stopped.onDestroy();
			}
		}
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = service.getComponent().getClassName();
			if (running.containsKey(name)) {
				running.get(name).onStartCommand(service, 0, 1);
			} else {
				running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create().startCommand(0, 1).get());
			}
		}
	}

	/** the main looper runs (and the program's threads meanwhile) until it is done, at most 15 seconds */
	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** the activity the screen started, or null: not the popup the program opens over any screen when a message comes */
	public static Intent peekStarted(Activity from) {
		Intent next = shadowOf(from).peekNextStartedActivity();
		while (next != null && PopMessageActivity.class.getName().equals(next.getComponent().getClassName())) {
			shadowOf(from).getNextStartedActivity();
			next = shadowOf(from).peekNextStartedActivity();
		}
		return next;
	}

	/** the activity the screen starts next */
	public static Intent started(final Activity from) throws Exception {
		await(() -> peekStarted(from) != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Launching an embedded (LocalActivityManager) activity asks the package manager a question Robolectric's doesn't answer. */
	public static void allowEmbeddedActivities() throws Exception {
		Object apm = RuntimeEnvironment.getApplication().getBaseContext().getPackageManager();
		final Object pm = ReflectionHelpers.getField(apm, "mPM");
		Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
		ReflectionHelpers.setField(apm, "mPM", Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[] { ipm },
				(proxy, m, args) -> {
					if (m.getName().equals("getSdkSandboxPackageName")) {
						return "none";
					}
					try {
						return m.invoke(pm, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}));
		Object thread = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"), "currentActivityThread");
		ReflectionHelpers.setField(thread, "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
		// Robolectric's getParent() reads its own field: give it the embedding activity
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				ipm.getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (proxy, m, args) -> {
					if (m.getName().equals("onActivityCreated") && ReflectionHelpers.getField(args[0], "mParent") != null) {
						shadowOf((Activity) args[0]).setParent(ReflectionHelpers.getField(args[0], "mParent"));
					}
					return null;
				}));
	}

	private Activity open(Intent intent) throws Exception {
		Activity activity = cover(intent);
		idle();
		show(activity);
		return activity;
	}

	/** the started screen comes up over the one shown, which is paused and then stopped (and ends if it finished) */
	private Activity cover(Intent intent) throws Exception {
		ActivityController<? extends Activity> covered = current == null ? null : lives.get(current);
		if (covered != null) {
			covered.pause();
		}
		ActivityController<? extends Activity> life = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		lives.put(life.get(), life);
		opened.put(life.get(), intent);
		if (covered != null) {
			covered.stop();
			if (current.isFinishing()) {
				lives.remove(current).destroy();
			}
		}
		return life.get();
	}

	/** a second goes by: the main thread runs what is due, the program's clock going along, and the screen draws its frames */
	private void idle() throws Exception {
		long end = System.currentTimeMillis() + 1000;
		Canvas frame = null;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			View screen = current == null || current.isFinishing() ? null : current.getWindow().getDecorView();
			if (screen != null && screen.getWidth() > 0 && screen.getHeight() > 0) {
				// a sliding page or a scroll moves on as the phone draws
				frame = frame != null ? frame : new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
				screen.draw(frame);
			}
			Thread.sleep(20);
		}
	}

	private void show(Activity activity) throws IOException {
		if (current != null && current != activity && !current.isFinishing()) {
			under.push(current);
		}
		current = activity;
		// the program is the phone's top task
		android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
		top.topActivity = activity.getComponentName();
		shadowOf((android.app.ActivityManager) activity.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(top));
		String page = activity instanceof MainFrameActivty ? " / " + ((MainFrameActivty) activity).getLocalManager().getCurrentId() : "";
		out.println("== " + activity.getClass().getSimpleName() + page);
		View root = activity.getWindow().getDecorView();
		texts(root);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		String file = "target/start/screen-" + (++shots) + "-" + activity.getClass().getSimpleName() + ".png";
		try (FileOutputStream png = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		out.println("  (" + file + ")");
	}

	/**
	 * -Dtap: steps after the screen, separated by ";": a text shown (the view that reads it, or the row or button
	 * around it, is tapped), "long:" and a text (long press), "type:" a field (hint, text or id)
	 * "=" and the text to type, SWIPE_RIGHT or SWIPE_LEFT (a finger across from an edge), SWIPE_DOWN (a list pulled), SWIPE_UP (a list scrolled to its end),
	 * MENU or BACK, RESTART (the program ended and started again from the launcher); "#n" after a text or id name is the n-th
	 * view of it, "cell:n" the n-th cell of the grid or list shown.
	 * A step goes to the popup or dialog on top. After each step the screen shown now
	 * is printed: a dialog or popup window that opened, a started activity, or the same screen again.
	 */
	private void tap(String step) throws Exception {
		out.println("> " + step);
		if (step.equals("RESTART")) {
			restart();
			return;
		}
		android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.widget.PopupWindow popupBefore = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		boolean popupShown = popupBefore != null && popupBefore.isShowing() && onTop(popupBefore.getContentView().getContext()),
				dialogShown = before != null && before.isShowing() && onTop(before.getContext());
		// a step goes to the window on top: the popup or dialog shown over the screen shown, else the screen
		View target = popupShown ? popupBefore.getContentView().getRootView()
				: dialogShown ? before.getWindow().getDecorView() : current.getWindow().getDecorView();
		if (step.equals("MENU") || step.equals("BACK")) {
			int code = step.equals("MENU") ? android.view.KeyEvent.KEYCODE_MENU : android.view.KeyEvent.KEYCODE_BACK;
			boolean handled = target.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code))
					| target.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
			if (!handled && code == android.view.KeyEvent.KEYCODE_BACK && !popupShown && !dialogShown) {
				current.onBackPressed();
			}
		} else if (step.startsWith("SWIPE_")) {
			// a finger from one edge of the screen across it: to the right from the left edge, or back;
			// down the middle of the screen (a list pulled to refresh); or up it, as often as the list under it goes on to its end
			View window = target;
			float w = window.getWidth(), h = window.getHeight();
			if (step.equals("SWIPE_UP")) {
				View list = scroller(window, (int) w / 2, (int) h / 2);
				int rows = list instanceof android.widget.AbsListView ? ((android.widget.AbsListView) list).getCount() : 0;
				for (int i = 0; i < 30; i++) {
					swipe(window, w / 2, h * 3 / 4, w / 2, h / 4);
					if (list == null || !list.canScrollVertically(1) || list instanceof android.widget.AbsListView && ((android.widget.AbsListView) list).getCount() != rows) {
						break;
					}
				}
			} else if (step.equals("SWIPE_DOWN")) {
				swipe(window, w / 2, h / 4, w / 2, h * 3 / 4);
			} else {
				swipe(window, step.equals("SWIPE_RIGHT") ? 5 : w - 5, h / 2, step.equals("SWIPE_RIGHT") ? w - 5 : 5, h / 2);
			}
		} else if (step.startsWith("type:")) {
			// type:FIELD=TEXT, the field found by its hint, its text or its id name
			String field = step.substring(5, step.indexOf('='));
			View v = find(target, field);
			if (v instanceof EditText) {
				((EditText) v).setText(step.substring(step.indexOf('=') + 1));
			} else {
				out.println("  (no field " + field + ")");
				return;
			}
		} else {
			boolean press = step.startsWith("long:");
			String text = press ? step.substring(5) : step;
			View v = find(target, text);
			if (v == null) {
				out.println("  (nothing reads " + text + ")");
				return;
			}
			click(v, press);
		}
		Intent next;
		do {
			idle();
			runServices();
			idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (next != null && next.getComponent() == null && phoneApp(next));
		if (ShadowToast.getTextOfLatestToast() != null) {
			out.println("(toast) " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		if (next != null && next.getComponent() == null) {
			// for another app of the phone (a viewer, the market)
			out.println("(to another app) " + next.getAction() + " " + next.getDataString() + (next.getType() == null ? "" : " " + next.getType()));
		}
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (popup != null && popup.isShowing() && onTop(popup.getContentView().getContext()) && (popup != popupBefore || !popupShown)) {
			out.println("== (popup)");
			texts(popup.getContentView());
		} else if (dialog != null && dialog.isShowing() && onTop(dialog.getContext()) && (dialog != before || !dialogShown)) {
			out.println("== (dialog)");
			texts(dialog.getWindow().getDecorView());
		} else if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(MainFrameActivty.class.getName())) {
			// the main shell a login opens: the services a screen binds are the ones running now (after RESTART, new ones)
			shell(next);
		} else if (next != null && next.getComponent() != null) {
			open(next);
		} else {
			// a screen that finished ends and shows the one under it again, which is restarted, gets its result if it asked for one and is resumed
			Activity shown = current;
			boolean resumed = true;
			while (shown.isFinishing() && !under.isEmpty()) {
				Activity done = shown;
				ActivityController<? extends Activity> life = lives.remove(done);
				if (resumed) {
					life.pause();
				}
				shown = under.pop();
				boolean wasResumed = resumed;
				resumed = !shown.isFinishing();
				if (resumed) {
					lives.get(shown).restart();
					if (opened.containsKey(done)) {
						try {
							shadowOf(asker(shown)).receiveResult(opened.get(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
						} catch (RuntimeException notAskedFor) {
							// started with startActivity: no result goes back
						}
					}
					lives.get(shown).resume();
				}
				if (wasResumed) {
					life.stop();
				}
				life.destroy();
			}
			if (shown == current && (popupShown || dialogShown)) {
				// as on a phone, the screen under the popup or dialog that closed has the window's focus again
				lives.get(shown).windowFocusChanged(true);
			}
			// the services the screen started with its result run (a file picked to upload)
			runServices();
			idle();
			show(shown);
			if (dialog != null && dialog.isShowing() && onTop(dialog.getContext())) {
				// and the dialog it shows, on top again
				out.println("== (dialog)");
				texts(dialog.getWindow().getDecorView());
			}
		}
	}

	/** a dialog or popup is on top only while its own screen (the activity of its context, or the one that embeds it) is the one shown */
	private boolean onTop(android.content.Context c) {
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		for (Activity a = c instanceof Activity ? (Activity) c : current; a != null; a = a.getParent()) {
			if (a == current) {
				return true;
			}
		}
		return false;
	}

	/** the screen that asks for a result: the shown one, or the main shell's page */
	private static Activity asker(Activity shown) {
		return shown instanceof MainFrameActivty ? ((MainFrameActivty) shown).getLocalManager().getCurrentActivity() : shown;
	}

	/**
	 * The phone's own apps that answer the program: the gallery (a picked picture is its row in the media store), the camera
	 * (the picture, written where it is asked to, or a small one in the answer) and the crop (the middle of the picture at the
	 * size asked, in the answer). Another intent is not theirs: false.
	 */
	private boolean phoneApp(Intent asked) throws Exception {
		String action = asked.getAction(), type = String.valueOf(asked.getType());
		Intent answer = new Intent();
		if ((Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) && type.contains("image")) {
			answer.setData(android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
			out.println("(the phone's gallery) " + Gallery.pictures.get(0).getName());
		} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
			android.net.Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (output != null) {
				try (java.io.OutputStream photo = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
					java.nio.file.Files.copy(Gallery.pictures.get(0).toPath(), photo);
				}
				answer = null;
			} else {
				answer.putExtra("data", Bitmap.createScaledBitmap(BitmapFactory.decodeFile(Gallery.pictures.get(0).getPath()), 160, 120, true));
			}
			out.println("(the phone's camera) " + Gallery.pictures.get(0).getName());
		} else if ("com.android.camera.action.CROP".equals(action)) {
			Bitmap source;
			try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(asked.getData())) {
				source = BitmapFactory.decodeStream(in);
			}
			int w = asked.getIntExtra("outputX", source.getWidth()), h = asked.getIntExtra("outputY", source.getHeight());
			int cw = Math.min(source.getWidth(), source.getHeight() * w / h), ch = cw * h / w;
			Bitmap cropped = Bitmap.createScaledBitmap(Bitmap.createBitmap(source, (source.getWidth() - cw) / 2, (source.getHeight() - ch) / 2, cw, ch), w, h, true);
			if (asked.getBooleanExtra("return-data", false)) {
				answer.putExtra("data", cropped);
			}
			out.println("(the phone's crop) " + w + "x" + h);
		} else {
			return false;
		}
		shadowOf(asker(current)).receiveResult(asked, Activity.RESULT_OK, answer);
		return true;
	}

	/** the phone's media store: the pictures on its SD card, by row (content://media/external/images/media/1 is the first) */
	public static class Gallery extends android.content.ContentProvider {
		static final java.util.List<File> pictures = new java.util.ArrayList<File>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] columns = projection != null ? projection : new String[] { "_id", "_data", "_size", "_display_name", "mime_type" };
			android.database.MatrixCursor rows = new android.database.MatrixCursor(columns);
			for (int id = 1; id <= pictures.size(); id++) {
				if (!uri.getLastPathSegment().matches("\\d+") || Long.parseLong(uri.getLastPathSegment()) == id) {
					File f = pictures.get(id - 1);
					Object[] row = new Object[columns.length];
					for (int i = 0; i < columns.length; i++) {
						row[i] = columns[i].equals("_id") ? (Object) id : columns[i].equals("_data") ? f.getPath() : columns[i].equals("_size") ? (Object) f.length()
								: columns[i].equals("_display_name") ? f.getName() : columns[i].equals("mime_type") ? "image/jpeg" : null;
					}
					rows.addRow(row);
				}
			}
			return rows;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			pictures.add(new File(values.getAsString("_data")));
			return android.content.ContentUris.withAppendedId(uri, pictures.size());
		}

		/** a file scanned in (the phone does so with a camera's output file): its row */
		@Override
		public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
			pictures.add(new File(path));
			android.os.Bundle row = new android.os.Bundle();
			row.putParcelable(Intent.EXTRA_STREAM, android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.size()));
			return row;
		}

		@Override
		public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
			return android.os.ParcelFileDescriptor.open(pictures.get((int) android.content.ContentUris.parseId(uri) - 1), android.os.ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(android.net.Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	/** a finger down on the screen, moved along in ten steps, and up */
	private static void swipe(View window, float fromX, float fromY, float toX, float toY) {
		long down = android.os.SystemClock.uptimeMillis();
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** the list or page that scrolls under the point (the innermost) */
	private static View scroller(View v, int x, int y) {
		android.graphics.Rect seen = new android.graphics.Rect();
		if (!v.isShown() || !v.getGlobalVisibleRect(seen) || !seen.contains(x, y)) {
			return null;
		}
		for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
			View found = scroller(((ViewGroup) v).getChildAt(i), x, y);
			if (found != null) {
				return found;
			}
		}
		return v instanceof android.widget.AbsListView || v instanceof android.widget.ScrollView ? v : null;
	}

	/** where on a pager's title strip the finger goes (the side a neighbouring page's title is drawn on) */
	private static Float titleX;

	/**
	 * the shown view that reads the text (or whose id has that name; or the title strip that draws it beside the page's),
	 * or "cell:n" the n-th cell of a grid or list; with "#n" after it the n-th such view (in the order the screen lists them)
	 */
	private static View find(View v, String text) {
		java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(text);
		return nth.matches() ? find(v, nth.group(1), new int[] { Integer.parseInt(nth.group(2)) }) : find(v, text, new int[] { 1 });
	}

	private static View find(View v, String text, int[] left) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof com.viewpagerindicator.TitlePageIndicator) {
			android.support.v4.view.ViewPager pager = ReflectionHelpers.getField(v, "mViewPager");
			if (pager != null && pager.getAdapter() instanceof com.viewpagerindicator.TitleProvider) {
				for (int side = -1; side <= 1; side += 2) {
					int page = pager.getCurrentItem() + side;
					if (page >= 0 && page < pager.getAdapter().getCount()
							&& text.equals(((com.viewpagerindicator.TitleProvider) pager.getAdapter()).getTitle(page)) && --left[0] == 0) {
						titleX = side < 0 ? v.getWidth() / 6f : v.getWidth() * 5 / 6f;
						return v;
					}
				}
			}
		}
		if (v instanceof TextView && (text.equals(String.valueOf(((TextView) v).getText())) || text.equals(String.valueOf(((TextView) v).getHint())))
				|| v.getId() > 0 && text.equals(idName(v))) {
			if (--left[0] == 0) {
				return v;
			}
		}
		if (v instanceof android.widget.AbsListView && text.matches("cell:\\d+") && --left[0] == 0) {
			return cell((android.widget.AbsListView) v, Integer.parseInt(text.substring(5)));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text, left);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** the n-th cell of a grid or list (its header and footer rows not counted), the list scrolled to it first as a finger does */
	private static View cell(android.widget.AbsListView list, int n) {
		android.widget.ListView rows = list instanceof android.widget.ListView ? (android.widget.ListView) list : null;
		int at = n - 1 + (rows != null ? rows.getHeaderViewsCount() : 0);
		if (n < 1 || at >= list.getCount() - (rows != null ? rows.getFooterViewsCount() : 0)) {
			return null;
		}
		if (at < list.getFirstVisiblePosition() || at > list.getLastVisiblePosition()) {
			list.setSelection(at);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	private static String idName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** a finger on the view's middle: down, held (a long press: past the long-press time), up */
	private static void click(View v, boolean press) {
		android.graphics.Rect seen = new android.graphics.Rect();
		if (!v.getGlobalVisibleRect(seen) || seen.height() < v.getHeight()) {
			// below the fold: the page is scrolled to it first, as a person does
			v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + (titleX != null ? titleX : v.getWidth() / 2f);
		titleX = null;
		float y = at[1] + v.getHeight() / 2f;
		View window = v.getRootView();
		long down = android.os.SystemClock.uptimeMillis();
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		long held = press ? android.view.ViewConfiguration.getLongPressTimeout() + 1200 : 50; // held as one says a few words
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(held));
		if (press) {
			try {
				Thread.sleep(held);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, x, y, 0));
		}
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/** the texts shown: labels and buttons as they read, input fields in brackets (their text as shown, or their hint), a web page's URL */
	private void texts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() == 0 ? t.getHint()
					: t.getTransformationMethod() == null ? t.getText() : t.getTransformationMethod().getTransformation(t.getText(), t);
			if (s != null && s.length() > 0) {
				out.println(v instanceof EditText ? "  [" + s + "]" : "  " + s);
			}
		}
		if (v instanceof android.webkit.WebView && shadowOf((android.webkit.WebView) v).getLastLoadedUrl() != null) {
			// Robolectric's WebView draws no page: the URL it loaded
			out.println("  (web page) " + shadowOf((android.webkit.WebView) v).getLastLoadedUrl());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
