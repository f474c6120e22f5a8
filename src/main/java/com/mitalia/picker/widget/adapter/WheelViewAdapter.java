/*
 * Declares an adapter that supplies an item count, a view per index with an optional convertView,
 * an empty view, and data-set observer registration.
 */
package com.mitalia.picker.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    View getEmptyItem(View convertView, ViewGroup parent);
}
