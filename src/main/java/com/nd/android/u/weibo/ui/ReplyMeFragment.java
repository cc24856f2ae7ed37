/*
 * Declares a list fragment with only ListFragment's default behaviour.
 */
package com.nd.android.u.weibo.ui;

import android.support.v4.app.ListFragment;

public class ReplyMeFragment extends ListFragment {

}
