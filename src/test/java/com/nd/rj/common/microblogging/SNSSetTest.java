/*
 * Resets the share singletons, starts the OrgStandins servers and reports an active connection
 * with a type name, then opens the SNS settings through SNSShare.ShowSnsSet and builds SNSSet from
 * the intent that call started. Once the SNS types have loaded into ConfigFile, the test clicks
 * the first row, builds SNSAuthorized from the resulting intent and checks the bind URL its
 * WebView loads. After backing out and delivering RESULT_OK to SNSSet, the first type keeps its
 * name, is still unbound, and shareText returns -6.
 */
package com.nd.rj.common.microblogging;

import static com.nd.android.u.cloud.StartProgram.await;
import static com.nd.android.u.cloud.StartProgram.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.ListView;

import com.nd.android.u.cloud.ContactsSyncTest;
import com.nd.rj.common.R;
import com.nd.rj.common.microblogging.help.ConfigSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.OrgStandins;

/** The share settings an app opens: the share server's SNS types, its bind page, and back unbound. */
@RunWith(RobolectricTestRunner.class)
public class SNSSetTest {

	@Test
	public void theBindPageLeavesTheSnsUnbound() throws Exception {
		// Clears four singletons so none of them keeps state from an earlier test.
		ContactsSyncTest.clearStatics(new Object[][] {{SNSShare.class, "share"}, {SNSModleMgr.class, "instance"},
				{ServerInterface.class, "server"}, {ConfigFile.class, "instance"}});
		OrgStandins.start();
		// A plain activity hosts the ShowSnsSet call, so the intent that call starts can be read
		// from it.
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		// the phone on a network with its name, as HttpTool reads it
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		// ShadowNetworkInfo.newInstance takes no type name, so mTypeName is set by reflection.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

		SNSShare.getInstance().ShowSnsSet(app, 1, "appcode", null, null, null, null);
		final SNSSet set = Robolectric.buildActivity(SNSSet.class, started(app)).setup().get();
		// the share server's SNS types, fetched in the background
		await(() -> ConfigFile.getInstance(set).GetSNSSupport().get(0) instanceof SNSType);
		ListView list = (ListView) set.findViewById(R.id.setlistInfoId);
		// Clicking the first row must start the bind activity; started(set) picks up its intent.
		list.performItemClick(null, 0, 0);
		Intent bind = started(set);
		final SNSAuthorized auth = Robolectric.buildActivity(SNSAuthorized.class, bind).setup().get();
		final WebView web = ReflectionHelpers.getField(auth, "mWeb");
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		// snstype=1 matches the type passed to ShowSnsSet, and the sid must be one or more word
		// characters.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().matches("http://share.example/share/bind.php\\?snstype=1&sid=\\w+"));

		auth.onBackPressed();
		await(auth::isFinishing);
		// The bind activity's result is delivered as RESULT_OK, yet the type must stay unbound
		// because the page was left without binding.
		shadowOf(set).receiveResult(bind, Activity.RESULT_OK, null);
		assertEquals("新浪微博", ((SNSType) list.getAdapter().getItem(0)).snsname);
		assertFalse(new ConfigSet(set).getBindState(1, true));
		// shareText on the unbound type must return -6.
		assertEquals(-6, ServerInterface.GetInstance(set).shareText(1, "分享一下"));
	}
}
