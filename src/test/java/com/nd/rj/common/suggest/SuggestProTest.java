/*
 * Resets the SuggestPro, suggestCom and HttpRequest singletons and starts FeedbackServer. It then
 * submits a suggestion while the feedback.answer system property is set, and lists the suggestions
 * to find that question with that answer under it.
 */
package com.nd.rj.common.suggest;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.nd.android.u.cloud.ContactsSyncTest;
import com.nd.rj.common.suggest.communication.suggestCom;
import com.nd.rj.common.suggest.entity.SuggestInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.FeedbackServer;

/** Feedback goes to the feedback service, and the answer the run gives it comes back under the question. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SuggestProTest {

	@Test
	public void submittedFeedbackReachesTheServiceAndGetsAnswered() throws Exception {
		ContactsSyncTest.clearStatics(new Object[][] {{SuggestPro.class, "mInstance"}, {suggestCom.class, "mCom"},
				{com.nd.rj.common.util.http.HttpRequest.class, "mInstance"}});
		FeedbackServer.start();
		Application app = RuntimeEnvironment.getApplication();
		SuggestPro pro = SuggestPro.getInstance(app);

		// Set only around addNewSuggest and cleared in finally, so the property cannot leak into
		// later tests even if the call throws.
		System.setProperty("feedback.answer", "已加入下个版本");
		try {
			assertEquals(0, pro.addNewSuggest(app, 10001, "100", "OAP", "希望通讯录可以按拼音搜索").intValue());
		} finally {
			System.clearProperty("feedback.answer");
		}
		ArrayList<SuggestInfo> list = new ArrayList<SuggestInfo>();
		// Both calls are expected to return 0; the list is filled through the out-parameter.
		assertEquals(0, pro.getSuggestList(app, "100", 10001, list, true).intValue());
		assertEquals(1, list.size());
		assertEquals("希望通讯录可以按拼音搜索", list.get(0).getQuest());
		assertEquals("已加入下个版本", list.get(0).getAnswer());
	}
}
