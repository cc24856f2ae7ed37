package com.nd.android.u.cloud.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CheckBox;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SelectedMemberQueue;

import java.util.ArrayList;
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
	}

	@Test
	public void checkingAMemberInSelectModeQueuesItAndTellsTheScreen() {
		final List<Message> sent = new ArrayList<Message>();
		Handler screen = new Handler(Looper.getMainLooper(), msg -> sent.add(Message.obtain(msg)));
		// 给已有的群加人：群里已有 2003
		SelectedMemberQueue.getInstance().init();
		OapGroupRelation inGroup = new OapGroupRelation();
		inGroup.setFid(2003);
		List<OapGroupRelation> users = new ArrayList<OapGroupRelation>();
		users.add(inGroup);
		SelectedMemberQueue.getInstance().setUsers(users);

		TreeAdapter adapter = new TreeAdapter(RuntimeEnvironment.getApplication(), 1, screen);
		CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());
		box.setChecked(true);
		adapter.onClick(2002, box);
		ShadowLooper.idleMainLooper();
		assertTrue(SelectedMemberQueue.getInstance().isContians(2002));
		assertEquals(1, sent.size());
		assertEquals(50, sent.get(0).what);
		assertEquals(2002L, sent.get(0).obj);

		// 已在群里的人勾不上，也不通知
		CheckBox other = new CheckBox(RuntimeEnvironment.getApplication());
		other.setChecked(true);
		adapter.onClick(2003, other);
		// 自己那一行不算
		adapter.onClick(ME, other);
		ShadowLooper.idleMainLooper();
		assertFalse(other.isChecked());
		assertFalse(SelectedMemberQueue.getInstance().isContians(2003));
		assertEquals(1, sent.size());

		box.setChecked(false);
		adapter.onClick(2002, box);
		ShadowLooper.idleMainLooper();
		assertFalse(SelectedMemberQueue.getInstance().isContians(2002));
		assertEquals(51, sent.get(1).what);
	}
}
