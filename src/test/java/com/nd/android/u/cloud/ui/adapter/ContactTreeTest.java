/*
 * Robolectric tests of member selection in the contact tree: TreeAdapter.onClick updating
 * SelectedMemberQueue and messaging a handler, and TreeNodePro pushing a check down a unit tree
 * and recomputing node status from the observer's selected list. The current user is set before
 * each test. Afterwards the queue, the current user, the tree observer and the static selectedList
 * are reset, since this shared state would otherwise carry into the next test.
 */
package com.nd.android.u.cloud.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CheckBox;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.business.TreeNodePro;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.ui.event.TreeNodeStatusObserverListeren;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** 通讯录单位树的选人模式：勾选成员进入已选队列 */
@RunWith(RobolectricTestRunner.class)
public class ContactTreeTest {
	/**
	 * uid of the signed-in user; clicks on this uid are expected to be ignored.
	 */
	private static final long ME = 1001;

	@Before
	public void seed() {
		BindUser me = new BindUser();
		me.setUid(ME);
		me.setUsername("张伟");
		GlobalVariable.getInstance().setCurrentUser(me);
	}

	@After
	public void close() {
		SelectedMemberQueue.getInstance().init();
		GlobalVariable.getInstance().setCurrentUser(null);
		TreeNodePro.getInstance().setTnObserver(null);
		TreeNodeStatusObserverListeren.selectedList.clear();
	}

	@Test
	public void checkingAMemberInSelectModeQueuesItAndTellsTheScreen() {
		final List<Message> sent = new ArrayList<Message>();
		// Each message is copied with Message.obtain because the looper recycles the original
		// after dispatch.
		Handler screen = new Handler(Looper.getMainLooper(), msg -> sent.add(Message.obtain(msg)));
		// 给已有的群加人：群里已有 2003
		SelectedMemberQueue.getInstance().init();
		OapGroupRelation inGroup = new OapGroupRelation();
		inGroup.setFid(2003);
		List<OapGroupRelation> users = new ArrayList<OapGroupRelation>();
		users.add(inGroup);
		// Members already in the group, who must not be selectable again.
		SelectedMemberQueue.getInstance().setUsers(users);

		TreeAdapter adapter = new TreeAdapter(RuntimeEnvironment.getApplication(), 1, screen);
		CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());
		box.setChecked(true);
		adapter.onClick(2002, box);
		// Handler messages are delivered only once the main looper runs.
		ShadowLooper.idleMainLooper();
		assertTrue(SelectedMemberQueue.getInstance().isContians(2002));
		assertEquals(1, sent.size());
		assertEquals(50, sent.get(0).what);
		// what 50 marks an added member and obj carries the fid as a Long.
		assertEquals(2002L, sent.get(0).obj);

		// 已在群里的人勾不上，也不通知
		CheckBox other = new CheckBox(RuntimeEnvironment.getApplication());
		other.setChecked(true);
		adapter.onClick(2003, other);
		// 自己那一行不算
		adapter.onClick(ME, other);
		ShadowLooper.idleMainLooper();
		// The box for 2003 is unchecked again, and neither that click nor the one on ME sends a
		// message.
		assertFalse(other.isChecked());
		assertFalse(SelectedMemberQueue.getInstance().isContians(2003));
		assertEquals(1, sent.size());

		box.setChecked(false);
		adapter.onClick(2002, box);
		ShadowLooper.idleMainLooper();
		assertFalse(SelectedMemberQueue.getInstance().isContians(2002));
		// what 51 marks a removed member.
		assertEquals(51, sent.get(1).what);
	}

	/** 选人页：整个单位勾上后成员都被去掉，重新校验时只有部门的单位变为未选；再勾一人则为部分选中 */
	@Test
	public void unitOfDepartsFollowsItsMembersOnRevalidate() {
		TreeNodeStatusObserverListeren observer = new TreeNodeStatusObserverListeren();
		TreeNodePro.getInstance().setTnObserver(observer);
		// Builds a unit with two departments at level 1, each holding two users at level 2; fids
		// run from 2001 + 2d to 2002 + 2d, so 2001-2002 and 2003-2004.
		TreeNode unit = new TreeNode();
		TreeNode[] departs = new TreeNode[2];
		for (int d = 0; d < 2; d++) {
			OapDepart depart = new OapDepart();
			depart.setDeptid(d + 1);
			departs[d] = new TreeNode(depart);
			departs[d].setLevel(1);
			unit.addChildTreeNode(departs[d]);
			for (long fid = 2001 + 2 * d; fid <= 2002 + 2 * d; fid++) {
				TreeNode user = new TreeNode();
				user.setType(TreeNode.OAPUSERNODETYPE);
				user.setFid(fid);
				user.setLevel(2);
				departs[d].addChildTreeNode(user);
			}
		}
		// Checking the unit reaches every user, and selectedList fills in tree order.
		TreeNodePro.getInstance().setChecked(true, unit, true);
		assertEquals(Arrays.asList(2001L, 2002L, 2003L, 2004L), TreeNodeStatusObserverListeren.selectedList);

		for (long fid = 2001; fid <= 2004; fid++) {
			// Removes all four from the selection without touching node statuses;
			// vailidateTreeNodeStatus then recomputes them from the selection.
			observer.updateDeleteSelected(fid);
		}
		TreeNodePro.getInstance().vailidateTreeNodeStatus(Arrays.asList(unit));
		// Status 0 means nothing under the node is selected.
		assertEquals(0, unit.getNodeStatus());

		observer.updateAddSelected(2001);
		TreeNodePro.getInstance().vailidateTreeNodeStatus(Arrays.asList(unit));
		// One of two members selected gives status 2, partly selected, and that carries up to the
		// unit while the other department stays 0.
		assertEquals(2, departs[0].getNodeStatus());
		assertEquals(0, departs[1].getNodeStatus());
		assertEquals(2, unit.getNodeStatus());
	}
}
