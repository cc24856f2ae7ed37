package com.nd.android.u.cloud.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nd.android.u.cloud.bean.DownloadInfo;
import com.nd.android.u.cloud.bean.FriendRelation;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.bean.PhoneInfo;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.dao.impl.DownloadInfoDAOImpl;
import com.nd.android.u.cloud.dao.impl.FriendRelationDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapDepartDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapUnitRelationDaoImpl;
import com.nd.android.u.cloud.dao.impl.PhoneInfoDAOImpl;
import com.nd.android.u.cloud.dao.impl.TagDAOImpl;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudDaoTest {
	private static final long UID = 1001;
	private UDatabase db;

	@Before
	public void open() {
		db = UDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		db.close();
	}

	private static OapDepart depart(int deptid, int parentid, int seq, String name) {
		OapDepart d = new OapDepart();
		d.setUid(UID);
		d.setUnitid(7);
		d.setDeptid(deptid);
		d.setParentid(parentid);
		d.setSeq(seq);
		d.setDeptname(name);
		d.setUpdatetime(String.valueOf(100 + deptid));
		return d;
	}

	private static OapUnitRelation member(long fid, int deptid, String updatetime) {
		OapUnitRelation r = new OapUnitRelation();
		r.setUid(UID);
		r.setFid(fid);
		r.setUnitid(7);
		r.setDeptid(deptid);
		r.setUpdatetime(updatetime);
		return r;
	}

	/** 部门与成员经 DAO 写入，再按通讯录树的方式读出：子部门顺序、成员、按名查找、最大更新时间 */
	@Test
	public void departmentTreeAndMembers() {
		OapDepartDaoImpl departs = new OapDepartDaoImpl();
		departs.insertDepart(depart(1, 0, 1, "总部"));
		departs.insertDepart(depart(30, 1, 1, "东区销售部"));
		departs.insertDepart(depart(20, 1, 2, "研发部"));
		departs.insertDepart(depart(10, 1, 2, "西区销售部"));
		departs.insertDepart(depart(40, 30, 1, "O'Neil 小组"));
		// 再写同一部门即更新，不新增
		OapDepart renamed = depart(20, 1, 2, "研发中心");
		assertEquals(-1, departs.insertDepart(renamed));

		// seq 优先，同 seq 再按 deptid
		List<OapDepart> children = departs.searchSubDepartsByParentid(UID, 1);
		assertEquals(3, children.size());
		assertEquals(30, children.get(0).getDeptid());
		assertEquals(10, children.get(1).getDeptid());
		assertEquals("研发中心", children.get(2).getDeptname());
		// deptid 优先
		List<OapDepart> byId = departs.searchDeparts(UID, 7, 1);
		assertEquals(10, byId.get(0).getDeptid());
		assertEquals(30, byId.get(2).getDeptid());

		assertEquals(2, departs.searchDepartByName(UID, "销售").size());
		assertEquals(1, departs.searchDepartByName(UID, "O'Neil").size());
		assertEquals(5, departs.searchDepartByName(UID, "").size());
		assertEquals(140, departs.getMaxUpdatetimeByUnit(UID, 7));

		OapUnitRelationDaoImpl relations = new OapUnitRelationDaoImpl();
		relations.insertUnitRelation(member(2001, 30, "500"));
		relations.insertUnitRelation(member(2002, 30, "700"));
		relations.insertUnitRelation(member(2003, 10, "900"));
		List<OapUnitRelation> east = relations.searchUnitRelationByDeptid(UID, 30);
		assertEquals(2, east.size());
		assertEquals(700, relations.getMaxUpdatetimeByDepart(UID, 7, 30));
		assertEquals(900, relations.getMaxUpdatetimeByUnit(UID, 7));
		assertTrue(relations.deleteUnitRelation(UID, 30, 7));
		assertEquals(0, relations.searchUnitRelationByDeptid(UID, 30).size());
		assertEquals(1, relations.searchUnitRelation(UID).size());
	}

	/** 好友从一个分组移到另一个分组：关系按 (uid, fid) 更新，不留在旧组 */
	@Test
	public void friendMovedBetweenGroups() {
		FriendRelationDaoImpl dao = new FriendRelationDaoImpl();
		assertTrue(dao.insertFriendRelation(new FriendRelation(UID, 3001, 1, "老同学")) > 0);
		dao.insertFriendRelation(new FriendRelation(UID, 3002, 1, null));
		assertEquals(-1, dao.insertFriendRelation(new FriendRelation(UID, 3001, 2, "老同学")));

		assertEquals(1, dao.searchFriendRelation(UID, 1).size());
		List<FriendRelation> moved = dao.searchFriendRelation(UID, 2);
		assertEquals(1, moved.size());
		assertEquals(3001, moved.get(0).getFid());
		assertEquals("老同学", moved.get(0).getNode());
		// 按分组号升序列出全部好友
		List<FriendRelation> all = dao.searchFriendRelation(UID);
		assertEquals(1, all.get(0).getFgid());
		assertEquals(2, all.get(1).getFgid());

		assertTrue(dao.deleteFriendRelationByGroup(UID, 2));
		assertFalse(dao.isExists(UID, 3001));
		assertFalse(dao.deleteFriendRelationByGroup(UID, 2));
	}

	/** 查询构造的规则：where 以 AND 连接且各自加括号，值绑定；orderBy 依次叠加；limit；无条件即全表 */
	@Test
	public void queryWhereOrderLimitRules() {
		TagDAOImpl tags = new TagDAOImpl();
		List<TagInfo> list = new ArrayList<TagInfo>();
		for (int i = 1; i <= 4; i++) {
			TagInfo t = new TagInfo();
			t.setUid(i == 4 ? 9 : UID);
			t.setTagid(i);
			t.setTagname("标签" + i);
			list.add(t);
		}
		tags.insertTagList(list);
		assertEquals(2, tags.findTagByLimit(UID, 2).size());
		assertEquals(3, tags.findTag(UID).size());

		SqliteTemplate template = new SqliteTemplate();
		// 不加括号时 "tigid = 4" 会越过 uid 条件
		Query q = new Query();
		q.from("uu_ability", new String[] { "tigid" }).where("uid = ?", UID).where("tigid = 1 or tigid = 4");
		assertEquals("1", template.queryForString(q));

		q = new Query();
		q.from("uu_ability", new String[] { "tigid" }).orderBy("uid DESC").orderBy("tigid DESC").limit("1,2");
		assertEquals("2,1", template.queryForString(q));

		DownloadInfoDAOImpl downloads = new DownloadInfoDAOImpl();
		for (int i = 1; i <= 3; i++) {
			DownloadInfo d = new DownloadInfo();
			d.setUrl("http://oap.example/app" + i + ".apk");
			d.setAppid(i);
			d.setEndPos(1000 * i);
			downloads.saveInfo(d);
		}
		assertEquals(2000, downloads.getSizeByUrl("http://oap.example/app2.apk"));
		assertTrue(downloads.delete("http://oap.example/app2.apk"));
		assertNull(downloads.getInfoByappid(2));
		// url 为 null 时不加条件，全部删除
		assertTrue(downloads.delete(null));
		Cursor c = UDatabase.getDb(false).rawQuery("select count(*) from uu_downloadInfo", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
	}

	/** 给成员打过的电话记在通话记录里，按开始时间新的在前列出，时间读回到毫秒 */
	@Test
	public void callRecordsNewestFirst() {
		PhoneInfoDAOImpl dao = new PhoneInfoDAOImpl();
		long[] starts = { 1380000000123L, 1390000000456L, 1370000000789L };
		for (int i = 0; i < starts.length; i++) {
			PhoneInfo call = new PhoneInfo();
			call.setSelfuid(UID);
			call.setUid(2001 + i);
			call.setTelephonenum("1380000000" + i);
			call.setBegintime(new Date(starts[i]));
			dao.insertPhoneInfo(call);
		}
		PhoneInfo other = new PhoneInfo();
		other.setSelfuid(9);
		dao.insertPhoneInfo(other);

		List<PhoneInfo> calls = dao.findPhoneInfo(UID);
		assertEquals(3, calls.size());
		assertEquals(2002, calls.get(0).getUid());
		assertEquals(new Date(starts[1]), calls.get(0).getBegintime());
		assertEquals(2003, calls.get(2).getUid());
		assertTrue(dao.deletePhoneInfoById(calls.get(0).getId()));
		assertEquals(2001, dao.findPhoneInfo(UID).get(0).getUid());
	}
}
