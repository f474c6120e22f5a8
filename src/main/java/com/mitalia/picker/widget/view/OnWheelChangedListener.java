/*
 * Callback that receives a WheelView with an old and a new value.
 */
package com.mitalia.picker.widget.view;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);

}
