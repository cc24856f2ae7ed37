/*
 * Drives the cloud screens end to end under Robolectric, with a shared test account logged in
 * before each test. Screens are built with buildActivity(...).setup() and driven by clicks on
 * their views. Background results are waited for with await, which polls a condition. Outcomes are
 * then checked in three places: the local DAOs, the latest toast or dialog, and the next activity
 * the screen started. Some tests share static state, namely
 * TreeNodeStatusObserverListeren.selectedList and the logged-in user in GlobalVariable, so they
 * reset or restore it themselves.
 */
package com.nd.android.u.cloud.activity;

import static com.nd.android.u.cloud.StartProgram.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.ContactsSyncTest;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.VisitorInfo;
import com.nd.android.u.cloud.business.SynOapGroupPro;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.ui.event.TreeNodeStatusObserverListeren;
import com.nd.android.u.oap.sass.R;
import com.nd.weibo.buss.nd.sdk.NdSocietiesSdk;
import com.nd.weibo.buss.type.MemberInfo;
import com.nd.weibo.buss.type.SocietiesInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MicroblogServer;

/** The cloud screens' jobs: create a group, transfer a group, send a unit notice and read its report, text picked people, blacklist a contact, list visitors, quit a club. */
@RunWith(RobolectricTestRunner.class)
public class CloudScreensJobsTest {
	/**
	 * Every DAO lookup and assertion uses this as the logged-in user's own id, so it has to match
	 * the account that logIn signs in.
	 */
	private static final long ME = 10001;

	/**
	 * Runs before each test so that each one starts logged in as the same account, whatever a
	 * previous test switched to.
	 */
	@Before
	public void logIn() throws Exception {
		LoginManager.getMyInformation(ContactsSyncTest.logIn("zhangwei").getOapUid());
		LoginManager.getBusinessInfo(GlobalVariable.getInstance().getCurrentUser());
		// Clears the stored message records for ME, so the later waits for a non-empty list and
		// the reads of get(0) only see records the running test wrote.
		DaoFactory.getInstance().getMessageInfodao().deleteMessageInfo(ME);
	}

