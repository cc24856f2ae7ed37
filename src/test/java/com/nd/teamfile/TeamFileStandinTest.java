package com.nd.teamfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.nd.android.u.Configuration;
import com.nd.android.u.http.HttpCom;
import com.nd.rj.common.login.AutoLoginHttpRequest;
import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.communication.OapCom;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.teamfile.db.FileDb;
import com.nd.teamfile.exception.TeamFileException;
import com.nd.teamfile.manager.TeamFileManager;
import com.nd.teamfile.sdk.TeamFile;
import com.nd.teamfile.sdk.type.FileInfoList;

import standin.OrgStandins;

/** A file uploaded to a group's share through the team-file SDK is then listed, with its uploader, by the manager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeamFileStandinTest {

	private Application app;

	@Before
	public void signIn() throws Exception {
		for (Object[] f : new Object[][] { { LoginPro.class, "mInstance" }, { OperUserInfo.class, "mInstance" },
				{ NdLoginConst.class, "mUserInfo" }, { FileDb.class, "sInstance" }, { TeamFile.class, "_instance" },
				{ TeamFileManager.class, "_instance" }, { AutoLoginHttpRequest.class, "_instance" } }) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		OrgStandins.start();
		app = RuntimeEnvironment.getApplication();
		OapCom.getInstance(app).setOapUrl(Configuration.OUTOAPSERVICEURL);
		JSONObject login = new HttpCom().post(Configuration.OUTOAPSERVICEURL + "passport/login",
				new JSONObject().put("account", "lina").put("password", "123456")).asJSONObject();
		UserInfo me = new UserInfo();
		me.setUserName("lina");
		me.setOapUid(login.getLong("uid"));
		me.setSessionId(login.getString("uap_sid"));
		LoginPro.getInstance(app).setUserInfo(me);
	}

	@Test
	public void uploadedFileIsListedAndOtherGroupsAreClosed() throws Exception {
		File file = new File(app.getCacheDir(), "课表.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("周一 语文 数学".getBytes("UTF-8"));
		out.close();
		String fid = TeamFile.getInstance(app).uploadFile(2003, file, 0);

		FileInfoList list = TeamFileManager.getInstance(app).getFileInfoList(2003, true, 0);
		assertEquals(1, list.size());
		assertEquals(fid, list.get(0).getId());
		assertEquals("课表.txt", list.get(0).getName());
		assertEquals(file.length(), list.get(0).getSize());
		assertEquals("李娜", list.get(0).getCreateUsername());
		assertEquals(file.length(), TeamFileManager.getInstance(app).getServerCapacity(2003, 0).getUsedSize());

		// lina is no member of the project group 2002
		assertNull(TeamFileManager.getInstance(app).getServerCapacity(2002, 0));
		try {
			TeamFile.getInstance(app).uploadFile(2002, file, 0);
			fail();
		} catch (TeamFileException e) {
			assertEquals(403, e.getCode());
		}
	}
}
