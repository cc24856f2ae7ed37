/*
 * Robolectric tests that store contact data (units, departments, members, memberships, classes,
 * class relations and a local club) through the DaoFactory DAOs, then read it back the way the
 * screens do: through GlobalVariable's unit tree and group lists, TreeNodePro expanding and
 * collapsing nodes, and the table cursor parsers. Before each test the tree-node and user caches
 * are cleared and a current user with uid ME in unit 1001 is set, matching the owner uid every
 * helper row is stored under. After each test the shared UDatabase is closed. Tree assertions go
 * through names() and count(), which look each Node up in TreeNodeCacheManager to read its name
 * and member count.
 */
package com.nd.android.u.cloud.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.Node;
import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapClassRelation;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.business.OapGroupPro;
import com.nd.android.u.cloud.business.TreeNodePro;
import com.nd.android.u.cloud.cache.GroupCacheManager;
import com.nd.android.u.cloud.cache.TreeNodeCacheManager;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.db.table.OapClassTable;
import com.nd.android.u.cloud.db.table.OapDepartTable;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.type.SocietiesInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 通讯录数据经各 DAO 写入库后，按界面的方式读回：组织树与部门群 */
@RunWith(RobolectricTestRunner.class)
public class CloudContactsReadBackTest {
	private static final long ME = 5001;
	/**
	 * One factory instance shared by all tests, used to get each table's DAO.
	 */
	private static final DaoFactory DAO = DaoFactory.getInstance();

	@Before
	public void signIn() {
		// Cleared so nodes and users built by an earlier test don't leak into this test's tree.
		TreeNodeCacheManager.getInstance().clear();
		UserCacheManager.getInstance().clear();
		BindUser me = new BindUser();
		me.setUid(ME);
		me.setUnitid(1001);
		me.setUsername("我");
		GlobalVariable.getInstance().setCurrentUser(me);
	}

	@After
	public void close() {
		UDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
	}

	/**
	 * Builds a member row owned by ME in unit 1001; spell is the full pinyin and active is 1 for
	 * an activated member, 0 otherwise.
	 */
	private static OapUser user(long fid, String name, String spell, int active) {
		OapUser u = new OapUser();
		u.setUid(ME);
		u.setFid(fid);
		u.setUnitid(1001);
		u.setUsername(name);
		u.setSpell1(spell);
		u.setIsactive(active);
		return u;
	}

	/**
	 * gid is derived as 900 plus deptid, e.g. deptid 10 gets gid 910; allowGroup 1 lets the
	 * department be listed as a department group.
	 */
	private static OapDepart depart(int deptid, int parentid, int seq, String name, int allowGroup) {
		OapDepart d = new OapDepart();
		d.setUid(ME);
		d.setUnitid(1001);
		d.setDeptid(deptid);
		d.setParentid(parentid);
		d.setSeq(seq);
		d.setDeptname(name);
		d.setAllow_group(allowGroup);
		d.setGid(900 + deptid);
		return d;
	}

	/**
	 * level is the unit's depth in the tree: the top unit is level 1 with parentId 0.
	 */
	private static OapUnit unit(int unitid, int parentId, int level, String name) {
		OapUnit u = new OapUnit();
		u.setUid(ME);
		u.setUnitid(unitid);
		u.setParentId(parentId);
		u.setLevel(level);
		u.setName(name);
		return u;
	}

	/**
	 * Places member fid in a unit and department; deptid 0 makes the member sit directly under the
	 * unit, as the tree assertions show.
	 */
	private static OapUnitRelation member(long fid, int unitid, int deptid) {
		OapUnitRelation r = new OapUnitRelation();
		r.setUid(ME);
		r.setFid(fid);
		r.setUnitid(unitid);
		r.setDeptid(deptid);
		r.setUpdatetime("1");
		return r;
	}

	private static List<String> names(List<Node> nodes) {
		List<String> names = new ArrayList<String>();
		for (Node n : nodes) {
			names.add(TreeNodeCacheManager.getInstance().getTreeNode(n).getNodeName());
		}
		return names;
	}

	/**
	 * Returns the member count of the first node with that name, or -1 when none matches, so a
	 * missing node fails the assertion instead of throwing.
	 */
	private static int count(List<Node> nodes, String name) {
		for (Node n : nodes) {
			TreeNode t = TreeNodeCacheManager.getInstance().getTreeNode(n);
			if (name.equals(t.getNodeName())) {
				return t.getCount();
			}
		}
		return -1;
	}

