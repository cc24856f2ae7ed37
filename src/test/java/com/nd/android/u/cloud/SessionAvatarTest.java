package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.image.HeadImageCache;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.image.ProfileHeadImageCacheManager;
import com.nd.android.u.image.UserShowImageManager;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A session renewed by ticket after the server refuses the old one, an avatar fetched once and then served from the cache, and a show time of 0 from the server counted as none. */
@RunWith(RobolectricTestRunner.class)
public class SessionAvatarTest {
	private UserInfo user;

	@Before
	public void logIn() throws Exception {
		user = ContactsSyncTest.logIn("zhangwei");
	}

	@Test
	public void staleSessionIsRenewedByTicketAndTheCallRetried() throws Exception {
		user.setSessionId("expired-sid");
		ReflectionHelpers.setField(GlobalVariable.getInstance(), "reLoginCnt", 0); // renewals by earlier classes this minute count against the limit
		JSONObject info = OapComFactory.getInstance().getOapUserCom().getSupportUserInfo(10003);
		assertEquals("王芳", info.getString("username"));
		String renewed = GlobalVariable.getInstance().getSysconfiguration().getSessionId();
		assertTrue(renewed != null && !"expired-sid".equals(renewed));
		assertEquals("王芳", OapComFactory.getInstance().getOapUserCom().getSupportUserInfo(10003).getString("username"));
	}

	@Test
	public void avatarIsDownloadedOnceThenServedFromTheCache() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProfileHeadImageCacheManager manager = OapApplication.getmProfileHeadImageCacheManager();
		final List<Bitmap> fetched = new CopyOnWriteArrayList<Bitmap>();
		ProfileHeadImageCacheCallback callback = (key, isGray, bitmap) -> fetched.add(bitmap);
		assertSame(HeadImageCache.mDefaultBitmap, manager.get(10008, 0, false, callback));
		StartProgram.await(() -> fetched.size() == 1);
		assertSame(fetched.get(0), manager.get(10008, 0, false, callback));
		// once the manager's downloads are done, none has come for the second get
		ThreadPoolExecutor downloads = ReflectionHelpers.getField(manager, "executorService");
		StartProgram.await(() -> downloads.getCompletedTaskCount() == downloads.getTaskCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fetched.size());
	}

	@Test
	public void showTimeZeroFromTheServerIsNoUpdateTime() throws Exception {
		// no seed user has a show photo: the server answers 10003 with updatetime1 0
		UserShowImageManager manager = new UserShowImageManager(RuntimeEnvironment.getApplication());
		manager.getShowUpdateTime(new ArrayList<Long>(Arrays.asList(10003L)));
		assertFalse(manager.hasUpdateTimeByCache(10003));
	}
}
