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
		com = logIn("zhangwei", "123456");
	}

	private static HttpCom logIn(String account, String password) throws Exception {
		HttpCom com = new HttpCom();
		JSONObject login = com.post(OAP + "/passport/login",
				new JSONObject().put("account", account).put("password", password).put("platform", 30)).asJSONObject();
		com.setSid(login.getString("uap_sid"));
		return com;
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

	@Test
	public void aFlowerNeedsOneLeftGoesOnceADayAndCoinsBuyIt() throws Exception {
		HttpCom wf = logIn("wangfang", "abc123"); // no flowers
		JSONObject send = new JSONObject().put("fuid", 10003).put("tuid", 10002);
		assertEquals(411, wf.post(OAP + "/flower/add", send).asJSONObject().getInt("code"));
		int received = wf.get(OAP + "/flower/count?uid=10002").asJSONObject().getInt("count");
		float coins = Float.parseFloat(wf.get(OAP + "/score/money").asJSONObject().getString("money"));
		wf.get("http://api.weibo.example/api.php?mod=alumnus_money&code=buyflower&flower=1"); // the microblog's shop
		assertEquals(coins - 2, Float.parseFloat(wf.get(OAP + "/score/money").asJSONObject().getString("money")), 0f);
		assertEquals("-2.00", wf.get(OAP + "/score/consumedetail").asJSONObject().getJSONArray("data").getJSONObject(0)
				.getString("FreeMoneyChange"));
		assertEquals(200, wf.post(OAP + "/flower/add", send).asJSONObject().getInt("code"));
		assertEquals(407, wf.post(OAP + "/flower/add", send).asJSONObject().getInt("code"));
		assertEquals(received + 1, wf.get(OAP + "/flower/count?uid=10002").asJSONObject().getInt("count"));
		JSONObject sent = wf.get(OAP + "/flower/info?uid=10003&type=1&pos=0").asJSONObject().getJSONObject("data");
		assertEquals(10002, sent.getJSONArray("data").getJSONObject(0).getLong("tuid"));
	}

	@Test
	public void aPasswordChangeNeedsTheOldOneAndHoldsForTheNextLogin() throws Exception {
		HttpCom zj = logIn("zhoujie", "123456");
		try {
			zj.post(OAP + "/user/modipwd", passwords("654321", "zj2013new"));
			fail();
		} catch (HttpException e) {
			assertEquals(403, e.getStatusCode());
		}
		zj.post(OAP + "/user/modipwd", passwords("123456", "zj2013new"));
		try {
			logIn("zhoujie", "123456");
			fail();
		} catch (HttpException e) {
			assertEquals(403, e.getStatusCode());
		}
		logIn("zhoujie", "zj2013new").post(OAP + "/user/modipwd", passwords("zj2013new", "123456"));
	}

	private static JSONObject passwords(String old, String password) throws Exception {
		return new JSONObject().put("oldpassword", old).put("newpassword", password).put("repeatpassword", password);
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
