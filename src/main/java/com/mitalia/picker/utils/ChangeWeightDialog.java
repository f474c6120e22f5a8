package com.mitalia.picker.utils;

import android.content.Context;

import com.mitalia.picker.widget.view.WheelView;

/**
 * 体重选择: 30-200 kg, starting at the given value (60 when it is not a weight); 确定 passes the
 * number of kg as text.
 */
public class ChangeWeightDialog extends BaseWheelDialog {

    public interface OnConfirmCallback {
        void onConfirm(String text);
    }

    private static final int MIN = 30;
    private static final int MAX = 200;
    private static final int DEFAULT = 60;

    private final WheelView wheel;
    private final OnConfirmCallback callback;

    public ChangeWeightDialog(Context context, String value, OnConfirmCallback callback) {
        super(context, "选择体重");
        this.callback = callback;
        wheel = addWheel(labels(MIN, MAX, " kg"));
        wheel.setCurrentItem(parseValue(value, MIN, MAX, DEFAULT) - MIN);
    }

    @Override
    protected void onConfirm() {
        if (callback != null) {
            callback.onConfirm(String.valueOf(MIN + wheel.getCurrentItem()));
        }
    }
}
