package com.nd.android.u.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.nd.android.u.Configuration;

import standin.OrgStandins;

/** HttpCom against the organisation server stand-in at Configuration's OAP base, as the Com classes call it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OapServerHttpTest {

	private static final String OAP = Configuration.OUTOAPSERVICEURL;
	private HttpCom com;

	@Before
	public void logIn() throws Exception {
		OrgStandins.start();
		com = new HttpCom();
		JSONObject login = com.post(OAP + "/passport/login",
				new JSONObject().put("account", "zhangwei").put("password", "123456").put("platform", 30)).asJSONObject();
		com.setSid(login.getString("uap_sid"));
	}

	@Test
	public void seededDataIsServedAndACreatedGroupIsListed() throws Exception {
		assertEquals("王芳", com.get(OAP + "/user/info?uid=10003").asJSONObject().getString("username"));
		long gid = com.post(OAP + "/group/create", new JSONObject().put("gname", "校务会").put("category", 2).put("avatar", 1)
				.put("joinperm", 1).put("viewperm", 0)).asJSONObject().getLong("gid");
		JSONArray groups = com.get(OAP + "/group/list?start=0").asJSONObject().getJSONArray("data");
		boolean listed = false;
		for (int i = 0; i < groups.length(); i++) {
			listed |= groups.getJSONObject(i).getLong("gid") == gid && groups.getJSONObject(i).getInt("membernum") == 1;
		}
		assertTrue(listed);
		JSONObject tags = com.get(OAP + "/friend/listmember?tagid=1&pos=0&getfollow=1").asJSONObject().getJSONObject("tags");
		assertEquals(10003, tags.getJSONArray("friends").getJSONObject(0).getLong("uid"));
	}

	@Test
	public void errorsComeAsTheClientMapsThem() throws Exception {
		assertStatus(new HttpCom(), OAP + "/user/info?uid=10003", 401);
		assertStatus(com, OAP + "/group/info?gid=2004", 403);
		assertStatus(com, OAP + "/unit/deptupdate?updatetime=1&pos=0&size=200", 415);
		try {
			com.post(OAP + "/friend/followadd", new JSONObject().put("fid", 10001));
			fail();
		} catch (HttpException e) {
			assertEquals(403, e.getStatusCode());
		}
	}

	private static void assertStatus(HttpCom com, String url, int code) {
		try {
			com.get(url);
			fail(url);
		} catch (HttpException e) {
			assertEquals(code, e.getStatusCode());
		}
	}
}