	/** 单位、下级单位、部门、成员写入后生成组织树：顶级单位下先部门、再下级单位、再单位直属成员；人数含全部下级；点开部门从库里加载 */
	@Test
	public void unitTreeAndDepartmentGroups() {
		// 1002 is a level-2 unit under 1001.
		DAO.getOapUnitDao().insertUnits(Arrays.asList(unit(1001, 0, 1, "实验中学"), unit(1002, 1001, 2, "初中部")));
		// seq runs opposite to deptid here, so the expected order shows which of the two the tree
		// sorts by; 教研室 is a child of 教务处.
		DAO.getOapDepartDao().insertDepart(Arrays.asList(depart(20, 0, 1, "后勤处", 0), depart(10, 0, 2, "教务处", 1),
				depart(11, 10, 1, "教研室", 1)));
		// 2001 is the only inactive member.
		DAO.getOapUserDao().insertUser(Arrays.asList(user(2001, "王老师", "wanglaoshi", 0), user(2002, "李老师", "lilaoshi", 1),
				user(2003, "赵老师", "zhaolaoshi", 1), user(2004, "周校长", "zhouxiaozhang", 1),
				user(2005, "陈主任", "chenzhuren", 1), user(2006, "吴老师", "wulaoshi", 1)));
		// 2001 and 2002 sit in 教务处, 2003 and ME in 教研室, 2004 and 2005 directly in 1001, and 2006
		// directly in sub-unit 1002.
		DAO.getOapUnitRelationDao().insertUnitRelation(Arrays.asList(member(2001, 1001, 10), member(2002, 1001, 10),
				member(2003, 1001, 11), member(ME, 1001, 11), member(2004, 1001, 0), member(2005, 1001, 0),
				member(2006, 1002, 0)));

		GlobalVariable.getInstance().initUnits(1, true);
		List<Node> tree = GlobalVariable.getInstance().getNodeList();
		// 部门按 deptid，直属成员按全拼
		assertEquals(Arrays.asList("实验中学", "教务处", "后勤处", "初中部", "陈主任", "周校长"), names(tree));
		// 7 counts every membership in 1001 and below: two in 教务处, two in 教研室, two direct members
		// and 2006 in 1002.
		assertEquals(7, count(tree, "实验中学"));
		// 4 is two members of 教务处 plus two in its child 教研室; 后勤处 has no members, and 初中部 has only
		// 2006.
		assertEquals(4, count(tree, "教务处"));
		assertEquals(0, count(tree, "后勤处"));
		assertEquals(1, count(tree, "初中部"));

		// 点开“教务处”：子部门与成员插在它下面，已激活的成员在前
		Node office = tree.get(1);
		// The node is marked expanded before setExpandNodeByDB, which inserts its children
		// starting at index 2, right after it.
		TreeNodeCacheManager.getInstance().getTreeNode(office).setExpand(true);
		TreeNodePro.getInstance().setExpandNodeByDB(office, tree, 2);
		assertEquals(Arrays.asList("实验中学", "教务处", "教研室", "李老师", "王老师", "后勤处", "初中部", "陈主任", "周校长"),
				names(tree));

		// 自己所在部门及其上级中允许建群的部门即部门群，上级在前
		GlobalVariable.getInstance().initAllGroups();
		List<String> departGroups = new ArrayList<String>();
		for (OapGroup g : OapGroupPro.getInstance().getDepartGroupList()) {
			departGroups.add(g.getGroupName());
		}
		// 后勤处 is left out because ME is not in it and it does not allow groups.
		assertEquals(Arrays.asList("教务处", "教研室"), departGroups);
	}

	/** 点开下级单位：先部门、再下级单位、再直属成员，与建树时一样 */
	@Test
	public void expandedSubUnitListsMembersAfterItsUnits() {
		// Three levels: 1003 sits under 1002, which sits under 1001.
		DAO.getOapUnitDao().insertUnits(Arrays.asList(unit(1001, 0, 1, "实验中学"), unit(1002, 1001, 2, "初中部"),
				unit(1003, 1002, 3, "初一年级")));
		OapDepart office = depart(30, 0, 1, "初中教务处", 0);
		// The department belongs to sub-unit 1002 rather than the signed-in unit 1001.
		office.setUnitid(1002);
		DAO.getOapDepartDao().insertDepart(Arrays.asList(office));
		DAO.getOapUserDao().insertUser(Arrays.asList(user(2006, "吴老师", "wulaoshi", 1)));
		DAO.getOapUnitRelationDao().insertUnitRelation(Arrays.asList(member(2006, 1002, 0)));

		GlobalVariable.getInstance().initUnits(1, true);
		List<Node> tree = GlobalVariable.getInstance().getNodeList();
		// The sub-unit's position is found by name, and its children are inserted right after it
		// at at + 1.
		int at = names(tree).indexOf("初中部");
		TreeNodeCacheManager.getInstance().getTreeNode(tree.get(at)).setExpand(true);
		TreeNodePro.getInstance().setExpandNodeByDB(tree.get(at), tree, at + 1);
		assertEquals(Arrays.asList("初中部", "初中教务处", "初一年级", "吴老师"), names(tree).subList(at, at + 4));
	}