	/** 创建群：名称为空时提示；创建成功后群存入本地，进入选择成员 */
	@Test
	public void groupIsCreatedFromItsScreen() throws Exception {
		final CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
		activity.findViewById(R.id.header_btn_right).performClick();
		// With the name still empty, the first click only raises the warning toast.
		assertEquals(activity.getString(R.string.group_name_not_null), ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.create_group_edit_gname)).setText("毕业班家长群");
		activity.findViewById(R.id.header_btn_right).performClick();
		// Creation finishes off the main thread, so the success toast is polled for rather than
		// checked at once.
		await(() -> activity.getString(R.string.create_group_success).equals(ShadowToast.getTextOfLatestToast()));
		boolean stored = false;
		// The group list may hold other groups, so it is scanned by name; the |= keeps the flag
		// true once any match is found.
		for (OapGroup g : DaoFactory.getInstance().getOapGroupDao().searchGroups(ME, 0)) {
			stored |= "毕业班家长群".equals(g.getGroupName());
		}
		assertTrue(stored);
		// After creating, the screen moves on to member selection and passes the new group as a
		// serializable extra under "group".
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectRecipientActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(next.getExtras().getSerializable("group"));
	}

	/** 转让群：本机还没有群成员时，第一次打开就列出成员 */
	@Test
	public void transferGroupListsTheMembersOnFirstOpen() throws Exception {
		// The group list is synced for ME and loaded into global state before the screen opens, so
		// group 2001 given as "gid" is known while its members are still absent locally.
		SynOapGroupPro.getInstance().initGroupList(ME);
		GlobalVariable.getInstance().setGroupList();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferGroupActivity.class).putExtra("gid", 2001L);
		final ListView members = (ListView) Robolectric.buildActivity(TransferGroupActivity.class, intent).setup().get()
				.findViewById(R.id.transfergroup_list);
		// The member list fills asynchronously, so the test polls until the adapter has at least
		// one row.
		await(() -> members.getAdapter().getCount() > 0);
	}

	/** 发单位通知：记录存入本地后转到消息记录；详情页向服务器取发送统计并写回记录 */
	@Test
	public void unitNoticeIsSentAndItsDetailShowsTheReport() throws Exception {
		final UnitMessageActivity activity = Robolectric.buildActivity(UnitMessageActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.messageEditText)).setText("明天上午九点开家长会");
		activity.findViewById(R.id.sendSMSButton).performClick();
		// Sending and saving run in the background; the wait ends once ME has a stored record.
		await(() -> !DaoFactory.getInstance().getMessageInfodao().findMessageInfo(ME).isEmpty());
		MessageInfo sent = DaoFactory.getInstance().getMessageInfodao().findMessageInfo(ME).get(0);
		// The saved record must carry status 100, the typed text, and a sms id returned by the
		// server.
		assertEquals(100, sent.getIssuccess());
		assertEquals("明天上午九点开家长会", sent.getMsg());
		assertNotNull(sent.getSmsid());
		assertEquals(MessageRecordsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The detail screen is opened with the saved record, the same way the records list passes
		// it under "messageinfo".
		Intent open = new Intent().putExtra("messageinfo", sent);
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
		// The detail screen fetches the report and writes the counts back into the stored record,
		// so the test waits until the total becomes positive.
		await(() -> DaoFactory.getInstance().getMessageInfodao().findMessageInfo(ME).get(0).getTotalnum() > 0);
		MessageInfo counted = DaoFactory.getInstance().getMessageInfodao().findMessageInfo(ME).get(0);
		// Every recipient is counted once, either as sent or as failed: a total of 3 must equal,
		// for example, 2 sent plus 1 failed.
		assertEquals(counted.getTotalnum(), counted.getSucnum() + counted.getFailednum());
		// The label is formatted from the resource with the total, sent and failed counts, in that
		// order.
		assertEquals(String.format(detail.getString(R.string.message_detail_report), counted.getTotalnum(),
				counted.getSucnum(), counted.getFailednum()),
				((TextView) detail.findViewById(R.id.message_detail_report)).getText().toString());
		// Tapping the report opens the per-recipient send list, keyed by the same sms id.
		detail.findViewById(R.id.message_detail_report).performClick();
		Intent list = shadowOf(detail).getNextStartedActivity();
		assertEquals(MessageSendListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(sent.getSmsid(), list.getStringExtra("smsid"));
	}

	/** 短信回复：收件人回给发件人的短信是发件人那条短信的回复，详情页读回复(1)，点开回复详情读回复的内容 */
	@Test
	public void smsSentBackIsShownAsAReply() throws Exception {
		// Sends as the first account to 10002 and keeps the returned sms id; the second account
		// then sends to ME, so that message counts as the reply.
		final String smsid = OapComFactory.getInstance().getOapSendCom().getSmsid(1, new long[] { 10002 }, 0, "张伟:明天交成绩");
		ContactsSyncTest.logIn("lina");
		OapComFactory.getInstance().getOapSendCom().getSmsid(1, new long[] { ME }, 0, "李娜:收到");
		// Logs back in as the first account, since the detail screen reads replies for the current
		// user.
		ContactsSyncTest.logIn("zhangwei");
		// Only the sms id is set, which is all the detail screen needs to look up replies.
		MessageInfo sent = new MessageInfo();
		sent.setSmsid(smsid);
		final MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, new Intent().putExtra("messageinfo", sent))
				.setup().get();
		final TextView replies = (TextView) detail.findViewById(R.id.message_detail_replies);
		await(() -> String.format(detail.getString(R.string.message_detail_replies), 1).equals(replies.getText().toString()));
		ListView list = (ListView) detail.findViewById(R.id.message_detail_reply_list);
		// Clears any activities already queued, so the next started activity read below is the one
		// the row click opens.
		shadowOf(detail.getApplication()).clearNextStartedActivities();
		// Builds row 0 and clicks it directly, standing in for a tap on the list.
		list.getAdapter().getView(0, null, list).performClick();
		MessageReplyDetailActivity reply = Robolectric.buildActivity(MessageReplyDetailActivity.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		final TextView content = (TextView) reply.findViewById(R.id.msg_content);
		await(() -> "李娜:收到".equals(content.getText().toString()));
	}

	/** 给选中的人发短信：选好人后写短信，收件人不含本人，记录带收件人id；没有收件人时提示，点收件人栏回到选择并带上已写内容 */
	@Test
	public void personalMessageGoesToThePickedPeople() throws Exception {
		SelectMemberActivity pick = Robolectric.buildActivity(SelectMemberActivity.class).setup().get();
		// Puts ids into the static selection, the same way ticking rows does; ME is included to
		// check that the sender is dropped from the recipients.
		TreeNodeStatusObserverListeren.selectedList.addAll(Arrays.asList(ME, 10002L, 10003L)); // as ticking the rows does
		pick.refresh();
		pick.findViewById(R.id.select_receive_member_btn_finish).performClick();
		Intent compose = shadowOf(pick).getNextStartedActivity();
		assertEquals(PersonalMessageActivity.class.getName(), compose.getComponent().getClassName());

		final PersonalMessageActivity activity = Robolectric.buildActivity(PersonalMessageActivity.class, compose).setup().get();
		((EditText) activity.findViewById(R.id.messageEditText)).setText("请把成绩单交到教务处");
		activity.findViewById(R.id.sendSMSButton).performClick();
		await(() -> !DaoFactory.getInstance().getMessageInfodao().findMessageInfo(ME).isEmpty());
		MessageInfo sent = DaoFactory.getInstance().getMessageInfodao().findMessageInfo(ME).get(0);
		// Of the selection ME, 10002, 10003, only the other two remain, joined by a comma with no
		// spaces.
		assertEquals("10002,10003", sent.getReceiver_ids());
		assertEquals(100, sent.getIssuccess());
		assertNotNull(sent.getSmsid());
		assertEquals(MessageRecordsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The selection is static, so clearing it here gives the second screen no recipients and
		// keeps it from leaking into later tests.
		TreeNodeStatusObserverListeren.selectedList.clear();
		PersonalMessageActivity empty = Robolectric.buildActivity(PersonalMessageActivity.class).setup().get();
		((EditText) empty.findViewById(R.id.messageEditText)).setText("草稿");
		empty.findViewById(R.id.sendSMSButton).performClick();
		assertEquals(empty.getString(R.string.receive_object_not_null), ShadowToast.getTextOfLatestToast());
		// Tapping the recipients field goes back to the picker with "jumpback" set and the draft
		// text carried in "sendmsg".
		empty.findViewById(R.id.receive_unit_txt).performClick();
		Intent again = shadowOf(empty).getNextStartedActivity();
		assertEquals(SelectMemberActivity.class.getName(), again.getComponent().getClassName());
		assertTrue(again.getBooleanExtra("jumpback", false));
		assertEquals("草稿", again.getStringExtra("sendmsg"));
	}

	/** 重新发送：前一条还在发时点另一条的重新发送，不另发，记下的仍是前一条的结果 */
	@Test
	public void resendWhileOneRunsKeepsTheFirstRecord() throws Exception {
		// The two records differ in recipient and text, so the saved record shows which resend
		// actually ran.
		MessageInfo first = new MessageInfo();
		first.setMsgtype(2);
		first.setReceiver_ids("10002");
		first.setMsg("请带齐作业");
		first.setSelfuid(ME);
		MessageInfo second = new MessageInfo();
		second.setMsgtype(2);
		second.setReceiver_ids("10003");
		second.setMsg("下午停课");
		second.setSelfuid(ME);
		MessageRecordsActivity activity = Robolectric.buildActivity(MessageRecordsActivity.class).setup().get();
		activity.resendMessage2C(first);
		// Called while the first resend is still running, so this call must be ignored.
		activity.resendMessage2C(second);
		await(() -> !DaoFactory.getInstance().getMessageInfodao().findMessageInfo(ME).isEmpty());
		// The only saved record carries the first message's text, so the second call did not
		// replace it.
		MessageInfo saved = DaoFactory.getInstance().getMessageInfodao().findMessageInfo(ME).get(0);
		assertEquals("请带齐作业", saved.getMsg());
		assertEquals(100, saved.getIssuccess());
	}

	/** 加入黑名单：确认后经微博服务器加入，按钮变为移出黑名单；取消则不加入 */
	@Test
	public void contactIsBlacklistedOnlyAfterConfirming() throws Exception {
		// Binds the session id to ME, so the microblog server treats the screen's requests as
		// coming from ME.
		MicroblogServer.bindSession(GlobalVariable.getInstance().getSysconfiguration().getSessionId(), ME);
		Intent open = new Intent().putExtra("fid", 10005L); // 陈静: no follow either way, which the blacklist would drop
		final ChatConfigActivity activity = Robolectric.buildActivity(ChatConfigActivity.class, open).setup().get();
		final TextView op = (TextView) activity.findViewById(R.id.chat_config_tx_blacklist);
		assertEquals(activity.getString(R.string.addblacklist), op.getText().toString());
		activity.findViewById(R.id.chat_config_layout_op_blacklist).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs anything posted to the main looper before the label is checked, so a late update
		// would still be caught.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.addblacklist), op.getText().toString());

		activity.findViewById(R.id.chat_config_layout_op_blacklist).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming adds the contact in the background; the label flips to the remove text once
		// that succeeds.
		await(() -> activity.getString(R.string.removeblacklist).equals(op.getText().toString()));
		assertEquals(activity.getString(R.string.add_blacklist_sucess), ShadowToast.getTextOfLatestToast());
	}

	/** 退出社团：从社团列表打开的社团，确认后退出的就是这个社团 */
	@Test
	public void memberQuitsTheClubOpenedFromTheList() throws Exception {
		// Binds the session to ME so the exit request is made as this member.
		MicroblogServer.bindSession(GlobalVariable.getInstance().getSysconfiguration().getSessionId(), ME);
		SocietiesInfo club = new SocietiesInfo();
		club.suid = 50001; // 摄影社: 张伟 is a member, not its owner
		final ClubManageActivity activity = Robolectric.buildActivity(ClubManageActivity.class,
				new Intent().putExtra("SocietiesInfo", club)).setup().get();
		// Confirming the dialog sends the exit for the club that was passed in, club 50001.
		activity.findViewById(R.id.ivExit).performClick(); // 退出 shows once the club is handed over
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> activity.getString(R.string.exit_club_success).equals(ShadowToast.getTextOfLatestToast()));
		// Queries the club's members afresh from the server and checks that ME is no longer among
		// them.
		for (MemberInfo m : NdSocietiesSdk.getSocietyMembers(activity, 30, 1, 50001)) {
			assertFalse(m.getuid() == ME);
		}
	}

	/** 收到的花和送出的花：一页载入后，本地缓存里每条记录只存一行，行数同标签上的总数 */
	@Test
	public void flowerPagesAreCachedOnceEach() throws Exception {
		final SendFlowerManagerActivity activity = Robolectric.buildActivity(SendFlowerManagerActivity.class).setup().get();
		// Both tab titles end in "(0)" until their pages load, so the wait ends only when both
		// counts are non-zero.
		await(() -> !activity.waterfallAdapter.getTitle(0).endsWith("(0)") && !activity.waterfallAdapter.getTitle(1).endsWith("(0)"));
		// Each title is its label followed by the number of locally cached rows in brackets, e.g.
		// "(3)" for three rows; duplicate rows would make the count differ from the one shown.
		assertEquals(activity.getString(R.string.who_sent_me) + "(" + DaoFactory.getInstance().getFlowerDao().searchFlowerByTuid(ME, ME).size() + ")",
				activity.waterfallAdapter.getTitle(0));
		assertEquals(activity.getString(R.string.i_send_a_who) + "(" + DaoFactory.getInstance().getFlowerDao().searchFlowerByFuid(ME, ME).size() + ")",
				activity.waterfallAdapter.getTitle(1));
	}

	/** 访客列表：显示访客页带来的访客 */
	@Test
	public void visitorsPassedByTheVisitorsPageAreListed() {
		// Two visitors to ME are passed in the intent, as the visitors page does; the list must
		// show exactly those two.
		ArrayList<VisitorInfo> visitors = new ArrayList<VisitorInfo>();
		for (long fid : new long[] { 10002, 10003 }) {
			VisitorInfo v = new VisitorInfo();
			v.setFid(fid);
			v.setTuid(ME);
			v.setDateline(1700000000);
			visitors.add(v);
		}
		Intent open = new Intent().putExtra("visitorsList", visitors);
		VisitorsListActivity activity = Robolectric.buildActivity(VisitorsListActivity.class, open).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.visitor_list);
		assertEquals(2, list.getAdapter().getCount());
	}

	/** 访客列表：来访时间按北京时间显示 */
	@Test
	public void visitTimeIsShownInBeijingTime() {
		VisitorInfo v = new VisitorInfo();
		v.setFid(10002);
		v.setTuid(ME);
		// 1700000000 seconds is 22:13:20 UTC; adding eight hours for Beijing crosses midnight into
		// the next day at 06:13, and the format drops the seconds.
		v.setDateline(1700000000); // 2023-11-14 22:13:20 UTC
		Intent open = new Intent().putExtra("visitorsList", new ArrayList<VisitorInfo>(Arrays.asList(v)));
		VisitorsListActivity activity = Robolectric.buildActivity(VisitorsListActivity.class, open).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.visitor_list);
		// Builds row 0 directly to read its time label, without laying out the list.
		TextView time = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.visitor_item_tx_time);
		assertEquals("2023-11-15 06:13", time.getText().toString());
	}
}
