/*
 * Birthday picker with three wheels whose indices map to year = 1900 + index, month = index + 1
 * and day = index + 1. Moving the year or month wheel rebuilds the day wheel to that month's
 * length. 确定 passes the three numbers to the listener set by setBirthdayListener, if one is set.
 */
package com.mitalia.picker.utils;

import android.content.Context;

import com.mitalia.picker.widget.view.OnWheelChangedListener;
import com.mitalia.picker.widget.view.WheelView;

import java.util.Calendar;

/**
 * 生日选择: year / month / day wheels (1900 to this year); 确定 passes the numbers as text,
 * e.g. "1990", "5", "3".
 */
public class ChangeBirthDialog extends BaseWheelDialog {

    public interface OnBirthListener {
        void onClick(String year, String month, String day);
    }

    private static final int MIN_YEAR = 1900;

    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private OnBirthListener birthListener;

    public ChangeBirthDialog(Context context) {
        super(context, "选择生日");
        // The year wheel runs up to the current year, so its length depends on when the dialog is
        // created.
        int maxYear = Calendar.getInstance().get(Calendar.YEAR);
        yearWheel = addWheel(labels(MIN_YEAR, maxYear, "年"));
        monthWheel = addWheel(labels(1, 12, "月"));
        dayWheel = addWheel(labels(1, 31, "日"));
        OnWheelChangedListener daysUpdater = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        // Only year and month can change the number of days, so the day wheel gets no listener.
        yearWheel.addChangingListener(daysUpdater);
        monthWheel.addChangingListener(daysUpdater);
    }

    /**
     * Shows year-month-day (month 1..12).
     */
    public void setDate(int year, int month, int day) {
        // Year and month are set before the day, so the day wheel already has that month's length.
        // WheelView then clamps an impossible day, for example day 31 in February of a non-leap
        // year becomes 28.
        yearWheel.setCurrentItem(year - MIN_YEAR);
        monthWheel.setCurrentItem(month - 1);
        dayWheel.setCurrentItem(day - 1);
    }

    public void setBirthdayListener(OnBirthListener listener) {
        this.birthListener = listener;
    }

    @Override
    protected void onConfirm() {
        if (birthListener != null) {
            birthListener.onClick(String.valueOf(MIN_YEAR + yearWheel.getCurrentItem()),
                    String.valueOf(monthWheel.getCurrentItem() + 1),
                    String.valueOf(dayWheel.getCurrentItem() + 1));
        }
    }

    /**
     * The day wheel gets as many days as the chosen month has.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months are 0-based, so the wheel index is passed directly. clear() keeps
        // leftover fields from affecting the result. For example, year index 100 with month index
        // 1 gives February 2000, which has 29 days.
        calendar.set(MIN_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        setItems(dayWheel, labels(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
    }
}
