/*
 * Checks the popup that chooses the microblog list type, shown under an anchor button. One
 * listener records each reported type and counts its calls. The test makes two picks of the same
 * item and checks that both are reported and both close the popup.
 */
package com.nd.android.u.weibo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import com.nd.android.u.oap.sass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CycleSelectionViewTest {

	/** 微博列表类型选择：在按钮下弹出，点“公共微博”报出类型 1 并收起；再选同一项也会报出 */
	@Test
	public void pickTweetListType() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Button anchor = new Button(activity);
		// The anchor has to be in a window before the popup can be shown beneath it.
		activity.setContentView(anchor);
		shadowOf(Looper.getMainLooper()).idle();

		// picked[0] holds the last reported type and picked[1] counts calls; an array lets the
		// lambda write both.
		final int[] picked = { -1, 0 };
		CycleSelectionView selection = new CycleSelectionView(anchor);
		// Starting on MINE makes the first pick a change, while the second pick repeats PUBLIC and
		// must still reach the listener.
		selection.setCurrentType(CycleSelectionView.TWEET_LIST_TYPE_MINE);
		selection.setOnCycleItemClickListener(type -> {
			picked[0] = type;
			picked[1]++;
		});
		selection.showLikePopDownSelection();
		assertTrue(selection.isShowing());

		selection.getContentView().findViewById(R.id.public_tweet_selection).performClick();
		assertEquals(CycleSelectionView.TWEET_LIST_TYPE_PUBLIC, picked[0]);
		assertEquals(CycleSelectionView.TWEET_LIST_TYPE_PUBLIC, selection.getCurrentType());
		assertFalse(selection.isShowing());

		selection.showLikePopDownSelection();
		selection.getContentView().findViewById(R.id.public_tweet_selection).performClick();
		assertEquals(2, picked[1]);
		assertFalse(selection.isShowing());
	}
}
