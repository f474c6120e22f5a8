package com.mitalia.picker.utils;

import android.content.Context;

import com.mitalia.picker.widget.view.WheelView;

/**
 * 身高选择: 100-250 cm, starting at the given value (170 when it is not a height); 确定 passes
 * the number of cm as text.
 */
public class ChangeHeightDialog extends BaseWheelDialog {

    public interface OnConfirmCallback {
        void onConfirm(String text);
    }

    private static final int MIN = 100;
    private static final int MAX = 250;
    private static final int DEFAULT = 170;

    private final WheelView wheel;
    private final OnConfirmCallback callback;

    public ChangeHeightDialog(Context context, String value, OnConfirmCallback callback) {
        super(context, "选择身高");
        this.callback = callback;
        wheel = addWheel(labels(MIN, MAX, " cm"));
        wheel.setCurrentItem(parseValue(value, MIN, MAX, DEFAULT) - MIN);
    }

    @Override
    protected void onConfirm() {
        if (callback != null) {
            callback.onConfirm(String.valueOf(MIN + wheel.getCurrentItem()));
        }
    }
}
