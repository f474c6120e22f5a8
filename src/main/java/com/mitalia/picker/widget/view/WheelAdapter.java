/*
 * Text adapter that supplies an item count, a string per index, and a maximum length.
 */
package com.mitalia.picker.widget.view;

public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();

}
