/*
 * Drives the media and team-file screens under Robolectric: a stored voice record played from the
 * chat list, group files uploaded and then downloaded or deleted through the file list, and
 * avatars loaded into the mention picker. setUp nulls a set of singletons so each test rebuilds
 * them, starts the organisation services through OrgStandins and points OapCom at the login
 * server. The file tests share sharedFiles, which logs in, uploads, binds the service and opens
 * the list. The row and file helpers find a file's position and its FileInfo, and await polls
 * until asynchronous work shows on screen.
 */
package com.nd.android.u.cloud;

import static com.nd.android.u.cloud.StartProgram.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.audio.AudioPlayer;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.ui.ChatActivityTest;
import com.nd.android.u.chat.ui.widge.AnimImageView;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.weibo.ui.ContactListActivity;
import com.nd.rj.common.login.AutoLoginHttpRequest;
import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.communication.OapCom;
import com.nd.teamfile.db.FileDb;
import com.nd.teamfile.manager.TeamFileManager;
import com.nd.teamfile.sdk.TeamFile;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.service.FileService;
import com.nd.teamfile.ui.FileListActivity;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.sdk.NdSdkJobsTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.OrgStandins;

/** Media and file jobs: a voice message plays, a group's shared files download and delete, avatars load. */
@RunWith(RobolectricTestRunner.class)
public class MediaFilesJobsTest {
	/** 星海教师群: lina (10002) is a member */
	private static final long GID = 2001;
	/**
	 * Application context used for file paths, intents and the service-binding shadow.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Each pair names a class and a static field to set to null, so login, file-database and
		// weibo singletons left by an earlier test are built again on next access. It runs before
		// any login so nothing reads the old instances.
		ContactsSyncTest.clearStatics(new Object[][] { { LoginPro.class, "mInstance" }, { OperUserInfo.class, "mInstance" },
				{ NdLoginConst.class, "mUserInfo" }, { FileDb.class, "sInstance" }, { TeamFile.class, "_instance" },
				{ TeamFileManager.class, "_instance" }, { AutoLoginHttpRequest.class, "_instance" },
				{ Manager.class, "_instance" }, { NdWeiboManager.class, "_instance" }, { NdWeiboDatabase.class, "_instance" } });
		OrgStandins.start();
		app = RuntimeEnvironment.getApplication();
		// Sets the login server URL directly so calls made straight afterwards in the test use it.
		OapCom.getInstance(app).setOapUrl(Configuration.OUTOAPSERVICEURL);
	}

	@After
	public void tearDown() {
		// a chat screen opened here is no current chat for the next test
		ChatConfiguration.mCurrentChatContact = null;
	}

	/** 点自己发的语音：动画随播放开始，播完停下 */
	@Test
	public void voiceMessagePlaysWithItsAnimationUntilItsEnd() throws Exception {
		// Every media source reports a 2000 ms duration, so playback completes within the 3-second
		// idle further down.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ChatActivityTest.openChatStore();
		File voice = new File(app.getFilesDir(), "androidVoice1.amr");
		// Creates an empty file at the path the record stores as its data.
		new FileOutputStream(voice).close();
		// stored as the talk button stores a recording
		ImsMessage msg = new ImsMessage();
		// These fields are set the way the talk button stores a recording; the voice row looked up
		// on the chat screen depends on them.
		msg.setType(20480);
		msg.setFromUid(100);
		msg.setToUid(200);
		msg.setIsRead(1);
		msg.setExtraflag(400);
		msg.setData(voice.getPath());
		msg.setTime(1000);
		msg.setGenerateId(CommUtil.generate());
		ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(MessageHelper.messageTOChatRecord(msg));

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("fid", 200L)).setup().get();
		// The voice message is read from child 1 of the chat list, not child 0.
		View row = ((ListView) chat.findViewById(com.nd.android.u.chat.R.id.lv_chat)).getChildAt(1);
		AnimImageView anim = (AnimImageView) row.findViewById(com.nd.android.u.chat.R.id.chatting_to_voice_loading);
		row.findViewById(com.nd.android.u.chat.R.id.chatting_to_anim_area).performClick();
		assertTrue(anim.isRunning());
		assertEquals(voice.getPath(), AudioPlayer.getInstance().getFileName());
		// Idling the main looper for 3 seconds passes the reported 2000 ms, so completion stops
		// the animation and AudioPlayer's file name becomes empty.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(anim.isRunning());
		assertEquals("", AudioPlayer.getInstance().getFileName());
		ChatActivityTest.closeChatStore();
	}

	/** lina shares files in the group and opens its file list, the file service bound */
	private FileListActivity sharedFiles(FileService service, String... names) throws Exception {
		// Uploads are made as the lina account, which is a member of GID.
		ContactsSyncTest.logIn("lina");
		for (String name : names) {
			File file = new File(app.getCacheDir(), name);
			// The content is "内容 " plus the name; the download test reads it back to check the
			// bytes that arrive.
			Files.write(file.toPath(), ("内容 " + name).getBytes("UTF-8"));
			TeamFile.getInstance(app).uploadFile(GID, file, 0);
			// The local copy is removed after upload, so a later download cannot simply find it in
			// the cache directory.
			file.delete();
		}
		// Robolectric returns this binder when the screen binds FileService, so the screen and the
		// test use one service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileService.class), service.onBind(null));
		final FileListActivity screen = Robolectric.buildActivity(FileListActivity.class,
				new Intent(app, FileListActivity.class).putExtra("gid", GID)).setup().get();
		// Waits for the last name, the final upload, to show past the header.
		await(() -> row(screen, names[names.length - 1]) > 0);
		return screen;
	}

	/** the list position of the row that shows the file (0 is the pull-to-refresh header), or -1 */
	private static int row(FileListActivity screen, String name) {
		ListView list = (ListView) screen.findViewById(com.nd.teamfile.R.id.file_list_view);
		// Starts at 1 because position 0 is the pull-to-refresh header, which is not a FileInfo.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((FileInfo) list.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		// A missing name gives -1, and file() would then ask the adapter for item -1, so file() is
		// only called for names that are shown.
		return -1;
	}

	private static FileInfo file(FileListActivity screen, String name) {
		ListView list = (ListView) screen.findViewById(com.nd.teamfile.R.id.file_list_view);
		return (FileInfo) list.getAdapter().getItem(row(screen, name));
	}

	/** 点一个文件：下载完成，行标为已下载，本地记录存下路径 */
	@Test
	public void tappedFileIsDownloadedIntoItsRowAndRecord() throws Exception {
		// Created here so the same instance serves the binding and handles the download intent
		// handed to it below.
		FileService service = Robolectric.buildService(FileService.class).create().get();
		final FileListActivity screen = sharedFiles(service, "作息表.txt");
		ListView list = (ListView) screen.findViewById(com.nd.teamfile.R.id.file_list_view);
		list.performItemClick(null, row(screen, "作息表.txt"), 0);
		// the row is drawn as downloading before the service starts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Intent download;
		// Skips other started-service intents until the download one; if none is queued,
		// getNextStartedService returns null and the loop throws.
		do {
			download = shadowOf(app).getNextStartedService();
		} while (!FileService.ACTION_DOWNLOAD_FILE.equals(download.getAction()));
		// Robolectric does not run started services by itself, so the intent is passed to
		// onStartCommand by hand.
		service.onStartCommand(download, 0, 1);
		await(() -> file(screen, "作息表.txt").isDownloaded());

		String path = file(screen, "作息表.txt").getLocalCachePath();
		assertEquals("内容 作息表.txt", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
		// The file database row for this id holds the same local path that the list shows.
		assertEquals(path, FileDb.getInstance(app).getFileInfo(file(screen, "作息表.txt").getId()).getLocalCachePath());
	}

	/** 分享一个MD5以两个0开头的文件：上传的MD5有32位，服务器收下，文件出现在列表里 */
	@Test
	public void fileWhoseMd5StartsWithZerosIsShared() throws Exception {
		FileService service = Robolectric.buildService(FileService.class).create().get();
		// The share counts as accepted once the file appears at a row past the header.
		FileListActivity screen = sharedFiles(service, "周报93.txt");
		assertTrue(row(screen, "周报93.txt") > 0);
	}

	/** 下拉刷新后长按删除一个文件：删的是这一行，本地记录也删除 */
	@Test
	public void fileDeletedAfterARefreshLeavesTheListAndTheDatabase() throws Exception {
		FileService service = Robolectric.buildService(FileService.class).create().get();
		final FileListActivity screen = sharedFiles(service, "旧通知.txt", "新通知.txt");
		// The pre-refresh FileInfo is kept so the wait can tell when the list holds newly loaded
		// objects.
		final FileInfo before = file(screen, "旧通知.txt");
		screen.onRefresh(true);
		await(() -> row(screen, "旧通知.txt") > 0 && file(screen, "旧通知.txt") != before);
		ListView list = (ListView) screen.findViewById(com.nd.teamfile.R.id.file_list_view);
		// the row further down, so the first one is not taken for it
		final String gone = row(screen, "旧通知.txt") > row(screen, "新通知.txt") ? "旧通知.txt" : "新通知.txt";
		final String kept = gone.equals("旧通知.txt") ? "新通知.txt" : "旧通知.txt";
		String fid = file(screen, gone).getId();
		list.getOnItemLongClickListener().onItemLongClick(list, null, row(screen, gone), 0);
		// Item 0 of the long-press dialog's list is taken as the delete choice.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		await(() -> row(screen, gone) == -1);

		assertTrue(row(screen, kept) > 0);
		// The database entry, looked up by the id read before deleting, is gone.
		assertNull(FileDb.getInstance(app).getFileInfo(fid));
	}

	/** @ 选人：头像从头像地址取回 */
	@Test
	public void atPickerShowsTheAvatars() throws Exception {
		// Logs in to the blog side as uid 10001 so the follow list can be fetched.
		NdSdkJobsTest.logIn(10001);
		// the follow list the sign-in's sync stores
		NdWeiboManager.getInstance(app).updateMyAttentionUserList(1);
		final ContactListActivity picker = Robolectric.buildActivity(ContactListActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) picker.findViewById(com.nd.android.u.oap.sass.R.id.people_search_result_list)).getRefreshableView();
		// Passes once any visible row's face ImageView holds a BitmapDrawable with a non-null
		// bitmap, that is, an avatar was fetched and decoded.
		await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				ImageView face = (ImageView) list.getChildAt(i).findViewById(com.nd.android.u.oap.sass.R.id.user_item_img_face);
				if (face != null && face.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) face.getDrawable()).getBitmap() != null) {
					return true;
				}
			}
			return false;
		});
	}
}
