/*
 * Checks composing a tweet end to end under Robolectric. compose types text into
 * TweetComposeActivity and clicks send; the test then takes the PostTweetService intent that the
 * click started and runs that service by hand until it stops itself. It then reads the first row
 * of TweetListActivity's list through first. Each test logs in as user 10001 in logIn and resets
 * the login singletons in logOut, so account state reaches the code only through GlobalVariable
 * and those statics. Tweets posted here are deleted through NdTweetSdk before each test ends.
 */
package com.nd.android.u.weibo.ui;

import static com.nd.android.u.cloud.StartProgram.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.cloud.ContactsSyncTest;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.buss.PostTweetService;
import com.nd.rj.common.login.DataDef;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.weibo.buss.nd.sdk.NdSdkJobsTest;
import com.nd.weibo.buss.nd.sdk.NdTweetSdk;
import com.nd.weibo.buss.type.Tweet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 写微博：发出的微博经 PostTweetService 到服务器，再出现在微博列表里；空内容和超长内容不发 */
@RunWith(RobolectricTestRunner.class)
public class TweetComposeTest {
	private Application app;

	/**
	 * Stores the configuration that NdSdkJobsTest.logIn returns for user 10001 in the
	 * GlobalVariable singleton before each test, which is why the posted tweet is expected to
	 * carry user id 10001.
	 */
	@Before
	public void logIn() throws Exception {
		app = RuntimeEnvironment.getApplication();
		GlobalVariable.getInstance().setSysconfiguration(NdSdkJobsTest.logIn(10001));
	}

	/** 登录状态放在静态单例里：还原，免得后面的测试看到这个帐号 */
	@After
	public void logOut() throws Exception {
		// Each row pairs a class with the name of the static field to reset.
		ContactsSyncTest.clearStatics(new Object[][] {{LoginPro.class, "mInstance"}, {OperUserInfo.class, "mInstance"},
				{DataDef.NdLoginConst.class, "mUserInfo"}});
	}

	/**
	 * Builds and sets up a fresh compose screen, types the text and presses send, returning the
	 * activity so callers can check isFinishing.
	 */
	private TweetComposeActivity compose(String text) {
		TweetComposeActivity activity = Robolectric.buildActivity(TweetComposeActivity.class).setup().get();
		// Without this, getNextStartedService would first return services started while the
		// activity was being set up, and the callers' checks on the send click would read the
		// wrong intent.
		shadowOf(app).clearStartedServices(); // the application's own services
		((EditText) activity.findViewById(R.id.content)).setText(text);
		activity.findViewById(R.id.send).performClick();
		return activity;
	}

	@Test
	public void postedTweetShowsInTheList() throws Exception {
		final String text = "下午三点在三楼开教研会";
		// A successful send finishes the screen at once; the text is handed to PostTweetService
		// instead of being posted here.
		assertTrue(compose(text).isFinishing());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PostTweetService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records startService calls, so the recorded intent is replayed by
		// creating the service and calling startCommand with flags 0 and start id 1.
		final ServiceController<PostTweetService> service = Robolectric.buildService(PostTweetService.class, started)
				.create().startCommand(0, 1);
		// The post runs in the background, so the test polls until the service calls stopSelf.
		await(() -> shadowOf(service.get()).isStoppedBySelf());

		TweetListActivity list = Robolectric.buildActivity(TweetListActivity.class).setup().get();
		final ListView view = ((PullToRefreshListView) list.findViewById(R.id.tweet_list_view)).getRefreshableView();
		// The list loads asynchronously; first returns null until the adapter has a row.
		await(() -> first(view) != null);
		Tweet top = first(view);
		assertEquals(text, top.getText());
		assertEquals(10001, top.getUser().getId());
		new NdTweetSdk().deleteTweet(app, top.getId()); // the stand-in's timeline as seeded, for later classes
	}

	@Test
	public void repostEndsWithItsResultOnTheBar() throws Exception {
		NdTweetSdk sdk = new NdTweetSdk();
		Tweet mine = sdk.postTweet(app, "周五前交教案", null, 0);
		// Skips the compose screen and starts the service directly with a retweet_id and content,
		// as a repost of the tweet just posted.
		Intent repost = new Intent(app, PostTweetService.class).putExtra("retweet_id", mine.getId()).putExtra("content", "收到");
		final ServiceController<PostTweetService> service = Robolectric.buildService(PostTweetService.class, repost)
				.create().startCommand(0, 1);
		await(() -> shadowOf(service.get()).isStoppedBySelf());

		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// The repost must end with exactly one notification, whose ticker is the repost-success
		// string.
		assertEquals(1, shown.size());
		assertEquals(app.getString(R.string.transpond_weibo_success), shown.get(0).tickerText);
		sdk.deleteTweet(app, sdk.getUserTweetList(app, 10001, Long.MAX_VALUE).get(0).getId()); // the repost
		sdk.deleteTweet(app, mine.getId());
	}

	/**
	 * PullToRefreshListView wraps its adapter in a HeaderViewListAdapter, so the TweetListAdapter
	 * is unwrapped first; null on an empty adapter lets await keep polling.
	 */
	private static Tweet first(ListView view) {
		TweetListAdapter adapter = (TweetListAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
		return adapter.getCount() == 0 ? null : (Tweet) adapter.getItem(0);
	}

	@Test
	public void blankOrTooLongTextIsNotSent() {
		StringBuilder longText = new StringBuilder();
		// Builds a text of 141 characters, which the screen must reject as too long.
		for (int i = 0; i < 141; i++) {
			longText.append('字');
		}
		// Each case pairs the text to send with the toast it must produce: spaces only, then the
		// overlong text.
		String[][] cases = {{"   ", app.getString(R.string.weibo_content_not_null)},
				{longText.toString(), app.getString(R.string.weibo_content_max)}};
		for (String[] c : cases) {
			assertFalse(compose(c[0]).isFinishing());
			// compose cleared the started-service queue, so null here means the send click started
			// no service.
			assertNull(shadowOf(app).getNextStartedService());
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
	}
}
