/*
 * Callback that receives a WheelView and a clicked item index.
 */
package com.mitalia.picker.widget.view;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);

}
