/*
 * Callback pair that receives a WheelView when scrolling starts and finishes.
 */
package com.mitalia.picker.widget.view;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
