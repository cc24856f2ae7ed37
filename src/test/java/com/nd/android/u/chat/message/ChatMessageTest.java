/*
 * Robolectric tests of the chat message path: a received message stored, queued and announced, its
 * text parsed and drawn with smiley spans, a broadcast sequence, and the unread MessageQueue's
 * counting and removal. setUp writes the static chat configuration (context, own uid, broadcast
 * receiver class, database) that the helpers read. The MessageQueue singleton is cleared before
 * and after each test because its contents outlive a test. The tests do not depend on one
 * another's order.
 */
package com.nd.android.u.chat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.IMSConfiguration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.chat.pro.ReceiveA2AMessagePro;
import com.nd.android.u.chat.service.BaseMsgBroadCastReceiver;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.ui.widge.MessageView;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.data.IMSGlobalVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

/** Chat messages: a received one stored and announced, the message view's text, the unread queue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatMessageTest {

	/**
	 * Own uid and the peer's uid; a message from FRIEND to ME counts toward FRIEND's conversation
	 * in the queue.
	 */
	private static final long ME = 100;
	private static final long FRIEND = 200;

	@Before
	public void setUp() {
		// The statics below must be set before any helper is called, since the helpers read them
		// instead of taking a context.
		Application app = RuntimeEnvironment.getApplication();
		ChatConfiguration.mContext = app;
		ChatConfiguration.mUid = ME;
		IMSGlobalVariable.getInstance().setmContext(app);
		IMSConfiguration.setCLS(BaseMsgBroadCastReceiver.class);
		ChatConfiguration.mDataBase = UDatabase.getInstance(app);
		// The queue is a process-wide singleton, so it is emptied so that counts start at zero.
		MessageQueue.getInstance().clear();
	}

	@After
	public void tearDown() {
		// Closed after each test; the second clear keeps messages left here from reaching another
		// test class in the same JVM.
		ChatConfiguration.mDataBase.close();
		MessageQueue.getInstance().clear();
	}

	/** a received message is found as stored when it comes again, can be copied with its smileys, waits unread for its conversation and is announced */
	@Test
	public void receivedMessageWaitsUnreadAndIsAnnounced() {
		// packMsg turns the inline smiley tag into the stored form; getCopyTextContent is expected
		// to give back the tagged text unchanged.
		String first = AnalyMessageHelper.getInstance().packMsg("你好&<img>3<img>&");
		// The 1000 and 7 passed here are the same values isExists later looks up together with
		// FRIEND and the packed text.
		ChatRecord in1 = ReceiveA2AMessagePro.insertmsg2database(FRIEND, 1000, first, 0, 7, CommUtil.generate());
		ImsMessage received = MessageHelper.convertMessage(in1);
		// The handler is expected to return true, queue the message and post the status-bar notice
		// checked below.
		assertTrue(MessageReceiveHandler.A2AMsgHandler(received));
		// the same message arriving twice is found as already stored
		assertTrue(ChatDaoFactory.getInstance().getChatRecordDao().isExists(1000, 7, FRIEND, first));
		assertEquals("你好&<img>3<img>&", AnalyMessageHelper.getInstance().getCopyTextContent(received));

		// the received message waits in the unread queue for its conversation
		assertEquals(1, MessageQueue.getInstance().getMessageCountByFid(FRIEND, 0));
		// With one message queued, getMessage returns that very instance, not a copy.
		assertSame(received, MessageQueue.getInstance().getMessage());
		// and is announced in the status bar with its text
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notice is looked up under the id R.string.app_name; its text shows each smiley as
		// [表情] in place of the tag.
		Notification posted = Shadows.shadowOf(nm).getNotification(R.string.app_name);
		assertEquals("你好[表情]", Shadows.shadowOf(posted).getContentText());
	}

	/** a group members' refresh after a group's removal is not announced as that group's removal again */
	@Test
	public void memberRefreshAfterARemovalCarriesNoRemovedGroup() {
		// A removal of group 55 followed by a refresh; the refresh is the last intent sent.
		SendBroadcastMsg.getInstance().sendNotifyRemoveGroup(55);
		SendBroadcastMsg.getInstance().sendNotifyGroupMemberRefreshStatus();
		List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent refresh = sent.get(sent.size() - 1);
		assertEquals(11009, refresh.getIntExtra("cmd", 0));
		// The removal's gid must not carry over onto the later refresh intent.
		assertFalse(refresh.hasExtra("gid"));
	}

	@Test
	public void textWithSmileysAndFontFormatIsShownInTheMessageView() {
		// The expected packMsg output shows the smiley tags moved out of the text into the img
		// block, smiley 3 at offset 1 (after 早) and smiley 12 at offset 3 (after 早上好), plus a font
		// block that differs from data only in its values.
		String data = "早上好&<img>*257:1:3*257:3:12<img>&&<font>宋体:12:255:1<font>&";
		assertEquals(data.replace("宋体:12:255:1", "宋体:10:0:0"),
				AnalyMessageHelper.getInstance().packMsg("早&<img>3<img>&上好&<img>12<img>&"));
		ImsMessage msg = MessageHelper.getMessage(0, FRIEND, ME, 1000, 0, 0, data);
		// analyMessage splits data into plain text and image list; getText then holds only the
		// characters, with no tags.
		msg.analyMessage();
		assertEquals("早上好", msg.getText());
		assertEquals(2, msg.getImagemsgList().size());
		assertEquals("早[表情]上好[表情]", msg.getDescribeText());

		DetailEntity entity = new DetailEntity();
		entity.setMsg(msg);
		entity.setWhoSay(0);
		MessageView view = new MessageView(RuntimeEnvironment.getApplication(), null, 2);
		// With whoSay 0, the text goes into messagedetail_row_text_he, which must hold exactly one
		// TextView.
		view.initDetailEntity(entity, MessageView.FACE_HIDE, true, 0);
		LinearLayout content = (LinearLayout) view.findViewById(R.id.messagedetail_row_text_he);
		assertEquals(1, content.getChildCount());
		CharSequence shown = ((TextView) content.getChildAt(0)).getText();
		// The shown text has the tags restored at their offsets, and an ImageSpan covers each one;
		// the first span starts at 1, the offset stored for smiley 3.
		assertEquals("早&<img>3<img>&上好&<img>12<img>&", shown.toString());
		ImageSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		assertEquals(1, ((Spanned) shown).getSpanStart(spans[0]));

		// a text without a format block or images is shown as it is; an unknown smiley stays text
		ImsMessage plain = MessageHelper.getMessage(0, FRIEND, ME, 1000, 0, 0, "a&<img>99<img>&");
		plain.analyMessage();
		assertEquals("a&<img>99<img>&", plain.getText());
		assertNull(plain.getImagemsgList());
		CharSequence plainShown = Smileyhelper.getInstance().getSpannableString(plain.getText());
		assertEquals(0, ((Spanned) plainShown).getSpans(0, plainShown.length(), ImageSpan.class).length);
	}

	/** a text with a link shows its smileys as images, not as tags; another image in it is left alone */
	@Test
	public void linkTextShowsItsSmileys() {
		CharSequence shown = Smileyhelper.getInstance().getSpannableString(
				"看<a href=\"http://oap.example/x\">这里</a>&<img>3<img>&<img src=\"a.png\">");
		// The link keeps only its anchor text; the smiley and the img element each become one
		// U+FFFC character with an ImageSpan, giving two spans.
		assertEquals("看这里\ufffc\ufffc", shown.toString());
		assertEquals(2, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
	}

	@Test
	public void queueKeepsArrivalOrderAndCountsUnreadPerConversation() {
		MessageQueue queue = MessageQueue.getInstance();
		// An empty queue returns null, not an exception.
		assertNull(queue.getMessage());
		ImsMessage a = MessageHelper.getMessage(0, FRIEND, ME, 1, 0, 0, "a");
		ImsMessage group = MessageHelper.getMessageByGroup(ChatGroup.getNormalGroupType(), "55", FRIEND, 0, 2, "g");
		ImsMessage b = MessageHelper.getMessage(0, FRIEND, ME, 3, 0, 0, "b");
		ImsMessage request = MessageHelper.getMessage(65, 300, ME, 4, 0, 0, "");
		ImsMessage app = MessageHelper.getMessage(100, 0, ME, 5, 0, 0, "{\"appid\":9,\"permcode\":\"p\",\"msgbody\":\"x\"}");
		// Added in this order; a and b are FRIEND's chat, group belongs to group 55, and request
		// and app are the other two kinds counted below.
		for (ImsMessage m : new ImsMessage[] { a, group, b, request, app }) {
			queue.addMessage(m);
		}
		// contains matches a freshly built message with the same fields, so it compares content
		// rather than identity.
		assertTrue(queue.contains(MessageHelper.getMessage(0, FRIEND, ME, 3, 0, 0, "b")));
		// getMessage returns the message added last.
		assertSame(app, queue.getMessage());
		assertEquals(5, queue.getMessageCount());
		assertEquals(2, queue.getMessageCountByFid(FRIEND, 0));
		assertEquals(1, queue.getMessageCountByGroupKey("55"));
		assertEquals(1, queue.getMessageCountBySystem());
		assertEquals(1, queue.getMessageCountByApp(9, "p"));
		Contact groupContact = new Contact();
		groupContact.setType(Contact.GROUPTYPE);
		groupContact.setGid(55);
		assertEquals(1, queue.getMessageCountByContact(groupContact));

		// opening the conversation takes its messages out in arrival order
		List<ImsMessage> chat = queue.getMessagesByFid(FRIEND, true);
		assertEquals(2, chat.size());
		assertSame(a, chat.get(0));
		assertSame(b, chat.get(1));
		assertEquals(0, queue.getMessageCountByFid(FRIEND, 0));
		assertEquals(1, queue.getMessagesByGid(55, false).size());
		assertEquals(1, queue.getMessageCountByGroupKey("55"));

		// Clearing the group contact and the system message leaves only app queued, and it is
		// again the one getMessage returns.
		queue.clearUnReadMsg(groupContact);
		queue.removeMessageBySystem();
		assertEquals(1, queue.getMessageCount());
		assertSame(app, queue.getMessage());
		// Clearing by appid 9 and permcode p empties the queue.
		queue.clearAppMessage(9, "p");
		assertNull(queue.getMessage());

		// a hang-up marks the caller's earlier video invitations
		ImsMessage invite = MessageHelper.getMessage(564, FRIEND, ME, 6, 0, 0, "");
		queue.addMessage(invite);
		// The invitation's status is set to 1, and it stays in the queue afterwards.
		queue.updateVideoMsgStatus(FRIEND);
		assertEquals(1, invite.getVideoMsgSataus());
		assertFalse(queue.getMessagesByFid(FRIEND, false).isEmpty());
		assertNotNull(queue.getMessage());
	}
}
