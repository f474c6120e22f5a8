/*
 * Builds its red rounded background and white 10sp text in code and shows a count, hiding itself
 * when the count is not positive. setTargetView moves the badge beside a target view: straight
 * into the target's FrameLayout parent, or else into a new FrameLayout that replaces the target in
 * its parent at the same index and with the same layout params. Its default FrameLayout params put
 * it top-right; setBadgeGravity and setBadgeMargin adjust those params in place.
 */
package com.dm.liuliu.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count badge; hidden while the count is 0. setTargetView places it over a view
 * (wrapping the view in a FrameLayout when its parent is not one).
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int padding = dp(4);
        setPadding(padding, 0, padding, 0);
        // With a 16dp minimum and an 8dp radius, a one-digit count draws as a circle and longer
        // counts stretch into a pill.
        setMinWidth(dp(16));
        setMinHeight(dp(16));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(dp(8));
        setBackground(bg);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setBadgeCount(0);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // Negative counts also hide the badge; the text is set either way.
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Gravity within the target's frame (applies while the badge sits in a FrameLayout).
     */
    public void setBadgeGravity(int gravity) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = gravity;
            setLayoutParams(lp);
        }
    }

    /**
     * Margins in dp.
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(dp(left), dp(top), dp(right), dp(bottom));
            setLayoutParams(lp);
        }
    }

    public void setTargetView(View target) {
        // Detaches from any current parent first, since a view that has a parent cannot be added
        // to another.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            // Puts a FrameLayout holding the target and the badge where the target was.
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(getContext());
            // The target fills the frame and the frame takes the target's old params, so the
            // surrounding layout keeps its arrangement.
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(this);
            parent.addView(frame, index, targetParams);
        }
    }

    private int dp(int value) {
        // applyDimension returns a float that the cast truncates; at density 2.625, dp(4) is 10.5
        // and becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
