/*
 * Robolectric tests that build ChatActivity or PopMessageActivity for friend 200 and check the
 * list rows and stored records after loading history, sending with no network, resending, a
 * cancelled voice press, and a popup deletion. openChatStore and closeChatStore are public statics
 * so that other test classes set up the same state. Tests that send first null the active network,
 * so every send takes the failure path. Rows are read through the list adapter, where position 0
 * is the pull-to-refresh header.
 */
package com.nd.android.u.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.AnalyMessageHelper;
import com.nd.android.u.chat.message.DetailEntity;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.pro.ReceiveA2AMessagePro;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.helper.utils.IMSUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The one-to-one conversation screen: its stored history, and a text sent while offline. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatActivityTest {

	@Before
	public void setUp() {
		openChatStore();
	}

	@After
	public void tearDown() {
		closeChatStore();
	}

	/** the chat module as the app sets it up, for user 100, offline (another test class in this JVM may have left the chat session online), with no message queued */
	public static void openChatStore() {
		Application app = RuntimeEnvironment.getApplication();
		// mUid is assigned after init, so 100 is the uid in force whatever init set.
		ChatConfiguration.init(app);
		ChatConfiguration.mUid = 100;
		IMSGlobalVariable.getInstance().setmContext(app);
		// Forces offline because chat state kept in static singletons lives on between test
		// classes.
		IMSGlobalVariable.getInstance().setStatusId(IMSUtils.STATUS_OFFLINE);
		// Empties the shared unread queue so no earlier message shows in the screens opened next.
		MessageQueue.getInstance().clear();
	}

	/** the chat store closes; the chat screens opened are left behind: none is the current chat for the next test */
	public static void closeChatStore() {
		// Closes the database ChatConfiguration holds; openChatStore runs init again before the
		// next test.
		ChatConfiguration.mDataBase.close();
		// Cleared so a later test does not see a screen left here as the current conversation.
		ChatConfiguration.mCurrentChatContact = null;
	}

	/** a conversation opens on its latest ten messages, oldest first; another friend's are not among them */
	@Test
	public void openConversationShowsHistory() {
		// Eleven messages from friend 200 with times 1001 to 1011 and sequence numbers 1 to 11,
		// then one from friend 300 that must not appear.
		for (int i = 1; i <= 11; i++) {
			ReceiveA2AMessagePro.insertmsg2database(200, 1000 + i, AnalyMessageHelper.getInstance().packMsg("第" + i + "条"), 0, i, CommUtil.generate());
		}
		ReceiveA2AMessagePro.insertmsg2database(300, 1012, AnalyMessageHelper.getInstance().packMsg("别人"), 0, 12, CommUtil.generate());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("fid", 200L);
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_chat);
		// the first row is the pull-to-refresh header
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("第2条", ((DetailEntity) list.getAdapter().getItem(1)).getMsg().getText());
		assertEquals("第11条", ((DetailEntity) list.getAdapter().getItem(10)).getMsg().getText());
	}

	@Test
	public void textSentWithoutNetworkIsShownAndStoredAsFailed() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, so the send is expected to fail at once.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("fid", 200L);
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.chat_edit)).setText("你好&<img>3<img>&");
		activity.findViewById(R.id.chat_btn_send).performClick();
		// Runs the UI work the click posted before the list is read.
		ShadowLooper.idleMainLooper();

		ListView list = (ListView) activity.findViewById(R.id.lv_chat);
		// The header plus the one sent row.
		assertEquals(2, list.getAdapter().getCount());
		DetailEntity sent = (DetailEntity) list.getAdapter().getItem(1);
		// Rows sent by the user have whoSay 1; received rows in these tests use 0.
		assertEquals(1, sent.getWhoSay());
		assertEquals("你好", sent.getMsg().getText());
		// A false message state marks the row as not sent.
		assertFalse(sent.isMsgState());
		// Reads from uid 100 to friend 200, from offset 0 with at most 10 records.
		List<ChatRecord> stored = ChatDaoFactory.getInstance().getChatRecordDao().findFriendMsg(100, 200, 0, 10);
		assertEquals(1, stored.size());
		assertEquals(32768, stored.get(0).getExtraflag());
		// The record holds the text packed the same way packMsg packs it, not the raw text with
		// tags.
		assertEquals(AnalyMessageHelper.getInstance().packMsg("你好&<img>3<img>&"), stored.get(0).getMessage());
	}

	/** 按住说话时手势被取消（如来电）：按钮恢复“按住说话”，录音不发出 */
	@Test
	public void talkGestureCancelledEndsTheRecordingUnsent() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("fid", 200L);
		// visible() attaches the window so the button receives dispatched touches.
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
		Button talk = (Button) activity.findViewById(R.id.chat_foot_layout_talk_btn);
		long down = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Pressing switches the button label at once.
		assertEquals(activity.getString(R.string.release_end), talk.getText().toString());
		// longer than the shortest recording that is sent
		Thread.sleep(1100);
		// The cancel shares the press's downTime, so it ends the same gesture.
		talk.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.hold_to_say), talk.getText().toString());
		// No toast is shown after the cancel.
		assertNull(ShadowToast.getLatestToast());
	}

	/** resending a failed text leaves what the user has typed since in the box */
	@Test
	public void resendingAFailedTextKeepsTheDraft() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("fid", 200L);
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		EditText edit = (EditText) activity.findViewById(R.id.chat_edit);
		edit.setText("你好");
		activity.findViewById(R.id.chat_btn_send).performClick();
		// After this the failed row is at adapter position 1.
		ShadowLooper.idleMainLooper();
		// The draft is typed after the failure and must survive the resend.
		edit.setText("草稿");

		ListView list = (ListView) activity.findViewById(R.id.lv_chat);
		activity.onLongClick((DetailEntity) list.getAdapter().getItem(1));
		// The third item of the long-press menu is the one this test uses to resend.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowLooper.idleMainLooper();
		assertEquals("草稿", edit.getText().toString());
		// The resent row still holds the original text, not the draft.
		assertEquals("你好", ((DetailEntity) list.getAdapter().getItem(1)).getMsg().getText());
	}

	/** in the popup a received message opens, deleting a reply that failed to send takes it off the popup and out of the history */
	@Test
	public void popupDeletesAFailedReply() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		// Queued before the popup is built, so the popup opens on this message from 200 to 100.
		ImsMessage received = new ImsMessage();
		received.setFromUid(200);
		received.setToUid(100);
		received.setData(AnalyMessageHelper.getInstance().packMsg("在吗"));
		MessageQueue.getInstance().addMessage(received);
		PopMessageActivity activity = Robolectric.buildActivity(PopMessageActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.pop_message_edit)).setText("你好");
		activity.findViewById(R.id.pop_message_btn_send).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) activity.findViewById(R.id.pop_message_listview);
		// The received message plus the failed reply.
		assertEquals(2, list.getAdapter().getCount());

		// what the failed row's menu item 删除 posts
		activity.handler.obtainMessage(5, list.getAdapter().getItem(1)).sendToTarget();
		// Runs the posted deletion so the adapter and database are updated.
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getAdapter().getCount());
		// The deleted reply is gone from the stored history as well as from the popup.
		assertEquals(0, ChatDaoFactory.getInstance().getChatRecordDao().findFriendMsg(100, 200, 0, 10).size());
	}
}
