/*
 * Base adapter for wheels whose items are text. Subclasses supply getItemsCount and getItemText.
 * getItem and getEmptyItem create a view when no convertView is given, find its TextView and set
 * its text. Each text view is recorded in textViews and given its size only the first time it is
 * seen. Rebinding the same view to another index keeps that size. Observers are only stored and
 * removed here.
 */
package com.mitalia.picker.widget.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel adapter whose items show getItemText(index) in a TextView: the view inflated from
 * itemResource with the text view itemTextResource, or a plain TextView when itemResource is 0.
 * A new item view gets maxTextSize when it is made for currentItem, minTextSize otherwise;
 * getTestViews returns every text view made so far so the caller can resize them.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /**
     * These are the text color and the vertical padding in dp used for the plain TextView built
     * when itemResource is 0.
     */
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int TEXT_PADDING = 12;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResource;
    protected int itemTextResource;
    private int currentIndex;
    private int maxTextSize;
    private int minTextSize;
    private final ArrayList<View> textViews = new ArrayList<>();
    /**
     * The observer list is created on the first registration.
     */
    private List<DataSetObserver> observers;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
            int currentIndex, int maxTextSize, int minTextSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /**
     * This returns the adapter's own list, not a copy, so callers see views added later and can
     * change their sizes.
     */
    public ArrayList<View> getTestViews() {
        return textViews;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index returns null instead of a view. WheelView asks getEmptyItem for
        // those slots instead.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = newView(parent);
        }
        // The current flag only matters when this text view is seen for the first time, because an
        // existing view keeps its size.
        TextView textView = getTextView(convertView, index == currentIndex);
        if (textView != null) {
            CharSequence text = getItemText(index);
            // Null item text is shown as an empty string.
            textView.setText(text == null ? "" : text);
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent);
        }
        // Empty slots are never the current item, so a new text view made here gets minTextSize.
        TextView textView = getTextView(convertView, false);
        if (textView != null) {
            textView.setText("");
        }
        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    private View newView(ViewGroup parent) {
        if (itemResource == 0) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(TEXT_COLOR);
            textView.setBackgroundColor(Color.TRANSPARENT);
            // The padding is 12 dp above and below, converted to pixels.
            int padding = (int) (TEXT_PADDING * context.getResources().getDisplayMetrics().density);
            textView.setPadding(0, padding, 0, padding);
            textView.setLines(1);
            return textView;
        }
        // attachToRoot is false because WheelView adds the view to its own layout.
        return inflater.inflate(itemResource, parent, false);
    }

    /**
     * The item's text view; a text view seen for the first time gets its text size.
     */
    private TextView getTextView(View view, boolean current) {
        TextView textView = null;
        // With no text resource id, the item view must itself be a TextView, otherwise null is
        // returned and no text is set.
        if (itemTextResource == 0 && view instanceof TextView) {
            textView = (TextView) view;
        } else if (itemTextResource != 0) {
            textView = (TextView) view.findViewById(itemTextResource);
        }
        // contains is a linear search over every text view seen so far. The list only grows.
        if (textView != null && !textViews.contains(textView)) {
            textViews.add(textView);
            textView.setTextSize(current ? maxTextSize : minTextSize);
        }
        return textView;
    }
}
