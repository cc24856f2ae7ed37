/*
 * Exercises the quick-reply screen and the collected-image store against a chat store that is
 * opened before each test and closed after it. The first test builds the activity and drives its
 * add and delete buttons and its list. After each step it reads the reply DAO to confirm the rows
 * kept under uid 100. The second test uses the image DAO directly and then the chat-history clear.
 */
package com.nd.android.u.chat.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.CollectImage;
import com.nd.android.u.chat.bean.QuickReply;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.dao.CollectImageDao;
import com.nd.android.u.chat.db.dao.QuickReplyDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Quick replies kept per user (defaults, add, refuse a repeat, delete) and collected images. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuickReplyAcitivtyTest {

	@Before
	public void setUp() {
		// Every DAO taken from ChatDaoFactory below needs the chat store open, so this must run
		// before the activity is built.
		ChatActivityTest.openChatStore();
	}

	@After
	public void tearDown() {
		ChatActivityTest.closeChatStore();
	}

	@Test
	public void defaultsAreStoredThenRepliesAreAddedAndDeleted() {
		// setup() takes the activity through create, start and resume, so the default replies are
		// already shown and stored before the first assertions.
		QuickReplyAcitivty activity = Robolectric.buildActivity(QuickReplyAcitivty.class).setup().get();
		QuickReplyDao dao = ChatDaoFactory.getInstance().getQuickReplyDao();
		String[] defaults = activity.getResources().getStringArray(R.array.quick_reply);
		ListView list = (ListView) activity.findViewById(R.id.lvQuickReply);
		// The list and the store both hold exactly the array's entries, which shows the defaults
		// were written on first open.
		assertEquals(defaults.length, list.getAdapter().getCount());
		assertEquals(defaults.length, dao.getReplyByUid(100).size());

		EditText text = (EditText) activity.findViewById(R.id.etText);
		// The surrounding spaces are there on purpose: the stored text is expected trimmed to the
		// bare words.
		text.setText(" 马上到 ");
		activity.findViewById(R.id.btAdd).performClick();
		assertEquals(defaults.length + 1, dao.getReplyByUid(100).size());
		// The new reply comes back at index defaults.length, after every default, so the DAO
		// returns rows in the order they were added.
		assertEquals("马上到", dao.getReplyByUid(100).get(defaults.length).getText());

		// Adding a text that already exists must be refused with a toast, and the count must stay
		// at defaults.length + 1.
		text.setText(defaults[0]);
		activity.findViewById(R.id.btAdd).performClick();
		assertEquals(activity.getString(R.string.quick_reply_add_repeat), ShadowToast.getTextOfLatestToast());
		assertEquals(defaults.length + 1, dao.getReplyByUid(100).size());

		// picking a reply and deleting it removes it from the list and the store
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Clicking a row copies its text into the edit box, and the delete button then acts on
		// that text.
		assertEquals(defaults[0], text.getText().toString());
		activity.findViewById(R.id.btDel).performClick();
		List<QuickReply> left = dao.getReplyByUid(100);
		assertEquals(defaults.length, left.size());
		// With the first default deleted, the second moves to index 0, and the count falls back to
		// defaults.length because the added reply stays.
		assertEquals(defaults[1], left.get(0).getText());
		// another user has none of them
		assertEquals(0, dao.getReplyByUid(101).size());
	}

	@Test
	public void collectedImagesArePerUserNewestFirstAndClearedWithTheHistory() {
		CollectImageDao dao = ChatDaoFactory.getInstance().getCollectImageDao();
		// Two images for uid 100 and one for uid 101 give the per-user search something to leave
		// out.
		for (String name : new String[] { "1700000000001", "1700000000002" }) {
			CollectImage image = new CollectImage();
			image.setUid(100);
			image.setFileName(name);
			dao.insertCollectImage(image);
		}
		CollectImage other = new CollectImage();
		other.setUid(101);
		other.setFileName("1700000000003");
		dao.insertCollectImage(other);

		List<CollectImage> mine = dao.searchCollectImages(100);
		assertEquals(2, mine.size());
		// The second image inserted is the first one returned.
		assertEquals("1700000000002", mine.get(0).getFileName());
		dao.deleteCollectImage(100, "1700000000002");
		assertEquals("1700000000001", dao.searchCollectImages(100).get(0).getFileName());
		// Clearing uid 100's history also empties its collected images but leaves uid 101's single
		// image.
		ChatConfiguration.clearChatHistory(100);
		assertEquals(0, dao.searchCollectImages(100).size());
		assertEquals(1, dao.searchCollectImages(101).size());
	}
}
