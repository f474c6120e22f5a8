/*
 * Static helpers that slide a view along the horizontal or vertical axis between two translation
 * values over a fixed 300 ms, notifying a caller-supplied listener of the animation's events.
 */
package com.mitalia.commonutils.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationHelper {
    private static final long DURATION = 300;


    public static void translationXView(float xForm, float xTo, View view, Animator.AnimatorListener listener) {
        Animator anim = ObjectAnimator.ofFloat(view, "translationX", xForm, xTo);
        // The listener is attached before start(), so it also receives the start event.
        anim.addListener(listener);
        anim.setDuration(DURATION);
        anim.start();
    }

    public static void translationYView(float yForm, float yTo, View view, Animator.AnimatorListener listener) {
        Animator animator = ObjectAnimator.ofFloat(view, "translationY", yForm, yTo);
        animator.addListener(listener);
        animator.setDuration(DURATION);
        animator.start();
    }
}
