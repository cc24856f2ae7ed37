/*
 * WheelView calls these in pairs around drags, taps and animated selections.
 */
package com.nd.android.u.wheel;

/**
 * 滚轮开始、结束拖动时的回调
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
