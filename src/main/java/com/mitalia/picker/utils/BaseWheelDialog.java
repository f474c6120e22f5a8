/*
 * Base for the bottom pickers. The constructor builds the button bar and an empty horizontal row.
 * Subclasses call addWheel once per column, and each wheel takes an equal share of the width. They
 * then read wheel positions in onConfirm. setItems swaps a wheel's items while keeping its index
 * where possible, labels builds unit-suffixed number lists, and parseValue turns initial text into
 * a value that subclasses map to a wheel index.
 */
package com.mitalia.picker.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitalia.picker.widget.adapter.AbstractWheelTextAdapter;
import com.mitalia.picker.widget.view.WheelView;

/**
 * Frame of the picker dialogs: a full-width dialog at the bottom with 取消 / title / 确定 above a
 * row of wheels. 确定 closes it and calls onConfirm. Views are built in code.
 */
abstract class BaseWheelDialog extends Dialog {

    /**
     * These are the text sizes for the current item and for the other items, passed to each
     * TextAdapter. TextView.setTextSize(float) reads them as sp.
     */
    private static final int MAX_TEXT_SIZE = 20;
    private static final int MIN_TEXT_SIZE = 16;
    private static final int ACCENT_COLOR = 0xFF2BB5A0;

    protected final Context context;
    private final LinearLayout wheelsLayout;

    BaseWheelDialog(Context context, String title) {
        super(context);
        this.context = context;
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = newBarText("取消", Color.GRAY);
        TextView titleView = newBarText(title, Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        TextView confirm = newBarText("确定", ACCENT_COLOR);
        bar.addView(cancel);
        // A zero width with weight 1 lets the title fill the space between the two buttons.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);

        wheelsLayout = new LinearLayout(context);
        root.addView(wheelsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. onConfirm then reads the wheels, whose positions
                // dismiss does not change.
                dismiss();
                onConfirm();
            }
        });

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        WindowManager.LayoutParams lp = window.getAttributes();
        // A MATCH_PARENT width together with BOTTOM gravity makes the dialog a full-width strip at
        // the bottom of the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    protected abstract void onConfirm();

    protected WheelView addWheel(String[] items) {
        WheelView wheel = new WheelView(context, null);
        setItems(wheel, items);
        wheelsLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * Gives the wheel new items, keeping its position where it still exists.
     */
    protected void setItems(WheelView wheel, String[] items) {
        // The old index is clamped to the new list. For example, index 30 (day 31) with 28 new
        // items becomes index 27 (day 28). An empty list gives -1.
        int current = Math.min(wheel.getCurrentItem(), items.length - 1);
        wheel.setViewAdapter(new TextAdapter(context, items, current));
    }

    /**
     * "min" + unit ... "max" + unit.
     */
    protected static String[] labels(int min, int max, String unit) {
        // For example, labels(1, 12, "月") gives 12 items, "1月" to "12月". A max below min - 1 makes
        // a negative array size, and creation throws.
        String[] items = new String[max - min + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = (min + i) + unit;
        }
        return items;
    }

    /**
     * The number in text (e.g. "170" or "65.0") rounded, or def when it is missing or outside
     * min..max.
     */
    protected static int parseValue(String text, int min, int max, int def) {
        try {
            // "65.5" rounds to 66. Null text throws NullPointerException and non-numeric text
            // throws NumberFormatException; both are caught as RuntimeException and give def.
            int value = (int) Math.round(Double.parseDouble(text.trim()));
            return value >= min && value <= max ? value : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    private TextView newBarText(String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The 14 dp padding is converted to pixels for this screen's density.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private static class TextAdapter extends AbstractWheelTextAdapter {
        private final String[] items;

        TextAdapter(Context context, String[] items, int current) {
            // Both resource ids are 0, so the adapter builds plain TextViews and sizes them
            // itself.
            super(context, 0, 0, current, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items[index];
        }
    }
}