	/** 学生组点开后，班级成员从服务器载入完，班级按库重新展开（同 ContactBaseFragment.loadHandle）：组里每个学生都列出 */
	@Test
	public void reopenedClassListsEveryStudentOfAnOpenGroup() {
		// The class itself is never stored: its node is built and cached directly, while the
		// students and their class relations go into the database.
		OapClass cls = new OapClass();
		cls.setUid(ME);
		cls.setClassid(7);
		cls.setClassname("初一(1)班");
		DAO.getOapUserDao().insertUser(Arrays.asList(user(3001, "小红", "xiaohong", 1), user(3002, "小明", "xiaoming", 1)));
		for (long fid : new long[] {3001, 3002}) {
			OapClassRelation r = new OapClassRelation();
			r.setUid(ME);
			r.setClassid(7);
			r.setFid(fid);
			r.setType(OapClassRelation.STUDENT);
			DAO.getOapClassRelationDao().insertClassRelation(r);
		}
		TreeNode classNode = new TreeNode(cls);
		TreeNodeCacheManager.getInstance().putCache(classNode);
		// The tree starts with only the class node, at index 0.
		List<Node> tree = new ArrayList<Node>(Arrays.asList(classNode.getNode()));
		classNode.setExpand(true);
		TreeNodePro.getInstance().setExpandNodeByDB(classNode.getNode(), tree, 1);
		// After expanding the class from the database, index 1 holds its student group, which is
		// then opened and filled by addChildNode from index 2.
		Node students = tree.get(1);
		TreeNodeCacheManager.getInstance().getTreeNode(students).setExpand(true);
		TreeNodePro.getInstance().addChildNode(students, tree, 2);

		// Collapses the class and expands it again from the database, as the screen does once
		// class members finish loading; the still-open student group must list every student
		// again.
		TreeNodePro.getInstance().setCollNode(classNode, tree, 1, false, true);
		classNode.setExpand(true);
		TreeNodePro.getInstance().setExpandNodeByDB(classNode.getNode(), tree, 1);
		assertEquals(Arrays.asList("初一(1)班", "学生", "小红", "小明", "老师", "家长"), names(tree));
	}

	/** 最近群聊中的班级群（类型3）按班级号与班级类型找到 */
	@Test
	public void recentClassGroupIsFound() {
		GlobalVariable.getInstance().initAllGroups();
		// Adds class 7 with class type 1 to the group set at index 1, so the cache lookup below
		// has a class group to find.
		GlobalVariable.getInstance().getOapGroupsList().get(1).addClassGroup(7, 1);
		Contact contact = new Contact();
		contact.setType(Contact.CLASSGROUPTYPE);
		contact.setClassid(7);
		contact.setClassType(1);
		// The lookup is keyed by the contact's type, class id and class type rather than by a
		// group id.
		OapGroup group = GroupCacheManager.getInstance().getGroup(contact);
		assertNotNull(group);
		assertEquals(7, group.getClassid());
	}

	/** 部门表的一行按表的解析读回：部门带着它所在的单位 */
	@Test
	public void departRowIsParsedWithItsUnit() {
		OapDepart office = depart(30, 0, 1, "初中教务处", 0);
		office.setUnitid(1002);
		DAO.getOapDepartDao().insertDepart(Arrays.asList(office));
		// Reads the row back through the table's own column list and parser, so the assertion
		// fails if the unit id is not among the parsed columns.
		Cursor cursor = UDatabase.getDb(false).query(OapDepartTable.TABLE_NAME, OapDepartTable.TABLE_COLUMNS, null, null, null, null, null);
		cursor.moveToFirst();
		assertEquals(1002, OapDepartTable.parseCursor(cursor).getUnitid());
		cursor.close();
	}

	/** 班级表的一行按表的解析读回：班级带着它的类型 */
	@Test
	public void classRowIsParsedWithItsType() {
		OapClass cls = new OapClass();
		cls.setUid(ME);
		cls.setClassid(7);
		cls.setTypeid(2);
		// Stored through the class DAO and read back with OapClassTable's columns and parser, so
		// typeid must survive both steps.
		DAO.getOapClassDao().insertOapClass(cls);
		Cursor cursor = UDatabase.getDb(false).query(OapClassTable.TABLE_NAME, OapClassTable.TABLE_COLUMNS, null, null, null, null, null);
		cursor.moveToFirst();
		assertEquals(2, OapClassTable.parseCursor(cursor).getTypeid());
		cursor.close();
	}

	/** 本地的我的社团（类型1）列为社团群，在社团的位置 */
	@Test
	public void clubGroupsFromLocalSocieties() {
		SocietiesInfo club = new SocietiesInfo();
		// The club is saved in the weibo database, not UDatabase; its group is then read from the
		// slot at OapGroups.CLUBINDEX after initAllGroups and initClubGroups.
		club.suid = 50001;
		club.nickname = "摄影社";
		club.type = 1;
		NdWeiboDatabase.getInstance(RuntimeEnvironment.getApplication()).setSocietiesInfo(club);
		GlobalVariable.getInstance().initAllGroups();
		GlobalVariable.getInstance().initClubGroups();
		OapGroup group = GlobalVariable.getInstance().getOapGroupsList().get(OapGroups.CLUBINDEX).getGroup(0);
		assertEquals("摄影社", group.getGroupName());
		assertEquals(OapGroup.CLUBGROUP, group.getGroupType());
	}
}
