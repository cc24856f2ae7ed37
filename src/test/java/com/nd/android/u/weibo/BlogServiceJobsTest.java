package com.nd.android.u.weibo;

import static com.nd.android.u.cloud.StartProgram.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.ContactsSyncTest;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.activity.NdSoftDetailView;
import com.nd.android.u.cloud.activity.SoftwareRecommend;
import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.cloud.com.PraiseCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PhotoUpload;
import com.nd.rj.common.login.AutoLoginHttpRequest;
import com.nd.rj.common.login.DataDef;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.communication.OapCom;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.recommend.entity.NdSoftInfoExt;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.PicMoreInfo;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.OrgStandins;

/** 微博的服务：相册上传的照片可评论、点赞；更多软件的列表；切换身份后登录微博 */
@RunWith(RobolectricTestRunner.class)
public class BlogServiceJobsTest {
	private Application app;

	@Before
	public void startServers() throws Exception {
		app = RuntimeEnvironment.getApplication();
		OrgStandins.start();
		// OapApplication.onCreate sets the login server on a thread of its own
		long end = System.currentTimeMillis() + 5000;
		while (!Configuration.OUTOAPSERVICEURL.equals(OapCom.getInstance(app).getBaseUrl()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
	}

	/** 登录状态和微博的库放在静态单例里：还原，免得后面的测试看到这个帐号 */
	@After
	public void logOut() throws Exception {
		ContactsSyncTest.clearStatics(new Object[][] {{LoginPro.class, "mInstance"}, {OperUserInfo.class, "mInstance"},
				{DataDef.NdLoginConst.class, "mUserInfo"}, {AutoLoginHttpRequest.class, "_instance"}, {Manager.class, "_instance"},
				{NdWeiboManager.class, "_instance"}, {NdWeiboDatabase.class, "_instance"}});
	}

	private UserInfo logIn(String account) throws Exception {
		UserInfo user = ContactsSyncTest.logIn(account);
		LoginManager.getMyInformation(user.getOapUid());
		return user;
	}

	/** 相册上传的照片就是微博的照片：取得到照片信息，能评论、点赞 */
	@Test
	public void photoUploadedToTheAlbumTakesCommentsAndPraise() throws Exception {
		logIn("zhangwei");
		byte[] bytes = "照片的内容".getBytes("UTF-8");
		String dna = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		JSONObject up = PhotoUpload.upoadPhotoByte(dna, bytes, AlbumCom.getInstance().getDefaultAlbumId(10001), "春游.jpg");
		String pid = String.valueOf(up.getLong("pic_id"));
		NdWeiboManager blog = NdWeiboManager.getInstance(app);

		assertEquals("好看", blog.addPhotoComment(pid, "好看").content);
		assertTrue(new PraiseCom().facepraiseadd(10001, 10001, Long.parseLong(pid)));
		PicMoreInfo info = blog.getPhotoInfo(new ArrayList<String>(Arrays.asList(pid))).get(0);
		assertEquals(1, info.getCommentCount());
		assertEquals(1, info.getPraiseCount());
		assertEquals(1, info.getIspraise());
	}

	/** 更多软件：列表从服务器取来，“软件推荐”类的不列出；图标下到SD卡后列表就画出来；下载的软件存到SD卡上 */
	@Test
	public void moreSoftwareListsTheServersSofts() throws Exception {
		logIn("zhangwei");
		SoftwareRecommend screen = Robolectric.buildActivity(SoftwareRecommend.class).setup().visible().get();
		final ListView list = (ListView) screen.findViewById(com.nd.weibo.R.id.lv91SoftList);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("星海课表", ((NdSoftInfoExt) list.getAdapter().getItem(0)).getSoftName());
		assertEquals("明远科技", ((NdSoftInfoExt) list.getAdapter().getItem(1)).getScompany());
		File sd = Environment.getExternalStorageDirectory();
		await(() -> new File(sd, "oap/icon/soft_601.png").exists() && list.getChildCount() > 0 && shadowOf(((ImageView) ((ViewGroup) list.getChildAt(0))
				.getChildAt(0)).getDrawable()).getCreatedFromResId() != com.nd.rj.common.R.drawable.nd_recommend_smile);
		NdSoftDetailView detail = Robolectric.buildActivity(NdSoftDetailView.class, new Intent().putExtra("data", (NdSoftInfoExt) list.getAdapter().getItem(0))).setup().get();
		detail.findViewById(com.nd.weibo.R.id.softDownload).performClick();
		await(() -> new File(sd, "oap/download/soft_601_星海课表.apk").length() > 0);
	}

	/** 切换身份（吴强在星海实验学校的身份 10012）后登录微博成功 */
	@Test
	public void switchedIdentitySignsInToTheMicroblog() throws Exception {
		UserInfo user = logIn("wuqiang");
		assertEquals(10009, user.getOapUid());
		StringBuilder guide = new StringBuilder();
		LoginManager.loginauthentication(user, 1001, 10012, guide);
		assertEquals(10012, GlobalVariable.getInstance().getSysconfiguration().getOapUid());
		assertTrue(guide.length() > 0);
	}
}
