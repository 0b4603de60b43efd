/*
 * Wraps one view and rotates it with a 500 ms ObjectAnimator whose overshoot interpolator swings
 * past the target angle before it settles.
 */
package com.fenmevo.wisdomseal.camera;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * 按钮区的回弹旋转动画
 */
public class RotateAnimHelper {
    private final View view;

    private RotateAnimHelper(View view) {
        this.view = view;
    }

    public static RotateAnimHelper with(View view) {
        return new RotateAnimHelper(view);
    }

    /**
     * 从from度转到to度，结尾回弹
     */
    public void start(float from, float to) {
        // from is set as the start value, so the view jumps to it if its current rotation differs.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, from, to);
        animator.setDuration(500);
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();
    }
}
